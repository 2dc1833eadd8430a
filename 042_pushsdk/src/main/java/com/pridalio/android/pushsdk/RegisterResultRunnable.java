/*
 * Carries a register callback and its error code to the thread that runs it; run calls fire with
 * the code, and does nothing when no callback was given.
 */
package com.pridalio.android.pushsdk;

final class RegisterResultRunnable implements Runnable {

    private final int errorCode;
    private final PushSdk.OnRegister callback;

    private RegisterResultRunnable(PushSdk.OnRegister callback, int errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }
    @Override
    public final void run() {
        if ( callback != null ) {
            callback.fire(errorCode);
        }
    }

    public static Runnable of(PushSdk.OnRegister callback, int errorCode) {
        return new RegisterResultRunnable(callback, errorCode);
    }
}
