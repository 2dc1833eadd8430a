package com.pridalio.android.paycologin.crypto;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with an AES key derived by PBKDF2 from a password and a random
 * per-message salt. The output carries the cipher text, IV and salt together.
 */
public class PaycoLoginCrypto {
    private static final String TAG = PaycoLoginCrypto.class.getSimpleName();
    private static final String ALGORITHM = "AES";
    private static final String CBC = "CBC";

    /**
     * Generate key which is derived by the given password and salt.
     * @param password key generation password
     * @param salt key generation salt
     * @return secret key or null
     */
    public static SecretKey generateKey(char[] password, byte[] salt) {
        if (password == null || password.length == 0
                || salt == null || salt.length == 0)
            return null;

        // decryptText derives the key again from the stored salt, so both sides must use this
        // count and length. Changing either makes earlier cipher text undecryptable. 128 bits
        // gives a 16-byte AES key.
        int iterationCount = 1000;
        int keyLength = 128;
        SecretKeyFactory keyFactory = null;
        try {
            // Every exception below falls through to the final null return.
            keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            KeySpec keySpec = new PBEKeySpec(password, salt, iterationCount, keyLength);
            try {
                byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
                return new SecretKeySpec(keyBytes, ALGORITHM);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Encrypt plain text.
     * <ul>
     * <li>Supportable algorithm: AES</li>
     * <li>Supportable cipher mode: CBC</li>
     * <li>Key is derived by password-based key derivation function 2 with given salt.</li>
     * </ul>
     * @see PBKDF2WithHmacSHA1And8bit
     * @param password key generation password
     * @param plainText text to be encrypted
     * @param transformation a string describing algorithm, cipher mode & padding scheme
     * @return cipher text or null
     * @throws Exception
     */
    @SuppressLint("TrulyRandom")
    public static String encryptText(char[] password, String plainText, String transformation) throws Exception {
        // An empty password or empty text returns null instead of cipher text.
        if (password == null || password.length == 0
                || plainText == null || plainText.length() == 0)
            return null;

        SecureRandom secureRandom = new SecureRandom();
        // A fresh 8-byte salt on each call means the same text and password encrypt differently
        // every time. The salt travels inside the result.
        byte[] saltBytes = new byte[8];
        secureRandom.nextBytes(saltBytes);
        SecretKey key = generateKey(password, saltBytes);

        Cipher cipher = Cipher.getInstance(transformation);
        // The IV length follows the cipher's block size, which is 16 bytes for AES.
        byte[] ivBytes = new byte[cipher.getBlockSize()];
        secureRandom.nextBytes(ivBytes);
        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        byte[] cipherBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        // The format is cipher]iv]salt, each part Base64 with no padding or line breaks. ']' never
        // occurs in Base64 output, so decryptText can split on it. An 8-byte salt becomes 11
        // characters.
        return Base64.encodeToString(cipherBytes, Base64.NO_PADDING | Base64.NO_WRAP) + "]" +
                Base64.encodeToString(ivBytes, Base64.NO_PADDING | Base64.NO_WRAP) + "]" +
                Base64.encodeToString(saltBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Decrypt cipher text.
     * <ul>
     * <li>Supportable algorithm: AES</li>
     * <li>Supportable cipher mode: CBC</li>
     * <li>Supportable block padding scheme: PKCS5Padding</li>
     * <li>Key is derived by password-based key derivation function 2 with given salt.</li>
     * </ul>
     * @see PBKDF2WithHmacSHA1And8bit
     * @param password key generation password
     * @param cipherText text to be decrypted. [cipherTextBytes]]ivBytes]saltBytes
     * @param transformation a string describing algorithm, cipher mode & padding scheme
     * @return decrypted text or null
     * @throws Exception
     */
    public static String decryptText(char[] password, String cipherText, String transformation) throws Exception {
        if (password == null || password.length == 0
                || cipherText == null || cipherText.length() == 0)
            return null;

        // Parts after the third are ignored.
        String[] parts = cipherText.split("]");
        if (parts == null || parts.length < 3)
            return null;

        // DEFAULT decoding also reads the unpadded form written by encryptText.
        byte[] cipherTextBytes = Base64.decode(parts[0], Base64.DEFAULT);
        byte[] ivBytes = Base64.decode(parts[1], Base64.DEFAULT);
        byte[] saltBytes = Base64.decode(parts[2], Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(transformation);
        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
        // The key is derived from the salt carried in the text, so the password must match the one
        // used to encrypt.
        SecretKey key = generateKey(password, saltBytes);

        cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
        byte[] plainText = cipher.doFinal(cipherTextBytes);
        return new String(plainText, "UTF-8");
    }

    /**
     * Uses AES/CBC/PKCS5Padding with the key from CryptoKeyUtils. Any exception is swallowed, so
     * null means either empty input or failure. This method and decrypt share the class lock.
     */
    public static synchronized String encrypt(String text) {
        try {
            final String transformation = ALGORITHM + "/" + CBC + "/PKCS5Padding";
            return encryptText(new CryptoKeyUtils().getKey().toCharArray(), text, transformation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Must use the same transformation and key source as encrypt to read its output. Failures
     * return null.
     */
    public static synchronized String decrypt(String text) {
        try {
            final String transformation = ALGORITHM + "/" + CBC + "/PKCS5Padding";
            return decryptText(new CryptoKeyUtils().getKey().toCharArray(), text, transformation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
