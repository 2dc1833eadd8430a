/*
 * Provides the app's internal files directory as the base storage directory, creating it when
 * missing and returning null with a log message when it is null or cannot be created.
 */
package com.pridalio.android.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;

import java.io.File;

public class FileStore implements DirectoryProvider {

    private static final String TAG = "FileStore";

    @NonNull
    private final Context context;

    public FileStore(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    @Nullable
    public File getDirectory() {
        return ensureDirectory(context.getFilesDir());
    }

    private File ensureDirectory(@Nullable File file) {
        if (file != null) {
            // Any existing path is accepted; otherwise mkdirs must succeed, or a warning is logged
            // and null returned.
            if (file.exists() || file.mkdirs()) {
                return file;
            } else {
                ToastLog.w(TAG, "Couldn't create file.");
            }
        } else {
            ToastLog.d(TAG, "Null file.");
        }

        return null;
    }

}
