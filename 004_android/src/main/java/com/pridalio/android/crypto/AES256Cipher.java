package com.pridalio.android.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the given key bytes (a key of another length is hashed with SHA-256 to
 * 32 bytes). Each message gets a random IV, written ahead of its ciphertext. Returns {@code null}
 * when the cipher fails.
 */
public final class AES256Cipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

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
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, secretKey, new SecureRandom());
                byte[] encrypted = cipher.doFinal(data);
                byte[] withIv = Arrays.copyOf(cipher.getIV(), IV_LENGTH + encrypted.length);
                System.arraycopy(encrypted, 0, withIv, IV_LENGTH, encrypted.length);
                return withIv;
            }
            cipher.init(mode, secretKey, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
