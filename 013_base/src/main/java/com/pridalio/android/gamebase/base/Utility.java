package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 자주 사용되는 유틸리티 묶음
 */
public class Utility {
    private static final String TAG = Utility.class.getSimpleName();
    private static final String DOMAIN = Utility.class.getCanonicalName();

    /**
     * getIdentifier returns 0 when no resource matches, so 0 marks "not found".
     */
    public static final int INVALID_RESOURCE_ID = 0;

    /**
     * 해당 App의 KeyHash을 로그로 출력
     *
     * @param applicationContext 현재 어플리케이션의 Context
     * @return 키 해시 문자열
     */
    public static String getKeyHash(Context applicationContext) {
        String keyHash = null;
        try {
            String packageName = applicationContext.getPackageName();

            Logger.d(TAG, "PackageName: " + packageName);

            // Returns null if the package cannot be found. With several signatures, only the last
            // one's hash is returned; each is logged.
            PackageInfo info = applicationContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is SHA-1, a 20-byte digest. Base64 of 20 bytes is 28 characters ending in
                // one '='. Base64.DEFAULT also appends a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d(TAG, "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

    /**
     * UUID 생성
     *
     * @return UUID 문자열
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 문자열을 이용해 Resource ID 획득
     *
     * @param context 현재 어플리케이션의 Context
     * @param tag ID를 테이블에서 찾아올 고유한 문자열 값
     * @param defType Resource ID를 구할 타입
     * @return Resource ID
     */
    public static int getResourceId(@NonNull Context context, @NonNull String tag, @NonNull String defType) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // Returns 0 instead of throwing when resources or the package name are unavailable.
        if (resources == null || TextUtils.isEmpty(packageName)) {
            return INVALID_RESOURCE_ID;
        }

        int resId = resources.getIdentifier(tag, defType, packageName);

        return resId;
    }

    /***
     * 문자열 이용해 Resource ID 얻기
     * @param context 현재 어플리케이션의 Context
     * @param tag ID를 테이블에서 찾아올 고유한 문자열 값
     * @return 리소스에 정의된 문자열
     */
    public static String getResourceString(@NonNull Context context, @NonNull String tag) {
        // An empty string means "no such string resource", so a resource that is itself empty
        // looks the same.
        if (context == null || context.getResources() == null) {
            return "";
        }

        int resId = getResourceId(context, tag, "string");
        return isValidResourceId(resId) ?   context.getResources().getString(resId) : "";
    }

    /**
     * 주어진 Resource ID가 유효한지 체크
     *
     * @param resId 체크할 resource ID
     * @return 유효 여부
     */
    public static boolean isValidResourceId(int resId) {
        // Same rule as INVALID_RESOURCE_ID: only 0 is invalid.
        return (resId == 0) ? false : true;
    }

    /**
     * Static 클래스에서 특정 String 변수가 있는지 체크
     *
     * @param strClass 변수를 확인한 클래스 명 문자열
     * @param userType 찾으려는 String 변수명
     * @return 해당 위치에 찾는 변수가 존재하면 true, 없으면 false 반환
     */
    public static boolean containsStringInClass(@NonNull String strClass, @NonNull String userType) {
        // Needs a public no-argument constructor, because an instance is created even though
        // static fields ignore it. Lookup or construction errors return false.
        Object classObject;
        Class<?> classType;
        try {
            classType = Class.forName(strClass);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + strClass + " : " + e.getMessage());

            return false;
        }

        try {
            classObject = classType.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());

            return false;
        }

        // getFields covers public fields only, static or not, including inherited ones.
        Field[] f = classType.getFields();

        for (int i=0 ; i<f.length; i++) {
            if(f[i].getType() == String.class) {
                try {
                    String fVal = (String) classType.getField(f[i].getName()).get(classObject);

                    if (fVal == null)
                        continue;

                    if (fVal.equals(userType))
                        return true;

                } catch (Exception e) {
                    // A failure on one field is logged and the scan continues with the next field.
                    e.printStackTrace();
                    Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
                }

            }
        }

        return false;
    }

    /**
     * 지정된 URL로 이동하는 함수
     *
     * @param context Activity context
     * @param url 이동할 URL 문자열
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        // Throws ActivityNotFoundException when no app can handle the URL. The context must be an
        // Activity since no new-task flag is set.
        final Intent market = new Intent(Intent.ACTION_VIEW);
        market.setData(Uri.parse(url));
        context.startActivity(market);
    }

}
