/*
 * Holds device and user attributes for analytics in static fields. Some are computed lazily from
 * Build, the default time zone and the clock, some are filled in by
 * collectDeviceInformation(Context) from locale, telephony and the network interfaces, and user
 * IDs are read from and written to the Settings singleton. The two-argument
 * collectDeviceInformation starts an asynchronous advertising ID lookup through AdvertisingIdUtil.
 * Its callback stores an ID in Settings, sets the promotion and completion flags, then calls the
 * listener on the lookup's worker thread. Locale, carrier, country, language and client IP stay
 * null until the one-argument collection has run or a setter is called.
 */
package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.analytics.common.config.Settings;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class InformationUtil {
    
    static final String TAG = "InformationUtil";
    private static final String OS_TYPE = "Android";
    
    static String sDeviceId;
    
    public static String getDeviceId() {
        return Settings.getInstance().getDeviceId();
    }
    
    /**
     * When the Settings value useLoggingUserId is "N", the device ID stands in for the campaign
     * user ID. Otherwise the stored campaign_userId is returned unchanged.
     */
    public static String getCampaignDeviceId() {     
        if(Settings.getInstance().getObjectForKey("useLoggingUserId").equals("N")) {
            return getDeviceId();
        }

        return Settings.getInstance().getObjectForKey("campaign_userId");
    }
    
    public static void setDeviceId(String deviceId) {
    }
    
    /**
     * Reads the flag kept in Settings, not the sCanExecutePromotion field that the advertising
     * callback sets.
     */
    public static boolean getCanExecutePromotion() {
        return Settings.getInstance().isPromotionEnabled();
    }
    
    static String sDeviceName;
    
    public static String getDeviceName() {
        // Cached after the first call. For example, manufacturer "A" and model "B" give "A-B";
        // setDeviceName can replace it.
        if (null == sDeviceName)
            sDeviceName = Build.MANUFACTURER + "-" + Build.MODEL;

        return sDeviceName;
    }
    
    public static void setDeviceName(String deviceName) {
        sDeviceName = deviceName;
    }
    
    static String sCarrier;
    
    public static String getCarrier() {
        return sCarrier;
    }
    
    public static void setCarrier(String carrier) {
        sCarrier = carrier;
    }
    
    static String sOsType;
    
    public static String getOsType() {
        if (null == sOsType) {
            sOsType = OS_TYPE;
            
            //default type
        }
        return sOsType;
    }
    
    public static void setOsType(String osType) {
        sOsType = osType;
    }
    
    static String sOsVersion;
    
    public static String getOsVersion() {
        if (null == sOsVersion)
            sOsVersion = android.os.Build.VERSION.RELEASE;
        
        return sOsVersion;
    }
    
    public static void setOsVersion(String osVersion) {
        sOsVersion = osVersion;
    }
    
    static String sClientIp;
        
    public static String getClientIp() {
        return sClientIp;        
    }
    
    public static void setClientIp(String clientIp) {
        sClientIp = clientIp;      
    }
    
    static String sTimeZone;
    
    /**
     * Uses the default Calendar's zone ID, such as "Asia/Seoul". It is cached on first use, so a
     * later change of the device zone is not seen unless setTimezone is called.
     */
    public static String getTimezone() {
        if (null == sTimeZone) {
            final Calendar calendar = Calendar.getInstance();
            TimeZone rawTimeZone = calendar.getTimeZone();
            sTimeZone = rawTimeZone.getID();
        }
        return sTimeZone;
    }
    
    public static void setTimezone(String timeZone) {
        sTimeZone = timeZone;
    }
    
    static String sCountryCode;
    
    public static String getCountryCode() {
        return sCountryCode;
    }
    
    public static void setCountryCode(String countryCode) {
        sCountryCode = countryCode;
    }
    
    static String sLanguageCode;
    
    public static String getLanguageCode() {
        return sLanguageCode;
    }
    
    public static void setLanguageCode(String languageCode) {
        sLanguageCode = languageCode;
    }
    
    static String sLocale;
    
    public static String getLocale() {
        return sLocale;
    }
    
    public static void setLocale(String locale) {
        sLocale = locale;
    }
    
    static String sDeviceToken;
    
    public static String getDeviceToken() {
        return sDeviceToken;
    }
    
    public static void setDeviceToken(String deviceToken) {
        sDeviceToken = deviceToken;
    }
    
    static Date sDate;
    
    /**
     * Whole seconds since the epoch, truncated by integer division; for example, 1700000123456 ms
     * becomes 1700000123.
     */
    public static long getClientTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
    
    public static String getCampaignUserId() {
        return Settings.getInstance().getObjectForKey("campaign_userId");
    }
    
    public static void setCampaignUserId(String userId) {
        Settings.getInstance().setValueForKey("campaign_userId", userId);
    }
    
    /**
     * Uses the same "N" switch as getCampaignDeviceId. A null or empty stored logging_userId is
     * reported as "n/a".
     */
    public static String getLoggingUserId() {
        
        if(Settings.getInstance().getObjectForKey("useLoggingUserId").equals("N")) {
            return getDeviceId();
        }
        
        String userId = Settings.getInstance().getObjectForKey("logging_userId");
        
        if (StringUtil.isEmpty(userId))
            userId = "n/a";

        return userId;
    }

    public static void setLoggingId(String userId) {
        
        Settings.getInstance().setValueForKey("logging_userId", userId);
    }
    
    /**
     * Volatile because the advertising callback sets it on the lookup thread while other threads
     * poll it.
     */
    static volatile boolean mDeviceIdCollectionComplete = false;
    public static boolean isDeviceIdCollectionComplete() { 
        return mDeviceIdCollectionComplete; 
    }

    private static void setDeviceIdCollectionComplete() { 
        mDeviceIdCollectionComplete = true; 
    } 
    // Helper methods
    public static void collectDeviceInformation(Context applicationContext) {
        
        // get locale information
        Locale currentLocale = applicationContext.getResources().getConfiguration().locale;
        // Joins language and country with an underscore, for example "en_US". A locale without a
        // country gives "en_".
        String locale = new StringBuffer(currentLocale.getLanguage()).append("_")
                .append(currentLocale.getCountry()).toString();
        
        setLocale(locale);
        
        String languageCode = currentLocale.getLanguage();
        if (StringUtil.isEmpty(languageCode))
            languageCode = "";
        
        setLanguageCode(languageCode);
        
        // Runs after the plain locale and language have been stored, so these script-tagged forms
        // for Chinese overwrite them.
        if (true == (locale.equalsIgnoreCase("zh_CN"))) {
            setLocale("zh-Hans_CN");
            setLanguageCode("zh-Hans");
        }
        else if (true == (locale.equalsIgnoreCase("zh_TW"))) {
            setLocale("zh-Hant_TW");
            setLanguageCode("zh-Hant");
        }
        
        TelephonyManager telephonyManager = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // carrier (network operator)
        String carrier = telephonyManager.getNetworkOperatorName();
        
        // A missing carrier name is stored as "" rather than null.
        if (StringUtil.isEmpty(carrier))
            carrier = "";
                
        setCarrier(carrier);

        // country code
        String countryCode = telephonyManager.getNetworkCountryIso();

        // The network country ISO is upper-cased, so "kr" becomes "KR". When telephony reports
        // none, the default locale's country is used instead.
        if (StringUtil.isEmpty(countryCode))
            countryCode = Locale.getDefault().getCountry().toUpperCase();
        else
            countryCode = countryCode.toUpperCase();

        setCountryCode(countryCode);
        
        String deviceId = "n/a";
        setDeviceId(deviceId);
        
         // client ip
        String clientIp = NetworkUtil.getLocalIpAddress();
        // Takes the first non-loopback, non-link-local address from NetworkUtil, or "" when none
        // is found.
        setClientIp(clientIp);
        
    }
    
    public interface IOnLoadInformation {
        void onComplete();
    }
    
    /**
     * Resets the device token to null on each call. AdvertisingIdUtil is initialized with this
     * context first, so requestAdvertisingId does not throw.
     */
    public static void collectDeviceInformation(final Context applicationContext, final IOnLoadInformation listener ) {
        String deviceToken = null;
        setDeviceToken( deviceToken );
        
        AdvertisingIdUtil.initialize(applicationContext);
        
        AdvertisingIdUtil.requestAdvertisingId(new AdvertisingIdUtil.IOnLoadAdvertisingPolicy() {
            
            @Override
            public void onComplete(String advertsingID, boolean isLimitAdTrackingEnabled) {
                Tracer.debug(TAG, "*** device id from google api ==>" + "  id: " + advertsingID + ", isLimitAdTrackingEnabled: " + isLimitAdTrackingEnabled);
                // Promotion is allowed only when the user has not limited ad tracking.
                sCanExecutePromotion = !isLimitAdTrackingEnabled;
                
                // The stored ID is the advertising ID when one came back, otherwise the Settings
                // device UUID. The boolean passed along is true only when an advertising ID was
                // returned and tracking is not limited.
                if( sCanExecutePromotion) {
                    if( null == advertsingID ) {
                        String id = Settings.getInstance().getDeviceUUID();
                        
                        Settings.getInstance().updateUserAdvertisingId( applicationContext, id, false);
                    }
                    else {
                        Settings.getInstance().updateUserAdvertisingId( applicationContext, advertsingID, true);
                    }
                }
                else {
                    if( null == advertsingID ) {
                        String id = Settings.getInstance().getDeviceUUID();
                        
                        Settings.getInstance().updateUserAdvertisingId( applicationContext, id, false);
                    }
                    else {
                        Settings.getInstance().updateUserAdvertisingId( applicationContext, advertsingID, false);
                    }
                }
                
                // The flag is set before the listener runs, so a listener that checks
                // isDeviceIdCollectionComplete sees true.
                setDeviceIdCollectionComplete();
                if( null != listener ) listener.onComplete();
            }
        });
    }
    
    static boolean sCanExecutePromotion;
}
