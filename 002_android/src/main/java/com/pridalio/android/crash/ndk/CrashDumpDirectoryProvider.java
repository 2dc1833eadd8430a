/*
 * Supplies the directory where native crash dumps are written, or null.
 */
package com.pridalio.android.crash.ndk;

import androidx.annotation.Nullable;

import java.io.File;

interface CrashDumpDirectoryProvider {

    @Nullable
    File getDumpDirectory();

}
