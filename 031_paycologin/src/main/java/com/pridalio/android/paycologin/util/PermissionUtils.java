/*
 * Checks runtime permissions against the current process and, on Android M and later, asks an
 * Activity for any that are missing. A Request bundles a request code with the permission names.
 * Its getters are private, so only this class reads them.
 */
package com.pridalio.android.paycologin.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;

public class PermissionUtils {
    private PermissionUtils() {

    }

    /**
     * Stops at the first missing permission; an empty list returns true.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permission that getLine1Number() needs: READ_PHONE_NUMBERS from Android O on,
     * READ_PHONE_STATE before.
     */
    @NonNull
    public static String getPhoneNumberPermission(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Manifest.permission.READ_PHONE_NUMBERS;
        }
        return Manifest.permission.READ_PHONE_STATE;
    }

    /**
     * Returns true only when a request was sent, which needs Android M or later and at least one
     * permission not yet granted. The outcome then arrives in the Activity's
     * onRequestPermissionsResult with the request code. Below M, or when everything is granted, it
     * returns false.
     */
    public static boolean requestPermissionsIfPermissionsAbsent(@NonNull Activity activity, @NonNull Request request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null == activity)
                return false;

            // Check for permission
            if (!hasPermissions(activity, request.getPermissions())) {
                // Request the permission
                activity.requestPermissions(request.getPermissions(), request.getRequestCode());
                return true;
            } else
                return false;
        }
        return false;
    }

    public static class Request {

        private int mRequestCode;
        private String[] mPermissions;

        public Request(int requestCode, String... permissions) {
            mRequestCode = requestCode;
            mPermissions = permissions;
        }

        private int getRequestCode() {
            return mRequestCode;
        }

        private String[] getPermissions() {
            return mPermissions;
        }

        public boolean isValid() {
            // For example, Request(0, CAMERA) is invalid because the code must be positive, and so
            // is a request with no permissions.
            return mRequestCode > 0 && mPermissions != null && mPermissions.length > 0;
        }
    }

}
