/*
 * Keeps device and user attributes in static fields for analytics requests. Device name, OS type,
 * OS version and time zone are filled from the platform on first read and then cached, while
 * carrier, country, locale, IP and token hold only what a setter stored. Device id, campaign and
 * logging user ids and the promotion flag are read from the Settings singleton instead.
 * collectDeviceInformation(Context) fills locale, carrier, country code and client IP at once. The
 * listener overload asks AdvertisingIdUtil for an id, stores the chosen id in Settings, raises the
 * completion flag and only then notifies the listener.
 */
package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.analytics.common.config.Settings;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device 정보를 기록하는 유틸 클래스. 모든 정보는 static으로 선언해 두고 있습니다.
 *
 */
public class InformationUtil {

    static final String TAG = "InformationUtil";
	// fields
	static String sDeviceId;
	static String sDeviceName;
	static String sCarrier;
	static String sOsType;
	static String sOsVersion;
	static String sClientIp;
	static String sTimeZone;
	static String sCountryCode;
	static String sLocale;

	static String sDeviceToken;
	static Date sDate;
	
	public static String getDeviceId() {
		return Settings.getInstance().getDeviceId();
	}
	
	public static String getCampaignDeviceId() {
	    // When the useLoggingUserId setting is "N", the device id stands in for the campaign id;
	    // otherwise the stored campaign_userId is returned, which can be unset.
	    if (Settings.getInstance().getObjectForKey("useLoggingUserId").equals("N")) {
	        return getDeviceId();
	    }
	    return Settings.getInstance().getObjectForKey("campaign_userId");
	}
	
	static boolean sCanExecutePromotion;
	
	public static void setDeviceId(String deviceId) {
		// 디바이스 ID는 Settings에서 관리한다.
	}

	public static boolean getCanExecutePromotion() {
		return Settings.getInstance().isPromotionEnabled();
	}
	
	
	public static String getDeviceName() {
		if (sDeviceName == null) {
			// Built once and cached until setDeviceName replaces it, e.g. manufacturer "Acme" and
			// model "X1" give "Acme-X1".
			sDeviceName = new StringBuilder(String.valueOf(Build.MANUFACTURER)).append("-").append(Build.MODEL).toString();
		}
		return sDeviceName;
	}
	
	public static void setDeviceName(String deviceName) {
		sDeviceName = deviceName;
	}
	
	public static String getCarrier() {
		return sCarrier;
	}
	
	public static void setCarrier(String carrier) {
		sCarrier = carrier;
	}
	
	private static final String OS_TYPE = "Android"; 
	
	public static String getOsType() {
		if (sOsType == null) {
			sOsType = OS_TYPE;
		}
		return sOsType;
	}
	
	public static void setOsType(String osType) {
		sOsType = osType;
	}
	
	public static String getOsVersion() {
		if (sOsVersion == null) {
			sOsVersion = Build.VERSION.RELEASE;
		}
		return sOsVersion;
	}
	
	public static void setOsVersion(String osVersion) {
		sOsVersion = osVersion;
	}
	
	public static String getClientIp() {
		return sClientIp;
	}
	
	public static void setClientIp(String clientIp) {
		sClientIp = clientIp;
	}
	
	/**
	 * Takes the ID of the default calendar's zone, e.g. "Asia/Seoul", and caches it, so a later
	 * change of the device zone is seen only through setTimezone.
	 */
	public static String getTimezone() {
		if (sTimeZone == null) {
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			
			sTimeZone = tz.getID();
		}
		return sTimeZone;
	}
	
	public static void setTimezone(String timeZone) {
		sTimeZone = timeZone;
	}
	
	public static String getCountryCode() {
		return sCountryCode;
	}
	
	public static void setCountryCode(String countryCode) {
		sCountryCode = countryCode;
	}
	
	public static String getLocale() {
		return sLocale;
	}
	
	public static void setLocale(String locale) {
		sLocale = locale;
	}
	
	public static String getDeviceToken() {
		return sDeviceToken;
	}
	
	public static void setDeviceToken(String deviceToken) {
		sDeviceToken = deviceToken;
	}
	
	public static long getClientTimeStamp() {
		// Integer division truncates, e.g. 1500000000999 ms becomes 1500000000 s.
		return System.currentTimeMillis() / 1000; // milli -> second
	}
	
	public static String getCampaignUserId() {
	    return Settings.getInstance().getObjectForKey("campaign_userId");
	}
	
	public static void setCampaignUserId(String userId) {
	    Settings.getInstance().setValueForKey("campaign_userId", userId);
	}
	
	public static String getLoggingUserId() {
	    // Same switch as getCampaignDeviceId; when logging ids are in use, an empty logging_userId
	    // is reported as "n/a" rather than empty.
	    if (Settings.getInstance().getObjectForKey("useLoggingUserId").equals("N")) {
	        return getDeviceId();
	    }
	    String loggingUserId = Settings.getInstance().getObjectForKey("logging_userId");
	    if (StringUtil.isEmpty(loggingUserId)) {
	        loggingUserId = "n/a";
	    }
	    return loggingUserId;
	}
	
	public static void setLoggingId(String loggingId) {
	    Settings.getInstance().setValueForKey("logging_userId", loggingId);
	}
	
	public interface IOnLoadInformation {
        public void onComplete();
    }
	
	/**
	 * Volatile so that a thread polling isDeviceIdCollectionComplete sees the write made inside
	 * the advertising-id callback.
	 */
	static volatile boolean mDeviceIdCollectionComplete = false;
	public static boolean isDeviceIdCollectionComplete() {
	    return mDeviceIdCollectionComplete;
	}
	private static void setDeviceIdCollectionComplete() {
	    mDeviceIdCollectionComplete = true;
	}
	
	public static void collectDeviceInformation(final Context context) {

		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		Locale locale = config.locale;
		// Joins language and country, e.g. "ko" and "KR" give "ko_KR"; a locale with no country
		// gives "ko_".
		String localeInfo = new StringBuffer().append(locale.getLanguage()).append("_").append(locale.getCountry()).toString();
		setLocale(localeInfo);
		
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = manager.getNetworkOperatorName();
		// A missing operator name is normalized to "" so carrier is never left null by this
		// method.
		if (StringUtil.isEmpty(carrier)) {
			carrier = "";
		}
		setCarrier(carrier);

		// The network ISO code is lower case, e.g. "kr", and is upper-cased to "KR"; without a
		// network code the default locale's country is used.
		String countryCode = manager.getNetworkCountryIso();
		if (StringUtil.isEmpty(countryCode)) {
			countryCode = Locale.getDefault().getCountry().toUpperCase();
		} else {
			countryCode = countryCode.toUpperCase();
		}
		setCountryCode(countryCode);

		// 디바이스 정보는 getAdvertisingId 가 종료된 후 업데이트한다.
		String deviceId = "n/a";
		setDeviceId(deviceId);
		
		String clientIp = NetworkUtil.getLocalIpAddress();
		setClientIp(clientIp);
	}
	
	public static void collectDeviceInformation(final Context context, final IOnLoadInformation listener) {
		
		final TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Clears any stored token before the asynchronous id request starts.
		setDeviceToken(null);
		
		
		// Initializes the helper before requestAdvertisingId, which relies on it.
		AdvertisingIdUtil.initialize(context);
		
		AdvertisingIdUtil.requestAdvertisingId(new AdvertisingIdUtil.IOnLoadAdvertisingPolicy() {
            
            @Override
            public void onComplete(String deviceId, boolean isLimitAdTrackingEnabled) {
                Tracer.debug(TAG, "*** device id from google api ==>" + 
                        "   id: " + deviceId + ", isLimitAdTrackingEnabled: " + isLimitAdTrackingEnabled);

                // Promotion is allowed only when the user has not limited ad tracking.
                if (isLimitAdTrackingEnabled) {
                    sCanExecutePromotion = false;
                } else {
                    sCanExecutePromotion = true;
                }
                
				// The telephony device id is the fallback whenever the advertising id is null. The
				// boolean passed to Settings is true only when an advertising id was obtained and
				// tracking is not limited; every other case passes false.
				String originalDeviceId = manager.getDeviceId(); // 구글 api 사용하지 않는 기존의 방식의 device id
				if (sCanExecutePromotion) {
					if (deviceId == null) {// device id 못구한 경우
						Settings.getInstance().updateUserAdvertisingId(context, originalDeviceId, false);
					} else {
						Settings.getInstance().updateUserAdvertisingId(context, deviceId, true);
					}
				} else { 
					if (deviceId == null) {// device id 못구한 경우
						Settings.getInstance().updateUserAdvertisingId(context, originalDeviceId, false);
					} else {
						Settings.getInstance().updateUserAdvertisingId(context, deviceId, false);
					}
				}
				
				// Raised after Settings holds the id, so anyone who sees the flag or gets
				// onComplete can read getDeviceId.
				setDeviceIdCollectionComplete(); // deviceId 셋팅 완료 플래깅

                if (null != listener) {
                    listener.onComplete();
                }
            }
        });
	}
}
