/*
 * Checked exception wrapping a MobillResult so the blocking client calls can surface the full
 * result. Its message joins code and message with a colon, so code 3 with message "timeout" gives
 * "3:timeout", and its cause is the result's cause; the package-private constructors first build
 * that MobillResult.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MobillException extends Exception {

    private static final long serialVersionUID = 3909623645210498193L;

    @NonNull
    private final MobillResult mResult;

    public MobillException(@NonNull MobillResult result) {
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    MobillException(int code, @Nullable String message, @Nullable Throwable cause) {
        this(new MobillResult(code, message, cause));
    }

    MobillException(int code, @Nullable String message) {
        this(new MobillResult(code, message, null));
    }

    @NonNull
    public MobillResult getResult() {
        return mResult;
    }

}
