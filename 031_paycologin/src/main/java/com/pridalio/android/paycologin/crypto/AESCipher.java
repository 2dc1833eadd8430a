package com.pridalio.android.paycologin.crypto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static AES helpers. Encrypt, decrypt and generateKey return null on failure instead of throwing.
 * generateIv never returns null.
 */
@SuppressWarnings("javadoc")
public class AESCipher {

  private static final String ALGORITHM = "AES";

  // Do not use this
  private static final String ECB = "ECB";

  // Recommended
  private static final String CBC = "CBC";

  /**
   * <H1>ECB PKCS5Padding 암/복호화에는 사용하지 않는 것을 권고</H1><br>
   *
   * AES/ECB/PKCS5Padding 암호화 
   * @param plainText 원문 
   * @param key 암호화 키 
   * @return 암호화 Bytes 
   */
  @Nullable
  public static byte[] encrypt(@NonNull final byte[] plainText, @NonNull final byte[] key) {
    final String transformation = "AES/" + ECB + "/PKCS5Padding";

    // A null iv means no IvParameterSpec is passed to the cipher.
    return encrypt(transformation, plainText, key, null);
  }

  /**
   * AES/CBC/PKCS5Padding 암호화 
   * @param plainText 원문 
   * @param key 암호화 키 
   * @param iv IV Buffer. Random bytes로 채워지게 된다.
   * @return 암호화 Bytes 
   */
  @Nullable
  public static byte[] encrypt(
      @NonNull final byte[] plainText,
      @NonNull final byte[] key,
      @Nullable final byte[] iv) {
    final String transformation = "AES/" + CBC + "/PKCS5Padding";

    // The caller's iv array is overwritten in place. That same array must then be passed to
    // decrypt. It must be 16 bytes, or init fails and null is returned.
    return encrypt(transformation, plainText, key, iv);
  }

  /**
   * AES/[ECB,CBC]/PKCS5Padding 암호화 
   * @param transformation 암호화 방식 
   * @param plainText 원문 
   * @param key 암호화 키 
   * @param iv IV Buffer. Random bytes로 채워지게 된다.
   * @return 암호화 Bytes 
   */
  @Nullable
  private static byte[] encrypt(
      @NonNull final String transformation,
      @NonNull final byte[] plainText,
      @NonNull final byte[] key,
      @Nullable final byte[] iv) {
    try {
      SecretKey secretKey = new SecretKeySpec(key, ALGORITHM);

      IvParameterSpec ivParameterSpec = null;
      if (iv != null) {
        final SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(iv);

        ivParameterSpec = new IvParameterSpec(iv);
      }

      Cipher cipher = Cipher.getInstance(transformation);
      // A null spec is accepted here for the ECB path.
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

      return cipher.doFinal(plainText);
    } catch (Exception e) {
      // Any failure returns null, including a key that is not 16, 24 or 32 bytes long.
      e.printStackTrace();

      return null;
    }
  }

  /**
   * <H1>ECB PKCS5Padding 암/복호화에는 사용하지 않는 것을 권고</H1><br>
   *
   * AES/ECB/PKCS5Padding 복호화
   * @param cipherText 복호화할 원본 bytes
   * @param key 복호화 키
   * @return 복호화된 byte[]
   */
  @Nullable
  public static byte[] decrypt(
      @NonNull final byte[] cipherText,
      @NonNull final byte[] key) {
    final String transformation = "AES/" + ECB + "/PKCS5Padding";

    return decrypt(transformation, cipherText, key, null);
  }

  /**
   * AES/CBC/PKCS5Padding 복호화
   * @param cipherText 복호화할 원본 bytes
   * @param key 복호화 키
   * @param iv IV
   * @return 복호화된 byte[]
   */
  @Nullable
  public static byte[] decrypt(
      @NonNull final byte[] cipherText,
      @NonNull final byte[] key,
      @Nullable final byte[] iv) {
    final String transformation = "AES/" + CBC + "/PKCS5Padding";

    return decrypt(transformation, cipherText, key, iv);
  }

  /**
   * AES/[ECB,CBC]/PKCS5Padding 복호화
   * @param transformation 암호화 방식
   * @param cipherText 복호화할 원본 bytes
   * @param key 복호화 키
   * @param iv IV
   * @return 복호화된 byte[]
   */
  @Nullable
  private static byte[] decrypt(
      @NonNull final String transformation,
      @NonNull final byte[] cipherText,
      @NonNull final byte[] key,
      @Nullable final byte[] iv) {
    try {
      final SecretKey secretKey = new SecretKeySpec(key, ALGORITHM);

      // iv must contain the exact bytes that encrypt wrote into the caller's array.
      final IvParameterSpec ivParameterSpec = (iv != null) ? new IvParameterSpec(iv) : null;

      final Cipher cipher = Cipher.getInstance(transformation);
      byte[] plainText;
      cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
      // A wrong key or IV usually fails the padding check and returns null.
      plainText = cipher.doFinal(cipherText);

      return plainText;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * AES 암/복호화에 사용될 키 생성, 128/256 사이즈를 주로 권장
   * @param keySize 생성할 키 사이즈
   * @return 생성된 키 bytes
   */
  @Nullable
  public static byte[] generateKey(final int keySize) {
    try {
      final KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
      // An unsupported keySize throws InvalidParameterException, which is not caught here. For
      // example, 256 gives a 32-byte key.
      keyGenerator.init(keySize);
      final byte[] key = keyGenerator.generateKey().getEncoded();

      return key;
    } catch (final NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * AES 암/복호화를 위한 IV 생성, 각 암/복호화할때마다 다른 값을 사용해야한다.
   * @return 생성된 IV의 bytes
   */
  @NonNull
  public static byte[] generateIv() {
    // 16 bytes is the AES block size, which is the IV length CBC requires.
    final byte[] iv = new byte[16];

    final SecureRandom secureRandom = new SecureRandom();
    secureRandom.nextBytes(iv);

    final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
    final byte[] output = ivParameterSpec.getIV();
    return output;
  }
}
