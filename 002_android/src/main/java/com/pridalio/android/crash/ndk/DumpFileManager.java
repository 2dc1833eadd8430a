/*
 * Abstracts reading a dump file into bytes and deleting it afterwards.
 */
package com.pridalio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public interface DumpFileManager {

    @Nullable
    byte[] readDump(@NonNull File file);

    boolean deleteDump(@NonNull File file);

}
