package com.pridalio.android.iap.onestore.v16.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;
import com.pridalio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * The task which launches the in-app purchasing product.
 * Its sequence is below:
 * <p/>
 * 1. Check the user ID.
 * 2. Get the product via the product ID and validate it.
 * 3. Query the purchase history of the product if it is consumable.
 * 4. Reserve the purchase of the product.
 * 5. Launch the purchase flow.
 * <p/>
 */
public final class LaunchPurchaseFlowTask extends BaseOneStoreTask<Void> {
     private static final String TAG = "LaunchPurchaseFlowTask";

    /**
     * The activity which launches the purchase flow.
     */
    @NonNull
    private final Activity activity;

    /**
     * The product ID which indicates the target product in order to launch the purchase flow.
     */
    @NonNull
    private final String productId;

    /**
     * The additional data in order to identify the in-app purchase request.
     */
    @Nullable
    private final String developerPayload;

    /**
     * The additional parameters of the in-app purchase request.
     */
    @Nullable
    private final Map<String, String> extraParams;

    /**
     * Constructor.
     *
     * @param store            The target {@link OneStoreClient} for executing the current request.
     * @param requestId        The unique ID for distinguishing each request.
     * @param activity         The activity which launches the purchase flow.
     * @param productId        The product ID which indicates the target product in order to launch the purchase flow.
     * @param developerPayload The additional data in order to identify the in-app purchase request.
     * @param extraParams      The additional parameters of the in-app purchase request.
     */
    LaunchPurchaseFlowTask(@NonNull OneStoreClient store, @Nullable String requestId, @NonNull Activity activity, @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extraParams) {
        super(store, "LAUNCH_PURCHASE", requestId);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    /**
     * Constructor.
     *
     * @param store            The target {@link OneStoreClient} for executing the current request.
     * @param requestId        The unique ID for distinguishing each request.
     * @param logger           The logger which will append this task's each state and error code and message when executing it.
     * @param activity         The activity which launches the purchase flow.
     * @param productId        The product ID which indicates the target product in order to launch the purchase flow.
     * @param developerPayload The additional data in order to identify the in-app purchase request.
     * @param extraParams      The additional parameters of the in-app purchase request.
     */
    LaunchPurchaseFlowTask(@NonNull OneStoreClient store, @Nullable String requestId, @NonNull TaskLogger logger, @NonNull Activity activity, @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extraParams) {
        super(store, "LAUNCH_PURCHASE", requestId, logger);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    @NonNull
    @WorkerThread
    public Void execute() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\nproductId: " + productId + "\ndeveloperPayload: " + developerPayload);

        // The user ID is checked first, so no store query or reservation happens without it.
        checkUserId();

        IapProduct product = queryProduct(productId);
        // The product is validated before its data is used to query details or reserve.
        validateProduct(product);

        // Any exception from this check aborts the task before a reservation is made.
        checkProductActivated(product);

        Response.Product productDetails = queryProductDetails(product);
        String countryCode = IapHelper.getCountryCode(activity.getApplicationContext());
        // The reservation uses the store's product details and the device country code. Both must
        // be resolved before this call.
        IapReservation reservation = reserveProduct(product, productDetails, countryCode, developerPayload, extraParams);

        // The reservation is made before launching, so the purchase flow always carries it.
        launchPurchaseFlow(activity, productDetails, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");

        // A normal return means only that the flow was launched; the purchase outcome is not known
        // yet.
        return null;
    }

    /**
     * Queries the purchase history of the product if its type is consumable.
     *
     * @param product The product to be checked.
     * @throws IapException If there is an error while querying the purchase history.
     */
    @WorkerThread
    void checkProductActivated(@NonNull IapProduct product) throws IapException {
        // Only consumables query purchase history here, with the flag set to true; LoginTask
        // passes false.
        if (IapHelper.isConsumable(product)) {
            queryPurchaseHistory(product.getProductId(), true);
        }
    }

    @NonNull
    @WorkerThread
    public Void call() throws IapException {
        // call() has no logic of its own; it runs the same sequence as execute().
        return execute();
    }

}
