package com.pridalio.android.iap.huawei.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.log.IapLogger;
import com.pridalio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * The task class for purchase flow launching.
 * The class reserves a purchase for the product and launches the Huawei purchase flow.
 */
class LaunchPurchaseFlowTask extends SinglePurchaseReprocessTask<Void> {
    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    /**
     * The constructor
     *
     * @param client The {@link HuaweiIapClient} instance from which to execute the task
     * @param activity The current activity
     * @param productId The product ID to be purchased
     * @param userId The current user ID
     * @param developerPayload The payment token managed by the developer
     * @param extras Data reserved for internal processing
     */
    LaunchPurchaseFlowTask(@NonNull HuaweiIapClient client, @NonNull Activity activity, @NonNull String productId,
                           @Nullable String userId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        // "LAUNCH_PURCHASE" tags every log entry of this task and also matches the event type used
        // by launchPurchaseFlow.
        super(client, "LAUNCH_PURCHASE", userId);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Lets tests inject a logger; otherwise identical to the public constructor.
     */
    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull HuaweiIapClient client, @NonNull IapLogger eventLogger,
                           @NonNull Activity activity, @NonNull String productId, @Nullable String userId,
                           @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(client, eventLogger, "LAUNCH_PURCHASE", userId);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    LaunchPurchaseFlowTask(@NonNull HuaweiIapClient client, @NonNull Activity activity,
                           @NonNull IapPurchaseFlowParams params, @Nullable String userId) {
        // Unpacks the flow parameters; the developer payload and extras may be null.
        this(client, activity, params.getProductId(), userId, params.getDeveloperPayload(), params.getExtras());
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task."
                + "\nproductId: " + productId
                + "\ndeveloperPayload: " + developerPayload);

        // Fails before any query or reservation, although reserve checks the user ID again.
        validateUserId();

        // Queries the product details from the Toast Console.
        // The cached data are used.
        final IapProduct product = queryProduct(productId);
        // Checks if the product is activated and the product type is supported.
        checkProduct(product);
        // Reprocesses earlier purchases of a consumable product.
        reprocessConsumable(product);
        // Queries the product details from Huawei.
        final ProductInfo productDetails = queryProductDetails(product);
        // Creates a reservation.
        final IapReservation reservation = reserve(product, productDetails, developerPayload, extras);
        // Launches the purchase flow.
        launchPurchaseFlow(activity, productDetails, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        // The task has no result; success means the store's purchase screen was launched.
        return null;
    }

    /**
     * Reprocesses purchases of the product using {@link #reprocessPurchase(int, String)} if it is consumable.
     *
     * @param product The product to be purchased
     */
    @VisibleForTesting
    @WorkerThread
    void reprocessConsumable(@NonNull IapProduct product) {
        // Only consumable products are reprocessed; other types go straight to the purchase steps.
        if (IapHelper.isConsumable(product)) {
            try {
                reprocessPurchase(0, product.getProductId());
            } catch (IapException ignore) {
                // Failures here do not stop the purchase flow.
            }
        }
    }
}
