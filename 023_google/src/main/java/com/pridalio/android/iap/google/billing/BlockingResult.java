package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;

/**
 * BlockingResult 클래스
 * 동기방식의 커맨드를 처리하기 위한 클래스
 * @param <T> 결과값의 타입
 */
class BlockingResult<T> {
    private final Object lock = new Object();

    @Nullable
    private BillingResult result;
    @Nullable
    private T value;

    /**
     * A value of 0 makes Object.wait wait with no limit.
     */
    private final long timeoutMillis;

    /**
     * BlockingResult 생성자
     * @param timeoutMillis 타임 아웃 시간(ms)
     */
    BlockingResult(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * 타임 아웃 없이 대기하는 Blocking Result
     */
    BlockingResult() {
        this(0);
    }

    /**
     * 커맨드 연산이 완료 되었을 때 호출하는 함수
     * @param result 연산 결과, 에러 코드와 에러 메시지를 가진다.
     * @param responseValue 실제 결과 값
     */
    void complete(@NonNull BillingResult result, @Nullable T responseValue) {
        // Completing before await is fine, because await sees the stored result and does not wait.
        // A second call overwrites the first.
        synchronized (lock) {
            this.result = result;
            this.value = responseValue;
            lock.notifyAll();
        }
    }

    /**
     * 커맨드 연산이 완료되기 까지 대기하고 결과를 반환한다.
     * @return 결과 객체
     * @throws BillingException 커맨드 수행 오류 발생시 발생
     * @throws InterruptedException 인터럽트 된 Thread를 발견했을 경우 발생.
     */
    @Nullable
    T await() throws BillingException, InterruptedException {
        synchronized (lock) {
            if (result == null) {
                // Waits only once. If no result has arrived after timeoutMillis, await throws
                // TIMEOUT.
                lock.wait(timeoutMillis);
            }
        }

        if (result == null) {
            throw new BillingException(BillingErrors.TIMEOUT);
        }

        // Every non-OK code is thrown as a BillingException, and the value is returned only for
        // OK.
        if (BillingResultUtil.isError(result)) {
            throw new BillingException(result);
        }

        return value;
    }
}
