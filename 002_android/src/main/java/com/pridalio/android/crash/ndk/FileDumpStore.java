/*
 * Implements dump file access with plain java.io streams: readDump opens the file, copies all of
 * its bytes into memory through readAll, and closes the stream on every path, while deleteDump
 * removes the file only if it exists.
 */
package com.pridalio.android.crash.ndk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class FileDumpStore implements DumpFileManager {

    @Override
    @Nullable
    public byte[] readDump(@NonNull final File file) {
        // Stays null when opening or reading fails, which callers treat as a read failure.
        byte[] content = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            content = readAll(inputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            closeQuietly(inputStream);
        }

        return content;
    }

    @Override
    public boolean deleteDump(@NonNull final File file) {
        // Short-circuits, so a missing file returns false without a delete attempt.
        return file.exists() && file.delete();
    }

    private static byte[] readAll(@NonNull final InputStream input) throws IOException {
        final byte[] buffer = new byte[1024];
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        int n = 0;

        // Copies up to 1024 bytes per read until read returns -1 at end of stream; an empty file
        // yields an empty array, not null.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }

        return output.toByteArray();
    }

    private static void closeQuietly(@Nullable final Closeable closeable) {
        if (closeable == null) return;

        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

}
