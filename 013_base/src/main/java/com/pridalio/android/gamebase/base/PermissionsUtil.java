package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 권한 체크 관련 유틸리티 클래스
 */
public class PermissionsUtil {
    private static final String TAG = PermissionsUtil.class.getSimpleName();
    private static final String DOMAIN = PermissionsUtil.class.getCanonicalName();

    private static final Object mLock = new Object();
    /**
     * Holds at most one pending callback, and only weakly. A second request replaces the first
     * one's callback. The caller must keep its callback strongly reachable, or the result is
     * dropped.
     */
    private static WeakReference<RequestPermissionCallback> mCallback = null;

    public static final String INTENT_KEY_PERMISSIONS = "permissions";

    public enum RequestResultType {
        /**
         * 요청한 모든 권한 목록에 대해 사용자가 동의한 경우
         */
        SUCCESS,

        /**
         * 요청한 권한 중 사용자가 거부한 경우가 존재하는 경우
         */
        FAIL,

        /**
         * 권한을 체크하는 화면이 실행 중 강제로 종료된 경우
         */
        DESTROY
    }

    public interface RequestPermissionCallback {
        void onSuccess();
        void onError(GamebaseException error);
    }

    /**
     * 권한 몇 개를 비동기 요청
     *
     * @param context Activity context
     * @param permissions 요청할 권한 명 String list
     * @param callback 권한 획득 여부에 따른 후속 조치에 대한 응답 callback
     */
    public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable RequestPermissionCallback callback) {
        Logger.d(TAG, "requestPermission permissions : " + permissions);

        // A null or empty list reports INVALID_PARAMETER at once and starts no screen.
        if (permissions == null || permissions.size() == 0) {
            String errorMessage = "Please put permissions in array.";
            Logger.w(TAG, errorMessage);

            if (callback != null) {
                callback.onError(GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        GamebaseError.INVALID_PARAMETER,
                        errorMessage));
            }
            return;
        }

        synchronized (mLock) {
            // A null callback is allowed. get() then returns null and onRequestPermission delivers
            // nothing.
            mCallback = new WeakReference<>(callback);
        }

        // Copied into an ArrayList because putStringArrayListExtra accepts only ArrayList.
        ArrayList<String> arrayPermission = new ArrayList<>(permissions);

        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(INTENT_KEY_PERMISSIONS, arrayPermission);
        // No new-task flag is added, so the context must be an Activity, as the javadoc asks.
        context.startActivity(intent);
    }

    /**
     * 요청한 권한 목록에 대해 권한 확인이 완료된 경우 호출되는 함수
     *
     * @param resultType 권한 요청 결과 코드
     */
    public static void onRequestPermission(RequestResultType resultType) {
        Logger.d(TAG, "onRequestPermission(" + resultType.toString() + ")");

        synchronized (mLock) {
            // No-op when no request is pending or the callback has been garbage-collected.
            if (mCallback == null || mCallback.get() == null)
                return;

            switch (resultType) {
                case SUCCESS:
                    mCallback.get().onSuccess();
                    break;
                case FAIL:
                    // FAIL and DESTROY report the same USER_PERMISSION code, so the callback cannot
                    // tell them apart.
                    mCallback.get().onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    break;
                case DESTROY:
                    mCallback.get().onError(GamebaseError.newError(DOMAIN, GamebaseError.USER_PERMISSION));
                    break;
            }

            // Cleared after the first delivery so the callback fires at most once. The DESTROY
            // sent from onDestroy after a normal finish finds null and is ignored.
            mCallback = null;
        }
    }

    /**
     * 권한 요청 전 권한 상태 체크 함수
     *
     * @param context Activity context
     * @param permissions 체크할 권한 목록 string list
     * @return 권한 상태
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        Logger.d(TAG, "checkPermissions ");

        // Empty input counts as not granted.
        if (permissions.size() == 0) {
            Logger.w(TAG, "permissions are empty");
            return false;
        }

        // Below Android 6.0 permissions are granted at install time, so everything is reported as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String onePermission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, onePermission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w(TAG, "requestPermissions : " + onePermission);
                    return false;
                }
            }

            return true;
        } else {
            Logger.d(TAG, "Can't check permissions under OS 6.0.");
            return true;
        }
    }
}
