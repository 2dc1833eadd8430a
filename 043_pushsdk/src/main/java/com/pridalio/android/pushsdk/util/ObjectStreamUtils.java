package com.pridalio.android.pushsdk.util;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * This utility for writing to a file continuously using {@link java.io.ObjectOutputStream}.
 *
 */
public final class ObjectStreamUtils {

    private ObjectStreamUtils() {
    }

    /**
     * Open a stream to which {@link java.io.ObjectOutputStream#writeObject(Object)} can be called continuously.
     *
     * @param file {@link java.io.File} to write into
     * @return {@link java.io.ObjectOutputStream} if successfully opened, null otherwise.
     */
    @Nullable
    public static ObjectOutputStream openObjectOutput(File file) {
        try {
            // A serialization stream header may appear only once, at the start of the file.
            // Existing files are appended to without a new header, so one ObjectInputStream can
            // read all the records.
            if (file.exists()) {
                return new AppendingObjectOutputStream(new FileOutputStream(file, true));
            } else {
                return new ObjectOutputStream(new FileOutputStream(file));
            }
        } catch (IOException e) {
            // Returns null when the file cannot be opened.
            return null;
        }
    }

    static final class AppendingObjectOutputStream extends ObjectOutputStream {

        private AppendingObjectOutputStream(OutputStream out) throws IOException {
            super(out);
        }

        @Override
        protected void writeStreamHeader() throws IOException {
            // do not write a header, but reset
            reset();
        }

    }

}
