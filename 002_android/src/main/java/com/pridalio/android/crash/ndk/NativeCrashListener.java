package com.pridalio.android.crash.ndk;

/**
 * Receives the path of the dump file that the native crash handler wrote.
 */
public interface NativeCrashListener {

    void reportDump(String path);

}
