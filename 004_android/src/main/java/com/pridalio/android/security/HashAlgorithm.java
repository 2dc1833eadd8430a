package com.pridalio.android.security;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest algorithm: {@code HashAlgorithm.md5().hash(bytes).toString()} is the hex digest.
 */
public class HashAlgorithm {

    private final String algorithm;

    private HashAlgorithm(@NonNull String algorithm) throws NoSuchAlgorithmException {
        MessageDigest.getInstance(algorithm);
        this.algorithm = algorithm;
    }

    @NonNull
    public static HashAlgorithm md5() throws NoSuchAlgorithmException {
        return new HashAlgorithm("MD5");
    }

    @NonNull
    public Hash hash(@NonNull byte[] input) {
        try {
            return new Hash(MessageDigest.getInstance(algorithm).digest(input));
        } catch (NoSuchAlgorithmException e) {
            // checked in the constructor
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public Hash hash(@NonNull String input) {
        return hash(input.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * A digest; {@link #toString()} gives it in lower-case hex.
     */
    public static class Hash {

        private final byte[] bytes;

        Hash(@NonNull byte[] bytes) {
            this.bytes = bytes;
        }

        @NonNull
        public byte[] getBytes() {
            return bytes.clone();
        }

        @NonNull
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }
}
