/*
 * Records app lifecycle, install, push and campaign events as request maps and queues them through
 * RequestManager. Callers run initializeSdk once, then traceActivation and traceDeactivation
 * around each foreground period. Until the device id is collected, and a logging id is supplied by
 * setUserId when logging ids are in use, activation only starts device-id collection;
 * sendKeepingTrace later sends the start and activation traces. Each trace builds a HashMap of
 * short keys from Settings and InformationUtil and hands it to traceAction, which rejects it
 * unless a session was opened by activate. Static flags and an activation count guarded by _sLock
 * hold this state for the whole process.
 */
package com.pridalio.android.analytics.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.TimeLapseRecorder;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.external.leaktest.LeakLib;
import com.pridalio.android.analytics.external.leaktest.MemoryInfo;
import com.pridalio.android.analytics.gcm.GcmManager;
import com.pridalio.android.analytics.heartbeat.HeartBeatManager;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.PromotionManager;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;
import com.pridalio.android.analytics.queue.RequestQueueManager;
import com.pridalio.android.analytics.toastpromotion.ToastPromotionManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * This class provides static methods to send various data to the TOAST server.
 * It provides several {@code trace} methods,
 * so that you can calculate the variety of statistics for your game.
 *
 * In order to implement this SDK. please call followings.
 *
 <pre>
@Override
protected void onCreate(Bundle savedInstanceState){
	 super.onCreate(savedInstanceState);
	 ...
	 Analytics.initializeSdk(context, "[your application id here]", "[your company id here]", "[your application version here]", [use logging user id]);
}
@Override
protected void onResume(){
     super.onResume();
     ...
     Analytics.traceActivation(this);
}
@Override
protected void onPause(){
	 super.onPause();
	 ...
	 Analytics.traceDeactivation(this);
}
 * </pre>
 *
 */
public class Analytics {

	public static int mPushCount = 0;

	// TAG
	private static final String TAG = "Analytics";

	/**
	 * Set to true only near the end of initializeSdk, after every check has passed; a failed call
	 * leaves it false, so the whole sequence can be run again.
	 */
	static boolean sInitialized = false;
	/**
	 * Becomes true in the collectDeviceId callback, and only if initialization had completed by
	 * then; both readiness checks require it.
	 */
	static boolean sDeviceIdCollected = false;
	static boolean sDeviceIdCollectionStarted = false;
	/**
	 * Copy of the useLoggingUserId argument; when false, setUserId returns before storing a
	 * logging id.
	 */
	static boolean sUseLoggingUserId = false;
	/**
	 * Starts as the inverse of sUseLoggingUserId, so apps that do not use logging ids count as
	 * already having one; otherwise setUserId sets it.
	 */
	static boolean sLoggingUserIdSetted = false;
	/**
	 * Set by setCampaignUserId; readyForPromotion requires it.
	 */
	static boolean sCampginUserIdSetted = false;
	/**
	 * Guards sendKeepingTrace so the start trace, the activity-less activation trace and the
	 * heartbeat start happen once per process.
	 */
	static boolean sKeepingTraceSended = false;
	/**
	 * Set after the first successfully queued tracePushToken; while it is false, each ready
	 * activation and each deactivation tries again.
	 */
	static boolean sDeliveredPushToken = false;

	/**
	 * Last seen display rotation; it starts at -1, which no rotation value matches, so the first
	 * comparison after initialization redraws promotions.
	 */
	static int mDeviceOrientation = -1;
	/**
	 * True between startSession and endSession; traceAction rejects events with E_SESSION_CLOSED
	 * while it is false.
	 */
	static boolean _sSessionStarted;
	/**
	 * Application context taken in initializeSdk; the device-id callback, the WebView creation and
	 * the referrer lookup use it.
	 */
	static Context _sApplicationContext;
	/**
	 * Monitor for changes to _sMonitoringActivityCount in activate and deactivate.
	 */
	static Object _sLock = new Object();

	/**
	 * Toggled by setDebugMode; traceAction and traceActionByForce read
	 * GameAnalytics.getDebugMode() when adding the debug marker.
	 */
	static boolean isDebugging = false;

	public static void setDebugMode(boolean enable){
		isDebugging = enable;
	}

	public static boolean getDebugMode(){
		return isDebugging;
	}

	/**
	 * Activations not yet matched by deactivations; isActive reports whether it is above zero.
	 */
	static int _sMonitoringActivityCount = 0;

	/**
	 * Using for getting trace time. start, finish, activation, deactivation
	 */
	static final String DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH = "DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH";
	/**
	 * Timer keys for TimeLapseRecorder: traceStart starts the first and traceActivation the
	 * second; traceDeactivation stops the second and falls back to the first.
	 */
	static final String DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE = "DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE";


	/**
	 * Returns the SDK version.
	 * @return SDK version string.
	 */
	public static String getVersion()
	{
		String version = "1.3.4";
		return version;
	}

	/**
	 * Returns whether the SDK is ready for tracing without logging userid.
	 * @return {@code true} if the SDK is successfully initialized and device information is collected, otherwise {@code false}.
	 */
	public static boolean readyForTraceWithoutLoggingId() {
		// Ready without a logging id once initialization and device-id collection are both done;
		// sendKeepingTrace uses this check for the anonymous install trace.
		return sInitialized && sDeviceIdCollected;
	}

	/**
	 * Returns whether the SDK is ready for tracing.
	 * @return {@code true} if the SDK is successfully initialized, otherwise {@code false}.
	 */
	public static boolean readyForTrace() {
		// Adds the logging-id flag, which initializeSdk presets to true when logging ids are not
		// used, so for such apps this equals readyForTraceWithoutLoggingId.
		return sInitialized && sDeviceIdCollected && sLoggingUserIdSetted;
	}

	/**
	 * Returns whether the SDK is ready for promotion request.
	 * @return {@code true} if the SDK can request promotion to the TOAST server side, otherwise {@code false}.
	 */
	public static boolean readyForPromotion() {
		// Unlike the trace checks, this also needs a campaign user id from setUserId and at least
		// one counted activation.
		return sInitialized && sDeviceIdCollected && sCampginUserIdSetted && isActive();
	}

	public static boolean isLoggingUserIdSetted() {
		return sLoggingUserIdSetted;
	}

	/**
	 * Initialize the SDK with the given information.
	 * Invoke this method only once unless you temporarily stopped the SDK.
	 * @param applicationContext The application context
	 * @param appId The application identifier to track.
	 * @param companyId The your company identifier to track.
	 * @param appVersion The application version identifier.
	 * @param useLoggingUserId whether the logging feature is used or not.
	 * @return the initialization status code. The status can be S_SUCCESS, W_ALREADY_INITIALIZED, E_GOOGLE_PLAY_SERVICE_ERROR, E_UNSUPPORTED_ANDROID_VERSION,
	 * 		   E_APP_ID_IS_EMPTY, E_ENTERPRISE_ID_IS_EMPTY or E_APP_VERSION_IS_EMPTY.
	 */
	public static int initializeSdk(Context applicationContext, String appId, String companyId, String appVersion, boolean useLoggingUserId) {
		// Stays S_SUCCESS on the normal path; each failure below returns early with its own code.
		int result = S_SUCCESS;

		if (!sInitialized) {
			Tracer.notice(TAG, "Analytics SDK Version : " + getVersion());
			Tracer.debug(TAG, "*********** initializSdk start **********");
			Tracer.debug(TAG, "- Analytics SDK Version : " + getVersion());
			Tracer.debug(TAG, "- App ID : " + appId);
			Tracer.debug(TAG, "- Company ID : " + companyId);
			Tracer.debug(TAG, "- App Version : " + appVersion);


			// API level 10 is the lowest accepted; older systems get E_UNSUPPORTED_ANDROID_VERSION
			// before any static state is changed.
			if (Build.VERSION.SDK_INT < 10){
				Tracer.debug(TAG, "os version " + Build.VERSION.SDK_INT + " " + getResultMessage(E_UNSUPPORTED_ANDROID_VERSION));
				Tracer.debug(TAG, "*********** initializSdk end (fail) **********");
				return E_UNSUPPORTED_ANDROID_VERSION;
			}

			// Keeps the application context rather than the object passed in, so the static field
			// does not hold an Activity.
			_sApplicationContext = applicationContext.getApplicationContext();

			// Perform initializations
			RequestManager.initialize(_sApplicationContext);
			// The managers are set up before the Settings and Play services checks, so a failed
			// attempt leaves them initialized and a retry initializes them again.
			PromotionManager.initialize(_sApplicationContext);
			PromotionUIBuilder.initialize(_sApplicationContext);
			RequestQueueManager.intialize(_sApplicationContext);
			InformationUtil.collectDeviceInformation(applicationContext);

			// Settings
			if (useLoggingUserId) {
				// The flag is written before settings.initialize runs; checkLoggingUserId and
				// setCampaignUserId later compare it with "Y".
				Settings.getInstance().setValueForKey("useLoggingUserId", "Y");
			} else {
				Settings.getInstance().setValueForKey("useLoggingUserId", "N");
			}

			Settings settings = Settings.getInstance();

			// A non-success code from Settings is returned unchanged, and sInitialized stays
			// false.
			result = settings.initialize(_sApplicationContext);
			if (result != S_SUCCESS) {
				Tracer.debug(TAG, "*********** initializSdk end (fail) **********");
				return result;
			}

			settings.setValueForKey("appId", appId);
			settings.setValueForKey("enterpriseId", companyId);
			settings.setValueForKey("appVersion", appVersion);

			// Each identifier is stored and then read back; a null read-back returns the matching
			// empty-identifier code without the end-of-initialization log.
			if (null == settings.getObjectForKey("appId")) {
				return E_APP_ID_IS_EMPTY;
			}

			if (null == settings.getObjectForKey("enterpriseId")) {
				return E_ENTERPRISE_ID_IS_EMPTY;
			}

			if (null == settings.getObjectForKey("appVersion")) {
				return E_APP_VERSION_IS_EMPTY;
			}

			// Any result other than SUCCESS fails initialization; the branches differ only in the
			// logged message.
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_sApplicationContext);
			if (ConnectionResult.SUCCESS != resultCode) {
				if (ConnectionResult.SERVICE_MISSING == resultCode) {
					Tracer.debug(TAG, "google play service is missing (user recoverable)");
				} else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == resultCode) {
					Tracer.debug(TAG, "google play service update requied (user recoverable)");
				} else if (ConnectionResult.SERVICE_DISABLED == resultCode) {
					Tracer.debug(TAG, "google play service is disabled (user recoverable)");
				} else {
					Tracer.debug(TAG, "google play service erorr (unrecoverable)");
				}
				return E_GOOGLE_PLAY_SERVICE_ERROR;
			}

			sInitialized = true;

			// Example: useLoggingUserId false gives sLoggingUserIdSetted true, so readyForTrace
			// then depends only on device-id collection.
			sLoggingUserIdSetted = !(useLoggingUserId);
			sUseLoggingUserId = useLoggingUserId;
			
			Tracer.debug(TAG, "- Use Logging Flag : " + settings.getObjectForKey("useLoggingUserId"));
			Tracer.debug(TAG, "- Log Server : " + settings.getObjectForKey("serverHost"));
			Tracer.debug(TAG, "- Promotion List Server : " + settings.getObjectForKey("promotionHost"));
			Tracer.debug(TAG, "- Promotion Exec Server : " + settings.getObjectForKey("promotionExecHost"));
			Tracer.debug(TAG, "- Promotion Info Server : " + settings.getObjectForKey("toastPromotionInfoHost"));
		}
		else {
			// A repeated call changes nothing and reports W_ALREADY_INITIALIZED.
			result = W_ALREADY_INITIALIZED;
		}

		Tracer.debug(TAG, "*********** initializSdk end (success) **********");
		return result;
	}
	
	/**
	 * Checks run in this order: a required but missing logging id, then initialization, then an
	 * open activation; with "Y" stored and no id set, E_LOGGING_USER_ID_IS_EMPTY is returned even
	 * if the session is closed.
	 */
	protected static int checkLoggingUserId() {
		if ("Y".equals(Settings.getInstance().getObjectForKey("useLoggingUserId")) && !Analytics.isLoggingUserIdSetted()) {
			return E_LOGGING_USER_ID_IS_EMPTY;
		} else if (!Analytics.isInitialized()) {
			return E_NOT_INITIALIZED;
		} else if (!Analytics.isActive()) {
			return E_SESSION_CLOSED;
		}

		return S_SUCCESS;
	}

	/**
	 * Set user identifier.
	 * @param userId user identifier
	 * @param useCampaignOrPromotion If it is true, The system gets campaign information for the user.
	 * @return the status code. The code can be S_SUCCESS or E_NOT_INITIALIZED
	 */
	public static int setUserId(final String userId, boolean useCampaignOrPromotion) {
		int result;

		// Returns E_NOT_INITIALIZED before any campaign or logging state changes.
		if (!Analytics.isInitialized()) {
			return E_NOT_INITIALIZED;
		}

		// Campaign setup runs whether or not logging ids are used, and its return code is not
		// checked.
		if (useCampaignOrPromotion){
			setCampaignUserId(userId);
		}

		// Apps that do not use logging ids stop here; their logging-id flag was already set in
		// initializeSdk.
		if (!sUseLoggingUserId) {
			return S_SUCCESS;
		}

		result = setLoggingUserId(userId);
		// Setting the flag before sendKeepingTrace lets readyForTrace pass there when the device
		// id is already collected; otherwise the device-id callback sends the keeping traces
		// later.
		sLoggingUserIdSetted = true;

		sendKeepingTrace();

		return result;
	}

	/**
	 * Set the user identifier used for logging
	 * @param userId user identifier
	 * @return the status code. The code can be S_SUCCESS or E_NOT_INITIALIZED.
	 */
	private static int setLoggingUserId(String userId) {
		if (!Analytics.isInitialized()) {
			return E_NOT_INITIALIZED;
		}

		// InformationUtil holds the id that getLoggingUserId later places under "uid" in the trace
		// maps.
		InformationUtil.setLoggingId(userId);

		return S_SUCCESS;
	}

	/**
	 * Set the user identifier used for campaign or promotion
	 * @param userId user identifier
	 * @return the status code. The code can be S_SUCCESS or E_NOT_INITIALIZED.
	 * @hide
	 */
	private static int setCampaignUserId(String userId) {
		if (!Analytics.isInitialized()) {
			return E_NOT_INITIALIZED;
		}

		// Marks campaign readiness, which readyForPromotion checks, before storing the id and
		// starting PromotionManager.
		sCampginUserIdSetted = true;
		Settings.getInstance().setValueForKey("campaign_userId", userId);

		PromotionManager.getInstance().start();

		// Toast-promotion info is requested only when the stored logging flag is "Y".
		if (Settings.getInstance().getObjectForKey("useLoggingUserId").equals("Y")) {
			ToastPromotionManager.getInstance().getToastPromotionInfo(true);
		}
		return S_SUCCESS;
	}

	/**
	 * Tracks the first run of the application.
	 * @return the status code. The code can be S_SUCCESS, E_NOT_INITIALIZED, E_SESSION_CLOSED, E_INVALID_PARAMS or E_INTERNAL_ERROR
	 */
	private static int traceStart() {
        // Counts as one activation; sendKeepingTrace follows this with traceActivation(null),
        // which activates again.
        int result = activate();
        if (result == S_SUCCESS) {
        	// Runs after activate so the session is open and the install and referrer traces are
        	// not rejected with E_SESSION_CLOSED.
        	executeTraceInstallation();
        	TimeLapseRecorder.getIntance().startTimer(DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH, true);

            Settings settings = Settings.getInstance();

            try {
                HashMap<String, Object> mapParam = new HashMap<String, Object>();
                mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
                mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
                mapParam.put("aid", settings.getObjectForKey("appId"));
                mapParam.put("av", settings.getObjectForKey("appVersion"));
                mapParam.put("did", InformationUtil.getDeviceId());
                mapParam.put("uid", InformationUtil.getLoggingUserId());
                mapParam.put("dnm", InformationUtil.getDeviceName());
                mapParam.put("cr", InformationUtil.getCarrier());
                mapParam.put("os", InformationUtil.getOsType());
                mapParam.put("osv", InformationUtil.getOsVersion());
                mapParam.put("ip", InformationUtil.getClientIp());
                mapParam.put("ts", InformationUtil.getClientTimeStamp());
                mapParam.put("tz", InformationUtil.getTimezone());
                mapParam.put("cc", InformationUtil.getCountryCode());
                mapParam.put("lc", InformationUtil.getLocale());
                mapParam.put("ua", settings.getObjectForKey("userAgent"));

                // "t" selects the event type; this map uses "s", while the activation,
                // deactivation and install traces use "a", "d" and "i".
                mapParam.put("t", "s");

				// Campaign data stored by setPushData goes under "ex" but is left in Settings, so
				// the activation trace that sendKeepingTrace sends next also carries it and then
				// removes it.
				String campaignId = Settings.getInstance().getObjectForKey("cid");

				if(null != campaignId)
				{
					HashMap<String, Object> mapExt = new HashMap<String, Object>();

					mapExt.put("cpid", campaignId);
					mapParam.put("ex", mapExt);

					String pushSequence = Settings.getInstance().getObjectForKey("psq");

					if(null != pushSequence)
					{
						// A psq that is not a decimal integer throws NumberFormatException, which
						// the catch turns into E_INTERNAL_ERROR with no start trace queued.
						mapExt.put("seq", Integer.valueOf(pushSequence));
					}
				}

	            return traceAction(mapParam);
            } catch (Exception e) {
                Tracer.error(TAG, e.getMessage());
                e.printStackTrace();
				return E_INTERNAL_ERROR;
            }
        }
        return result;
	}

	/**
	 * Compares the current rotation with the last one seen; while uninitialized it only records
	 * the value, so rotation changes made before initialization cause no redraw.
	 */
	private static void redrawPromotion(Activity activity)
	{
		Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int orientation = display.getRotation();

		if(Analytics.isInitialized())
		{
			if(orientation != mDeviceOrientation)
			{
				// Example: last rotation 0, now 1, so cached promotion views are redrawn for this
				// activity; an unchanged value redraws nothing.
				PromotionUICache.getInstance().redrawPromotion(activity);
			}

			mDeviceOrientation = orientation;
		}
		else
		{
			mDeviceOrientation = orientation;
		}
	}

	/**
	 * Copies the campaign keys "cid", "pexe" and "psq" from the launch extras into Settings;
	 * absent keys leave previously stored values in place.
	 */
	private static void setPushData(Bundle push)
	{
		if(null != push)
		{
			String cid = push.getString("cid");

			if(null != cid)
			{
				Settings.getInstance().setValueForKey("cid", cid);
				// The second copy under "cid_for_notify" is not removed by traceActivation, which
				// clears only "cid" and "psq".
				Settings.getInstance().setValueForKey("cid_for_notify", cid);
			}

			String pexe = push.getString("pexe");

			if(null != pexe)
			{
				Settings.getInstance().setValueForKey("pexe", pexe);
			}

			String psq = push.getString("psq");
			if(null != psq)
			{
				Settings.getInstance().setValueForKey("psq", psq);
			}
		}
	}

	/**
	 * Returns null when the library call throws, returns null or returns an empty list, so
	 * traceActivation adds "dinfo" only when there is data.
	 */
	private static JSONArray checkLeak()
	{
		List<MemoryInfo> retVal = null;
		try {
			retVal = LeakLib.getLeakInfo();
		} catch (Throwable t) {
			// Without the leaktest native library the class cannot load; the trace then goes without dinfo.
			Tracer.error(TAG, "leak check unavailable: " + t);
		}

		if(null != retVal)
		{
			if(retVal.size() > 0)
			{
				JSONArray jsonArray = null;

				jsonArray = new JSONArray();

				for(MemoryInfo memoryinfo : retVal)
				{
					// Keeps the low 16 bits of heap; for example 0x12345 becomes 0x2345 and is
					// added as the string "9029".
					int data = memoryinfo.heap & 0xFFFF;

					jsonArray.put(String.valueOf(data) );
				}

				return jsonArray;
			}
		}

		return null;
	}

	/**
	 * Tracks activation of the application.
	 * @param activity the activity object of your game.
	 * @return the status code. The code can be S_SUCCESS, E_NOT_INITIALIZED, E_SESSION_CLOSED, E_INVALID_PARAMS or E_INTERNAL_ERROR
	 */
	public static int traceActivation(Activity activity) {
		// A null activity is allowed; sendKeepingTrace passes one, and then no extras, user agent
		// or redraw are handled.
		if ((null != activity) && (null != activity.getIntent()))
		{
			Intent push = activity.getIntent();

			setPushData(push.getExtras());
			// The push extras are taken once, so resuming the same Activity does not send or carry
			// the campaign again.
			push.removeExtra("cid");
			push.removeExtra("pexe");
			push.removeExtra("psq");
			// The lookup finishes later on the UI thread, so traces queued before then carry
			// whatever userAgent Settings already held.
			getUserAgent(activity);
		}

		// Checked after reading the extras, so campaign data is moved into Settings even when this
		// returns E_NOT_INITIALIZED.
		if(!sInitialized)
		{
			return E_NOT_INITIALIZED;
		}

		// Until the keeping traces can be sent, an activation only starts device-id collection and
		// reports S_SUCCESS without counting itself; each such call starts another collection, and
		// the callback later sends the start and activation traces.
		if(!Analytics.readyForTrace())
		{
			collectDeviceId(activity);

			return S_SUCCESS;
		}

		if(null != activity)
		{
			// Posted to the UI thread because it touches views; the trace below is built without
			// waiting for it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					redrawPromotion(activity);
				}
			});
		}
		

		// Tried on each ready activation until one token trace has been queued.
		deliveryPushToken();

		// Gathered before activate so its result can be attached to this activation trace under
		// "ex".
		JSONArray retVal = checkLeak();

		int result = activate();

        if (result == S_SUCCESS) {
        	// Repeated here and on deactivation so a referrer that Settings still reports as
        	// pending after traceStart is sent later.
        	executeTraceRefferer();

        	// Restarts the activation timer that traceDeactivation stops to compute "du".
        	TimeLapseRecorder.getIntance().startTimer(DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE, true);

            Settings settings = Settings.getInstance();

            String execReferrer = "";
            HashMap<String, String> execReferrerMap = null;
    		// Example: exec referrer "a_1,b_2,c" gives {a=1, b=2}; "c" has no underscore and is
    		// dropped, and "x_y_z" keeps only x=y.
    		if (settings.shouldSendExecReferrer() && settings.getExecReferrer().length() > 0) {
    			execReferrerMap = new HashMap<String, String>();
    			execReferrer = settings.getExecReferrer();
    			Tracer.debug(TAG, "Referrer@Activation : " + execReferrer);
    			String[] execReferrerArray = execReferrer.split(",");
    			for(String referrerInfo : execReferrerArray) {
    				String[] referrerInfoArr = referrerInfo.split("_");
    				if (referrerInfoArr.length >= 2) {
    					execReferrerMap.put(referrerInfoArr[0], referrerInfoArr[1]);
    				}
    			}
    		}

            try {
                HashMap<String, Object> mapParam = new HashMap<String, Object>();
                mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
                mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
                mapParam.put("aid", settings.getObjectForKey("appId"));
                mapParam.put("av", settings.getObjectForKey("appVersion"));
                mapParam.put("did", InformationUtil.getDeviceId());
                mapParam.put("uid", InformationUtil.getLoggingUserId());
                mapParam.put("ip", InformationUtil.getClientIp());
                mapParam.put("ts", InformationUtil.getClientTimeStamp());
                mapParam.put("ua", settings.getObjectForKey("userAgent"));
                mapParam.put("cc", InformationUtil.getCountryCode());
                mapParam.put("lc", InformationUtil.getLocale());
				mapParam.put("os", InformationUtil.getOsType());

                mapParam.put("t", "a");

				// A pushed campaign takes priority over the exec referrer; each is marked as used
				// only when it actually goes into this map.
				String campaignId = Settings.getInstance().getObjectForKey("cid");

				if(null != campaignId)
				{
					HashMap<String, Object> mapExt = new HashMap<String, Object>();

					mapExt.put("cpid", campaignId);
					mapParam.put("ex", mapExt);

					// Removing "cid" and "psq" after use keeps the campaign from being attached to
					// later activations.
					Settings.getInstance().removeObjectForKey("cid");

					String pushSequence = Settings.getInstance().getObjectForKey("psq");

					if(null != pushSequence)
					{
						mapExt.put("seq", Integer.valueOf(pushSequence));

						Settings.getInstance().removeObjectForKey("psq");
					}
				}
				else
				{
					if (null != execReferrerMap)
					{
						mapParam.put("ex", execReferrerMap);

						// Settings records the exec referrer as used only when it went into this
						// trace.
						settings.updateExecReferrer();
					}
				}

				if(null != retVal)
				{
					// The existing "ex" may be the String-valued referrer map; erasure lets this
					// cast succeed, and the JSONArray is added into that same map.
					HashMap<String, Object> mapExt = (HashMap<String, Object>)mapParam.get("ex");

					if(null == mapExt)
					{
						mapExt = new HashMap<String, Object>();

						mapParam.put("ex", mapExt);
					}

					mapExt.put("dinfo", retVal);
				}



	            // S_SUCCESS here means the request was handed to RequestManager, not that it was
	            // delivered.
	            result = traceAction(mapParam);
		        return result;
            } catch (Exception e) {
                Tracer.error(TAG, e.getMessage());
				return E_INTERNAL_ERROR;
            }
        }

		return result;
	}

	/**
	 * Skipped once Settings holds a non-empty userAgent; calls made before the posted task runs
	 * each post another lookup.
	 */
	private static void getUserAgent(Activity activity)
	{
		String userAgent = Settings.getInstance().getObjectForKey("userAgent");

		if((null == userAgent) || (userAgent.length() == 0))
		{
			Tracer.debug(TAG, "Get UserAgent");

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String userAgent = "";

					try
					{
						// WebView must be created on the UI thread, hence runOnUiThread; the
						// application context is passed instead of the activity.
						WebView wv = new WebView(_sApplicationContext);

						userAgent = wv.getSettings().getUserAgentString();
					}
					catch(Exception e)
					{
						// On failure a fallback text with the OS release and device model is
						// stored, which is non-empty, so the lookup is not retried.
						userAgent = String.format("Fail to get User Agent (OS Version:%s) (Device Model:%s)", android.os.Build.VERSION.RELEASE, android.os.Build.MODEL);
						e.printStackTrace();
					}

					Tracer.debug(TAG, "UserAgent : " + userAgent);

					Settings.getInstance().setValueForKey("userAgent", userAgent);
				}
			});
		}
	}

	/**
	 * Tracks deactivation of the application.
	 * @param activity the activity object of your game.
	 * @return the status code. The code can be S_SUCCESS, E_NOT_INITIALIZED or E_INTERNAL_ERROR
	 */
	public static int traceDeactivation(Activity activity) {
		// Example: 65432 ms since activation gives "du" 65; if neither timer was running, -1 /
		// 1000 gives 0 in long division.
		long durationTime = TimeLapseRecorder.getIntance().stopTimer(DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE);
		if(-1 == durationTime)
		{
			// No activation timer was running; fall back to the start-to-finish timer.
			durationTime = TimeLapseRecorder.getIntance().stopTimer(DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH);
		}

		// No initialization check is made here; the traces below report E_NOT_INITIALIZED through
		// traceAction, and this method does not look at that result.
		executeTraceRefferer();

		deliveryPushToken();

        Settings settings = Settings.getInstance();

        try {
            HashMap<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
            mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
            mapParam.put("aid", settings.getObjectForKey("appId"));
            mapParam.put("av", settings.getObjectForKey("appVersion"));
            mapParam.put("did", InformationUtil.getDeviceId());
            mapParam.put("uid", InformationUtil.getLoggingUserId());
            mapParam.put("ip", InformationUtil.getClientIp());
            mapParam.put("ts", InformationUtil.getClientTimeStamp());
            mapParam.put("t", "d");
            mapParam.put("du", durationTime / 1000);

            // The result of traceAction is discarded; the return value comes from deactivate,
            // which is E_NOT_INITIALIZED for an uninitialized SDK.
            traceAction(mapParam);
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
        }
        return deactivate();
	}

	/**
	 * Synchronized on the class so concurrent calls from the device-id callback and setUserId
	 * cannot both pass the sKeepingTraceSended check.
	 */
	private static synchronized void sendKeepingTrace() {
		if(readyForTraceWithoutLoggingId())
		{
			// The anonymous install trace needs no logging id, so it can go out before setUserId;
			// Settings flags keep it from repeating.
			executeTraceInstallationAnonymous();
		}

		if(readyForTrace() && !sKeepingTraceSended)
		{
			// Start first, then an activation without an Activity, then the heartbeat; both traces
			// call activate, so the activation count rises by two here.
			traceStart();
			traceActivation(null);
			HeartBeatManager.getInstance().start();
			sKeepingTraceSended = true;
		}
	}

	private static void collectDeviceId(final Context context)
	{
		// Collection is asynchronous; the callback, not this method, marks the device id as
		// collected, and it ignores completions that arrive while sInitialized is false.
		InformationUtil.collectDeviceInformation(_sApplicationContext, new InformationUtil.IOnLoadInformation() {
			@Override
			public void onComplete() {
				if(sInitialized) {
					sDeviceIdCollected = true;

					sendKeepingTrace();
					PromotionManager.getInstance().onDeviceIdCollect();
					GcmManager.onDeviceIdCollect(_sApplicationContext);
				}
			}
		});
	}

	/**
	 * Install trace with "t" = "i", the appstore value and device details, sent through the
	 * session-bound traceAction.
	 */
	private static int traceInstallation(String store) {
        Settings settings = Settings.getInstance();
        try {
            HashMap<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
            mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
            mapParam.put("aid", settings.getObjectForKey("appId"));
            mapParam.put("av", settings.getObjectForKey("appVersion"));
            mapParam.put("did", InformationUtil.getDeviceId());
            mapParam.put("dnm", InformationUtil.getDeviceName());
            mapParam.put("cr", InformationUtil.getCarrier());
            mapParam.put("ip", InformationUtil.getClientIp());
            mapParam.put("ts", InformationUtil.getClientTimeStamp());

            mapParam.put("t", "i");
            mapParam.put("store", store);
            mapParam.put("uid", InformationUtil.getLoggingUserId());
            mapParam.put("os", InformationUtil.getOsType());
            mapParam.put("cc", InformationUtil.getCountryCode());
            mapParam.put("lc", InformationUtil.getLocale());
            mapParam.put("ua", settings.getObjectForKey("userAgent"));
            mapParam.put("osv", InformationUtil.getOsVersion());
            mapParam.put("tz", InformationUtil.getTimezone());

            return traceAction(mapParam);
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
        }

	}

	/**
	 * Sends the stored install path under "inpath" with "t" = "ir"; it goes through traceAction,
	 * so it is rejected while no session is open.
	 */
	public static int traceInstallationReferrer(String installationPath) {
		Settings settings = Settings.getInstance();
		try {
			HashMap<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
			mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
			mapParam.put("aid", settings.getObjectForKey("appId"));
			mapParam.put("av", settings.getObjectForKey("appVersion"));
			mapParam.put("did", InformationUtil.getDeviceId());
			mapParam.put("dnm", InformationUtil.getDeviceName());
			mapParam.put("cr", InformationUtil.getCarrier());
			mapParam.put("ip", InformationUtil.getClientIp());
			mapParam.put("ts", InformationUtil.getClientTimeStamp());
			mapParam.put("t", "ir");
			mapParam.put("inpath", installationPath);
			mapParam.put("uid", InformationUtil.getLoggingUserId());
			mapParam.put("os", InformationUtil.getOsType());
			mapParam.put("cc", InformationUtil.getCountryCode());
			mapParam.put("lc", InformationUtil.getLocale());

			return traceAction(mapParam);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	/**
	 * Same device fields as the install trace but without "uid", and routed through
	 * traceActionByForce so it can be queued before any session opens.
	 */
	private static int traceInstallationByAnonymous(String store) {
		Settings settings = Settings.getInstance();
		try {
			HashMap<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
			mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
			mapParam.put("aid", settings.getObjectForKey("appId"));
			mapParam.put("av", settings.getObjectForKey("appVersion"));
			mapParam.put("did", InformationUtil.getDeviceId());
			mapParam.put("dnm", InformationUtil.getDeviceName());
			mapParam.put("cr", InformationUtil.getCarrier());
			mapParam.put("ip", InformationUtil.getClientIp());
			mapParam.put("ts", InformationUtil.getClientTimeStamp());

			mapParam.put("t", "ia");
			mapParam.put("store", store);
			mapParam.put("os", InformationUtil.getOsType());
			mapParam.put("cc", InformationUtil.getCountryCode());
			mapParam.put("lc", InformationUtil.getLocale());
			mapParam.put("ua", settings.getObjectForKey("userAgent"));
			mapParam.put("osv", InformationUtil.getOsVersion());
			mapParam.put("tz", InformationUtil.getTimezone());

			return traceActionByForce(mapParam);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	private static void executeTraceInstallation() {
		Settings settings = Settings.getInstance();
        // No "appstore" value in Settings means no install trace at all; the referrer trace below
        // still runs.
        String store = settings.getObjectForKey("appstore");
		if (store != null) {
			if (settings.shouldSendLocalInstallReferrer()){
				int result = traceInstallation(store);
				if (result == S_SUCCESS) {
					Tracer.debug(TAG, "install trace success!! ... store: " + store);
					// The sent mark is recorded only when the request was queued, so a rejected
					// attempt is retried on the next start.
					settings.updateLocalInstallReferrer(_sApplicationContext);
				}
			}
		}

		executeTraceRefferer();
	}


	private static void executeTraceRefferer() {
		Settings settings = Settings.getInstance();
		if (settings.shouldSendInstallReferrer()) {
			if (_sApplicationContext == null ) return;

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_sApplicationContext);
			// "unknown" is the default when no referrer was stored, and it is treated the same as
			// null.
			String installPath = sharedPreferences.getString("INSTALL_REFERRER_URL", "unknown");
			if(installPath == null || installPath.equalsIgnoreCase("unknown")) {
				Tracer.debug(TAG, "install referrer is empty. do not send.");
				return;
			}

			int result = traceInstallationReferrer(installPath);
			if (result == S_SUCCESS) {
				Tracer.notice(TAG, "install referrer trace success!! ... install path: " + installPath);
				// Marked as sent only after queuing succeeds; otherwise the next activation or
				// deactivation tries again.
				settings.updateInstallReferrer(_sApplicationContext);
			}
		}
	}

	private static void executeTraceInstallationAnonymous() {
		Settings settings = Settings.getInstance();
		String store = settings.getObjectForKey("appstore");
		if (store != null) {
			// Needs both the local install and the anonymous flags pending; on success only
			// updateInstallAnonymous is called, so the local install flag stays for
			// executeTraceInstallation.
			if (settings.shouldSendLocalInstallReferrer() && settings.shouldSendInstallAnonymous()) {
				int result = traceInstallationByAnonymous(store);
				if (result == S_SUCCESS) {
					Tracer.debug(TAG, "install anonymous trace success!! ... store: " + store);
					settings.updateInstallAnonymous(_sApplicationContext);
				}
			}
		}
	}

	/**
	 * Token trace with "t" = "k"; deliveryPushToken calls it and records success so the token is
	 * not traced again in this process.
	 */
	public static int tracePushToken(String token) {
        Settings settings = Settings.getInstance();
        try {
            HashMap<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
            mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
            mapParam.put("aid", settings.getObjectForKey("appId"));
            mapParam.put("av", settings.getObjectForKey("appVersion"));

            mapParam.put("did", InformationUtil.getDeviceId());
            mapParam.put("dnm", InformationUtil.getDeviceName());
            mapParam.put("tk", token);
            mapParam.put("uid", InformationUtil.getLoggingUserId());
            mapParam.put("cr", InformationUtil.getCarrier());
            mapParam.put("ip", InformationUtil.getClientIp());
            mapParam.put("ts", InformationUtil.getClientTimeStamp());
            mapParam.put("t", "k");
            mapParam.put("os", InformationUtil.getOsType());
            mapParam.put("cc", InformationUtil.getCountryCode());
            mapParam.put("lc", InformationUtil.getLocale());

            return traceAction(mapParam);
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
        }
	}
	/**
	 * The campaign traces below share one field set and differ in "t": "c" here, then "h", "w",
	 * "x" and "wc"; the campaign id goes at the top level as "cpid", not under "ex".
	 */
	public static int traceCampaignClick(String campaignId) {
	    Settings settings = Settings.getInstance();
	    try {
	        HashMap<String, Object> mapParam = new HashMap<String, Object>();
	        mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
	        mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
	        mapParam.put("aid", settings.getObjectForKey("appId"));
	        mapParam.put("av", settings.getObjectForKey("appVersion"));
	        mapParam.put("did", InformationUtil.getDeviceId());
	        mapParam.put("uid", InformationUtil.getLoggingUserId());
	        mapParam.put("cc", InformationUtil.getCountryCode());
	        mapParam.put("ip", InformationUtil.getClientIp());
	        mapParam.put("ts", InformationUtil.getClientTimeStamp());
	        mapParam.put("cpid", campaignId);
	        mapParam.put("t", "c");

	        return traceAction(mapParam);
	    } catch (Exception e) {
	        Tracer.error(TAG, e.getMessage());
	        return E_INTERNAL_ERROR;
	    }
	}

	public static int traceCampaignAchievement(String campaignId) {
	    Settings settings = Settings.getInstance();
	    try {
	        HashMap<String, Object> mapParam = new HashMap<String, Object>();
	        mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
	        mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
	        mapParam.put("aid", settings.getObjectForKey("appId"));
	        mapParam.put("av", settings.getObjectForKey("appVersion"));
	        mapParam.put("did", InformationUtil.getDeviceId());
	        mapParam.put("uid", InformationUtil.getLoggingUserId());
	        mapParam.put("cc", InformationUtil.getCountryCode());
	        mapParam.put("ip", InformationUtil.getClientIp());
	        mapParam.put("ts", InformationUtil.getClientTimeStamp());
	        mapParam.put("cpid", campaignId);
	        mapParam.put("t", "h");

	        return traceAction(mapParam);
	    } catch (Exception e) {
	        Tracer.error(TAG, e.getMessage());
	        return E_INTERNAL_ERROR;
	    }
	}

	public static int traceCampaignReward(String campaignId) {
	    Settings settings = Settings.getInstance();
	    try {
	        HashMap<String, Object> mapParam = new HashMap<String, Object>();
	        mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
	        mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
	        mapParam.put("aid", settings.getObjectForKey("appId"));
	        mapParam.put("av", settings.getObjectForKey("appVersion"));
	        mapParam.put("did", InformationUtil.getDeviceId());
	        mapParam.put("uid", InformationUtil.getLoggingUserId());
	        mapParam.put("cc", InformationUtil.getCountryCode());
	        mapParam.put("ip", InformationUtil.getClientIp());
	        mapParam.put("ts", InformationUtil.getClientTimeStamp());
	        mapParam.put("cpid", campaignId);
	        mapParam.put("t", "w");

	        return traceAction(mapParam);
	    } catch (Exception e) {
	        Tracer.error(TAG, e.getMessage());
	        return E_INTERNAL_ERROR;
	    }
	}
	public static int traceCampaignExposure(String campaignId) {
	    Settings settings = Settings.getInstance();
	    try {
	        HashMap<String, Object> mapParam = new HashMap<String, Object>();
	        mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
	        mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
	        mapParam.put("aid", settings.getObjectForKey("appId"));
	        mapParam.put("av", settings.getObjectForKey("appVersion"));
	        mapParam.put("did", InformationUtil.getDeviceId());
	        mapParam.put("uid", InformationUtil.getLoggingUserId());
	        mapParam.put("cc", InformationUtil.getCountryCode());
	        mapParam.put("ip", InformationUtil.getClientIp());
	        mapParam.put("ts", InformationUtil.getClientTimeStamp());
	        mapParam.put("cpid", campaignId);
	        mapParam.put("t", "x");

	        return traceAction(mapParam);
	    } catch (Exception e) {
	        Tracer.error(TAG, e.getMessage());
	        return E_INTERNAL_ERROR;
	    }
	}

	/**
	 * Same fields as the campaign traces above with "t" = "wc"; like them it needs an open
	 * session.
	 */
	public static int traceRewardClick(String campaignId) {
	    Settings settings = Settings.getInstance();
	    try {
	        HashMap<String, Object> mapParam = new HashMap<String, Object>();
	        mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
	        mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
	        mapParam.put("aid", settings.getObjectForKey("appId"));
	        mapParam.put("av", settings.getObjectForKey("appVersion"));
	        mapParam.put("did", InformationUtil.getDeviceId());
	        mapParam.put("uid", InformationUtil.getLoggingUserId());
	        mapParam.put("ip", InformationUtil.getClientIp());
	        mapParam.put("ts", InformationUtil.getClientTimeStamp());
	        mapParam.put("cpid", campaignId);
	        mapParam.put("cc", InformationUtil.getCountryCode());
	        mapParam.put("t", "wc");

	        return traceAction(mapParam);
	   } catch (Exception e) {
	        Tracer.error(TAG, e.getMessage());
	        return E_INTERNAL_ERROR;
	   }
	}

	/**
	 * Called only from activate on the first counted activation; it opens the request queue,
	 * promotion manager and heartbeat, then lets traceAction accept events.
	 */
	private static int startSession() {
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		// queue's gets ready.
		RequestManager.getInstance().start();
		// Promotion Gets Ready.
		PromotionManager.getInstance().start();
		// Start to heart beat.
		HeartBeatManager.getInstance().start();

		_sSessionStarted = true;

		return S_SUCCESS;
	}

	/**
	 * Stops only the heartbeat; RequestManager and PromotionManager keep running, while
	 * traceAction rejects new events until the next startSession.
	 */
	private static int endSession() {
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		// Shutdown heart beat
		HeartBeatManager.getInstance().stop();

		_sSessionStarted = false;

		return S_SUCCESS;
	}

	private static int activate() {
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		// Reference counting
		synchronized (_sLock) {
			// Example: 0 to 1 starts the session; 1 to 2 only counts.
			_sMonitoringActivityCount++;

			if (_sMonitoringActivityCount == 1) {
				startSession();
			}
		}

		return S_SUCCESS;
	}

	private static int deactivate() {
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		// Reference counting
		synchronized (_sLock) {
			_sMonitoringActivityCount--;

			if (_sMonitoringActivityCount <= 1) {
				endSession();

				// Resets to zero after ending the session so isActive reports false.
				_sMonitoringActivityCount = 0;
			}
		}

		return S_SUCCESS;
	}

	/**
	 * Tracks action with the given arguments.
	 * It is invoked when tracking action is required from your game.
	 * @param mapParams action parameters needed for tracing.
	 * @return the status code. The code can be S_SUCCESS, E_NOT_INITIALIZED, E_SESSION_CLOSED or E_INVALID_PARAMS.
	 */
	protected static int traceAction(HashMap<String, Object> mapParams) {
		// Requires initialization and an open session, so install, start and activation traces
		// work only after activate has run.
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		// Session guard
		if (!_sSessionStarted) {
			return E_SESSION_CLOSED;
		}
		
		if (GameAnalytics.getDebugMode()) {
			mapParams.put("debug", "on");
		}

		// The caller's map itself gains "kv" and possibly "debug" before conversion.
		mapParams.put("kv", getVersion());
		
		// A null from createWithMapData means nothing is queued and the event counts as
		// E_INVALID_PARAMS.
		RequestData requestData = RequestData.createWithMapData(mapParams);
		if (null != requestData) {
			RequestManager.getInstance().addRequest(requestData);
			return S_SUCCESS;
		}

		return E_INVALID_PARAMS;
	}

	/**
	 * Tracks action with the given arguments, starting the request queue if no session is running.
	 * @param mapParams action parameters needed for tracing.
	 * @return the status code. The code can be S_SUCCESS, E_NOT_INITIALIZED or E_INVALID_PARAMS.
	 */
	protected static int traceActionByForce(HashMap<String, Object> mapParams) {
		if(!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		// Starts the request queue without setting _sSessionStarted, so ordinary traces still wait
		// for an activation.
		if (!_sSessionStarted) {
			RequestManager.getInstance().start();
		}

		if (GameAnalytics.getDebugMode()) {
			mapParams.put("debug", "on");
		}

		mapParams.put("kv", getVersion());

		RequestData requestData = RequestData.createWithMapData(mapParams);
		if (null != requestData) {
			RequestManager.getInstance().addRequest(requestData);
			return S_SUCCESS;
		}

		return E_INVALID_PARAMS;
	}

	private static Intent mPushIntent;
	private static String mTicker;
	public static void setPushIntent(Intent intent) {
		mPushIntent = intent;
	}

	public static Intent getPushIntent() {
		return mPushIntent;
	}

	/**
	 * Requires initialization; the id is handed to GcmManager.
	 */
	public static int setGcmSenderId(String senderId) {
		if (!Analytics.isInitialized()) {
			return E_NOT_INITIALIZED;
		}

		GcmManager.setSenderId(senderId);
		return S_SUCCESS;
	}

	/**
	 * @hide
	 */
	private static void deliveryPushToken() {
		// An empty or missing token leaves sDeliveredPushToken false, so the next activation or
		// deactivation retries; once a token trace is queued, no further token is sent.
		if(false == sDeliveredPushToken) {
			String token = InformationUtil.getDeviceToken();

			if (false == StringUtil.isEmpty(token)) {
				if (S_SUCCESS == tracePushToken(token)) {
					sDeliveredPushToken = true;
					Tracer.debug(TAG, "PushToken Delivered : " + token);
				}
			}
		}
	}

	/**
	 * True while at least one counted activation has not been deactivated; traceActivation calls
	 * that return early are not counted.
	 */
	public static boolean isActive() {
		return _sMonitoringActivityCount > 0;
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	/**
	 * The application has been initialized successfully.
	 */
	public static final int S_SUCCESS = 0;
	/**
	 * SDK was aready initialized. You can call the {@code initializeSdk} method only once before every termination.
	 */
	public static final int W_ALREADY_INITIALIZED = 0x1000;

	/**
	 * Google play service error(s) is occurred. This error might be solved by installing or updating latest google play service.
	 */
	public static final int E_GOOGLE_PLAY_SERVICE_ERROR = 0x2000;
	/**
	 * The Android version is unsupported. The TOAST SDKs support Android os version 2.3.3 or higher.
	 */
	public static final int E_UNSUPPORTED_ANDROID_VERSION = 0x2001;

	/**
	 * The SDK is not initialized.
	 */
	public static final int E_NOT_INITIALIZED = 0x8000;
	/**
	 * The SDK is not ready for tracking. Please notice that the {@code traceActivation} method must be called before every tracking functions.
	 */
	public static final int E_SESSION_CLOSED = 0x8001;
	/**
	 * Invalid parameter(s).
	 */
	public static final int E_INVALID_PARAMS = 0x8002;
	/**
	 * Already exists. the reference may be been invalid.
	 */
	public static final int E_ALREADY_EXISTS = 0x8003;
	/**
	 * Unknown error(s). please retry your request.
	 */
	public static final int E_INTERNAL_ERROR = 0x8004;
	/**
	 * You operated wrong order of functions.
	 */
	public static final int E_INSUFFICIENT_OPERATION = 0x8005;
	/**
	 * The application identifier is empty.
	 */
	public static final int E_APP_ID_IS_EMPTY = 0x8006;
	/**
	 * The company identifier is empty.
	 */
	public static final int E_ENTERPRISE_ID_IS_EMPTY = 0x8007;
	/**
	 * The application version is empty.
	 */
	public static final int E_APP_VERSION_IS_EMPTY = 0x8008;
	/**
	 * The token is empty.
	 */
	public static final int E_TOKEN_EMPTY = 0x8009;
	/**
	 * The activity is empty.
	 */
	public static final int E_ACTIVITY_EMPTY = 0x800A;
	/**
	 * You must set user id to use the logging feature.
	 */
	public static final int E_LOGGING_USER_ID_IS_EMPTY = 0x800B;

	/**
	 * appstore meta tag is missing check AndroidManifest.xml
	 */
	public static final int E_MANIFEST_APPSTORE_MISSING = 0x800C;

	/**
	 * Expired Campaign
	 */
	public static final int E_CAMPAIGN_SHOW_EXPIRED = 0x7000;
	/**
	 * Already shown Campaign
	 */
	public static final int E_CAMPAIGN_SHOW_ALREADY = 0x7001;
	/**
	 * Pending Campaign
	 */
	public static final int E_CAMPAIGN_SHOW_PENDING = 0x7002;
	/**
	 * Cannot be shown Campaign
	 */
	public static final int E_CAMPAIGN_SHOW_FAIL = 0x7003;
	/**
	 * Cannot be shown Campaign. This is Blocked device.
	 */
	public static final int E_CAMPAIGN_SHOW_BLOCKED = 0x7004;
	/**
	 * Campaign does not exist
	 */
	public static final int E_CAMPAIGN_NOTEXIST = 0x7005;
	/**
	 * Campaign exist but user is disabled.
	 */
	public static final int E_CAMPAIGN_DISABLED = 0x7006;
	/**
	 * Campaign user id cannot be empty.
	 */
	public static final int E_CAMPAIGN_USER_ID_IS_EMPTY = 0x7007;

	/**
	 * Maps every result code declared above to a log message: codes below 0x2000 are success or
	 * warning, 0x7000 codes concern campaigns, and 0x2000 and 0x8000 codes are errors.
	 */
	public static String getResultMessage(int returnCode)
	{
		String result = "";

		switch(returnCode)
		{
			case S_SUCCESS:
				result = "Success";
				break;
			case W_ALREADY_INITIALIZED:
				result = "Was already Initalized";
				break;
			case E_GOOGLE_PLAY_SERVICE_ERROR:
				result = "google play service error";
				break;
			case E_UNSUPPORTED_ANDROID_VERSION:
				result = "unsupported android version";
				break;
			case E_NOT_INITIALIZED:
				result = "SDK is not initialized. please call initializeSdk first";
				break;
			case E_SESSION_CLOSED:
				result = "SDK is not started session. please call trackActivation first";
				break;
			case E_INVALID_PARAMS:
				result = "Invalid parameter(s)";
				break;
			case E_ALREADY_EXISTS:
				result = "Already exists";
				break;
			case E_INTERNAL_ERROR:
				result = "Internal error";
				break;
			case E_INSUFFICIENT_OPERATION:
				result = "Insufficient operation";
				break;
			case E_APP_ID_IS_EMPTY:
				result = "Application id cannot be empty";
				break;
			case E_ENTERPRISE_ID_IS_EMPTY:
				result = "enterprise id cannot be empty";
				break;
			case E_APP_VERSION_IS_EMPTY:
				result = "Application version cannot be empty";
				break;
			case E_TOKEN_EMPTY:
				result = "device token cannot be empty";
				break;
			case E_ACTIVITY_EMPTY:
				result = "activity cannot be empty";
				break;
			case E_LOGGING_USER_ID_IS_EMPTY:
				result = "logging user id cannot be empty";
				break;
			case E_MANIFEST_APPSTORE_MISSING:
				result = "appstore meta tag is missing check AndroidManifest.xml";
				break;
			case E_CAMPAIGN_SHOW_EXPIRED:
				result = "campaign show exipred";
				break;
			case E_CAMPAIGN_SHOW_ALREADY:
				result = "campaign show already";
				break;
			case E_CAMPAIGN_SHOW_PENDING:
				result = "campaign show pending";
				break;
			case E_CAMPAIGN_SHOW_FAIL:
				result = "campaign show fail";
				break;
			case E_CAMPAIGN_SHOW_BLOCKED:
				result = "campaign is blocked or completed";
				break;
			case E_CAMPAIGN_NOTEXIST:
				result = "campaign do not exist";
				break;
			case E_CAMPAIGN_DISABLED:
				result = "whole campaign of device is disabled by user";
				break;
			case E_CAMPAIGN_USER_ID_IS_EMPTY:
				result = "campaign user id cannot be empty";
				break;
			// Any value not declared above, including combinations of codes, gets "Unsupported
			// Error Code".
			default:
				result = "Unsupported Error Code";
				break;
		}

		return result;
	}

}
