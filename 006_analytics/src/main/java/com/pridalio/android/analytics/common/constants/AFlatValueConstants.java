/*
 * Defines fixed values: a protocol version string, a timeout held as text, the service endpoint
 * URLs, single-letter action-type codes and a few literal flag and store values.
 */
package com.pridalio.android.analytics.common.constants;

public class AFlatValueConstants {
	public static final String PROTOCOL_VERSION = "1.0";
	/**
	 * The timeout is a String, so it must be parsed before it can be used as a number. The request
	 * classes below pass the literal 10000 ms to their connections.
	 */
	public static final String HTTP_TIME_OUT = "10";

	public static final String PROMOTION_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/client/get_promotion_list";
	public static final String PROMOTION_EXEC_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v3/client/execute_promotion";
	public static final String PROMOTION_INFO_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/client/get_basic_promo_list";
	public static final String PROMOTION_REFERRER_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/referrer/notify_app_execution";
	/**
	 * Only this endpoint uses http. HeartBeatRequest sends a non-https URL over a plain
	 * HttpURLConnection and installs the TLS socket factory only for https URLs.
	 */
	public static final String HEART_BEAT_REAL_SERVER = "http://api-webrp-analytics.cloud.pridalio.com/analytics/v1/presence/heartbeat";
	public static final String ANALYTICS_HOST = "https://api-log-analytics.cloud.pridalio.com/am";

	/**
	 * Each action code is a distinct string. REWARD_CLICK "wc" starts with the same letter as
	 * REWARD "w", so codes must be compared as whole strings, not by first character.
	 */
	public static final String ACTION_TYPE_INSTALL = "i";
	public static final String ACTION_TYPE_INSTALL_REFERRER = "ir";
	public static final String ACTION_TYPE_START = "s";
	public static final String ACTION_TYPE_ACTIVATE = "a";
	public static final String ACTION_TYPE_DEACTIVATE = "d";
	public static final String ACTION_TYPE_FINISH = "f";
	public static final String ACTION_TYPE_PURCHASE = "p";
	public static final String ACTION_TYPE_GOODS = "g";
	public static final String ACTION_TYPE_LEVEL = "l";
	public static final String ACTION_TYPE_EVENT = "e";
	public static final String ACTION_TYPE_SPEED = "v";
	public static final String ACTION_TYPE_EXPOSE = "x";
	public static final String ACTION_TYPE_CLICK = "c";

	public static final String ACTION_TYPE_ACHIEVE = "h";

	public static final String ACTION_TYPE_REWARD = "w";
	public static final String ACTION_TYPE_FRIEND_COUNT = "n";
	public static final String ACTION_TYPE_PUSH_TOKEN = "k";
	public static final String ACTION_TYPE_REWARD_CLICK = "wc";

	public static final String VALUE_UNKNOWN = "unknown";
	public static final String VALUE_YES = "Y";
	public static final String VALUE_NO = "N";
	public static final String VALUE_STORE = "Android";

}
