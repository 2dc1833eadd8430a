/*
 * Opens the app's purchase database through one shared SQLiteOpenHelper, creating the table on
 * first open, and encrypts or decrypts column values for the DAO. The AES key is derived once, at
 * construction, from the MD5 hash of the app's first signing certificate, so values written under
 * one signature decode only under the same key. encrypt returns Base64 text and decrypt reverses
 * it, each returning null on failure.
 */
package com.pridalio.android.iap.onestore.v16.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crypto.AES256Cipher;
import com.pridalio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

final class IapDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "OneStoreIapDatabase";
    private static final String DB_FILE_SUFFIX = "purchases";

    private static IapDatabaseHelper instance = null;

    /**
     * Lazily creates the single helper under a class lock; later calls return the same instance
     * and ignore their context.
     */
    static IapDatabaseHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (IapDatabaseHelper.class) {
                if (instance == null) {
                    instance = new IapDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    private final String key;

    private IapDatabaseHelper(@NonNull Context context) {
        // The file name is the package name plus ".purchases", so each app gets its own file, and
        // the key is computed only once, when the single helper is made.
        super(context, context.getPackageName() + "." + DB_FILE_SUFFIX, null, DATABASE_VERSION);
        key = computeSignatureHash(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseContract.Columns.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @NonNull
    @SuppressLint("PackageManagerGetSignatures")
    private static String computeSignatureHash(@NonNull Context context) {
        // Starts as a fixed string that stays the key when the package info, its signatures or MD5
        // are unavailable.
        String signatureHash = "FALLBACK_KEY_PLACEHOLDER_32CHARS";
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null != packageInfo && null != packageInfo.signatures && packageInfo.signatures.length > 0) {
            try {
                HashAlgorithm hash = HashAlgorithm.md5();
                // Only the first signature is hashed; the key is whatever string the hash result's
                // toString yields.
                signatureHash = hash.hash(packageInfo.signatures[0].toByteArray()).toString();
            } catch (NoSuchAlgorithmException e) {
                // Falls back to the default key.
            }
        } else {
            ToastLog.w("OneStoreIapDatabase", "Failed to get application information or signature.");
        }
        return signatureHash;
    }

    @Nullable
    String encrypt(@NonNull String value) {
        // Encrypt the value and return in base64 encoded string.
        byte[] encryptedValue = AES256Cipher.encrypt(value.getBytes(), key.getBytes());
        // A null cipher result is passed on as null, which the NOT NULL columns then reject on
        // insert.
        if (null == encryptedValue) {
            return null;
        }
        return Base64.encodeToString(encryptedValue, Base64.NO_WRAP);
    }

    @Nullable
    String decrypt(@NonNull String value) {
        byte[] decoded;

        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which is
            // turned here into a null result.
            decoded = Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        byte[] decrypted = AES256Cipher.decrypt(decoded, key.getBytes());
        if (null == decrypted) {
            return null;
        }

        // Decrypted bytes become a String in the platform default charset, the same one getBytes
        // used in encrypt.
        return new String(decrypted);
    }
}
