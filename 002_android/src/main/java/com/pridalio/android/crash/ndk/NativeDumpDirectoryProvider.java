/*
 * Resolves the dump directory as crash/dump under toast/native inside the base directory from a
 * DirectoryProvider, creating missing levels, and returns null if any level cannot be created.
 */
package com.pridalio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.storage.DirectoryProvider;

import java.io.File;

class NativeDumpDirectoryProvider implements CrashDumpDirectoryProvider {

    private static final String DIRECTORY_NAME = "toast/native";

    private final DirectoryProvider fileStore;

    NativeDumpDirectoryProvider(@NonNull final DirectoryProvider fileStore) {
        this.fileStore = fileStore;
    }

    @Override
    @Nullable
    public File getDumpDirectory() {
        final File nativeDirectory = getNativeDirectory();
        // Each level is created only when absent; a failed mkdirs aborts with null.
        if (!nativeDirectory.isDirectory() && !nativeDirectory.mkdirs()) return null;

        final File dumpDirectory = new File(nativeDirectory, "crash/dump");
        if (!dumpDirectory.exists() && !dumpDirectory.mkdirs()) return null;

        return dumpDirectory;
    }

    @NonNull
    private File getNativeDirectory() {
        // If the base directory is null, File resolves toast/native as a relative path.
        return new File(fileStore.getDirectory(), DIRECTORY_NAME);
    }

}
