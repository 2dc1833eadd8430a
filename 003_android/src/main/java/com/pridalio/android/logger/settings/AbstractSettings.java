package com.pridalio.android.logger.settings;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;

import java.util.List;

/**
 * Abstract class implements {@link LoggerSettings}.
 */
abstract class AbstractSettings implements LoggerSettings {

    /** Default API Version */
    static final String DEFAULT_API_VERSION = "0.0.0";
    /** Default normal log enabled flag */
    static final boolean DEFAULT_ENABLED_NORMAL_LOG = true;
    /** Default session log enabled flag */
    static final boolean DEFAULT_ENABLED_SESSION_LOG = true;
    /** Default crash log enabled flag */
    static final boolean DEFAULT_ENABLED_CRASH_LOG = true;
    /** Default log level filter enabled flag */
    static final boolean DEFAULT_ENABLED_LOG_LEVEL_FILTER = false;
    /** Default log type filter enabled flag */
    static final boolean DEFAULT_ENABLED_LOG_TYPE_FILTER = false;
    /** Default duplicated log filter enabled flag */
    static final boolean DEFAULT_ENABLED_DUPLICATE_LOG_FILTER = false;
    /** Default log level to filter on */
    static final LogLevel DEFAULT_FILTER_LOG_LEVEL = LogLevel.WARN;
    /** Default log types to filter */
    static final List<String> DEFAULT_FILTER_LOG_TYPES = null;
    /** Default expiration time of duplicated log */
    static final long DEFAULT_DUPLICATE_LOG_EXPIRE_TIME = 2L;   // default log expire time is "2" seconds
    /** Default enabled NetworkInsights flag */
    static final boolean DEFAULT_ENABLED_NETWORK_INSIGHTS = false;
    /** Default networkInsightsUrls */
    static final List<String> DEFAULT_NETWORK_INSIGHTS_URLS = null;

    /** Settings name */
    private String name;

    /** API Version */
    String apiVersion = null;

    /** normal log flag */
    boolean enabledNormalLog;

    /** session log flag */
    boolean enabledSessionLog;

    /** crash log flag */
    boolean enabledCrashLog;

    /** log level filter flag */
    boolean enabledLogLevelFilter;
    /** log type filter flag */
    boolean enabledLogTypeFilter;
    /** duplicated log filter flag */
    boolean enabledDuplicateLogFilter;

    /** log level for the filter*/
    LogLevel filterLogLevel;
    /** log types to filter */
    List<String> filterLogTypes;
    /** duplicated log expiration time */
    long duplicateLogExpireTime;

    /** networkInsights enable flag */
    boolean enabledNetworkInsights;
    /** networkInsights url List */
    List<String> networkInsightsUrls;

    /**
     * Constructor.
     *
     * @param name  name
     */
    AbstractSettings(@NonNull String name) {
        // Fields are package-private so subclasses and UserSettings.Builder set them directly.
        // This constructor only sets the name, and the other fields keep Java defaults (false, 0,
        // null) until a subclass fills them. DEFAULT_DUPLICATE_LOG_EXPIRE_TIME, 2 seconds, is also
        // the lowest value UserSettings.Builder lets through. The null list defaults make
        // PreferencesSettings leave those keys out.
        this.name = name;
    }

    /**
     * Apply the other {@link LoggerSettings}.
     *
     * @param settings  settings
     */
    void apply(@NonNull LoggerSettings settings) {
        // The name is copied too, so the receiver afterwards reports the source's name instead of
        // its own.
        name = settings.getName();

        // Values are taken without checks. The 2-second minimum that UserSettings.Builder enforces
        // does not apply here, and nulls are copied as they are.
        apiVersion = settings.getApiVersion();

        // flags
        enabledNormalLog = settings.isEnabledNormalLog();
        enabledSessionLog = settings.isEnabledSessionLog();
        enabledCrashLog = settings.isEnabledCrashLog();

        enabledLogLevelFilter = settings.isEnabledLogLevelFilter();
        enabledLogTypeFilter = settings.isEnabledLogTypeFilter();
        enabledDuplicateLogFilter = settings.isEnabledDuplicateLogFilter();

        // settings info
        filterLogLevel = settings.getFilterLogLevel();
        // List references are shared with the source, not copied, and either list may be null.
        filterLogTypes = settings.getFilterLogTypes();
        duplicateLogExpireTime = settings.getDuplicateLogExpireTime();

        // networkInsights
        enabledNetworkInsights = settings.isEnabledNetworkInsights();
        networkInsightsUrls = settings.getNetworkInsightsUrls();
    }

    /**
     * The getters return fields directly, including shared list references and possible nulls.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isEnabledNormalLog() {
        return enabledNormalLog;
    }

    @Override
    public boolean isEnabledSessionLog() {
        return enabledSessionLog;
    }

    @Override
    public boolean isEnabledCrashLog() {
        return enabledCrashLog;
    }

    @Override
    public boolean isEnabledLogLevelFilter() {
        return enabledLogLevelFilter;
    }

    @Override
    public boolean isEnabledLogTypeFilter() {
        return enabledLogTypeFilter;
    }

    @Override
    public boolean isEnabledDuplicateLogFilter() {
        return enabledDuplicateLogFilter;
    }

    @Override
    public LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public List<String> getFilterLogTypes() {
        return filterLogTypes;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isEnabledNetworkInsights() {
        return enabledNetworkInsights;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        return networkInsightsUrls;
    }

    @Override
    public String toString() {
        // A dump of every field for logging. An unset list prints as "null", which tells it apart
        // from an empty one printed as "[]".
        String message = "========================= Logger Settings =========================\n"
                + "Name: " + name + "\n"
                + "-------------------------------------------------------------------\n"
                + "ApiVersion: " + apiVersion + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Normal Log: " + enabledNormalLog + "\n"
                + "Enabled Session Log: " + enabledSessionLog + "\n"
                + "Enabled Crash Log: " + enabledCrashLog + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Log Level Filter: " + enabledLogLevelFilter + "\n"
                + "Filter Log Level: " + filterLogLevel + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Log Type Filter: " + enabledLogTypeFilter + "\n"
                + "Filter Log Types: " + filterLogTypes + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Duplicate Log Filter: " + enabledDuplicateLogFilter + "\n"
                + "Duplicated Log Expired Time: " + duplicateLogExpireTime + "\n"
                + "-------------------------------------------------------------------\n"
                + "Enabled Network Insights: " + enabledNetworkInsights + "\n"
                + "NetworkInsights Urls: " + networkInsightsUrls + "\n"
                + "===================================================================\n";
        return message;
    }
}
