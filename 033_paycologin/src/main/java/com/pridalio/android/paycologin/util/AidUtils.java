package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.api.base.ApiCallbackString;
import com.pridalio.android.paycologin.log.Logger;

public class AidUtils {

    /** Class name for logging. */
    private static final String TAG = AidUtils.class.getSimpleName();

    /**
     * AID(Google Advertising ID) 로그 저장한다.
     *
     * <pre>
     * 광고 추적 제한 설정(상태)인 경우, 로그 저장을 하지 않는다.
     * </pre>
     * @param context
     *            the app context
     */
    public static void sendLogAid(final Context context) {
        try {
            // getAdvertisingIdInfo blocks, so it runs in doInBackground; onPostExecute then hands
            // the result to saveAid on the main thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        // Any failure here is logged and turned into an empty ID, so the task
                        // never throws.
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                        // check if user has opted out of tracking
                        if(adInfo.isLimitAdTrackingEnabled()) return "";
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage(), e);
                        return "";
                    }
                    // An empty string means "no ID". saveAid skips blank values, so opted-out
                    // users and failed lookups never reach the API.
                    return StringUtils.isBlank(adInfo.getId()) ? "" : adInfo.getId();
                }

                @Override
                protected void onPostExecute(String aid) {
                    Logger.d(TAG, "=====aid:" + aid);
                    saveAid(aid);
                }
            }.execute();
        } catch (Exception e) {
            // Failures while starting the task are logged only; the caller never sees them.
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 유효한 아이드 경우, 아이드를 저장하기 위해 api 호출
     *
     * @param aid
     *            the aid
     */
    private static void saveAid(final String aid) {
        // A blank ID makes no API call at all.
        if (StringUtils.isNotBlank(aid)) {
            MemberApi.sendLogAid(aid, new ApiCallbackString() {
                @Override
                public void onSuccess(String response) {
                    Logger.d(TAG, "success save aid|response=" + response);
                }

                @Override
                public void onFailure(String response) {
                    Logger.e(TAG, "Error occurred in saveAid()|response=" + response);
                }
            });
        }
    }
}
