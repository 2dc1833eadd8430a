/*
 * Stores one data value set after construction and reports a fixed outcome: result code 0, an
 * empty message and success, whatever the data holds. getData returns the value from the last
 * setData call, or null if none was made.
 */
package com.pridalio.android.paycologin.http.api.result;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 일반적 목적의 {@link ApiResult} 구현체
 *
 * @param <T> 하위 객체
 */
public class CommonApiResult<T> implements ApiResult<T> {
    @Nullable private T mResultData;

    /**
     * @param resultData 결과 데이터
     */
    public void setData(@Nullable T resultData) {
        mResultData = resultData;
    }

    @Override
    public int getResultCode() {
        // Constant, and equal to PaycoApiResult.SUCCESS_RESULT_CODE (0).
        return 0;
    }

    @NonNull
    @Override
    public String getResultMessage() {
        return "";
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Nullable
    @Override
    public T getData() {
        return mResultData;
    }
}
