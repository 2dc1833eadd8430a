/*
 * Static helpers that gather device, locale, network, application and identifier values for log
 * records, substituting "unknown" where a source yields nothing. Carrier name, screen resolution
 * and the identifier getters cache their first result in static fields under the class lock, so
 * later calls reuse it for the rest of the process. Device and installation IDs are also stored in
 * a private SharedPreferences file so they survive restarts, while the session ID is generated
 * anew in each process. The private constructor means the class is never instantiated.
 */
package com.pridalio.android.logger.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pridalio.android.info.AdvertisingInfo;
import com.pridalio.android.info.ApplicationInfo;
import com.pridalio.android.info.DeviceInfo;
import com.pridalio.android.info.LocaleInfo;
import com.pridalio.android.info.OperatingSystemInfo;
import com.pridalio.android.info.TelephonyInfo;
import com.pridalio.android.info.TimeZoneInfo;
import com.pridalio.android.network.NetworkManager;
import com.pridalio.android.util.Utility;

public class CollectionData {
  private static final String UNKNOWN = "unknown";

  private static final String COLLECTION_DATA_FILE_NAME = "toast_logger_collection_data";
  private static final String DEVICE_ID = "deviceId";
  private static final String INSTALLATION_ID = "installationId";

  /**
   * Cache fields; null means the value has not been computed yet.
   */
  private static String sCarrierName;
  private static String sScreenResolution;
  private static String sDeviceId;
  private static String sInstallationId;
  private static String sSessionId;
  private static String sAndroidId;
  private static String sAdvertisingId;

  private CollectionData() {
  }

  public static String getDeviceModel() {
    return DeviceInfo.getDeviceModel();
  }

  public static synchronized String getCarrierName(@NonNull final Context context) {
    // An empty operator name is not cached: the call returns "unknown" and the next call queries
    // TelephonyInfo again.
    if (sCarrierName == null) {
      final String networkOperationName = TelephonyInfo.getNetworkOperatorName(context);
      if (TextUtils.isEmpty(networkOperationName)) {
        return UNKNOWN;
      }
      sCarrierName = networkOperationName;
    }
    return sCarrierName;
  }

  public static synchronized String getCountryCode(@NonNull final Context context) {
    // The SIM country is preferred; the locale country is used only when the SIM gives nothing.
    String iso = TelephonyInfo.getSimCountryIso(context);
    if (TextUtils.isEmpty(iso)) {
      iso = LocaleInfo.getCountry();
    }
    // Upper-casing turns a value such as "kr" into "KR".
    return TextUtils.isEmpty(iso) ? UNKNOWN : iso.toUpperCase();
  }

  public static synchronized String getCountryCodeOfUsim(@NonNull final Context context) {
    final String iso = TelephonyInfo.getSimCountryIso(context);
    return TextUtils.isEmpty(iso) ? UNKNOWN : iso.toUpperCase();
  }

  public static synchronized String getLanguageCode() {
    final String language = LocaleInfo.getLanguage();
    return TextUtils.isEmpty(language) ? UNKNOWN : language;
  }

  public static String getPlatformName() {
    return getOsType() + " " + getOsVersion();
  }

  public static String getOsType() {
    return OperatingSystemInfo.getName();
  }

  public static String getOsVersion() {
    return OperatingSystemInfo.getVersion();
  }

  public static synchronized String getScreenResolution(@NonNull final Context context) {
    if (sScreenResolution == null) {
      final DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics(context);
      // Width comes first, so a 1080 by 1920 display gives "1080x1920". The value is cached, so a
      // later change in display metrics is not picked up.
      sScreenResolution = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }
    return sScreenResolution;
  }

  public static synchronized String getTimeZoneId() {
    return TimeZoneInfo.getId();
  }

  public static String getNetworkType(@NonNull final Context context) {
    final int networkType = NetworkManager.getType(context);
    // Only types 0 and 1 have labels; any other value from NetworkManager.getType yields
    // "unknown".
    switch (networkType) {
      case 0:
        return "Cellular";
      case 1:
        return "Wi-Fi";
    }
    return UNKNOWN;
  }

  public static String getHostAddress() {
    final String hostName = NetworkManager.getHostAddress();
    // A null host address becomes "unknown"; other values are returned unchanged.
    return (null == hostName) ? UNKNOWN : hostName;
  }

  /**
   * Android ID if available, otherwise a random UUID. Stored in preferences once created.
   */
  public static synchronized String getDeviceId(@NonNull final Context context) {
    // Lookup goes from memory to preferences, and only if both are empty is a new ID derived and
    // stored.
    if (sDeviceId == null) {
      sDeviceId = getStringFromPreference(context, DEVICE_ID);
      if (sDeviceId == null) {
        final String androidId = DeviceInfo.getAndroidId(context);
        sDeviceId = TextUtils.isEmpty(androidId) ? Utility.randomUUID() : androidId;
        // apply() writes in the background, but the in-memory field is already set, so calls in
        // this process see the new ID at once.
        putStringToPreference(context, DEVICE_ID, sDeviceId);
      }
    }
    return sDeviceId;
  }

  /**
   * Application install 후에 부여된 값
   */
  public static synchronized String getInstallationId(@NonNull final Context context) {
    if (sInstallationId == null) {
      // Same memory, then preferences, then new-value order as the device ID, but always a random
      // UUID.
      sInstallationId = getStringFromPreference(context, INSTALLATION_ID);
      if (sInstallationId == null) {
        sInstallationId = Utility.randomUUID();
        putStringToPreference(context, INSTALLATION_ID, sInstallationId);
      }
    }
    return sInstallationId;
  }

  public static synchronized String getSessionId() {
    if (sSessionId == null) {
      // Not persisted, so each new process gets a different session ID.
      sSessionId = Utility.randomUUID();
    }
    return sSessionId;
  }

  public static synchronized String getAndroidId(@NonNull final Context context) {
    if (sAndroidId == null) {
      final String androidId = DeviceInfo.getAndroidId(context);
      // Unlike the carrier name, "unknown" is cached here, so an empty Android ID is never queried
      // again.
      sAndroidId = TextUtils.isEmpty(androidId) ? UNKNOWN : androidId;
    }
    return sAndroidId;
  }

  /**
   * Annotated for worker threads; the advertising lookup should not run on the main thread.
   */
  @WorkerThread
  public static synchronized String getAdvertisingId(@NonNull final Context context) {
    if (sAdvertisingId == null) {
      final AdvertisingInfo info = AdvertisingInfo.getAdvertisingInfo(context);
      final String id = (info == null) ? null : info.getId();
      // A missing info object or empty ID caches "unknown" for the rest of the process.
      sAdvertisingId = TextUtils.isEmpty(id) ? UNKNOWN : id;
    }
    return sAdvertisingId;
  }

  public static String getSdkVersion() {
    return "0.0.1";
  }

  public static String getApplicationPackageName(@NonNull Context context) {
    return ApplicationInfo.getPackageName(context);
  }

  public static String getApplicationName(@NonNull Context context) {
    return ApplicationInfo.getLabel(context);
  }

  public static String getApplicationVersion(@NonNull Context context) {
    return ApplicationInfo.getVersionName(context);
  }

  private static String getStringFromPreference(@NonNull Context context, @NonNull String key) {
    SharedPreferences prefs = getSharedPreferences(context);
    // The null default lets callers tell a missing key apart and generate a new value.
    return prefs.getString(key, null);
  }

  private static void putStringToPreference(@NonNull Context context, @NonNull String key, @NonNull String value) {
    SharedPreferences.Editor e = getSharedPreferences(context).edit();
    e.putString(key, value);
    e.apply();
  }

  private static SharedPreferences getSharedPreferences(@NonNull Context context) {
    // Both persisted IDs share this one private preferences file.
    return context.getSharedPreferences(COLLECTION_DATA_FILE_NAME, Context.MODE_PRIVATE);
  }
}
