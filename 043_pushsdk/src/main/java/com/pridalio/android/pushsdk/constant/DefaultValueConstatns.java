/*
 * Static fallback values for the push SDK: server endpoints, push type, channel, country, language
 * and a request timeout.
 */
package com.pridalio.android.pushsdk.constant;

public class DefaultValueConstatns {

    public static final String DEFAULT_SERVER_URL = "https://api-push.cloud.pridalio.com";
    public static final String DEFAULT_ANALYTICS_SERVER_URL = "https://collector-push.cloud.pridalio.com";

    public static final String DEFAULT_PUSH_TYPE = "GCM";
    public static final String DEFAULT_CHANNEL = "default";
    public static final String DEFAULT_COUNTRY = "US";
    public static final String DEFAULT_LANGUAGE = "en";

    public static final double DEFAULT_TIMEOUT = 30.0;


    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its constants.
     */
    private DefaultValueConstatns() {}
}
