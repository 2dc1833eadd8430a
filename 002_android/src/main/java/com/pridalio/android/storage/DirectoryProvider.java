/*
 * Supplies a base storage directory, or null when it is unavailable.
 */
package com.pridalio.android.storage;

import androidx.annotation.Nullable;

import java.io.File;

public interface DirectoryProvider {

    @Nullable
    File getDirectory();

}
