/*
 * Holds the base collector and settings hosts for the real and alpha zones, without trailing
 * slashes because the builders append "/v2" paths; the alpha hosts use plain http.
 */
package com.pridalio.android.logger.api.url;

/* package */ class LoggerUrlConstants {
    static final String COLLECTOR_REAL_URL = "https://api-logncrash.cloud.pridalio.com";
    static final String COLLECTOR_ALPHA_URL = "http://alpha-api-logncrash.cloud.pridalio.com";
    static final String SETTINGS_REAL_URL = "https://setting-logncrash.cloud.pridalio.com";
    static final String SETTINGS_ALPHA_URL = "http://alpha-setting-logncrash.cloud.pridalio.com";
}
