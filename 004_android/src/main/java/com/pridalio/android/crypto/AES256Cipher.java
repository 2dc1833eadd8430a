package com.pridalio.android.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the given key bytes (a key of another length is hashed with SHA-256 to
 * 32 bytes); the IV is the first 16 bytes of the key. Returns {@code null} when the cipher fails.
 */
public final class AES256Cipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AES256Cipher() {
    }

    @Nullable
    public static byte[] encrypt(@NonNull byte[] data, @NonNull byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    @Nullable
    public static byte[] decrypt(@NonNull byte[] data, @NonNull byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    @Nullable
    private static byte[] run(int mode, @NonNull byte[] data, @NonNull byte[] key) {
        try {
            byte[] keyBytes = key.length == 32 ? key : MessageDigest.getInstance("SHA-256").digest(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
