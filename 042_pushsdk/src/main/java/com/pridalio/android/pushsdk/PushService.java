/*
 * Carries out the register and query calls behind PushSdk, keeping the state of a run in static
 * fields shared by every call. doRegister or doQuery refuses to start while state is REGISTERING
 * or QUERYING. Otherwise it validates the inputs and copies them, with defaults, into settings.
 * For GCM it then hands executeTask a runnable, which runs once a device token has been sought off
 * the main thread. The response and error handlers end the run through deliverRegisterResult or
 * deliverQueryResult, which post the caller's callback and then reset state and the cached
 * preferences.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class PushService extends PushSdk {

	/**
	 * Phases of a run: IDLE before any call, REGISTERING or QUERYING while one runs, and FINISHED
	 * after a result was delivered; both IDLE and FINISHED accept a new call.
	 */
	static final class ServiceState {

		public static final int IDLE = 1;
		public static final int REGISTERING = 2;
		public static final int QUERYING = 3;
		public static final int FINISHED = 4;

		private static final int[] ALL_STATES = { IDLE, REGISTERING, QUERYING, FINISHED };
	}

	/**
	 * Process-wide phase of the single run; reportRegisterInvalid and reportQueryInvalid set it
	 * back to IDLE, and reset sets it to FINISHED.
	 */
	static int state = ServiceState.IDLE;
	/**
	 * Cached preferences file for the current appKey, uid and push type; null means getPreferences
	 * must open it again.
	 */
	static SharedPreferences preferences = null;
	/**
	 * Inputs and defaults of the current run, also read by the response handlers and
	 * TokenQueryRunnable; values stay between runs unless a later run overwrites them.
	 */
	static PropertyBag settings = new PropertyBag();
	/**
	 * Held only until deliverRegisterResult captures it for the main thread and clears it.
	 */
	static OnRegister registerCallback;
	static OnQuery queryCallback;
	static Condition<String> stringCache = AllowedKeyPredicate.getInstance();

	/**
	 * Opens the file once per run and caches it, so appKey, uid and push type must already be in
	 * settings; for example, appKey "k", uid "u" and type "GCM" open "toast.pushsdk.k.u@GCM".
	 */
	static SharedPreferences getPreferences(Context context) {
		if ( preferences == null ) {
			String repo = new StringBuilder("toast.pushsdk").append(".")
					.append(settings.getString("appKey")).append(".")
					.append(settings.getString("uid")).append("@")
					.append(settings.getString(PushSdk.KEY_PUSH_TYPE))
					.toString();
			preferences = context.getSharedPreferences(repo, Context.MODE_PRIVATE);
		}

		return preferences;
	}

	/**
	 * Dropping the cache makes the next run open the file for its own appKey, uid and push type.
	 */
	static void clearPreferences() {
		preferences = null;
	}

	static boolean isEmpty(String word) {
		if ( word == null || word.equals("") ) {
			return true;
		}
		return false;
	}

	/**
	 * Checks that the push type's credentials are present and copies them into settings as a side
	 * effect: GCM needs senderId, TENCENT needs both accessId and accessKey, and any other value,
	 * including null or "", is logged and rejected.
	 */
	private static boolean validatePushType(String value, Map<String, Object> options) {
		if ( isEmpty(value) ) {
			Log.e("PUSH_SDK", "the push type is null!");
			return false;
		}
		String pushType = value;
		if ( pushType.equals(PushSdk.PUSH_TYPE_GCM) ) {
			if ( options.containsKey(PushSdk.KEY_SENDER_ID) ) {
				settings.put(PushSdk.KEY_SENDER_ID, options.get(PushSdk.KEY_SENDER_ID));
			} else {
				Log.e("PUSH_SDK", "the push type is GCM, but can't find senderId in options!");
				return false;
			}
		} else if ( pushType.equals(PushSdk.PUSH_TYPE_TENCENT) ) {
			if ( options.containsKey(PushSdk.KEY_ACCESS_ID) && options.containsKey(PushSdk.KEY_ACCESS_KEY) ) {
				settings.put(PushSdk.KEY_ACCESS_ID, options.get(PushSdk.KEY_ACCESS_ID));
				settings.put(PushSdk.KEY_ACCESS_KEY, options.get(PushSdk.KEY_ACCESS_KEY));
			} else {
				Log.e("PUSH_SDK", "the push type is Tencent, but can't find access id or key in options!");

				return false;
			}
		} else {
			Log.e("PUSH_SDK", pushType + " is not supported the push type!");
			return false;
		}
		return true;
	}

	/**
	 * Returns ERROR_NONE once the GCM flow has started; the final code arrives later through the
	 * callback.
	 */
	public static int doRegister(String appKey, String userId, OnRegister callback, Map<String, Object> options) {
		if ( state != ServiceState.IDLE && state != ServiceState.FINISHED ) {
			return ERROR_ALREADY_IN_PROGRESS;
		}

		if ( options == null  ) {
			Log.e("PUSH_SDK", "options is null!");
			return ERROR_INVALID_PARAMETERS;
		}

		// Set before validation so that overlapping calls see the service as busy;
		// reportRegisterInvalid returns it to IDLE.
		state = ServiceState.REGISTERING;
		PushContext questioner = StringTransform.getInstance();
		// An absent channel or push type falls back to Constants.CHANNEL or GCM; a present value
		// that is not a String throws ClassCastException.
		String channel = options.containsKey(PushSdk.KEY_CHANNEL) ? (String) options.get(PushSdk.KEY_CHANNEL) : Constants.CHANNEL;
		String pushType = options.containsKey(PushSdk.KEY_PUSH_TYPE) ? (String) options.get(PushSdk.KEY_PUSH_TYPE) : PushSdk.PUSH_TYPE_GCM;
		// Java evaluates all five arguments before allTrue runs, so each select call runs even
		// after an earlier check has failed.
		boolean isValid = ConditionHelper.allTrue(
				(boolean) ConditionHelper.select(appKey, stringCache, ConditionHelper.trueSupplier, new TokenSupplier(questioner)),
				(boolean) ConditionHelper.select(userId, stringCache, ConditionHelper.trueSupplier, new AppIdSupplier(questioner)),
				(boolean) ConditionHelper.select(PushSdk.KEY_ACTIVITY, new MapKeyPredicate(options), ConditionHelper.trueSupplier, new SecretSupplier(questioner)),
				(boolean) ConditionHelper.select(channel, PrefixPredicate.getInstance(), new AccountSupplier(questioner), ConditionHelper.trueSupplier),
				(boolean) ConditionHelper.select(pushType, new OptionPredicate(options), ConditionHelper.trueSupplier, new KeySupplier(questioner))
		);
		if ( !isValid ) {
			return ERROR_INVALID_PARAMETERS;
		}

		Context activity = (Context) options.get(PushSdk.KEY_ACTIVITY);
		// appKey, uid and push type go into settings before getPreferences, which builds the file
		// name from them.
		settings.put("appKey", appKey);
		settings.put("uid", userId);
		settings.put(PushSdk.KEY_ACTIVITY, activity);
		settings.put(PushSdk.KEY_CHANNEL, channel);
		settings.put(PushSdk.KEY_PUSH_TYPE, pushType);
		if ( callback != null ) {
			settings.put("onRegister", callback);
		}
		settings.putIfAbsentFrom(options, PushSdk.KEY_SERVER_URL, "https://push-api.example");

		SharedPreferences preferences = getPreferences(activity);

		// The previously stored token is kept as oldToken, or an empty string when no token is
		// stored.
		settings.put("oldToken", preferences.getString("token", ""));
		boolean defaultBool = false;
		// The fallback values come from the last saved registration, or false when nothing is
		// saved.
		settings.putIfAbsentFrom(options, PushSdk.KEY_AGREE_NOTIFICATION, preferences.getBoolean(PushSdk.KEY_AGREE_NOTIFICATION, defaultBool));
		settings.putIfAbsentFrom(options, PushSdk.KEY_AGREE_AD, preferences.getBoolean(PushSdk.KEY_AGREE_AD, defaultBool));
		settings.putIfAbsentFrom(options, PushSdk.KEY_AGREE_NIGHT_AD, preferences.getBoolean(PushSdk.KEY_AGREE_NIGHT_AD, defaultBool));

		settings.putIfAbsentFrom(options, PushSdk.KEY_COUNTRY, preferences.getString(PushSdk.KEY_COUNTRY, "US"));

		settings.putIfAbsentFrom(options, PushSdk.KEY_LANGUAGE, preferences.getString(PushSdk.KEY_LANGUAGE, "en"));

		// The timeout is in seconds, because sendRegisterRequest passes TimeUnit.SECONDS; the
		// fallback is 30.0.
		double defDouble = 30.0;
		settings.putIfAbsentFrom(options, PushSdk.KEY_TIMEOUT, defDouble);
		TimeZone tz = TimeZone.getDefault();
		String timezoneId = tz.getID();
		// Because settings outlives a run, the first timezone recorded in the process is reused by
		// later registrations.
		if ( !settings.values.containsKey("timezoneId") ) {
			settings.values.put("timezoneId", timezoneId);
		}
		registerCallback = callback;
		// Tencent registration returns XgTokenRegistrar's code instead of running the GCM token
		// flow.
		if ( pushType.equals(PushSdk.PUSH_TYPE_TENCENT) ) {
			return XgTokenRegistrar.registerXgToken(activity);
		}

		runRegisterFlow(activity);

		return ERROR_NONE;
	}

	static void runRegisterFlow(Context context) {
		executeTask(context, ContextRunnable.create(context));
	}

	/**
	 * Follows the same steps as doRegister, but with fewer checks and no defaults beyond the
	 * server URL and timeout.
	 */
	public static int doQuery(String appKey, String userId, OnQuery callback, Map<String, Object> options) {
		if ( state != ServiceState.IDLE && state != ServiceState.FINISHED ) {
			return ERROR_ALREADY_IN_PROGRESS;
		}

		if ( options == null ) {
			Log.e("PUSH_SDK", "options is null!");
			return ERROR_INVALID_PARAMETERS;
		}

		state = ServiceState.QUERYING;
		PushContext questioner = KeyTransform.getInstance();
		Context activity = (Context) options.get(PushSdk.KEY_ACTIVITY);
		String pushType = options.containsKey(PushSdk.KEY_PUSH_TYPE) ? (String) options.get(PushSdk.KEY_PUSH_TYPE) : PushSdk.PUSH_TYPE_GCM;
		boolean isValid = ConditionHelper.allTrue(
				(boolean) ConditionHelper.select(appKey, stringCache, ConditionHelper.trueSupplier, new NameSupplier(questioner)),
				(boolean) ConditionHelper.select(userId, stringCache, ConditionHelper.trueSupplier, new ValueSupplier2(questioner)),
				(boolean) ConditionHelper.select(PushSdk.KEY_ACTIVITY, new FlagPredicate(options), ConditionHelper.trueSupplier, new TagSupplier(questioner)),
				(boolean) ConditionHelper.select(pushType, new SettingPredicate(options), ConditionHelper.trueSupplier, new ServiceValueSupplier(questioner))
		);
		if ( !isValid ) {
			return ERROR_INVALID_PARAMETERS;
		}

		settings.put("appKey", appKey);
		settings.put("uid", userId);
		settings.put(PushSdk.KEY_ACTIVITY, activity);
		settings.put(PushSdk.KEY_PUSH_TYPE, pushType);
		if ( callback != null ) {
			settings.put("onQuery", callback);
		}

		settings.putIfAbsentFrom(options, PushSdk.KEY_SERVER_URL, "https://push-api.example");
		settings.putIfAbsentFrom(options, PushSdk.KEY_TIMEOUT, 30.0);
		queryCallback = callback;
		// Must follow the settings writes, since the preferences file name is built from them.
		SharedPreferences preferences = getPreferences((Context) options.get(PushSdk.KEY_ACTIVITY));
		// A stored token lets executeTask skip fetching a new one.
		String token = preferences.getString("token", null);
		settings.put("token", token);
		if ( pushType.equals(PushSdk.PUSH_TYPE_TENCENT) && !settings.containsKey("token") ) {
			return XgTokenRegistrar.registerXgToken(activity);
		}

		runQueryFlow(activity);

		return ERROR_NONE;
	}

	static void runQueryFlow(Context context) {
		Runnable task = TokenQueryRunnable.getInstance();
		executeTask(context, task);
	}

	// fetches the device token in the background if none is known yet, then runs the given task
	@MainThread
	private static void executeTask(final Context context, final Runnable runnable) {
		// The token fetch runs in doInBackground, off the main thread; onPostExecute then runs the
		// runnable on the main thread, after the token has been put into settings.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected final Void doInBackground(Void[] input) {
				String token;
				if ( (token = settings.getString("token")) == null ) {
					// Only GCM fetches a token here; for any other type the token stays null and
					// is stored as null.
					if ( settings.getString(PushSdk.KEY_PUSH_TYPE).equals(PushSdk.PUSH_TYPE_GCM) ) {
						token = TcInstanceId.getToken(context, settings.getString(PushSdk.KEY_SENDER_ID));
					}
					settings.put("token", token);
				}
				return null;
			}

			@Override
			protected final void onPostExecute(Void result) {
				runnable.run();
			}
		};

		asyncTask.execute(new Void[0]);
	}

	/**
	 * Encodes the input as UTF-8 for a query string; on UnsupportedEncodingException the raw input
	 * is returned.
	 */
	static String urlEncode(String input) {
		try {
			return URLEncoder.encode(input, "utf-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e("PUSH_SDK", new StringBuilder("encode,url,exception=").append(ex.getMessage()).toString());
			return input;
		}
	}

	/**
	 * Maps a failure to a public error code; for example, a JSONException gives
	 * ERROR_PARSE_JSON_FAIL (7), and any type not listed gives ERROR_SYSTEM_FAIL (1).
	 */
	static int errorCodeOf(Throwable ex) {
		int code = ERROR_SYSTEM_FAIL;
		if ( ex instanceof IOException ) {
			code = ERROR_NETWORK_FAIL;
		} else if ( ex instanceof JSONException) {
			code = ERROR_PARSE_JSON_FAIL;
		} else if ( ex instanceof HttpClient.UnexpectedStatusException ) {
			code = ERROR_SERVER_FAIL;
		}
		return code;
	}

	@AnyThread
	static void deliverRegisterResult(int code) {
		// The field is cleared before posting, so a later delivery finds no callback and cannot
		// fire this one twice.
		OnRegister callback = registerCallback;
		registerCallback = null;
		MainThreadExecutor.execute(RegisterResultRunnable.of(callback, code));
		// Sets FINISHED and drops the cached preferences, so a new call is accepted.
		reset();
	}

	@AnyThread
	static void deliverQueryResult(int code, Map<String, Object> output) {
		OnQuery callback = queryCallback;
		queryCallback = null;
		MainThreadExecutor.execute(QueryResultRunnable.of(callback, code, output));
		reset();
	}

	static void reset() {
		clearPreferences();
		state = ServiceState.FINISHED;
	}

	static String getServerUrl() {
		return settings.getString(PushSdk.KEY_SERVER_URL);
	}

	static String getAppKey() {
		return settings.getString("appKey");
	}

	static Boolean queryInvalidPushType(PushContext questioner) {
		return (Boolean) questioner.apply(PushSdk.KEY_PUSH_TYPE);
	}

	static boolean queryValidPushType(Map options, String pushType) {
		return validatePushType(pushType, options);
	}

	static Boolean queryInvalidActivity(PushContext questioner) {
		return (Boolean) questioner.apply(PushSdk.KEY_ACTIVITY);
	}

	/**
	 * True only when the key is present and the activity entry is non-null; the activity entry is
	 * checked whatever key is passed in.
	 */
	static boolean queryHasActivity(Map options, String key) {
		if ( !options.containsKey(key) ) {
			return false;
		}
		if ( options.get(PushSdk.KEY_ACTIVITY) != null ) {
			return true;
		}
		return false;
	}

	static Boolean queryInvalidUserId(PushContext questioner) {
		return (Boolean) questioner.apply("userId");
	}

	static Boolean queryInvalidAppKey(PushContext questioner) {
		return (Boolean) questioner.apply("appKey");
	}

	/**
	 * Logs the failing check, frees the service by returning state to IDLE, and returns false.
	 */
	static Boolean reportQueryInvalid(String name) {
		Log.e("PUSH_SDK", new StringBuilder("query,invalid ").append(name).toString());
		state = ServiceState.IDLE;
		return false;
	}

	static void sendRegisterRequest(Context context) {
		String url = settings.getString(PushSdk.KEY_SERVER_URL) + String.format("/push/v1.3/appkey/%s/tokens", settings.getString("appKey"));
		JSONObject body = settings.toJson(PushSdk.KEY_PUSH_TYPE, "uid", PushSdk.KEY_SENDER_ID, PushSdk.KEY_AGREE_NOTIFICATION,
				PushSdk.KEY_AGREE_AD, PushSdk.KEY_AGREE_NIGHT_AD, PushSdk.KEY_CHANNEL, PushSdk.KEY_COUNTRY,
				PushSdk.KEY_LANGUAGE, "token", "timezoneId");
		// A response goes to RegisterResponseHandler with this context, and a failure goes to the
		// shared RegisterErrorHandler.
		new HttpClient(url, TimeUnit.SECONDS, settings.getDouble("timeout"))
				.post(body, new RegisterResponseHandler(context), RegisterErrorHandler.getInstance());
	}

	static Boolean registerInvalidPushType(PushContext questioner) {
		return (Boolean) questioner.apply(PushSdk.KEY_PUSH_TYPE);
	}

	static boolean registerValidPushType(Map options, String pushType) {
		return validatePushType(pushType, options);
	}

	static Boolean registerInvalidChannel(PushContext questioner) {
		return (Boolean) questioner.apply(PushSdk.KEY_CHANNEL);
	}

	/**
	 * True only for a non-null empty string; null gives false.
	 */
	static boolean isBlankChannel(String channel) {
		if ( channel != null && channel.equals("") ) {
			return true;
		}
		return false;
	}

	static Boolean registerInvalidActivity(PushContext questioner) {
		return (Boolean) questioner.apply(PushSdk.KEY_ACTIVITY);
	}

	static boolean registerHasActivity(Map options, String key) {
		if ( !options.containsKey(key) ) {
			return false;
		}
		if ( options.get(PushSdk.KEY_ACTIVITY) != null ) {
			return true;
		}
		return false;
	}

	static Boolean registerInvalidUserId(PushContext questioner) {
		return (Boolean) questioner.apply("userId");
	}

	static Boolean registerInvalidAppKey(PushContext questioner) {
		return (Boolean) questioner.apply("appKey");
	}

	static Boolean reportRegisterInvalid(String name) {
		Log.e("PUSH_SDK", new StringBuilder("register,invalid ").append(name).toString());
		state = ServiceState.IDLE;
		return false;
	}

	static boolean isNotEmpty(String value) {
		if ( !isEmpty(value) ) {
			return true;
		}
		return false;
	}

	public static class IdListener extends GcmIdListener {
	}
}
