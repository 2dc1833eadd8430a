/*
 * Holds the app, device, locale and network facts that the SDK reports, in one process-wide
 * instance reached through getInstance. initialize stores the application context, and every
 * lookup that reads the device, such as carrier, SIM country, network type, the Android-ID device
 * key and the app-label fallback for the name, passes that context on. So initialize must run
 * before those lookups. The device key, guest UUID, language and country are computed on first use
 * and cached in fields. The device key and guest UUID are also written to preferences, so they
 * stay the same across launches. The app id, version and zone are set by package code and checked
 * with Validate.notNullOrEmpty when read.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.ApplicationUtil;
import com.pridalio.android.gamebase.base.DeviceUtil;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

public class GamebaseSystemInfo {
    private static final String TAG = GamebaseSystemInfo.class.getSimpleName();
    private static final String GAMEBASE_SERVER_API_VERSION = "v0.4";
    private static final String GAMEBASE_SERVER_ALPHA_URL  = "wss://alpha-gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_BETA_URL   = "wss://beta-gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_SERVER_REAL_URL   = "wss://gamebase-lh.cloud.pridalio.com:11443/lh";
    private static final String GAMEBASE_OS_CODE = "AOS";

    /**
     * Set only by initialize and never replaced. It is passed to ApplicationUtil, DeviceUtil and
     * NetworkManager by the getters below.
     */
    private Context mApplicationContext;

    private String mAppId;
    private String mAppName;
    private String mAppVersion;

    private String mZoneType;

    private String mDeviceKey;
    private String mStoreCode;
    private String mGuestUUID;

    private String mLanguageCode;
    private String mDisplayLanguageCode;
    private String mCountryCode;

    private GamebaseSystemInfo() {
        Logger.setMessagePrefix("LogCat", "TCGB");
    }

    /**
     * The nested holder class is initialized on the first call, so the instance and its logger
     * prefix are created once, lazily. The JVM's class-initialization guarantee makes that
     * thread-safe.
     */
    public static GamebaseSystemInfo getInstance() {
        return Singleton.INSTANCE;
    }

    public void initialize(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getAppId() {
        Validate.notNullOrEmpty(mAppId, "mAppId");
        return mAppId;
    }

    /* package */ void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppVersion() {
        Validate.notNullOrEmpty(mAppVersion, "mAppVersion");
        return mAppVersion;
    }

    /* package */ void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getAppName() {
        // A name set through setAppName wins. Null or an empty string counts as unset and falls
        // back to the application's own name.
        if (!TextUtils.isEmpty(mAppName)) {
            return mAppName;
        }
        return ApplicationUtil.getApplicationName(mApplicationContext);
    }

    /* package */ void setAppName(String appName) {
        mAppName = appName;
    }

    public int getLogLevel() {
        return Logger.getLogLevel();
    }

    /* package */ void setLogLevel(int level) {
        Logger.setLogLevel(level);
    }

    public boolean isDebugMode() {
        // Debug mode means any log level below 5. setDebugMode writes 2 or 5, so after
        // setDebugMode(true) this returns true, and after setDebugMode(false) it returns false.
        return getLogLevel() < 5;
    }

    /* package */ void setDebugMode(boolean enableDebug) {
        if (enableDebug) {
            setLogLevel(2);
        } else {
            setLogLevel(5);
        }
    }

    public String getSDKVersion() {
        return GamebaseVersion.SDK_VERSION;
    }

    public String getServerUrl() {
        String zoneType = getZoneType();

        // The match is exact and case-sensitive. For example, "Alpha" or "dev" falls to default
        // and gets the real-zone URL, the same as "real".
        switch (zoneType) {
            case "alpha":
                return GAMEBASE_SERVER_ALPHA_URL;
            case "beta":
                return GAMEBASE_SERVER_BETA_URL;
            case "real":
                return GAMEBASE_SERVER_REAL_URL;
            default:
                return GAMEBASE_SERVER_REAL_URL;
        }
    }

    public String getZoneType() {
        Validate.notNullOrEmpty(mZoneType, "mZoneType");
        return mZoneType;
    }

    /* package */ void setZoneType(String zoneType) {
        mZoneType = zoneType;
    }

    public String getServerApiVersion() {
        return GAMEBASE_SERVER_API_VERSION;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    public String getDeviceKey() {
        // The key is resolved in this order: the cached field, then the "device_key" preference,
        // then a key derived from the Android ID, then a random UUID. Only the first non-null
        // source is used.
        if (mDeviceKey == null) {
            mDeviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + mDeviceKey);

            if (mDeviceKey == null) {
                mDeviceKey = DeviceUtil.generateDeviceKeyUsingAndroidId(mApplicationContext);
                Logger.i(TAG, "generate by android id device key: " + mDeviceKey);

                if (mDeviceKey == null) {
                    mDeviceKey = Utility.generateUUID();
                    Logger.i(TAG, "generate by UUID device key: " + mDeviceKey);
                }

                // The key is written only when it was newly generated here. Later launches then
                // load it from preferences and keep the same value, even if the Android ID lookup
                // would now differ.
                PreferencesUtil.putString("device_key", mDeviceKey);
            }
        }

        Logger.i(TAG, "device key: " + mDeviceKey);
        return mDeviceKey;
    }

    public String getGuestUUID() {
        // This follows the same pattern as getDeviceKey: the cached field, then the "guest_uuid"
        // preference, then a fresh UUID that is persisted at once so the guest identity survives
        // restarts.
        if (mGuestUUID == null) {
            mGuestUUID = PreferencesUtil.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + mGuestUUID);

            if (mGuestUUID == null) {
                mGuestUUID = Utility.generateUUID();
                Logger.i(TAG, "generate guest UUID: " + mGuestUUID);

                PreferencesUtil.putString("guest_uuid", mGuestUUID);
            }
        }

        Logger.i(TAG, "guest UUID: " + mGuestUUID);
        return mGuestUUID;
    }

    public String getOsCode() {
        return GAMEBASE_OS_CODE;
    }

    public String getOsVersion() {
        return DeviceUtil.getBuildVersion();
    }

    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    public String getLanguageCode() {
        // The language is read from the locale once and cached while non-empty, so a locale change
        // later in the process is not picked up here.
        if (TextUtils.isEmpty(mLanguageCode)) {
            mLanguageCode = LocaleUtil.getLanguage();
        }

        Logger.v(TAG, "Language code: " + mLanguageCode);
        return mLanguageCode;
    }

    /** The language Gamebase shows its texts in: the one set, else the device's. */
    public String getDisplayLanguageCode() {
        return TextUtils.isEmpty(mDisplayLanguageCode) ? getLanguageCode() : mDisplayLanguageCode;
    }

    public void setDisplayLanguageCode(String displayLanguageCode) {
        mDisplayLanguageCode = displayLanguageCode;
    }

    public String getCarrierCode() {
        return DeviceUtil.getSimOperator(mApplicationContext);
    }

    public String getCarrierName() {
        return DeviceUtil.getSimOperatorName(mApplicationContext);
    }

    /**
     * country code 결정 순서
     * 1. sim 카드의 국가 코드
     * 2. sim 카드 국가 코드가 없으면 단말기 locale 의 국가 코드
     * 3. 둘 다 없으면 ZZ 적용
     */
    public String getCountryCode() {
        // Only a non-empty result is cached. The SIM country is tried first, and the locale
        // country only when the SIM gives null or empty.
        if (TextUtils.isEmpty(mCountryCode)) {
            mCountryCode = DeviceUtil.getSimCountry(mApplicationContext);
            Logger.v(TAG, "Country code from SIM: " + mCountryCode);

            if (TextUtils.isEmpty(mCountryCode)) {
                mCountryCode = LocaleUtil.getCountry();
                Logger.v(TAG, "Country code from locale: " + mCountryCode);
            }
        }

        Logger.v(TAG, "Country code: " + mCountryCode);
        // The "ZZ" fallback is returned but never stored, so the next call retries the SIM and the
        // locale. Unlike the two methods below, the case of the source value is kept.
        return TextUtils.isEmpty(mCountryCode) ? "ZZ" : mCountryCode;
    }

    /**
     * sim 카드로 부터 가져온 country code (대문자)
     * 없을 경우 ZZ 처리
     */
    public String getCountryCodeOfUSIM() {
        String countryCode = DeviceUtil.getSimCountry(mApplicationContext);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        // For example, a SIM country of "kr" gives "KR", and a missing one gives "ZZ".
        return countryCode.toUpperCase();
    }

    /**
     * Device (휴대폰 설정에 따른) 로 부터 가져온 country code (대문자)
     * 없을 경우 ZZ 처리
     */
    public String getCountryCodeOfDevice() {
        String countryCode = LocaleUtil.getCountry();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode.toUpperCase();
    }

    public String getNetworkName() {
        return NetworkManager.getTypeName(mApplicationContext);
    }

    public String getNetworkOperatorName() {
        return DeviceUtil.getNetworkOperatorName(mApplicationContext);
    }

    /**
     * This is a lazy-holder singleton. INSTANCE is built when this class is first touched, which
     * is inside getInstance.
     */
    private static class Singleton {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }
}
