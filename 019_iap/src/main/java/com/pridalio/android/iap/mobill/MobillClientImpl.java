/*
 * Implements the billing client by turning each operation into a signed request object, sending it
 * through the shared HTTP client and mapping the reply to a result or a MobillException. Each
 * blocking method builds the URL from the service zone and the acceleration flag, logs request and
 * response, and throws when the response reports failure. Each Async twin runs that method on one
 * background thread and hands a result and data to its listener. App key, store code, package name
 * and zone are fixed at construction; only the acceleration flag can change afterwards.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Default {@link MobillClient} implementation.
 */
class MobillClientImpl implements MobillClient {

    private static final String TAG = "MobillClient";

    /**
     * One thread for all async calls: tasks run one at a time in submission order, so a slow
     * request delays those queued behind it, and listeners are called on this thread, not on the
     * caller's.
     */
    private final ExecutorService executor;

    private final String appKey;
    private final String storeCode;
    private final String packageName;
    private final ServiceZone serviceZone;

    /**
     * Read by buildUrl whenever a request is built, so a change affects only requests built after
     * it; queued async tasks use the value current when they run.
     */
    private boolean enabledAccelerationDomain;

    /**
     * Creates a new instance of this client.
     *
     * @param appKey The application key.
     * @param storeCode The store code.
     * @param packageName The application package name.
     * @param serviceZone The service zone.
     */
    MobillClientImpl(@NonNull String appKey,
                     @NonNull String storeCode,
                     @NonNull String packageName,
                     @NonNull ServiceZone serviceZone) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;

        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Blocks on the network. Builds a reservation request with app key and store code, sends it,
     * and returns the reservation from the response. A response marked as failure becomes a
     * MobillException with the server's result code and message, carrying a trace exception only
     * when the response has trace error details; a bad URL or a JSONException becomes a generic
     * failure result that wraps the original exception.
     */
    @NonNull
    @Override
    public MobillReservation reservePurchase(@NonNull ReservationParams params)
            throws MobillException {
        try {
            ReservePurchaseRequest request = new ReservePurchaseRequest(buildUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to reserve purchase: " + request.toLogString(2));

            // execute throws before this point for HTTP errors, I/O errors or a body the response
            // type cannot be built from, so here the response object exists and only its own
            // failure flag remains to be checked.
            ReservePurchaseResponse response = execute(request, ReservePurchaseResponse.class);
            MobillLog.d(TAG, "Response to reserve purchase: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getResult();

        } catch (MalformedURLException e) {
            // Reached when MobillUrls cannot form a URL for the zone and acceleration setting; the
            // message is the exception's toString.
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    /**
     * Starts from the success result and swaps in the exception's result on a MobillException, so
     * the listener gets either success with the reservation or a failure result with null; only
     * MobillException is turned into a result here.
     */
    @Override
    public void reservePurchaseAsync(@NonNull final ReservationParams params,
                                     @NonNull final ReserveFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.RESERVE_SUCCESS;
                MobillReservation reservation = null;
                try {
                    reservation = reservePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onReserveFinished(result, reservation);
            }
        });
    }

    /**
     * Returns the product list only after three checks pass: the response is not a failure, the
     * app is enabled on the server, and the returned package name matches this client's ignoring
     * case. For example com.Example.App passes against com.example.app, while a different package
     * throws INVALID_PACKAGE even though the HTTP call succeeded. The activated flag goes into the
     * request unchanged.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<MobillProductDetails> queryProductDetails(boolean activated) throws MobillException {
        try {
            QueryProductDetailsRequest request = new QueryProductDetailsRequest(buildUrl(), appKey, storeCode, activated);
            MobillLog.d(TAG, "Request to query product details: " + request.toLogString(2));

            QueryProductDetailsResponse response = execute(request, QueryProductDetailsResponse.class);
            MobillLog.d(TAG, "Response to query product details: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            ProductDetailsResult result = response.getResult();
            // Checked before the package name, so a disabled app reports APP_DISABLED even when
            // the package also differs.
            if (!result.isEnabled()) {
                throw MobillErrors.APP_DISABLED;
            }

            // Called on the client's own package name, so a null package name in the result
            // compares as unequal and throws INVALID_PACKAGE rather than a NullPointerException.
            if (!packageName.equalsIgnoreCase(result.getPackageName())) {
                throw MobillErrors.INVALID_PACKAGE;
            }

            return result.getProductDetails();

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    /**
     * The listener comes first in this signature, unlike the other Async methods; the flow matches
     * reservePurchaseAsync, with a null list on failure.
     */
    @Override
    public void queryProductDetailsAsync(@NonNull final ProductDetailsResponseListener listener,
                                         final boolean activated) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.PRODUCT_DETAILS_SUCCESS;
                List<MobillProductDetails> productDetails = null;
                try {
                    productDetails = queryProductDetails(activated);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onProductDetailsResponse(result, productDetails);
            }
        });
    }

    /**
     * Verifies a purchase that was reserved earlier, using app key and store code; the reply is
     * read as a VerifyPurchaseResponse, the same type the unreserved path uses, so both return a
     * MobillPurchase.
     */
    @WorkerThread
    @NonNull
    @Override
    public MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params)
            throws MobillException {
        try {
            ReservedVerificationRequest request = new ReservedVerificationRequest(buildUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to Verify purchase: " + request.toLogString(2));

            VerifyPurchaseResponse response = execute(request, VerifyPurchaseResponse.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getResult();

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    /**
     * Both verify wrappers report through the same listener type and start from VERIFY_SUCCESS, so
     * the result alone does not tell a listener which path ran.
     */
    @Override
    public void verifyReservedPurchaseAsync(@NonNull final ReservedVerificationParams params,
                                    @NonNull final VerifyResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.VERIFY_SUCCESS;
                MobillPurchase purchase = null;
                try {
                    purchase = verifyReservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onVerifyResponse(result, purchase);
            }
        });
    }

    /**
     * Same flow as the reserved case, but the request is an UnreservedVerificationRequest built
     * from UnreservedVerificationParams.
     */
    @WorkerThread
    @NonNull
    @Override
    public MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params)
            throws MobillException {
        try {
            UnreservedVerificationRequest request = new UnreservedVerificationRequest(buildUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to Verify purchase: " + request.toLogString(2));

            VerifyPurchaseResponse response = execute(request, VerifyPurchaseResponse.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getResult();

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    @Override
    public void verifyUnreservedPurchaseAsync(@NonNull final UnreservedVerificationParams params,
                                              @NonNull final VerifyResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.VERIFY_SUCCESS;
                MobillPurchase purchase = null;
                try {
                    purchase = verifyUnreservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onVerifyResponse(result, purchase);
            }
        });
    }

    /**
     * Lists consumable purchases for one user; the request carries the store code as well as the
     * app key and user ID.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull String userId) throws MobillException {
        try {
            ConsumablePurchasesRequest request = new ConsumablePurchasesRequest(buildUrl(), appKey, storeCode, userId);
            MobillLog.d(TAG, "Request to query consumable purchases: " + request.toLogString(2));

            ConsumablePurchasesResponse response = execute(request, ConsumablePurchasesResponse.class);
            MobillLog.d(TAG, "Response to query consumable purchases: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getResult();

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    /**
     * The consumable and activated wrappers share PurchasesResponseListener and differ only in the
     * success result passed, CONSUMABLE_SUCCESS here.
     */
    @Override
    public void queryConsumablePurchasesAsync(@NonNull final String userId,
                                              @NonNull final PurchasesResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.CONSUMABLE_SUCCESS;
                List<MobillPurchase> purchaseList = null;
                try {
                    purchaseList = queryConsumablePurchases(userId);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onPurchasesResponse(result, purchaseList);
            }
        });
    }

    /**
     * Unlike the consumable query, this request is built without the store code; only the app key
     * and user ID go in.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull String userId) throws MobillException {
        try {
            ActivatedPurchasesRequest request = new ActivatedPurchasesRequest(buildUrl(), appKey, userId);
            MobillLog.d(TAG, "Request to query activated purchases: " + request.toLogString(2));

            ActivatedPurchasesResponse response = execute(request, ActivatedPurchasesResponse.class);
            MobillLog.d(TAG, "Response to query activated purchases: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getResult();

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    @Override
    public void queryActivatedPurchasesAsync(@NonNull final String userId,
                                             @NonNull final PurchasesResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.ACTIVATED_SUCCESS;
                List<MobillPurchase> purchaseList = null;
                try {
                    purchaseList = queryActivatedPurchases(userId);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onPurchasesResponse(result, purchaseList);
            }
        });
    }

    /**
     * Returns nothing: success is simply the absence of an exception. The request takes the app
     * key and params but no store code.
     */
    @WorkerThread
    @Override
    public void consumePurchase(@NonNull ConsumptionParams params) throws MobillException {
        try {
            ConsumeRequest request = new ConsumeRequest(buildUrl(), appKey, params);
            MobillLog.d(TAG, "Request to consume purchase: " + request.toLogString(2));

            ConsumeResponse response = execute(request, ConsumeResponse.class);
            MobillLog.d(TAG, "Response to consume purchase: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    /**
     * The listener gets only a result, CONSUME_SUCCESS unless consumePurchase threw a
     * MobillException.
     */
    @Override
    public void consumePurchaseAsync(@NonNull final ConsumptionParams params,
                                     @NonNull final ConsumeResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.CONSUME_SUCCESS;
                try {
                    consumePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onConsumeResponse(result);
            }
        });
    }

    /**
     * Same shape as consumePurchase: a void call that throws on a failure response, built from app
     * key and params only.
     */
    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        try {
            ChangeStatusRequest request = new ChangeStatusRequest(buildUrl(), appKey, params);
            MobillLog.d(TAG, "Request to change purchase status: " + request.toLogString(2));

            ChangeStatusResponse response = execute(request, ChangeStatusResponse.class);
            MobillLog.d(TAG, "Response to change purchase status: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    @Override
    public void changePurchaseStatusAsync(@NonNull final ChangeStatusParams params,
                                          @NonNull final ChangeStatusFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.CHANGE_STATUS_SUCCESS;
                try {
                    changePurchaseStatus(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onChangeStatusFinished(result);
            }
        });
    }

    @NonNull
    @Override
    public List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull String userId,
                                                                   boolean includeExpiredSubscriptions
    ) throws MobillException {
        try {
            SubscriptionsStatusRequest request = new SubscriptionsStatusRequest(buildUrl(), appKey, userId, includeExpiredSubscriptions);
            MobillLog.d(TAG, "Request to query subscriptions status: " + request.toLogString(2));

            SubscriptionsStatusResponse response = execute(request, SubscriptionsStatusResponse.class);
            MobillLog.d(TAG, "Response to query subscriptions status: " + response.toJsonString(2));

            if (response.isFailure()) {
                MobillTraceException traceException = null;
                if (response.hasTraceError()) {
                    traceException = new MobillTraceException(response.getTraceErrorCode(), response.getTraceErrorMessage());
                }
                throw new MobillException(response.getResultCode(), response.getResultMessage(), traceException);
            }

            return response.getResult();

        } catch (MalformedURLException e) {
            throw MobillErrors.failure(e.toString(), e);

        } catch (JSONException e) {
            throw MobillErrors.failure(e.toString(), e);
        }
    }

    @Override
    public void querySubscriptionsStatusAsync(@NonNull final String userId,
                                              final boolean includeExpiredSubscriptions,
                                              @NonNull final SubscriptionsStatusResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = MobillResults.SUBSCRIPTIONS_SUCCESS;
                List<MobillSubscriptionStatus> subscriptionStatuses = null;
                try {
                    subscriptionStatuses = querySubscriptionsStatus(userId, includeExpiredSubscriptions);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onSubscriptionsStatusResponse(result, subscriptionStatuses);
            }
        });
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getStoreCode() { return storeCode; }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Only the URL of requests built later changes; requests already built keep their URL.
     */
    @Override
    public void setEnabledAccelerationDomain(boolean enabled) {
        enabledAccelerationDomain = enabled;
    }

    @Override
    public boolean isEnabledAccelerationDomain() {
        return enabledAccelerationDomain;
    }

    /**
     * Called once per operation before its request is built, so each request uses the host picked
     * by the zone and flag at that moment.
     */
    private URL buildUrl() throws MalformedURLException {
        return MobillUrls.build(serviceZone, enabledAccelerationDomain);
    }

    /**
     * Sends the request synchronously and turns the reply into responseType, with three ways out:
     * a non-success HTTP status throws a MobillException with the HTTP code and message, an
     * IOException becomes an ioFailure result, and any exception while constructing the response
     * type, including one thrown by its String constructor while parsing, becomes a generic
     * failure. responseType must declare a constructor taking one String.
     */
    private <T extends MobillResponse> T execute(@NonNull HttpRequest request, @NonNull final Class<T> responseType)
            throws MobillException {
        try {
            final DefaultHttpResponse httpResponse = HttpClient.execute(request, DefaultHttpResponse.class);
            if (!httpResponse.isSuccessful()) {
                throw new MobillException(httpResponse.getCode(), httpResponse.getMessage());
            }

            // getDeclaredConstructor also finds non-public constructors; a lookup or access error
            // lands in the catch below as a generic failure.
            try {
                // Response classes are built from the raw body through their String constructor.
                return responseType.getDeclaredConstructor(String.class).newInstance(httpResponse.getBody());
            } catch (Exception e) {
                throw MobillErrors.failure(e.toString(), e);
            }

        } catch (IOException e) {
            throw MobillErrors.ioFailure(e.toString(), e);
        }
    }

    /**
     * Queues the task on the single executor and returns at once; nothing is handed back to track
     * or cancel it.
     */
    private void runAsync(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }
}
