package com.pridalio.android.paycologin.util;

import android.app.Activity;

import java.util.regex.Pattern;

public class PaycoLoginUtils {
    private static final String TAG = PaycoLoginUtils.class.getSimpleName();
    
    /**
     * Public and non-final, so callers can replace the pattern. The whole input must match:
     * "123456" passes, while "12345" and "1234567" fail.
     */
    public static String REG_PHONE_AUTH_SMS_NUMBER = "\\d{6}";

    /**
     * <pre>
     * 모바일폰 인증 시, 문자 확인번호 체크
     * </pre>
     *
     * @param authNumber  the auth number
     * @return true, if successful
     */
    public static boolean checkPhoneSmsAuthNumber(String authNumber) {
        // A null authNumber throws NullPointerException instead of returning false.
        boolean matches = Pattern.matches(REG_PHONE_AUTH_SMS_NUMBER, authNumber);
        if (!matches) return false;

        return true;
    }

    /**
     * 데이터 연결 가능 여부
     *
     * @param activity the activity
     * @return true, if is data connected
     */
    public static boolean isDataConnected(Activity activity) {
        return NetworkStateUtils.isDataConnected(activity);
    }
    
    /**
     * 네트워크 연결 불가 메세지 보여주기
     *
     * @param activity the activity
     */
    public static void showMsgNetworkAvailable(Activity activity) {
        NetworkStateUtils.showMsgNetworkAvailable(activity);
    }

    /**
     * 네트워크 연결 불가 메세지를 UI 스레드에서 보여주기
     *
     * @param activity the activity
     */
    public static void showMsgNetworkAvailableOnUiThread(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMsgNetworkAvailable(activity);
            }
        });
    }
}
