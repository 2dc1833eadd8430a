package com.pridalio.android.iap.onestore.v16.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.pdu.Response;

import java.util.List;

/**
 * Blocking value holder.
 *
 * @param <T> Type of value.
 */
class BlockingResult<T> {
    /**
     * Guards value. setValue notifies waiters on this object.
     */
    private final Object lock = new Object();
    private final long timeoutMillis;

    @Nullable
    private T value;

    /**
     * Constructor.
     */
    BlockingResult() {
        // A timeout of 0 makes awaitValue wait until setValue is called.
        this(0);
    }

    BlockingResult(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Store value and notifies to waiting thread.
     *
     * @param value A value.
     */
    void setValue(@Nullable T value) {
        synchronized (lock) {
            this.value = value;
            // Storing null still wakes waiters, and they then receive null.
            lock.notifyAll();
        }
    }

    /**
     * Returns a value.
     * If there is no value yet, waiting for change.
     *
     * @return A value.
     * @throws InterruptedException
     */
    @Nullable
    T awaitValue() throws InterruptedException {
        synchronized (lock) {
            // A null value counts as not yet set. Only one wait is made, so if the timeout passes
            // first, null is returned. For example, with a timeout of 5000 and no setValue, null
            // comes back after 5000 ms.
            if (value == null) {
                lock.wait(timeoutMillis);
            }
        }
        return value;
    }

    /**
     * Result holder for response.
     */
    static final class ResponseResult extends BlockingResult<Response> {

        /**
         * Constructor.
         */
        ResponseResult() {
            this(0);
        }

        ResponseResult(long timeoutMillis) {
            super(timeoutMillis);
        }

        /**
         * Returns a response only with valid.
         *
         * @return A response.
         * @throws InterruptedException
         * @throws BillingException
         */
        @NonNull
        Response getValidResponse() throws BillingException, InterruptedException {
            Response response = awaitValue();
            // Null from awaitValue, for example after a timeout, becomes code 0006 "No response.".
            if (response == null) {
                throw new BillingException(PredefinedResponses.NO_RESPONSE);
            }

            Response.Result result = response.result;
            if (result == null) {
                throw new BillingException(PredefinedResponses.NO_RESULT);
            }

            // Any code other than "0000" or "SP00" is thrown with the original response attached.
            if (ResponseHelper.isError(result)) {
                throw new BillingException(response);
            }

            return response;
        }

        /**
         * Returns product list only with valid.
         *
         * @return A product list.
         * @throws InterruptedException
         * @throws BillingException
         */
        @NonNull
        List<Response.Product> getProducts() throws BillingException, InterruptedException {
            List<Response.Product> products = getValidResponse().result.product;
            // A missing list is an error, but an empty list is returned as is.
            if (products == null) {
                throw new BillingException(PredefinedResponses.NO_DATA);
            }
            return products;
        }

    }

}
