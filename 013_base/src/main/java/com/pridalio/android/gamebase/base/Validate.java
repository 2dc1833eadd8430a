package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 인자 검증 유틸리티. 조건을 만족하지 않으면 예외를 던진다.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notNullOrEmpty(String string, String name) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    /**
     * INTERNET 권한이 없으면 예외를 던진다.
     *
     * @param context Context
     * @param shouldWarnOnly true 이면 예외 대신 로그만 남긴다.
     */
    public static void hasInternetPermissions(Context context, boolean shouldWarnOnly) {
        notNull(context, "context");
        if (!isRequested(context, android.Manifest.permission.INTERNET)) {
            String message = "No internet permissions granted for the app, please add "
                    + "<uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.";
            if (shouldWarnOnly) {
                com.pridalio.android.gamebase.base.log.Logger.w("Validate", message);
            } else {
                throw new IllegalStateException(message);
            }
        }
    }

    /** Whether the app's manifest asks for the permission. */
    private static boolean isRequested(Context context, String permission) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String name : requested) {
                    if (permission.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
