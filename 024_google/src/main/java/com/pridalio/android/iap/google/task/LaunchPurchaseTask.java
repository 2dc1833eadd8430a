/*
 * Starts the billing purchase flow for one product ID. execute() first checks that a user ID is
 * registered, then loads the cached product and validates it. It runs reprocessPurchase for
 * consumable or subscription products, then fetches the SkuDetails and reserves the purchase
 * through the client. Finally it hands the reservation to launchPurchaseFlow, which builds a
 * receipt transaction from it. Every step throws IapException on failure, which stops all later
 * steps; call() simply delegates to execute().
 */
package com.pridalio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * Executor Implementation of purchase flow launching.
 *
 * This task
 *  1. query product
 *  2. reserve purchase
 *  3. launch purchase
 *
 * @see ReprocessSkuTask
 */
class LaunchPurchaseTask extends ReprocessSkuTask<Void> {
    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;

    @NonNull
    private final String productId;

    @Nullable
    private final String developerPayload;

    @Nullable
    private final Map<String, String> reservationParams;

    /**
     * The task name "LAUNCH_PURCHASE" is passed to the base class, which attaches it to every log
     * entry written by the shared helpers.
     */
    LaunchPurchaseTask(@NonNull GoogleIapClient client, @NonNull Activity activity, @Nullable GoogleIapUser userInfo,
                       @NonNull String productId, @Nullable String developerPayload,
                       @Nullable Map<String, String> reservationParams) {
        super(client, "LAUNCH_PURCHASE", userInfo);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.reservationParams = reservationParams;
    }

    /**
     * Same as the main constructor, but the logger is injected so tests can check what gets
     * logged.
     */
    @VisibleForTesting
    LaunchPurchaseTask(@NonNull GoogleIapClient client, @NonNull GoogleLogger logger,
                       @NonNull Activity activity, @Nullable GoogleIapUser userInfo,
                       @NonNull String productId, @Nullable String developerPayload,
                       @Nullable Map<String, String> reservationParams) {
        super(client, "LAUNCH_PURCHASE", userInfo, logger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.reservationParams = reservationParams;
    }

    @WorkerThread
    @NonNull
    public Void execute() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task." +
                "\nproductId: " + productId +
                "\ndeveloperPayload: " + developerPayload);

        // Fails with USER_ID_NOT_REGISTERED before any product query when no user ID is found.
        checkUserId();

        final IapProduct product = queryProduct(productId);
        // Throws if the product is not activated or its type is not supported by the client, so
        // reporting and reservation run only for valid products.
        validateProduct(product);
        reportProductType(product);

        final SkuDetails details = queryProductDetails(product);
        // The product and SkuDetails are first merged into IapProductDetails. A price of 0 micros
        // or less throws SERVICE_UNAVAILABLE before the server reservation is attempted.
        final IapReservation reservation =
                reservePurchase(product, details, developerPayload, reservationParams);
        // The receipt transaction is built from the reservation's product type and payment
        // sequence. It fails with a JSON parsing error, or USER_ID_NOT_REGISTERED if user info is
        // absent.
        launchPurchaseFlow(activity, details, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        // The result type is Void, so success is signalled only by returning without an exception.
        return null;
    }

    @Override
    @WorkerThread
    @NonNull
    public Void call() throws IapException {
        return execute();
    }

    @VisibleForTesting
    @WorkerThread
    void reportProductType(@NonNull IapProduct product) throws IapException {
        // The first matching kind wins. Only consumable reporting failures are swallowed; failures
        // for the two subscription kinds propagate and abort execute() before SkuDetails are
        // queried. A product matching none of the three checks skips reprocessing.
        if (IapHelper.isConsumable(product)) {
            try {
                reprocessPurchase("inapp", product.getProductId());
            } catch (IapException ignored) {
                // Ignore the exception thrown when reporting fails.
            }
        } else if (IapHelper.isAutoRenewable(product)) {
            reprocessPurchase("subs", product.getProductId());
        } else if (IapHelper.isConsumableAutoRenewable(product)) {
            reprocessPurchase("subs", product.getProductId());
        }
    }
}
