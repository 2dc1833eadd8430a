package com.pridalio.android.iap.amazon.billing;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utilities for waiting for a processing result.
 * 처리 결과를 기다리기 위한 유틸리티입니다.
 *
 * @param <T> the type of the result.
 *            결과 유형 입니다.
 */
class BlockingResult<T> {
    /**
     * Object.wait treats 0 as no time limit, so this default makes awaitResult block until
     * setResult is called.
     */
    private static final long NO_TIMEOUT = 0L;

    /**
     * Guards result and resultSet. setResult notifies on this object and awaitResult waits on it,
     * so both must use the same lock.
     */
    private final Object lock;
    /**
     * Kept apart from result so that setResult(null) still counts as set. A null result then
     * neither triggers a wait nor allows a second set.
     */
    private final AtomicBoolean resultSet;
    private final long timeoutMillis;

    @Nullable
    private T result;

    /**
     * Constructs a blocking result object.
     * blocking result 객체를 생성합니다.
     *
     * @param timeoutMillis the time to wait for the result (millisecond). 0 means no timeout.
     *                      결과를 기다릴 시간입니다. ms 단위 입니다. 0일 떄는 timeout이 없습니다.
     */
    BlockingResult(long timeoutMillis) {
        lock = new Object();
        resultSet = new AtomicBoolean(false);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Constructs a blocking result object without timeout.
     * Timeout 없이 blocking result 객체를 생성합니다.
     * It will be blocked indefinitely
     * 무한 대기하게 됩니다.
     */
    BlockingResult() {
        this(NO_TIMEOUT);
    }

    /**
     * Set the returned result. Call this function in the thread to receive the result.
     * 반환된 결과를 설정합니다. 결과를 전달받을 쓰레드에서 이 함수를 호출합니다.
     *
     * @param response response.
     * @throws IllegalStateException if the result has already been set.
     *                               이미 결과를 설정한 경우 IllegalStateException.
     */
    void setResult(@Nullable T response) {
        synchronized (lock) {
            // Each instance takes one result only. A second call throws even if the first value
            // was null, so a new request needs a new instance.
            if (resultSet.get()) {
                throw new IllegalStateException("Once the result is set, you cannot reset it.");
            }

            result = response;
            resultSet.set(true);
            // Wakes every waiter, since more than one thread may await the same result.
            lock.notifyAll();
        }
    }

    /**
     * Wait for the result and receive it.
     * 결과를 기다린 뒤 전달받습니다.
     *
     * @return the result.
     *         결과입니다.
     * @throws InterruptedException if interrupted while waiting.
     *                              기다리는 도중 인터럽트를 받은 경우 InterruptedException
     */
    @Nullable
    T awaitResult() throws InterruptedException {
        // If setResult already ran, the check inside skips the wait. The producer may therefore
        // finish before or after the consumer starts waiting.
        synchronized (lock) {
            // 결과가 설정되지 않은 경우, 대기합니다.
            if (result == null && !resultSet.get()) {
                // Waits at most timeoutMillis, and a negative value makes Object.wait throw
                // IllegalArgumentException. When the time runs out with no result, null is
                // returned, the same as an explicit null result.
                lock.wait(timeoutMillis);
            }
        }

        return result;
    }

    /**
     * Waiting for the result of billing response and receiving it.
     */
    static class BlockingBillingResponse extends BlockingResult<BillingResponse> {
        /**
         * Constructs a blocking result for billing response with timeout.
         *
         * @param timeout the time to wait for the result (millisecond). 0 means no timeout.
         */
        BlockingBillingResponse(long timeout) {
            super(timeout);
        }

        /**
         * Constructs a blocking result for billing response without timeout.
         */
        BlockingBillingResponse() {
            super();
        }

        /**
         * Wait for the result and receive it.
         *
         * @return response whose status is a success.
         * @throws BillingException     if the result status is not a success.
         * @throws InterruptedException if interrupted while waiting.
         */
        @NonNull
        BillingResponse getResponseOrThrow() throws BillingException, InterruptedException {
            // A timeout and a null result both arrive here as null and are reported as
            // NO_RESPONSE.
            final BillingResponse response = awaitResult();
            if (response == null) {
                throw new BillingException(CommonResponses.NO_RESPONSE);
            }

            // Any code other than SUCCESSFUL throws and carries the original response, so callers
            // can read its status.
            if (BillingResponseUtil.isFailure(response)) {
                throw new BillingException(response);
            }

            return response;
        }
    }

    /**
     * Waiting for the result of `Product Data Response` and receiving it.
     * `Product Data Response` 결과를 기다린 뒤 전달받습니다.
     */
    static final class BlockingProductList extends BlockingBillingResponse {
        /**
         * Constructs a blocking result for `ProductDataResponse` with timeout.
         *
         * @param timeout the time to wait for the result (millisecond). 0 means no timeout.
         */
        BlockingProductList(long timeout) {
            super(timeout);
        }

        /**
         * Constructs a blocking result for `ProductDataResponse` without timeout.
         * Timeout 없이 Constructs a blocking 상품 결과를 생성합니다.
         */
        BlockingProductList() {
            super();
        }

        /**
         * Wait for the result and receive it.
         * 결과를 기다린 뒤 전달받습니다.
         *
         * @return `ProductDataResponse`.
         * @throws BillingException     if the result status is not a success.
         * @throws InterruptedException if interrupted while waiting.
         *                              기다리는 도중 인터럽트를 받았다면 InterruptedException.
         */
        @NonNull
        List<Product> getProducts() throws BillingException, InterruptedException {
            final BillingResponse response = getResponseOrThrow();
            // A successful response of another type, such as a plain BillingResponse, is reported
            // as NO_DATA instead of failing the cast.
            if (!(response instanceof BillingResponse.ProductDataBillingResponse)) {
                throw new BillingException(CommonResponses.NO_DATA);
            }

            final Map<String, Product> responseProducts = ((BillingResponse.ProductDataBillingResponse) response).getProducts();
            if (responseProducts == null) {
                throw new BillingException(CommonResponses.NO_DATA);
            }

            // A new list in the map's iteration order. An empty map gives an empty list, not an
            // error.
            return new ArrayList<>(responseProducts.values());
        }
    }

    /**
     * Waiting for the result of `Purchase Updates Response` and receiving it.
     * `Purchase Updates Response` 결과를 기다린 뒤 전달받습니다.
     */
    static final class BlockingPurchaseUpdates extends BlockingBillingResponse {
        /**
         * Constructs a blocking result for `PurchaseUpdatesResponse` with timeout.
         *
         * @param timeout the time to wait for the result (millisecond). 0 means no timeout.
         */
        BlockingPurchaseUpdates(long timeout) {
            super(timeout);
        }

        /**
         * Constructs a blocking result for `PurchaseUpdatesResponse` without timeout.
         */
        BlockingPurchaseUpdates() {
            super();
        }

        /**
         * Wait for the result and receive it.
         * 결과를 기다린 뒤 전달받습니다.
         *
         * @return A pair of {@link UserData} and {@link List<Receipt>}.
         *         {@link UserData}와 {@link List<Receipt>}의 쌍입니다.
         * @throws BillingException     if the result status is not a success.
         * @throws InterruptedException if interrupted while waiting.
         *                              기다리는 도중 인터럽트를 받았다면 InterruptedException.
         */
        @NonNull
        Pair<UserData, List<Receipt>> getUserDataAndReceipts() throws BillingException, InterruptedException {
            final BillingResponse response = getResponseOrThrow();
            if (!(response instanceof BillingResponse.PurchaseUpdatesBillingResponse)) {
                throw new BillingException(CommonResponses.NO_DATA);
            }

            final UserData responseUserData = ((BillingResponse.PurchaseUpdatesBillingResponse) response).getUserData();
            final List<Receipt> responseReceipts = ((BillingResponse.PurchaseUpdatesBillingResponse) response).getReceipts();
            // Both parts are required. An empty receipts list still passes.
            if (responseUserData == null || responseReceipts == null) {
                throw new BillingException(CommonResponses.NO_DATA);
            }

            // First is the user data, second the receipts. This method does not copy the receipts
            // list.
            return new Pair<>(responseUserData, responseReceipts);
        }
    }
}
