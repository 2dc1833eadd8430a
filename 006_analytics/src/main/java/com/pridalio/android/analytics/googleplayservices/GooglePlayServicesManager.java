/*
 * Decides whether Google Play services may be used and resolves an advertising identifier for
 * analytics, falling back to the device UUID from Settings when no identifier is returned. Results
 * are kept in static fields that every caller shares, and the singleton adds no state of its own.
 * collectDeviceInformation gets the ID asynchronously through AdvertisingIdUtil, saves it in
 * Settings and then calls the listener. getAdvertiseID queries AdvertisingIdClient directly.
 * getTrackEnable and getTrackId read cached values or default shared preferences. Whichever method
 * fills sAdvertiseID first decides what the others return, because each returns early once it is
 * non-empty.
 */
package com.pridalio.android.analytics.googleplayservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.ManifestUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.googleplayservices.ads.AdvertisingIdUtil;

import java.io.IOException;

public class GooglePlayServicesManager {
    private static final String TAG = "GooglePlayServicesManager";
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object.
     */
    static GooglePlayServicesManager sInstance = new GooglePlayServicesManager();
    /**
     * Only toString reads this; nothing in this class assigns it.
     */
    static int sIsAvailableResultCode;
    /**
     * An empty string means not resolved yet; getAdvertiseID and getTrackId look the value up
     * again only while it is empty.
     */
    static String sAdvertiseID = "";
    /**
     * Holds "Y" or "N" once getTrackEnable has read the preference, and stays empty until then.
     */
    static String sIsLimitAdvertisingTrackingEnable = "";

    /**
     * Records where sAdvertiseID came from. NOTHING is the value before any lookup has set it.
     */
    enum GATHERING_TYPE {
        ADVERTISE_ID, UUID, NOTHING;
    }

    static GATHERING_TYPE sGatheringType = GATHERING_TYPE.NOTHING;

    public static GooglePlayServicesManager getInstance() {
        return sInstance;
    }

    private GooglePlayServicesManager() {
    }

    /**
     * Returns true when Play services report SUCCESS, or when the manifest meta-data flag says a
     * missing service may be ignored. Otherwise it logs which result came back and returns false.
     * For example, SERVICE_DISABLED without the flag logs the disabled message and returns false.
     */
    public static boolean keepGoing(Context context) {

        int isAvailable = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
        if (isAvailable != ConnectionResult.SUCCESS) {

            Boolean isIgnore = ManifestUtil.getMetaBoolValue(context,
                    "com.pridalio.android.analytics.ignoreGooglePlayServiceMissing");
            if (!isIgnore) {
                if (isAvailable == ConnectionResult.SERVICE_MISSING) {
                    Tracer.debug(TAG, "google play service is missing (user recoverable)");
                } else if (isAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    Tracer.debug(TAG, "google play service update requied (user recoverable)");
                } else if (isAvailable == ConnectionResult.SERVICE_DISABLED) {
                    Tracer.debug(TAG, "google play service is disabled (user recoverable)");
                } else {

                    Tracer.debug(TAG,
                            "google play service erorr (unrecoverable) : " + isAvailable);
                }
                return false;
            } else {
                Tracer.debug(TAG, "Ignore Missing Google Play Service");
            }
        }
        return true;
    }

    /**
     * Returns at once; the outcome arrives in onComplete. Settings is updated and collection is
     * marked complete before the listener runs, so the listener can rely on both.
     */
    public static void collectDeviceInformation(final Context context,
                                                final InformationUtil.IOnLoadInformation l) {
        AdvertisingIdUtil.initialize(context);
        AdvertisingIdUtil
                .requestAdvertisingId(new AdvertisingIdUtil.IOnLoadAdvertisingPolicy() {

                    @Override
                    public void onComplete(String advertsingId, boolean isLimitAdTrackingEnabled) {
                        Tracer.debug(
                                TAG,
                                "*** device id from google api ==>   "
                                        + "id: " + advertsingId + ", isLimitAdTrackingEnabled: "
                                        + isLimitAdTrackingEnabled);
                        // Promotions are allowed only when the user has not limited ad tracking.
                        InformationUtil.sCanExecutePromotion = !isLimitAdTrackingEnabled;
                        String deviceId = "";

                        Settings settings = Settings.getInstance();
                        // A null ID means the lookup produced none, so the stored device UUID is
                        // used and the gathering type is recorded as UUID.
                        if (advertsingId == null) {

                            deviceId = settings.getDeviceUUID();
                            Tracer.debug(TAG, "Advertising ID (using UUID) : " + sAdvertiseID);
                            sGatheringType = GATHERING_TYPE.UUID;
                        } else {
                            sGatheringType = GATHERING_TYPE.ADVERTISE_ID;
                        }

                        if (advertsingId == null) {
                            sAdvertiseID = deviceId;
                        } else {
                            sAdvertiseID = advertsingId;
                        }
                        // Stores the chosen ID together with the promotion flag, so the two stay
                        // in step.
                        settings.updateUserAdvertisingId(context, sAdvertiseID,
                                InformationUtil.sCanExecutePromotion);
                        InformationUtil.setDeviceIdCollectionComplete();
                        if (l != null) {
                            l.onComplete();
                        }
                    }
                });

    }

    /**
     * Returns the cached ID if there is one; otherwise it makes a blocking AdvertisingIdClient
     * query, which must not run on the main thread. Each failure is logged, not rethrown.
     */
    public String getAdvertiseID(Context context) {
        if (!StringUtil.isEmpty(sAdvertiseID)) {
            return sAdvertiseID;
        }
        AdvertisingIdClient.Info adInfo = null;
        boolean bIsLimitAdvertisingTrackingEnable = false;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

        } catch (IOException e) {
            Tracer.error(TAG, "IOException: " + e.getMessage());

        } catch (GooglePlayServicesRepairableException e) {
            Tracer.error(TAG, "GooglePlayServicesRepairableException: " + e.getMessage());

        } catch (GooglePlayServicesNotAvailableException e) {
            Tracer.error(TAG, "GooglePlayServicesNotAvailableException: " + e.getMessage());
        } catch (Exception e) {
            Tracer.error(TAG, "Unknown Exception @getAdvertiseID : " + e.getMessage());
        }

        if (adInfo != null) {
            sAdvertiseID = adInfo.getId();
            bIsLimitAdvertisingTrackingEnable = adInfo.isLimitAdTrackingEnabled();
        }

        Tracer.debug(TAG, "Advertising ID : " + sAdvertiseID);

        // The UUID fallback applies only when the library returns a null ID.
        if (sAdvertiseID == null) {

            sAdvertiseID = Settings.getInstance().getDeviceUUID();
            Tracer.debug(TAG, "Advertising ID (using UUID) : " + sAdvertiseID);
            sGatheringType = GATHERING_TYPE.UUID;
        } else {
            sGatheringType = GATHERING_TYPE.ADVERTISE_ID;
        }
        Tracer.debug(TAG, "LimitAdvertisingTrackingEnable : " + bIsLimitAdvertisingTrackingEnable);

        // With limited tracking the cache is blanked and "" is returned. Because the cache is then
        // empty, the next call queries the library again.
        if (bIsLimitAdvertisingTrackingEnable) {

            sAdvertiseID = "";
        }

        return sAdvertiseID;
    }

    /**
     * Returns the cached "Y"/"N". Otherwise, and only when
     * Analytics.readyForTraceWithoutLoggingId() allows it, it reads KEY_PROMOTION_LIMITED. A
     * missing key defaults to true, which gives "Y". When not ready it returns "" and caches
     * nothing, so a later call tries again.
     */
    public String getTrackEnable(Context context) {

        if (!StringUtil.isEmpty(sIsLimitAdvertisingTrackingEnable)) {
            return sIsLimitAdvertisingTrackingEnable;
        }

        boolean bIsCanPromotion = false;
        if (Analytics.readyForTraceWithoutLoggingId()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            bIsCanPromotion = pref.getBoolean("KEY_PROMOTION_LIMITED", true);
            if (bIsCanPromotion) {

                sIsLimitAdvertisingTrackingEnable = "Y";
            } else {
                sIsLimitAdvertisingTrackingEnable = "N";

            }
            return sIsLimitAdvertisingTrackingEnable;
        }

        return "";
    }

    /**
     * Falls back to the KEY_ADVERTISING_ID preference when memory holds nothing and tracing is
     * ready. The stored value is copied into the shared cache even when it is empty. An empty
     * result means no ID is available.
     */
    public String getTrackId(Context context) {
        if (!StringUtil.isEmpty(sAdvertiseID)) {
            return sAdvertiseID;
        }

        if (Analytics.readyForTraceWithoutLoggingId()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            sAdvertiseID = pref.getString("KEY_ADVERTISING_ID", "");
            if (!StringUtil.isEmpty(sAdvertiseID)) {
                return sAdvertiseID;
            }
        }
        return "";
    }

    /**
     * Multi-line debug summary built from the static fields and InformationUtil's promotion flag.
     */
    @Override
    public String toString() {
        StringBuffer sbInfo = new StringBuffer();
        sbInfo.append("*** Google Play Services exist ***\n")
                .append("IsAvailableResultCode : " + sIsAvailableResultCode + "\n")
                .append("CanExecutePromotion : " + InformationUtil.getCanExecutePromotion() + "\n")
                .append("Device ID : " + sAdvertiseID + "\n")
                .append("Gathering Type : " + sGatheringType);
        return sbInfo.toString();
    }
}
