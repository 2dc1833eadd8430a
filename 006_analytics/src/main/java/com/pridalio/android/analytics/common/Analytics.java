/*
 * Static entry point of an Android analytics SDK. initializeSdk stores the app identifiers in
 * Settings and initializes the request, promotion and queue helpers. Activity lifecycle calls to
 * traceActivation and traceDeactivation then count activations to open and close a session. Every
 * trace method builds a HashMap of short keys, with "t" choosing the event type, and passes it to
 * traceAction. traceAction rejects the map unless the SDK is initialized and a session is open,
 * and otherwise queues it as RequestData on RequestManager. Tracing waits for three flags
 * (initialized, device id collected, logging user id set), and sendKeepingTrace sends the start
 * and activation events once, when the last of them arrives.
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
import com.pridalio.android.analytices.queue.RequestQueueManager;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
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
import com.pridalio.android.analytics.toastpromotion.ToastPromotionManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Toast.Analytics Main 입니다.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	/**
	 * Set only at the end of a successful initializeSdk and never cleared in this class; almost
	 * every public method checks it before doing anything.
	 */
	static boolean sInitialized;
	/**
	 * Set by the collectDeviceId callback, and only if initialization has finished by then; one of
	 * the three conditions readyForTrace requires.
	 */
	static boolean sDeviceIdCollected = false;
	static boolean sDeviceIdCollectionStarted = false;
	/**
	 * Copy of the initializeSdk flag; when it is false, setUserId returns before storing a logging
	 * id or releasing the keeping traces.
	 */
	static boolean sUseLoggingUserId = false;
	/**
	 * Starts true at initialization when no logging id is required; otherwise it becomes true only
	 * in setUserId.
	 */
	static boolean sLoggingUserIdSetted = false;
	/**
	 * Raised by setCampaignUserId, which runs only when setUserId is called with forPromotion
	 * true; readyForPromotion requires it.
	 */
	static boolean sCampginUserIdSetted = false;
	/**
	 * Guard that lets sendKeepingTrace emit the start and activation traces once per process.
	 */
	static boolean sKeepingTraceSended = false;
	/**
	 * Last display rotation seen by redrawPromotion. Display rotations are 0 to 3, so the initial
	 * -1 differs from the first reading.
	 */
	static int mDeviceOrientation = -1;
	/**
	 * True between startSession and endSession; traceAction refuses every event while it is false.
	 */
	static boolean _sSessionStarted;
	/**
	 * Holds the application context taken from the caller's context, so this static field keeps no
	 * Activity alive.
	 */
	static Context _sApplicationContext;
	/**
	 * Monitor guarding the read-modify-write of _sMonitoringActivityCount in activate and
	 * deactivate.
	 */
	static Object _sLock = new Object();
	/**
	 * Activations not yet matched by deactivations; isActive reads it, and through isActive so do
	 * readyForPromotion and checkLoggingUserId.
	 */
	static int _sMonitoringActivityCount = 0;
	
	// Debug mode 여부
	static boolean isDebugging = false;
	/**
	 * traceAction adds its debug marker based on GameAnalytics.getDebugMode, not on this field.
	 */
	public static void setDebugMode(boolean value) {
		isDebugging = value;
	}
	public static boolean getDebugMode() {
		return isDebugging;
	}

	/**
	 * Get SDK version
	 * 
	 * @return Current SDK version(string)
	 */
	public static String getVersion() {
		return "1.2.0";
	}

	/**
	 * Get status of initSdk
	 * 
	 * @return true or false
	 */
	public static boolean isInitialized() {
		return Analytics.sInitialized;
	}

	/**
	 * Get session status
	 * 
	 * @return true or fals
	 */
	public static boolean isActive() {
		// Active means at least one counted activation has not been matched by a deactivation.
		return (_sMonitoringActivityCount > 0);
	}

	/**
	 * Check if the parameters required for trace are ready.
	 * 
	 * @return true or fals
	 */
	public static boolean readyForTrace() {
		// When this is false, traceActivation starts device id collection instead of tracing, and
		// sendKeepingTrace does nothing.
		if (sInitialized && sDeviceIdCollected && sLoggingUserIdSetted) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the parameters required for promotion are ready.
	 * 
	 * @return true or fals
	 */
	public static boolean readyForPromotion() {
		// Unlike readyForTrace, this needs an open session and a campaign user id but not the
		// logging user id.
		if (sInitialized && sDeviceIdCollected && sCampginUserIdSetted && Analytics.isActive()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if setUserId() has been successfully invoked.
	 * 
	 * @return
	 */
	public static boolean isLoggingUserIdSetted() {
		return sLoggingUserIdSetted;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//																					   //
	//                   				Part 1. Initialization 				 			   //
	//																					   //
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Initialize SDK
	 * 
	 * @param applicationContext
	 *            필수
	 * @param applicationId
	 *            게임 식별자 id
	 * @param enterpriseId
	 *            회사 식별자 id
	 * @param applicationVersion
	 *            게임 버전
	 * @param useLoggingUserIdFlag
	 *            로깅 아이디 사용 여부. (true:setUserId 필요함, false:setUserId 필요 없음.)
	 * @return error code
	 */
	public static int initializeSdk(Context applicationContext, String applicationId, String enterpriseId, String applicationVersion, boolean useLoggingUserIdFlag) {

		int retCode = S_SUCCESS;

		// A second call changes nothing, returns W_ALREADY_INITIALIZED and still logs the success
		// banner.
		if (sInitialized == false) {

			Tracer.notice(TAG, "Analytics SDK Version : " + getVersion());
			Tracer.debug(TAG, "*********** initializSdk start **********");
			Tracer.debug(TAG, "- Analytics SDK Version : " + getVersion());
			Tracer.debug(TAG, "- App ID : " + applicationId);
			Tracer.debug(TAG, "- Company ID : " + enterpriseId);
			Tracer.debug(TAG, "- App Version : " + applicationVersion);

			// OS 버전
			if (Build.VERSION.SDK_INT < 10) {
				Tracer.debug(TAG, "os version " + Build.VERSION.SDK_INT + " " + Analytics.getResultMessage(E_UNSUPPORTED_ANDROID_VERSION));
				Tracer.debug(TAG, "*********** initializSdk end (fail) **********");
				return E_UNSUPPORTED_ANDROID_VERSION;
			}

			_sApplicationContext = applicationContext.getApplicationContext();
			// The helpers are initialized before the Settings and Play services checks. An early
			// failure return leaves them initialized while sInitialized stays false, so a retry
			// calls them again.
			RequestManager.initialize(_sApplicationContext);
			PromotionManager.initialize(_sApplicationContext);
			PromotionUIBuilder.initialize(_sApplicationContext);
			RequestQueueManager.intialize(_sApplicationContext);
			InformationUtil.collectDeviceInformation(applicationContext);
			
			// Stored as "Y" or "N" before settings.initialize runs; checkLoggingUserId and
			// setCampaignUserId later compare it with "Y".
			if(useLoggingUserIdFlag){
				Settings.getInstance().setValueForKey("useLoggingUserId", "Y");
			}
			else {
				Settings.getInstance().setValueForKey("useLoggingUserId", "N");
			}

			Settings settings = Settings.getInstance();
			// Any code other than S_SUCCESS from Settings ends initialization with that same code.
			retCode = settings.initialize(_sApplicationContext);

			if (retCode != S_SUCCESS) {
				Tracer.debug(TAG, "*********** initializSdk end (fail) **********");
				return retCode;
			}
			
			// The values are read back after being written, so what Settings holds decides the
			// result. appId is checked first, then enterpriseId, then appVersion, and only the
			// first missing one is reported.
			settings.setValueForKey("appId", applicationId);
			settings.setValueForKey("enterpriseId", enterpriseId);
			settings.setValueForKey("appVersion", applicationVersion);

			if (settings.getObjectForKey("appId") == null) {
				return E_APP_ID_IS_EMPTY;
			}
			else if (settings.getObjectForKey("enterpriseId") == null) {
				return E_ENTERPRISE_ID_IS_EMPTY;
			}
			else if (settings.getObjectForKey("appVersion") == null) {
				return E_APP_VERSION_IS_EMPTY;
			}

			// google play service 사용 가능 여부 확인
			int retVal = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_sApplicationContext);
			// Any result other than SUCCESS fails initialization with E_GOOGLE_PLAY_SERVICE_ERROR;
			// the branches below only pick the debug message.
			if (ConnectionResult.SUCCESS != retVal) {
			
				if (ConnectionResult.SERVICE_MISSING == retVal) {
					Tracer.debug(TAG, "google play service is missing (user recoverable)");
				}
				else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == retVal) {
					Tracer.debug(TAG, "google play service update requied (user recoverable)");
				}
				else if (ConnectionResult.SERVICE_DISABLED == retVal) {
					Tracer.debug(TAG, "google play service is disabled (user recoverable)");
				}
				else {
					Tracer.debug(TAG, "google play service erorr (unrecoverable)");
					
				}
		    	return E_GOOGLE_PLAY_SERVICE_ERROR;
			}

			// The state flags are set only after every check above has passed.
			sInitialized = true;
			sLoggingUserIdSetted = !useLoggingUserIdFlag; // userId setter 가 호출되지 않아도 되는 경우는 반드시 setUserId 를 true 로 해준다.
			sUseLoggingUserId = useLoggingUserIdFlag;
			Tracer.debug(TAG, "- Use Logging Flag : " + settings.getObjectForKey("useLoggingUserId"));
			Tracer.debug(TAG, "- Log Server : " + settings.getObjectForKey("serverHost"));
			Tracer.debug(TAG, "- Promotion List Server : " + settings.getObjectForKey("promotionHost"));
			Tracer.debug(TAG, "- Promotion Exec Server : " + settings.getObjectForKey("promotionExecHost"));
			Tracer.debug(TAG, "- Promotion Info Server : " + settings.getObjectForKey("toastPromotionInfoHost"));

			retCode = S_SUCCESS;
		}
		else {
			
			retCode = W_ALREADY_INITIALIZED;
		}
		
		Tracer.debug(TAG, "*********** initializSdk end (success) **********");

		return retCode;
	}
	/**
	 * return S_SUCCESS when it is able to proceed trace or promotion
	 * @return
	 */
	protected static int checkLoggingUserId() {
		
		// A missing logging user id is reported before not-initialized or closed-session. With
		// logging ids required and none set, the caller gets E_LOGGING_USER_ID_IS_EMPTY even when
		// the SDK is not initialized.
		if(Settings.getInstance().getObjectForKey("useLoggingUserId").equals("Y")) {
			if(isLoggingUserIdSetted() == false) {
				return E_LOGGING_USER_ID_IS_EMPTY;
			}
		}
		
		if (!isInitialized()) {
			return E_NOT_INITIALIZED;
		}
		else if (!isActive()) {
			return E_SESSION_CLOSED;
		}
		
		return S_SUCCESS;
	}

	/**
	 * set user id(campaign id)
	 * 
	 * @param userId
	 *            user id
	 * @param forPromotion
	 *            true when without setCampaignUserId() promotion is able to proceed.
	 * @return error code
	 */
	public static int setUserId(String userId, boolean forPromotion) {
		if (!isInitialized()) {
			return E_NOT_INITIALIZED;
		}

		// The campaign id is stored even when logging ids are off, because this runs before the
		// sUseLoggingUserId return.
		if (forPromotion) {
			setCampaignUserId(userId);
		}

		// With logging ids off, sLoggingUserIdSetted was already made true in initializeSdk, so
		// nothing more is needed.
		if (!sUseLoggingUserId) {
			return S_SUCCESS;
		}
		setLoggingUserId(userId);
		// The flag is raised before sendKeepingTrace so readyForTrace can pass. If the device id
		// is still missing, the device-id callback releases the traces later.
		sLoggingUserIdSetted = true;

		sendKeepingTrace(); // logging user id 가 설정될때까지 일단 대기
		return S_SUCCESS;
	}

	/**
	 * set logging user id
	 * 
	 * @param userId
	 * @return
	 */
	private static int setLoggingUserId(String userId) {

		if (!isInitialized()) {
			return E_NOT_INITIALIZED;
		}
		InformationUtil.setLoggingId(userId);

		return S_SUCCESS;
	}
	
	/**
	 * set campaign user id
	 * 
	 * @param userId
	 * @return
	 */
	private static int setCampaignUserId(String userId) {
		if (!isInitialized()) {
			return E_NOT_INITIALIZED;
		}

		sCampginUserIdSetted = true;

		Settings.getInstance().setValueForKey("campaign_userId", userId);
		// startSession also starts PromotionManager; here it starts as soon as a campaign id
		// arrives, even with no session open.
		PromotionManager.getInstance().start();
		
		// The promotion info request runs only when logging user ids are enabled.
		if(Settings.getInstance().getObjectForKey("useLoggingUserId").equals("Y") ) {
			ToastPromotionManager.getInstance().getToastPromotionInfo(true);
		}

		return S_SUCCESS;
	}

	/**
	 * Timer key started by traceStart; traceDeactivation falls back to it when the activation
	 * timer is not running.
	 */
	static final String DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH = "DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH";

	
	/**
	 * Start to track application. 
	 * Trigger event is Session Start event.
	 * 
	 * @return
	 */
	private static int traceStart() {

		// activate increments the activity counter, so the start event also opens the session.
		// sendKeepingTrace follows with traceActivation(null), which increments it again (0 to 1,
		// then 1 to 2).
		int resultCode = activate();

		if (resultCode == S_SUCCESS) {
			// Runs after activate, so the installation traces queued here find the session already
			// open.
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
				// The t value selects the event type. The methods in this class use s (start), a
				// (activation), d (deactivation), i (installation), ir (install referrer), k (push
				// token), h (achievement), w (reward), x (exposure) and wc (reward click).
				mapParam.put("t", "s");

				// Push campaign id saved by setPushData; unlike traceActivation, this path leaves
				// cid and psq in Settings.
				String notifycationId = Settings.getInstance().getObjectForKey("cid");
				if (notifycationId != null) {

					HashMap<String, Object> mapExt = new HashMap<String, Object>();
					mapExt.put("cpid", notifycationId);
					mapParam.put("ex", mapExt);

					String sequence = Settings.getInstance().getObjectForKey("psq");

					if (sequence != null) {
						// Integer.valueOf throws NumberFormatException for a non-numeric psq; the
						// catch below turns that into E_INTERNAL_ERROR after the counter was
						// already incremented.
						mapExt.put("seq", Integer.valueOf(sequence));
					}
				}

				return traceAction(mapParam);
			}
			catch (Exception e) {
				Tracer.error(TAG, e.getMessage());
				e.printStackTrace();
				return E_INTERNAL_ERROR;
			}
		}

		return resultCode;
	}

	static final String DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE = "DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE";
	public static int mPushCount = 0;

	private static void redrawPromotion(Activity pActivity) {
		// "window" is the value of Context.WINDOW_SERVICE.
		Display display = ((WindowManager) pActivity.getSystemService("window")).getDefaultDisplay();
		int currentDeviceOrientation = display.getRotation();
		if (Analytics.isInitialized()) {
			// Redraws only when the rotation differs from the last one seen. Before initialization
			// the rotation is still recorded, so later changes are compared against it.
			if (currentDeviceOrientation != mDeviceOrientation) {
				PromotionUICache.getInstance().redrawPromotion(pActivity);
			}
			mDeviceOrientation = currentDeviceOrientation;
		}
		else {
			mDeviceOrientation = currentDeviceOrientation;
		}
	}

	private static void setPushData(Bundle pBundle) {
		if (pBundle != null) {
			// cid is written under two keys: traceActivation removes "cid" once it has reported
			// it, while "cid_for_notify" stays in Settings.
			String cid = pBundle.getString("cid");
			if (cid != null) {
				Settings.getInstance().setValueForKey("cid", cid);
				Settings.getInstance().setValueForKey("cid_for_notify", cid);
			}

			String pexe = pBundle.getString("pexe");
			if (pexe != null) {
				Settings.getInstance().setValueForKey("pexe", pexe);
			}

			String sequence = pBundle.getString("psq");
			if (sequence != null) {
				Settings.getInstance().setValueForKey("psq", sequence);
			}
		}	
	}
	
	/**
	 * Returns null rather than an empty array when there is nothing to report, so traceActivation
	 * then adds no dinfo entry.
	 */
	private static JSONArray checkLeak() {
		List<MemoryInfo> infos = LeakLib.getLeakInfo();
		if (infos != null && infos.size() > 0) {
			JSONArray result = new JSONArray();
			for (MemoryInfo memoryinfo : infos) {
				// Keeps only the low 16 bits of each heap value, sent as a decimal string; for
				// example, 65537 (0x10001) becomes "1".
				int data = memoryinfo.heap & 0xffff;
				result.put(String.valueOf(data));
			}
			return result;
		}
		return null;
	}

	/**
	 * Trace activation. 
	 * Trigger event is create or resume of an activity.
	 * 
	 * Note : If pActivity is null, the activity-specific steps (promotion redraw, push data, user agent) are skipped.
	 * 
	 * @param pActivity
	 * @return
	 */
	public static int traceActivation(Activity pActivity) {

		// The activity steps run before the readiness check, so they happen even while tracing is
		// not yet possible.
		if (pActivity != null) {
			redrawPromotion(pActivity);
			// getExtras can return null; setPushData ignores a null bundle.
			setPushData(pActivity.getIntent().getExtras());
			
			getUserAgent(pActivity);

		}

		// init 을 안마친 경우 추적 중단
		if (!readyForTrace()) {
			// collectDeviceId ignores its argument and uses the stored application context, so a
			// null activity is accepted here. Collection is requested again on every activation
			// made while not ready.
			collectDeviceId(pActivity);
			// Returns success without changing the activity counter, so this call opens no
			// session.
			return S_SUCCESS;
		}
		
		// load 시 leak을 확인
		JSONArray memoryinfo = checkLeak();
		
		// Each successful activation increments the counter; only the first one starts a session.
		int resultCode = activate();
		if (resultCode == S_SUCCESS) {
			executeTraceRefferer();
			TimeLapseRecorder.getIntance().startTimer(DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE, true);

			Settings settings = Settings.getInstance();

			String referrerInfo = "";
			HashMap<String, String> referrerInfoMap = null;

			// The exec referrer is parsed as comma-separated key_value pieces. For example,
			// "src_mail,cmp_7" gives {src=mail, cmp=7}, a piece without an underscore is dropped,
			// and "a_b_c" maps a to b.
			if (settings.shouldSendExecReferrer() && settings.getExecReferrer().length() > 0) {
		        referrerInfoMap = new HashMap<String, String>();
				referrerInfo = settings.getExecReferrer();
				Tracer.debug(TAG, "Referrer@Activation : " + referrerInfo);

				String[] referInfoArr = referrerInfo.split(",");
				for (String referInfo : referInfoArr) {
					String[] data = referInfo.split("_");
					if (data.length >= 2) {
						referrerInfoMap.put(data[0], data[1]);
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
				mapParam.put("lc", InformationUtil.getLocale());	
				mapParam.put("t", "a");

				// A pending push campaign takes precedence over the exec referrer. cid and psq are
				// removed once added so the next activation does not send them again, and
				// updateExecReferrer runs only when the referrer map is actually sent.
				String notifycationId = Settings.getInstance().getObjectForKey("cid");
				if (notifycationId != null) {

					HashMap<String, Object> mapExt = new HashMap<String, Object>();
					mapExt.put("cpid", notifycationId);
					mapParam.put("ex", mapExt);

					Settings.getInstance().removeObjectForKey("cid");

					String sequence = Settings.getInstance().getObjectForKey("psq");
					if (sequence != null) {
						// If psq is not numeric, the exception comes after cid was removed, so psq
						// stays in Settings.
						mapExt.put("seq", Integer.valueOf(sequence));
						Settings.getInstance().removeObjectForKey("psq");
					}

				}
				else if (referrerInfoMap != null) {
	                mapParam.put("ex", referrerInfoMap);
	                settings.updateExecReferrer();
				}
				//leak 정보 추가
				if (memoryinfo != null) {
					// ex holds either the push map or the referrer map, both HashMaps, so the cast
					// holds. Because of erasure, the referrer map also accepts the JSONArray at
					// runtime.
					HashMap<String, Object> mapParamEx = (HashMap<String, Object>) mapParam.get("ex");
					if (mapParamEx == null) {
						mapParamEx = new HashMap<String, Object>();
						mapParam.put("ex", mapParamEx);
					}
					mapParamEx.put("dinfo", memoryinfo);
				}
				
				return traceAction(mapParam);
			}
			catch (Exception e) {
				Tracer.error(TAG, e.getMessage());
				return E_INTERNAL_ERROR;
			}
		}

		return resultCode;
	}
	
	/**
	 * Fetched only while the stored user agent is null or empty. The WebView is built on the UI
	 * thread, so the value reaches Settings after this method returns, and events built before
	 * then carry the previous ua.
	 */
	private static void getUserAgent(Activity pActivity) {
		// UserAgent 가 setting에 없는 경우 update
		String userAgent = Settings.getInstance().getObjectForKey("userAgent");
		if (userAgent == null || userAgent.length() == 0) {
			Tracer.debug(TAG, "Get UserAgent");
			
			pActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {			
					Settings.getInstance().setValueForKey("userAgent", new WebView(_sApplicationContext).getSettings().getUserAgentString());
				}
			});	
		}	
	}

	/**
	 * Trace deactivation. 
	 * Trigger event is pause or destroy of an activity.
	 * 
	 * @param pActivity
	 * @return error code
	 */
	public static int traceDeactivation(Activity pActivity) {

		// stopTimer returning -1 means the activation timer was not running, and the session-start
		// timer is used instead. du uses integer division: 2500 gives 2, and a remaining -1 gives
		// 0.
		long timeLapse = TimeLapseRecorder.getIntance().stopTimer(DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE);
		
		if (-1 == timeLapse) {
			timeLapse = TimeLapseRecorder.getIntance().stopTimer(DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH);
		}

		executeTraceRefferer();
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
			mapParam.put("du", timeLapse / 1000);

			// The event is queued before deactivate because traceAction rejects events once the
			// session is closed. Its result is ignored, so the method returns deactivate's code
			// even when the event was rejected.
			traceAction(mapParam);

		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}

		return deactivate();
	}

	/**
	 * Send Session Start, Activation trigger
	 */
	private static synchronized void sendKeepingTrace() {
		// Synchronized on the class, so concurrent calls from setUserId and the device-id callback
		// cannot both pass the sKeepingTraceSended check.
		if (readyForTrace()) {

			if (sKeepingTraceSended == false) {
				// traceActivation(null) skips the activity-specific steps; both calls increment
				// the activity counter.
				traceStart();
				traceActivation(null);

				HeartBeatManager.getInstance().start();
				sKeepingTraceSended = true;
			}
		}
	}

	private static void collectDeviceId(Context context) {
		
		// The context argument is unused. The callback acts only if initializeSdk has completed by
		// the time collection finishes.
		InformationUtil.collectDeviceInformation(_sApplicationContext, new InformationUtil.IOnLoadInformation() {
			@Override
			public void onComplete() {
		
				if (sInitialized) {
					sDeviceIdCollected = true;
					
					// The device id can be the last readiness condition to arrive, so this is the
					// second place that can release the keeping traces.
					sendKeepingTrace();
					PromotionManager.getInstance().onDeviceIdCollect();
					GcmManager.onDeviceIdCollect(_sApplicationContext);
				}
			} 
		});
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//																					   //
	//                               Part 3. Extra Trace                                   //
	//																					   //
	//////////////////////////////////////////////////////////////////////////////////////////

	private static int traceInstallation(String pReferrerInfo) {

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
			// The appstore setting passed in by executeTraceInstallation is sent under the store
			// key.
			mapParam.put("store", pReferrerInfo);
			mapParam.put("uid", InformationUtil.getLoggingUserId());
			mapParam.put("os", InformationUtil.getOsType());
			mapParam.put("cc", InformationUtil.getCountryCode());
			mapParam.put("lc", InformationUtil.getLocale());
			mapParam.put("ua", settings.getObjectForKey("userAgent"));
			mapParam.put("osv", InformationUtil.getOsVersion());
			mapParam.put("tz", InformationUtil.getTimezone());	

			return traceAction(mapParam);

		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	/**
	 * install trace send
	 * @param pInstallReferrer
	 * @return
	 */
	public static int traceInstallationReferrer(String pInstallReferrer) {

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
			// Same common fields as traceInstallation, plus the install path as inpath; the user
			// agent, OS version and time zone are not included.
			mapParam.put("t", "ir");
			mapParam.put("inpath", pInstallReferrer);
			mapParam.put("uid", InformationUtil.getLoggingUserId());
			mapParam.put("os", InformationUtil.getOsType());
			mapParam.put("cc", InformationUtil.getCountryCode());
			mapParam.put("lc", InformationUtil.getLocale());

			return traceAction(mapParam);

		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	private static void executeTraceInstallation() {
		
		Settings settings = Settings.getInstance();
		String referrerInfo = settings.getObjectForKey("appstore");

		// 1. data collect
		if (referrerInfo != null && settings.shouldSendLocalInstallReferrer()) {
			int resultCode = traceInstallation(referrerInfo);
			// 2. trace send
			// success
			if (resultCode == S_SUCCESS) {
				Tracer.debug(TAG, "install trace success!! ... store: " + referrerInfo);
				settings.updateLocalInstallReferrer(_sApplicationContext);
			}
		}

		// send package install trace
		executeTraceRefferer();
	}

	private static void executeTraceRefferer() {

		Settings settings = Settings.getInstance();
		
		if (settings.shouldSendInstallReferrer()) {

			// Null until initializeSdk has stored the application context.
			if (_sApplicationContext == null)
			{
				return;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_sApplicationContext);
			String targetValue = "INSTALL_REFERRER_URL";
			// "unknown" is returned when the preference was never written; the comparison below
			// ignores case.
			String defValue = "unknown";
			// 1. get installpath
			String referrerInfo = prefs.getString(targetValue, defValue);

			if (referrerInfo == null || referrerInfo.equalsIgnoreCase(defValue)) {
				Tracer.debug(TAG, "install referrer is empty. do not send.");
				return;
			}

			// 2. trace send
			int resultCode = traceInstallationReferrer(referrerInfo);
			// success
			if (resultCode == S_SUCCESS) {
				Tracer.notice(TAG, "install referrer trace success!! ... install path: " + referrerInfo);
				settings.updateInstallReferrer(_sApplicationContext);
			}
		}
	}

	/**
	 * Sends the token as tk with type k; the token is put into the map without any check.
	 */
	public static int tracePushToken(String pToken) {

		Settings settings = Settings.getInstance();

		try {

			HashMap<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("pv", settings.getObjectForKey("protocolVersion"));
			mapParam.put("cid", settings.getObjectForKey("enterpriseId"));
			mapParam.put("aid", settings.getObjectForKey("appId"));
			mapParam.put("av", settings.getObjectForKey("appVersion"));
			mapParam.put("did", InformationUtil.getDeviceId());
			mapParam.put("dnm", InformationUtil.getDeviceName());
			mapParam.put("tk", pToken);
			mapParam.put("uid", InformationUtil.getLoggingUserId());
			mapParam.put("cr", InformationUtil.getCarrier());
			mapParam.put("ip", InformationUtil.getClientIp());
			mapParam.put("ts", InformationUtil.getClientTimeStamp());
			mapParam.put("t", "k");
			mapParam.put("os", InformationUtil.getOsType());
			mapParam.put("cc", InformationUtil.getCountryCode());
			mapParam.put("lc", InformationUtil.getLocale());

			return traceAction(mapParam);

		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	/**
	 * This and the next three methods share one shape: common fields plus the promotion id as
	 * cpid, differing only in t (and cc for reward click).
	 */
	public static int traceCampaignAchievement(String pPromotionId) {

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
			mapParam.put("cpid", pPromotionId);
			mapParam.put("t", "h");

			return traceAction(mapParam);

		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	public static int traceCampaignReward(String pPromotionId) {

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
			mapParam.put("cpid", pPromotionId);
			mapParam.put("t", "w");

			return traceAction(mapParam);
		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	public static int traceCampaignExposure(String pPromotionId) {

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
			mapParam.put("cpid", pPromotionId);
			mapParam.put("t", "x");

			return traceAction(mapParam);

		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}
	
	public static int traceRewardClick(String pPromotionId) {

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
			mapParam.put("cpid", pPromotionId);
			mapParam.put("cc", InformationUtil.getCountryCode());
			mapParam.put("t", "wc");

			return traceAction(mapParam);

		}
		catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}
	}

	
	/**
	 * start session
	 * 반드시 initializeSdk 가 수행되었다는 전제하에 동작.
	 * 
	 * @return
	 */
	private static int startSession() {

		// Called only from activate, when the counter moves from 0 to 1.
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		// RequestManager must be started here, because traceAction only queues requests on it.
		RequestManager.getInstance().start();
		PromotionManager.getInstance().start();
		HeartBeatManager.getInstance().start();

		_sSessionStarted = true;

		return S_SUCCESS;
	}

	/**
	 * end session
	 * 
	 * @return
	 */
	private static int endSession() {

		// Only the heartbeat is stopped; RequestManager and PromotionManager keep running after
		// the session closes.
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		HeartBeatManager.getInstance().stop();
		_sSessionStarted = false;
		return S_SUCCESS;
	}

	/**
	 * Activation Check
	 * @return
	 */
	private static int activate() {

		// Returns without counting when the SDK is not initialized.
		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		synchronized (_sLock) {
			_sMonitoringActivityCount = _sMonitoringActivityCount + 1;
			
			// Only the transition to 1 starts a session; for example, 0 to 1 calls startSession
			// and 1 to 2 does not.
			if (_sMonitoringActivityCount == 1) {
				startSession();
			}
		}

		return S_SUCCESS;
	}

	/**
	 * Deactivation check
	 * @return
	 */
	private static int deactivate() {

		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}

		synchronized (_sLock) {
			_sMonitoringActivityCount = _sMonitoringActivityCount - 1;

			if (_sMonitoringActivityCount <= 1) {
				endSession();
				_sMonitoringActivityCount = 0;
			}
		}

		return S_SUCCESS;
	}

	/**
	 * Adds kv, and debug when enabled, to the caller's map. A null RequestData gives
	 * E_INVALID_PARAMS, and success means the request was queued, not sent.
	 */
	protected static int traceAction(HashMap<String, Object> pParam) {

		if (!sInitialized) {
			return E_NOT_INITIALIZED;
		}
		if (!_sSessionStarted) {
			return E_SESSION_CLOSED;
		}

		//Debug mode 구분하기 위한 방법
		if (GameAnalytics.getDebugMode()) {			
			pParam.put("debug", "on");
		}
		
		pParam.put("kv", getVersion());
		RequestData requestData = RequestData.createWithMapData(pParam);

		if (requestData != null) {
			RequestManager.getInstance().addRequest(requestData);

			return S_SUCCESS;
		}
		else {
			return E_INVALID_PARAMS;
		}
	}
	
	/**
	 * Push intent held by setPushIntent until the app reads it with getPushIntent.
	 */
	private static Intent mPushIntent;
	private static String mTicker;
	
	/**
	 * push 메시지 수신시 보관 후 App 진입시 간지 처리를 위해 사용한다.
	 * 
	 * @param pIntent
	 */
	public static void setPushIntent(Intent pIntent) {
		mPushIntent = pIntent;
	}
	public static Intent getPushIntent() {
		return mPushIntent;
	}

	/**
	 *  Google Cloud Message senderId 입력
	 */
	public static int setGcmSenderId(String senderId) {
		// The sender id is passed to GcmManager only after initialization.
		if (!isInitialized()) {
			return E_NOT_INITIALIZED;
		}
		GcmManager.setSenderId(senderId);
		return S_SUCCESS;
	}

	/**
	 * Result Message
	 * 
	 * @param pResultCode
	 * @return
	 */
	public static String getResultMessage(int pResultCode) {

		// Unknown codes fall through to "Unsupported Error Code".
		switch (pResultCode) {
			case S_SUCCESS: {
				return "Success";
			}
			case W_ALREADY_INITIALIZED: {
				return "Was already Initalized";
			}
			case E_GOOGLE_PLAY_SERVICE_ERROR: {
				return "google play service error";
			}
			case E_UNSUPPORTED_ANDROID_VERSION: {
				return "unsupported android version";
			}
			case E_NOT_INITIALIZED: {
				return "SDK is not initialized. please call initializeSdk first";
			}
			case E_SESSION_CLOSED: {
				return "SDK is not started session. please call trackActivation first";
			}
			case E_INVALID_PARAMS: {
				return "Invalid parameter(s)";
			}
			case E_ALREADY_EXISTS: {
				return "Already exists";
			}
			case E_INTERNAL_ERROR: {
				return "Internal error";
			}
			case E_INSUFFICIENT_OPERATION: {
				return "Insufficient operation";
			}
			case E_APP_ID_IS_EMPTY: {
				return "Application id cannot be empty";
			}
			case E_ENTERPRISE_ID_IS_EMPTY: {
				return "enterprise id cannot be empty";
			}
			case E_APP_VERSION_IS_EMPTY: {
				return "Application version cannot be empty";
			}
			case E_TOKEN_EMPTY: {
				return "device token cannot be empty";
			}
			case E_ACTIVITY_EMPTY: {
				return "activity cannot be empty";
			}
			case E_LOGGING_USER_ID_IS_EMPTY: {
				return "logging user id cannot be empty";
			}
			case E_MANIFEST_APPSTORE_MISSING: {
				return "appstore meta tag is missing check AndroidManifest.xml";
			}
			case E_CAMPAIGN_SHOW_EXPIRED: {
				return "campaign show exipred";
			}
			case E_CAMPAIGN_SHOW_ALREADY: {
				return "campaign show already";
			}
			case E_CAMPAIGN_SHOW_PENDING: {
				return "campaign show pending";
			}
			case E_CAMPAIGN_SHOW_FAIL: {
				return "campaign show fail";
			}
			case E_CAMPAIGN_SHOW_BLOCKED: {
				return "campaign is blocked or completed";
			}
			case E_CAMPAIGN_NOTEXIST: {
				return "campaign do not exist";
			}
			case E_CAMPAIGN_DISABLED: {
				return "whole campaign of device is disabled by user";
			}
			case E_CAMPAIGN_USER_ID_IS_EMPTY: {
				return "campaign user id cannot be empty";
			}
			default: {
				return "Unsupported Error Code";
			}
		}
	}

	/**
	 * Codes group by value: 0 for success, 4096 (0x1000) for the warning, 0x2000 for the Play
	 * services and OS version errors, 0x7000 for the campaign codes and 0x8000 for the rest.
	 */
	public static final int S_SUCCESS = 0;
	public static final int W_ALREADY_INITIALIZED = 4096;

	public static final int E_GOOGLE_PLAY_SERVICE_ERROR = 8192;				
	public static final int E_UNSUPPORTED_ANDROID_VERSION = 8193;
	public static final int E_NOT_INITIALIZED = 32768;
	public static final int E_SESSION_CLOSED = 32769;
	public static final int E_INVALID_PARAMS = 32770;
	public static final int E_ALREADY_EXISTS = 32771;
	public static final int E_INTERNAL_ERROR = 32772;
	public static final int E_INSUFFICIENT_OPERATION = 32773;
	public static final int E_APP_ID_IS_EMPTY = 32774;
	public static final int E_ENTERPRISE_ID_IS_EMPTY = 32775;
	public static final int E_APP_VERSION_IS_EMPTY = 32776;
	public static final int E_TOKEN_EMPTY = 32777;
	public static final int E_ACTIVITY_EMPTY = 32778;
	public static final int E_LOGGING_USER_ID_IS_EMPTY = 32779;
	public static final int E_MANIFEST_APPSTORE_MISSING = 32780;

	/**
	 * Campaign codes run 28672 to 28679 in the order getResultMessage lists them.
	 */
	public static final int E_CAMPAIGN_SHOW_EXPIRED = 28672;
	public static final int E_CAMPAIGN_SHOW_ALREADY = 28673;
	public static final int E_CAMPAIGN_SHOW_PENDING = 28674;
	public static final int E_CAMPAIGN_SHOW_FAIL = 28675;
	public static final int E_CAMPAIGN_SHOW_BLOCKED = 28676;
	public static final int E_CAMPAIGN_NOTEXIST = 28677;
	public static final int E_CAMPAIGN_DISABLED = 28678;
	public static final int E_CAMPAIGN_USER_ID_IS_EMPTY = 28679;

}
