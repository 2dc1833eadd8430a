/*
 * Opens one shared SQLite database per process, creates the purchase table when the file is first
 * created, and encrypts or decrypts stored strings. The key comes from the app's signing
 * certificate and is computed once in the constructor. Both encrypt and decrypt use that key, so
 * stored values read back only while the same key is derived. Encrypted bytes are kept as
 * single-line Base64 text so they fit the TEXT columns.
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

/**
 * 원스토어 인앱 결제 결제 정보 저장을 위한 데이터베이스 Helper 클래스입니다.
 */
/* package */ final class PurchaseDatabase extends SQLiteOpenHelper {

    private static final String LOG_TAG = "OneStoreIapDatabase";

    /**
     * 데이터베이스 버전.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 데이터베이스 파일명 Suffix.
     */
    private static final String DATABASE_NAME_SUFFIX = "purchases";

    /**
     * 데이터베이스 싱글톤 인스턴스.
     */
    private static PurchaseDatabase instance = null;

    /**
     * 암호화를 위한 앱 시그니처 해시.
     */
    private final String signatureHash;

    /**
     * 생성자.
     *
     * @param context 컨텍스트
     */
    private PurchaseDatabase(@NonNull Context context) {
        // The file name is the package name plus ".purchases"; for a package "com.example.app" the
        // file is "com.example.app.purchases". A null factory uses the default cursor factory.
        super(context, context.getPackageName() + "." + DATABASE_NAME_SUFFIX, null, DATABASE_VERSION);
        // The key is derived here once, and the singleton keeps it for the life of the process.
        signatureHash = getSignatureHash(context);
    }

    /**
     * 싱글톤 인스턴스를 반환합니다.
     *
     * @param context 컨텍스트
     * @return PurchaseDatabase 인스턴스
     */
    /* package */static PurchaseDatabase getInstance(@NonNull Context context) {
        // Only the first caller's context builds the instance; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized (PurchaseDatabase.class) {
                if (instance == null) {
                    instance = new PurchaseDatabase(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so the table is created exactly
        // once per file.
        db.execSQL(PurchaseContract.PurchaseTable.CREATE_TABLE_SQL);
    }

    /**
     * Called only when DATABASE_VERSION is raised above the version stored in the file; at version
     * 1 it does not run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 앱 시그니처로부터 해시값을 추출합니다.
     *
     * @param context 컨텍스트
     * @return 시그니처 해시값
     */
    @NonNull
    @SuppressLint("PackageManagerGetSignatures")
    private static String getSignatureHash(@NonNull Context context) {
        PackageInfo info = null;
        try {
            PackageManager manager = context.getPackageManager();
            // GET_SIGNATURES makes the returned PackageInfo carry the app's signing certificates.
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure info stays null, and the check below returns the fallback key.
            e.printStackTrace();
        }

        // Fallback key, used when no signature can be read or when hashing fails.
        String defaultHash = "REPLACE_WITH_32_CHAR_DEFAULT_KEY";

        // A null PackageInfo, a null signature array or an empty one all lead to the fallback key.
        if (info == null || info.signatures == null || info.signatures.length <= 0) {
            ToastLog.w(LOG_TAG, "Failed to get application information or signature.");
            return defaultHash;
        }

        try {
            // Hashes the first signature's bytes with MD5; the hash object's toString value is the
            // key string, and its bytes go to the cipher.
            return HashAlgorithm.md5().hash(info.signatures[0].toByteArray()).toString();
        } catch (NoSuchAlgorithmException e) {
            // ignore because the MD5 is a valid algorithm
        }

        // Reached only when MD5 is unavailable and the exception above was swallowed.
        return defaultHash;
    }

    /**
     * 문자열을 암호화합니다.
     *
     * @param data 암호화할 문자열
     * @return 암호화한 문자열
     */
    @Nullable
    /* package */ String encrypt(@NonNull String data) {
        // A null result from the cipher means encryption failed and is passed on to the caller as
        // null.
        byte[] encrypted = AES256Cipher.encrypt(data.getBytes(), signatureHash.getBytes());
        if (encrypted == null) {
            return null;
        }

        // NO_WRAP keeps the Base64 text on one line, with no inserted newlines.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 문자열을 복호화합니다.
     *
     * @param encrypted 복호화할 문자열
     * @return 복호화한 문자열
     */
    @Nullable
    /* package */ String decrypt(@NonNull String encrypted) {
        byte[] base64Decoded = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is turned into a null
            // result.
            base64Decoded = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        // Uses the same key bytes as encrypt, so only values written under the current signature
        // hash decrypt.
        byte[] decrypted = AES256Cipher.decrypt(base64Decoded, signatureHash.getBytes());
        if (decrypted == null) {
            return null;
        }

        // Rebuilds the string with the default charset, mirroring getBytes in encrypt.
        return new String(decrypted);
    }
}
