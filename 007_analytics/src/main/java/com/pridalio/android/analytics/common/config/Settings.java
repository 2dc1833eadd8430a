/*
 * Keeps one process-wide string map of configuration values, filled from fixed defaults, manifest
 * meta-data, an optional JSON asset and the default SharedPreferences. initialize loads defaults
 * and then reads the manifest, while loadSettingFile replaces the map with values from a JSON
 * file. Both paths store the context in mContext, which the preference-backed methods (device id,
 * UUID, exec referrer) read later, so one of the two must run first. Sent flags for the install
 * referrer, local referrer and anonymous install are copied from preferences into the map, checked
 * by the should methods and set to "Y" by the update methods.
 */
package com.pridalio.android.analytics.common.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.pridalio.android.analytics.common.utils.ManifestUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Config settings.
 *
 */
public class Settings {

    private static final String TAG = "Settings";

    //----------------------------------------------------------------------------------------
    //                     Constants (exposed through public interface)
    //----------------------------------------------------------------------------------------

    /** Advertisement id. */
    public static final String KEY_ADVERTISING_ID = "KEY_ADVERTISING_ID";
    /** Promotion enabled flag. */
    public static final String KEY_PROMOTION_ENABLE = "KEY_PROMOTION_LIMITED";
    /** Install referrer url. */
    public static final String KEY_INSTALL_REFERRER_URL = "installReferrerurl";
    /** Sent install referrer url. */
    public static final String KEY_INSTALL_REFERRER_SENT = "installReferrersent";
    /** Sent local install referrer url. */
    public static final String KEY_LOCAL_INSTALL_REFERRER_SENT = "localInstallReferrersent";
    /** Install anonymous login sent. */
    public static final String KEY_INSTALL_ANONYMOUS_SENT = "installAnonymousSent";
    public static final String KEY_APP_STORE = "appstore";


    public static final String SETTINGS_FILE = "settings.json";

    public static final String KEY_PROTOCOL_VERSION = "protocolVersion";
    public static final String KEY_ENTERPRISE_ID = "enterpriseId";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APP_KEY = "appKey";

    public static final String KEY_CAMPAIGN_USER_ID = "campaign_userId";
    public static final String KEY_LOGGING_USER_ID = "logging_userId";
    public static final String KEY_USE_LOGGING_USER_ID = "useLoggingUserId";



    public static final String KEY_PUSH_CID = "cid";
    public static final String KEY_PUSH_CID_FOR_NOTI = "cid_for_notify";
    public static final String KEY_PUSH_EXE = "pexe";
    public static final String KEY_PUSH_SEQ = "psq";
    public static final String KEY_PUSH_SENDER_ID = "push_sender_id";
    public static final String KEY_PUSH_TOKEN = "push_token";

    public static final String USER_AGENT = "userAgent";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_ANALYTICS_SERVER_HOST = "serverHost";
    public static final String KEY_PROMOTION_SERVER_HOST = "promotionHost";
    public static final String KEY_PROMOTION_SERVER_EXEC_HOST = "promotionExecHost";
    public static final String KEY_PROMOTION_SERVER_INFO_HOST = "toastPromotionInfoHost";
    public static final String KEY_PROMITION_SERVER_REFERRER_HOST = "promotionReferrerHost";


    public static final String KEY_TIME_OUT = "httpTimeout";
    public static final String KEY_CAN_DISKCACHE = "canDiskCache";


    //----------------------------------------------------------------------------------------
    //                     Fields
    //----------------------------------------------------------------------------------------

    static Settings _sInstance = new Settings();

    Context mContext;

    /**
     * Keyed by the KEY_ constants above. Each getter returns null for a key that was never put or
     * was removed.
     */
    HashMap<String, String> mSettingInformation;

    /**
     * Set by readDeviceOrientation during initialize to a Display rotation value from 0 to 3.
     */
    int mDeviceOrientation = 0;

    /**
     * "n/a" means no advertising id is loaded yet; getDeviceId reloads from preferences while it
     * holds this value or null.
     */
    String mDeviceId = "n/a";
    boolean mCanPromotion = true;


    //----------------------------------------------------------------------------------------
    //                            Getters
    //----------------------------------------------------------------------------------------

    /**
     * Get the singleton instance.
     * @return The instance of this class.
     */
    public static Settings getInstance() {
        return _sInstance;
    }


    /**
     * Get the setting value.
     * @param key The key.
     * @return The value.
     */
    public String getObjectForKey(String key) {
        return mSettingInformation.get(key);
    }


    /**
     * Remove the setting value.
     * @param key The key.
     */
    public void removeObjectForKey(String key) {
        mSettingInformation.remove(key);
    }


    /**
     * Set the setting value.
     * @param key The key.
     * @param value The value.
     */
    public void setValueForKey(String key, String value) {
        mSettingInformation.put(key, value);
    }


    //----------------------------------------------------------------------------------------
    //                            Constructor
    //----------------------------------------------------------------------------------------

    private Settings() {
        mSettingInformation = new HashMap<String, String>();
    }

    //----------------------------------------------------------------------------------------
    //                            Public Methods
    //----------------------------------------------------------------------------------------


    /**
     * Initializes.
     * @param applicationContext Application context.
     * @return 0 on success, otherwise an error code.
     */
    public int initialize(Context applicationContext) {
        // The two verify calls run first; the second one stores mContext. Fixed defaults come
        // next, and readManifest runs last so custom hosts from the manifest can overwrite four of
        // those defaults. The result is readManifest's: non-zero only when the app store meta-data
        // is missing.
        verifyInstallReferrer(applicationContext);
        verifyApplicationPermission(applicationContext);
        readDeviceOrientation(applicationContext);
        setValueForKey(KEY_PROTOCOL_VERSION, "1.0");
        setValueForKey(KEY_PROMOTION_SERVER_HOST, "https://api-campaign-analytics.cloud.pridalio.com/promotion/v2/client/get_promotion_list");
        setValueForKey(KEY_PROMOTION_SERVER_EXEC_HOST, "https://api-campaign-analytics.cloud.pridalio.com/promotion/v3/client/execute_promotion");
        setValueForKey(KEY_PROMOTION_SERVER_INFO_HOST, "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/client/get_basic_promo_list");
        setValueForKey(KEY_ANALYTICS_SERVER_HOST, "https://api-log-analytics.cloud.pridalio.com/am");
        setValueForKey(KEY_PROMITION_SERVER_REFERRER_HOST, "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/referrer/notify_app_execution");
        setValueForKey(KEY_TIME_OUT, "10");
        return readManifest(applicationContext);
    }

    private int readManifest(Context applicationContext) {
        String store = ManifestUtil.getMetaValue(applicationContext, "com.pridalio.android.analytics.appstore");
        Tracer.debug(TAG, "====> store name : " + store);
        // With no store entry the method returns at once, so custom hosts are never read and the
        // defaults set by initialize stay.
        if(store == null) {
            String storeMeta = "<meta-data android:name=\"com.pridalio.android.analytics.appstore\" android:value=\"#store#\"/>";
            Tracer.error(TAG, storeMeta + " is missing in AndroidManifest.xml");
            return 32780;
        } else {
            mSettingInformation.put(KEY_APP_STORE, store);
        }

        // Using Custom Host
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            String analyticsServer = appInfo.metaData.getString("com.pridalio.android.analytics.analyticsServer");
            String campaignServer = appInfo.metaData.getString("com.pridalio.android.analytics.campaignServer");
            String campaignExecServer = appInfo.metaData.getString("com.pridalio.android.analytics.campaignExecServer");
            String campaignInfoServer = appInfo.metaData.getString("com.pridalio.android.analytics.campaignInfocServer");

            // All four custom hosts must be present. If any is empty, the thrown exception is
            // caught below, as is any lookup failure, and every default stays. The referrer notify
            // host is not in this set and always keeps its default.
            if (StringUtil.isEmpty(campaignServer) || StringUtil.isEmpty(campaignExecServer)
                        || StringUtil.isEmpty(campaignInfoServer) || StringUtil.isEmpty(analyticsServer)) {
                throw new Exception();
            }else {
                    Tracer.info(TAG, "- Using Custom Server Setting!!!!");
                    mSettingInformation.put(KEY_ANALYTICS_SERVER_HOST, analyticsServer);
                    mSettingInformation.put(KEY_PROMOTION_SERVER_HOST, campaignServer);
                    mSettingInformation.put(KEY_PROMOTION_SERVER_EXEC_HOST, campaignExecServer);
                    mSettingInformation.put(KEY_PROMOTION_SERVER_INFO_HOST, campaignInfoServer);
            }
        } catch (Exception ign) {

        }
        return 0;
    }
    /**
     * Loads configuration file.
     * @param applicationContext Application context.
     * @param configFileName File name for the configuration file.
     * @return Success or not.
     */
    public boolean loadSettingFile(Context applicationContext, final String configFileName) {
        // A null name falls back to settings.json in the app's assets.
        String jsonInputFileName = configFileName != null ? configFileName : SETTINGS_FILE;
        String meta = null;
        InputStream stream = null;

        try {
            stream = applicationContext.getAssets().open(jsonInputFileName);
            int size = stream.available();

            byte[] buffer = new byte[size];
            stream.read(buffer);

            meta = new String(buffer, "UTF-8");

            // parse clears the map first, so values set earlier by initialize are lost. The two
            // verify calls then re-add the referrer flags, the disk-cache flag and mContext. JSON
            // errors are logged inside parse, so this still returns true; only an IOException
            // returns false.
            parse(meta);
            verifyInstallReferrer(applicationContext);
            verifyApplicationPermission(applicationContext);

            return true;
        } catch (IOException e) {
            Tracer.error(TAG, e.getMessage());
            return false;
        } finally {
            // If open failed, stream is still null and close throws a NullPointerException, which
            // the general catch logs.
            try {
                stream.close();
            } catch (IOException ie) {
                Tracer.error(TAG, ie.getMessage());
            } catch (Exception e) {
                Tracer.error(TAG, e.getMessage());
            }
        }
    }


    /**
     * This flag lives only in preferences, not in the map. An absent value reads as "N", so it
     * returns true until updateExecReferrer runs. mContext must already be set.
     */
    public boolean shouldSendExecReferrer() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String sent = sp.getString("EXEC_REFERRER_SENT", "N");
        return "N".equalsIgnoreCase(sent);
    }


    public void updateExecReferrer() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString("EXEC_REFERRER_SENT", "Y").apply();
    }

    /**
     * Sets only the map entry to "N", so shouldSendInstallReferrer returns true until
     * updateInstallReferrer writes "Y"; preferences are not touched.
     */
    public void setIntallRefererRecieved() {
        // force
        mSettingInformation.put(KEY_INSTALL_REFERRER_SENT, "N");
    }

    /**
     * When verifyInstallReferrer did not store the flag (no referrer URL, or already sent), sent
     * is null, equalsIgnoreCase returns false and no send happens.
     */
    public boolean shouldSendInstallReferrer() {
        String sent = mSettingInformation.get(KEY_INSTALL_REFERRER_SENT);
        return "N".equalsIgnoreCase(sent);
    }

    public boolean shouldSendLocalInstallReferrer() {
        String sent = mSettingInformation.get(KEY_LOCAL_INSTALL_REFERRER_SENT);
        return "N".equalsIgnoreCase(sent);
    }


    /**
     * Writes the preference under the same key verifyInstallReferrer reads, then the map, so both
     * report "Y" in this run and in later runs.
     */
    public void updateLocalInstallReferrer(Context applicationContext) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        editor.putString("localInstallReferrersent", "Y").apply();
        mSettingInformation.put(KEY_LOCAL_INSTALL_REFERRER_SENT, "Y");
    }

    public void updateInstallReferrer(Context applicationContext) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        editor.putString("INSTALL_REFERRER_SENT", "Y").apply();
        mSettingInformation.put(KEY_INSTALL_REFERRER_SENT, "Y");
    }

    public boolean shouldSendInstallAnonymous() {
        String sent = mSettingInformation.get(KEY_INSTALL_ANONYMOUS_SENT);
        return "N".equalsIgnoreCase(sent);
    }

    public void updateInstallAnonymous(Context applicationContext) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        editor.putString("installAnonymousSent", "Y").apply();
        mSettingInformation.put(KEY_INSTALL_ANONYMOUS_SENT, "Y");
    }

    /**
     * apply updates the in-memory preferences at once, so the read-back through mContext sees the
     * new values. For example, limited=true stores true, and mCanPromotion becomes true. The false
     * default only applies if the key is absent, and the write just made sure it is present.
     */
    public void updateUserAdvertisingId(Context applicationContext, String deviceId, boolean limited) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        editor.putString("KEY_ADVERTISING_ID", deviceId);
        editor.putBoolean("KEY_PROMOTION_LIMITED", limited);
        editor.apply();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        mDeviceId = sp.getString("KEY_ADVERTISING_ID", "n/a");
        mCanPromotion = sp.getBoolean("KEY_PROMOTION_LIMITED", false);

        Tracer.debug(TAG, "deviceId: " + mDeviceId + ", promotion: " + mCanPromotion);
    }


    public String getDeviceId() {
        // Reloads only while no real id is held. Once an id is loaded, later preference changes
        // reach this field only through updateUserAdvertisingId. An absent promotion flag defaults
        // to true here.
        if (null == mDeviceId || mDeviceId.equalsIgnoreCase("n/a")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            mDeviceId = sp.getString("KEY_ADVERTISING_ID", "n/a");
            mCanPromotion = sp.getBoolean("KEY_PROMOTION_LIMITED", true);
        }

        return mDeviceId;
    }

    public boolean isPromotionEnabled() {
        return mCanPromotion;
    }
    //----------------------------------------------------------------------------------------
    //                     Private Methods
    //----------------------------------------------------------------------------------------

    private void parse(String jsonString) {
        // Clearing drops keys left from an earlier load, so the map holds only what this JSON
        // provides.
        if (null != mSettingInformation) {
            mSettingInformation.clear();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Tracer.debug(TAG, jsonObject.toString(4));

            // getString throws on the first missing key, so the keys before it stay and later ones
            // stay absent. For example, a file without appId keeps protocolVersion, enterpriseId
            // and appVersion, but has no app id, analytics host, timeout or promotion host.
            mSettingInformation.put(KEY_PROTOCOL_VERSION, jsonObject.getString(KEY_PROTOCOL_VERSION));
            mSettingInformation.put(KEY_ENTERPRISE_ID, jsonObject.getString(KEY_ENTERPRISE_ID));
            mSettingInformation.put(KEY_APP_VERSION, jsonObject.getString(KEY_APP_VERSION));
            mSettingInformation.put(KEY_APP_ID, jsonObject.getString(KEY_APP_ID));
            mSettingInformation.put(KEY_ANALYTICS_SERVER_HOST, jsonObject.getString(KEY_ANALYTICS_SERVER_HOST));
            mSettingInformation.put(KEY_TIME_OUT, jsonObject.getString(KEY_TIME_OUT));
            mSettingInformation.put(KEY_PROMOTION_SERVER_HOST, jsonObject.getString(KEY_PROMOTION_SERVER_HOST));
        } catch (JSONException e) {
            Tracer.error(TAG, e.getMessage());
        }
    }

    private void verifyInstallReferrer(Context applicationContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        String referrerUrl = sp.getString("INSTALL_REFERRER_URL", "unknown");
        String sentInstall = sp.getString("INSTALL_REFERRER_SENT", "N");
        Tracer.debug(TAG, "referrer url: " + referrerUrl + ", sent:" + sentInstall);

        // The URL and the "N" flag are copied only when a referrer URL is stored and not yet sent.
        // Otherwise neither key is put, and shouldSendInstallReferrer returns false.
        if (null != referrerUrl && !referrerUrl.equalsIgnoreCase("unknown") && "N".equalsIgnoreCase(sentInstall)) {
            mSettingInformation.put(KEY_INSTALL_REFERRER_URL, referrerUrl);
            mSettingInformation.put(KEY_INSTALL_REFERRER_SENT, sentInstall);
        }

        // The local and anonymous flags are always copied, defaulting to "N", so on a first run
        // both count as unsent.
        String sentLocal = sp.getString("localInstallReferrersent", "N");
        mSettingInformation.put(KEY_LOCAL_INSTALL_REFERRER_SENT, sentLocal);

        String sentAnonymous = sp.getString("installAnonymousSent", "N");
        mSettingInformation.put(KEY_INSTALL_ANONYMOUS_SENT, sentAnonymous);
    }

    private void verifyApplicationPermission(Context applicationContext) {
        // Whichever branch runs, mContext ends up as the given context, and the preference-backed
        // methods use it from then on.
        if(mContext != applicationContext) {
            mContext = null;
        }
        mContext = applicationContext;

        Map<String, Integer> permission = new HashMap<String, Integer>();
        permission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, applicationContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        permission.put(Manifest.permission.ACCESS_NETWORK_STATE, applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE));
        permission.put(Manifest.permission.INTERNET, applicationContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET));
        permission.put(Manifest.permission.READ_PHONE_STATE, applicationContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE));
        permission.put(Manifest.permission.ACCESS_WIFI_STATE, applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE));

        // Any granted permission enables disk caching.
        Iterator<Map.Entry<String, Integer>> it = permission.entrySet().iterator();
        // The flag is only ever set to "Y". If none of the five permissions is granted, the key
        // keeps its earlier value, which is absent right after parse.
        while (it.hasNext()) {
            Map.Entry<String, Integer> pair = it.next();
            if (pair.getValue() == PackageManager.PERMISSION_GRANTED) {
                mSettingInformation.put(KEY_CAN_DISKCACHE, "Y");
                if(pair.getKey().equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                }
            }
        }
    }

    /**
     * Reads the rotation live each call; mDeviceOrientation keeps only the value captured during
     * initialize.
     */
    public int getDeviceOrientation(Context applicationContext) {
        WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getRotation();
    }

    public String getExecReferrer() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String execReferrer = sp.getString("EXEC_REFERRER_URL", "unknown");
        // Returns an empty string when no exec referrer is stored, instead of null or the
        // "unknown" default.
        if (null != execReferrer && !execReferrer.equalsIgnoreCase("unknown")) {
            return execReferrer;
        }
        return "";
    }

    private void readDeviceOrientation(Context applicationContext) {
        mDeviceOrientation = getDeviceOrientation(applicationContext);
    }

    public String getDeviceUUID() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A UUID is made on the first call and persisted, so later calls, including after
        // restarts, return the same value until app data is cleared.
        String deviceUUID = sp.getString("DEVICE_UUID", null);

        if(deviceUUID == null) {
            Tracer.debug(TAG, "Device UUID is empty. Generate new UUID");
            deviceUUID = UUID.randomUUID().toString();
            SharedPreferences.Editor ee = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            ee.putString("DEVICE_UUID", deviceUUID).apply();
        }
        Tracer.debug(TAG, "Device UUID : " + deviceUUID);

        return deviceUUID;

    }
}
