/*
 * Runs the worker-thread part of a Galaxy purchase: it looks up the product's details, reserves a
 * payment with the billing server, then hands the product ID and an encoded payload to the Galaxy
 * SDK to open payment. Each step throws IapException on failure, which stops the sequence, and the
 * last step needs the payment sequence from the reservation. Nothing is returned; the purchase
 * outcome arrives later through the helper's payment listener. The start of each launch and
 * failures of the final step are recorded through GalaxyLogger.
 */
package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.TextUtil;

import java.util.Map;

/**
 * Creates an asynchronous task for purchase flow launching.
 *
 */
class LaunchPurchaseFlowTask extends IapTask<Void> {

    /** The log tag */
    private static final String TAG = "LaunchPurchaseFlowTask";

    /** The Galaxy Store helper */
    @NonNull
    private final  GalaxyStoreHelper helper;

    /** The product ID */
    @NonNull
    private final String productId;

    /** The user ID */
    @Nullable
    private final String userId;

    /** The developer payload */
    @Nullable
    private final String developerPayload;

    /** The extras */
    @Nullable
    private final Map<String, String> extras;

    /**
     * Creates a new {@code LaunchPurchaseFlowTask} object.
     *
     * @param helper The Galaxy Store helper
     * @param productId The product id
     * @param userId The user id
     * @param developerPayload The developer payload
     * @param extras The extras
     */
    LaunchPurchaseFlowTask(@NonNull GalaxyStoreHelper helper,
                           @NonNull String productId,
                           @Nullable String userId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        this.helper = helper;
        this.productId = productId;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @NonNull
    public Void launch() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\n"
                + "productId: " + productId + "\n"
                + "userId: " + userId + "\n"
                + "developerPayload: " + developerPayload);

        logStart("Launch purchase flow(" + productId + ").");

        // Product lookup runs before the user check, so an unknown product is reported even when
        // no user ID is set.
        IapProductDetails productDetails = getProductDetails(productId, userId); // Get product details.

        // Reserving needs a user ID; a null or empty one stops the flow here with
        // USER_ID_NOT_REGISTERED.
        if (TextUtil.isEmpty(userId) == true) {
            throw IapExceptions.USER_ID_NOT_REGISTERED;
        }

        IapReservation reservation = reservePurchase(productDetails, userId, developerPayload, extras);
        // This payment sequence is carried in the Galaxy developer payload along with the app key,
        // product type and user ID.
        String paymentSequence = reservation.getPaymentSeq();
        startPurchase(productDetails, paymentSequence, userId);

        IapLog.i(TAG, "Purchase flow launching was successful.");

        // Void result: returning normally only means the Galaxy payment was requested.
        return null;
    }

    private void startPurchase(@NonNull IapProductDetails productDetails,
                               @NonNull String paymentSequence,
                               @NonNull String userId) throws IapException {

        // Galaxy SDK를 사용하여 결제를 요청한다.
        try {
            // The helper builds the Galaxy purchase parameters; a JSON error while encoding the
            // payload also arrives here as an IapException.
            helper.startPurchase(productDetails, paymentSequence, userId);
        } catch (IapException purchaseFailedException) {
            // Only this final step logs the error with the product details; lookup and reservation
            // errors propagate from launch without a log here.
            logError(purchaseFailedException, productDetails);

            throw purchaseFailedException;
        }
    }

    @WorkerThread
    @NonNull
    private IapProductDetails getProductDetails(@NonNull String productId,
                                                @Nullable String userId) throws IapException {
        return new ProductDetailsTask(helper, productId, userId).query();
    }

    @WorkerThread
    @NonNull
    private IapReservation reservePurchase(@NonNull IapProductDetails productDetails,
                                           @NonNull String userId,
                                           @Nullable String developerPayload,
                                           @Nullable Map<String, String> extras) throws IapException {
        return new ReservePurchaseTask(helper, productDetails, userId, developerPayload, extras).reserve();
    }
    private void logStart(@NonNull String message) {
        GalaxyLogger.log(helper, "LAUNCH_PURCHASE", message, userId);
    }

    private void logError(@NonNull IapException e, @Nullable IapProduct product) {
        // A null exception message becomes an empty string before logging.
        String message = e.getMessage() == null ? "" : e.getMessage();
        GalaxyLogger.log(helper, "LAUNCH_PURCHASE", message, userId, e.getResult(), product);
    }

    @NonNull
    public Void call() throws IapException {
        // call runs the same sequence as launch and propagates its IapException unchanged.
        return launch();
    }
}
