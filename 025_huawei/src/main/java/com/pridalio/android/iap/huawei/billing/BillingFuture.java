/*
 * One-shot hand-off of a BillingResult and value from the thread calling complete to a thread
 * blocked in get. get waits up to timeoutMillis, where 0 (the default) waits until completed, then
 * turns a missing result, a failed result or a null value into a BillingException.
 */
package com.pridalio.android.iap.huawei.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class BillingFuture<T> {

    private final Object lock = new Object();
    private final long timeoutMillis;

    @Nullable
    private BillingResult result;
    @Nullable
    private T value;

    BillingFuture(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    BillingFuture() {
        this(0);
    }

    /**
     * notifyAll wakes every thread waiting in get; a second call overwrites the stored pair.
     */
    void complete(@NonNull BillingResult result, @Nullable T value) {
        synchronized (lock) {
            this.result = result;
            this.value = value;

            lock.notifyAll();
        }
    }

    @NonNull
    T get() throws BillingException, InterruptedException {
        synchronized (lock) {
            // Waits only if nothing has completed yet, so a complete before get lets it return
            // without blocking.
            if (result == null) {
                lock.wait(timeoutMillis);
            }
        }
        if (result == null) {
            throw new BillingException(BillingResults.NO_RESULT);
        }

        if (result.isFailure()) {
            throw new BillingException(result);
        }

        // A successful result still fails with NO_DATA when its value is null, so a caller that
        // needs no value has to complete with a non-null placeholder.
        if (value == null) {
            throw new BillingException(BillingResults.NO_DATA);
        }

        return value;
    }
}
