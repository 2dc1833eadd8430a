/*
 * Reads a Boolean manifest meta-data flag and, only when it is true, fetches the device
 * advertising ID on a background task and sends it to the member API. The flag check runs on the
 * caller's thread and the ID lookup runs in doInBackground. onPostExecute then hands the result to
 * saveAid, which skips the network call when the ID is blank. Limited ad tracking, a lookup
 * failure or a missing ID all end in an empty string, so nothing is sent in those cases.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;

public class AidUtils {

    private static final String TAG = AidUtils.class.getSimpleName();
    private static final String ENABLED_ADID_PROPERTY = "com.nhn.paycologin.advertisingIdEnabled";

    /**
     * Returns quietly when the package lookup fails, when meta-data is absent or when the flag is
     * missing; a value that is not a Boolean is logged first.
     */
    public static void sendLogAid(final Context context) {
        final ApplicationInfo app;
        try {
            app = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            return;
        }
        if (app.metaData == null) return;

        final Object val = app.metaData.get(ENABLED_ADID_PROPERTY);
        if (val == null) return;

        if (!(val instanceof Boolean)) {
            Logger.d(TAG, "advertisingIdEnabled metadata is not boolean type. Please check it.");
            return;
        }

        if ((boolean) val) {
            try {
                // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main
                // thread, which is why the lookup sits in an AsyncTask.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        AdvertisingIdClient.Info adInfo = null;

                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                            if (adInfo.isLimitAdTrackingEnabled()) {
                                return "";
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                            return "";
                        }
                        // adInfo is non-null here because a failed lookup has already returned; a
                        // blank ID is turned into an empty string.
                        return StringUtils.isBlank(adInfo.getId()) ? "" : adInfo.getId();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        Logger.d(TAG, "=====aid:" + s);

                        saveAid(s);
                    }
                }.execute();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        } else {
            Logger.d(TAG, "advertisingIdEnabled is false.");
        }
    }

    private static void saveAid(String aid) {
        // Blank input, as produced for limited tracking or errors, ends here without a request;
        // the listener only logs the outcome.
        if (StringUtils.isNotBlank(aid)) {
            MemberApi.sendLogAid(aid, new HttpExecutor.OnResponseListener<String>() {

                @Override
                public void onSuccess(@NonNull ApiResult<String> result) {
                    Logger.d(TAG, "success save aid|response=" + result.getData());
                }

                @Override
                public void onFailure(@NonNull Exception exception) {
                    Logger.e(TAG, "Error occurred in saveAid()|response=" + exception.getMessage());
                }
            });
        }
    }
}
