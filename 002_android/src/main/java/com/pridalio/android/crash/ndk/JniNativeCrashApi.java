/*
 * Bridges to the native crash_handler library: the class loads it once, initialize creates a
 * native handler for a dump directory and keeps its handle, native code calls onNativeCrash with
 * each dump path for the listener, and dispose releases the handle.
 */
package com.pridalio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;

class JniNativeCrashApi implements NativeCrashApi {

    private static final String TAG = "JniNativeCrashApi";

    /**
     * Set once by the static block; when false, no native method is ever called.
     */
    private static boolean sLibLoaded;

    /**
     * Opaque native handle; zero means not initialized or already disposed.
     */
    private long mCrashHandler;

    @Nullable
    private NativeCrashListener mListener;

    static {
        boolean libLoaded = false;

        try {
            System.loadLibrary("crash_handler");
            libLoaded = true;

        } catch (UnsatisfiedLinkError e) {
            ToastLog.e(TAG, "libcrash_handler could not be loaded. This APK may not have been compiled for this device's architecture. NDK crashes will not be reported:\n" + e.getLocalizedMessage());
        }

        sLibLoaded = libLoaded;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        dispose();
    }

    @Override
    public boolean initialize(@NonNull final String path,
                              @Nullable final NativeCrashListener listener) {
        if (sLibLoaded) {
            mCrashHandler = nativeInit(path);
        }
        mListener = listener;

        // False if the library failed to load or nativeInit returned zero; the listener is stored
        // either way.
        return sLibLoaded && mCrashHandler != 0;
    }

    @Override
    public void dispose() {
        if (sLibLoaded && mCrashHandler != 0) {
            nativeDispose(mCrashHandler);
            // Zeroing makes later dispose calls, including the one from finalize, do nothing.
            mCrashHandler = 0;
        }
    }

    /*
     * Called from native code when a native crash has occurred.
     */
    void onNativeCrash(String path) {
        ToastLog.d(TAG, "Native crash has occurred: " + path);

        if (mListener != null) {
            mListener.reportDump(path);
        }
    }

    private native long nativeInit(String path);

    private native void nativeDispose(long handler);

}
