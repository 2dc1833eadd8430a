/*
 * Holds the fixed values that go with those keys: the protocol version, a timeout in seconds, the
 * endpoint URLs, the action-type codes and yes/no/unknown markers. Every constant is a String, so
 * numeric ones such as the timeout must be parsed by whoever reads them.
 */
package com.pridalio.android.analytics.common.constants;

public class AFlatValueConstants {

    /* Value for A'Flat Analytics Service */
    public static final String PROTOCOL_VERSION = "1.0";

    /**
     * Seconds stored as text. Parsing it and multiplying by 1000, as AnalyticsRequest does with
     * its own setting, gives 10000 ms.
     */
    public static final String HTTP_TIME_OUT = "10";
    

    /* Host List */
    public static final String PROMOTION_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v2/client/get_promotion_list";
    public static final String PROMOTION_EXEC_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v3/client/execute_promotion";
    public static final String PROMOTION_INFO_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/client/get_basic_promo_list";
    public static final String PROMOTION_REFERRER_HOST = "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/referrer/notify_app_execution";
    public static final String HEART_BEAT_REAL_SERVER = "http://api-webrp-analytics.cloud.pridalio.com/analytics/v1/presence/heartbeat"; // real
    public static final String ANALYTICS_HOST = "https://api-log-analytics.cloud.pridalio.com/am";


    /* Value for Log request */
    public static final String ACTION_TYPE_INSTALL = "i";
    /**
     * "ir" and "ia" begin with the same letter as the one-letter code "i", so codes must be
     * compared whole, never by prefix.
     */
    public static final String ACTION_TYPE_INSTALL_REFERRER = "ir";
    public static final String ACTION_TYPE_INSTALL_ANONYMOUS = "ia";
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

    /**
     * "wc" likewise starts with the code "w", which again rules out prefix matching.
     */
    public static final String ACTION_TYPE_REWARD_CLICK = "wc";


    /* Value for Internal */
    public static final String VALUE_UNKNOWN = "unknown";
    /**
     * Yes and no are written as the single letters "Y" and "N".
     */
    public static final String VALUE_YES = "Y";
    public static final String VALUE_NO = "N";

    public static final String VALUE_STORE = "Android";

}
