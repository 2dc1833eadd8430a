package com.pridalio.android.logncrash;

import android.app.Application;

import com.pridalio.android.logncrash.internal.ErrorInfo;
import com.pridalio.android.logncrash.internal.LogLevel;
import com.pridalio.android.logncrash.internal.NeloLog;
import com.pridalio.android.logncrash.internal.SendMode2;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * LogCollect SDK
 */
public class ToastLog {
   
    /**
     * Holds only static entry points; no instance is ever created.
     */
    private ToastLog() {
    }

    //--------------------------------------------------------------------------
    // SDK open API 
    //--------------------------------------------------------------------------

    /**
     * SDK version information
     */
    public static final String SDK_VERSION = "2.4.0";
    
    /**
     * Default log API path
     */
    public static final String DEFAULT_URI                   = "/v2/log";
    /**
     * Default HTTP collector address
     */
    public static final String DEFAULT_HTTP_COLLECTOR_ADDR   = "http://api-logncrash.cloud.pridalio.com";
    /**
     * Default HTTP collector port
     */
    public static final int    DEFAULT_HTTP_COLLECTOR_PORT   = 80;
    /**
     * Default HTTPS collector address
     */
    public static final String DEFAULT_HTTPS_COLLECTOR_ADDR  = "https://api-logncrash.cloud.pridalio.com";
    /**
     * Default HTTPS collector port
     */
    public static final int    DEFAULT_HTTPS_COLLECTOR_PORT  = 443;
    /**
     * Default app key
     */
    public static final String DEFAULT_APP_KEY      = "__app_key__";
    /**
     * Default app version
     */
    public static final String DEFAULT_VERSION      = "1.0.0";
    /**
     * Default collector address
     */
    public static final String DEFAULT_COLLECTOR_ADDR      = "http://api-logncrash.cloud.pridalio.com";
    /**
     * Default collector port (uses the port specified in COLLECTOR_ADDR)
     */
    public static final int    DEFAULT_COLLECTOR_PORT      = 0;
    /**
     * Default log source
     */
    public static final String DEFAULT_LOG_SOURCE   = "logncrash-logSource";
    /**
     * Default log type
     */
    public static final String DEFAULT_LOG_TYPE    = "logncrash-logType";

    /**
     * Default log API path
     */
    public static final String DEFAULT_LOG_URI         = "/v2/log";
    /**
     * Icon displayed in the alert dialog when app crash occurred
     */
    public static final int    DEFAULT_CRASH_REPORT_ICON    = android.R.drawable.ic_dialog_alert;
    /**
     * Error message displayed in the alert dialog when app crash occurred
     */
    public static final int    DEFAULT_CRASH_REPORT_TEXT    = 0;
    /**
     * Title displayed in the alert dialog when app crash occurred
     */
    public static final int    DEFAULT_CRASH_REPORT_TITLE   = 0;
    
    /**
     * Initializes the Toast LogCrash SDK.
     * @param application Application instance
     * @param collectorAddr Collector address; the log API path is appended to it
     * @param collectorPort Collector port, or 0 to use the port of the address
     * @param appKey App key
     * @param version App version
     * @param SyncStart Whether to start synchronously
     * @return false if the collector address is invalid, otherwise the result of the initialization
     */
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version, boolean SyncStart)
    {
        String collectorUrl = collectorAddr + DEFAULT_LOG_URI;
        ErrorInfo errorInfoCollectorUrl = parseCollectorUrl(collectorUrl, collectorPort);
        // A null result means the URL could not be parsed. NeloLog.init is then never called.
        if (errorInfoCollectorUrl == null) {
            return false;
        }

        // The resolved URL travels in ErrorInfo.message and the resolved port in ErrorInfo.code.
        // The user id is passed as "" and the Unity version as "".
        return NeloLog.init(application, errorInfoCollectorUrl.message, errorInfoCollectorUrl.code, appKey, version, "", SyncStart, "");
    }
    
    /**
     * Initializes the Toast LogCrash SDK.
     * @param application Application instance
     * @param collectorAddr Collector address; the log API path is appended to it
     * @param collectorPort Collector port, or 0 to use the port of the address
     * @param appKey App key
     * @param version App version
     * @param SyncStart Whether to start synchronously
     * @param UnityVersion Unity version
     * @return false if the collector address is invalid, otherwise the result of the initialization
     */ 
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version, boolean SyncStart, String UnityVersion)
    {
        // Same URL resolution as the other overloads; only the Unity version is forwarded here.
        String collectorUrl = collectorAddr + DEFAULT_LOG_URI;
        ErrorInfo errorInfoCollectorUrl = parseCollectorUrl(collectorUrl, collectorPort);
        if (errorInfoCollectorUrl == null){
            return false;
        }
        
        // The user id is passed as "".
        return NeloLog.init(application, errorInfoCollectorUrl.message, errorInfoCollectorUrl.code, appKey, version, "", SyncStart, UnityVersion);
    }
    
    /**
     * Initializes the Toast LogCrash SDK.
     * @param application Application instance
     * @param collectorAddr Collector address; the log API path is appended to it
     * @param collectorPort Collector port, or 0 to use the port of the address
     * @param appKey App key
     * @param version App version
     * @param userId User ID
     * @param SyncStart Whether to start synchronously
     * @return false if the collector address is invalid, otherwise the result of the initialization
     */ 
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version, String userId, boolean SyncStart)
    {
        // Same URL resolution as the other overloads; here the user id is forwarded.
        String collectorUrl = collectorAddr + DEFAULT_LOG_URI;
        
        ErrorInfo errorInfoCollectorUrl = parseCollectorUrl(collectorUrl, collectorPort);
        if (errorInfoCollectorUrl == null){
            return false;
        }
        
        // The Unity version is passed as "".
        return NeloLog.init(application, errorInfoCollectorUrl.message, errorInfoCollectorUrl.code, appKey, version, userId, SyncStart, "");
    }
    
    /**
     * Initializes the Toast LogCrash SDK.
     * @param application Application instance
     * @param collectorAddr Collector address; the log API path is appended to it
     * @param collectorPort Collector port, or 0 to use the port of the address
     * @param appKey App key
     * @param version App version
     * @param userId User ID
     * @return false if the collector address is invalid, otherwise the result of the initialization
     */ 
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version, String userId)
    {
        // Same URL resolution as the other overloads.
        String collectorUrl = collectorAddr + DEFAULT_LOG_URI;
        
        ErrorInfo errorInfoCollectorUrl = parseCollectorUrl(collectorUrl, collectorPort);
        if (errorInfoCollectorUrl == null){
            return false;
        }
        
        // This overload takes no SyncStart flag and uses the six-argument NeloLog.init.
        return NeloLog.init(application, errorInfoCollectorUrl.message, errorInfoCollectorUrl.code, appKey, version, userId);
    }

    /**
     * Initializes the Toast LogCrash SDK.
     * @param application Application instance
     * @param collectorAddr Collector address; the log API path is appended to it
     * @param collectorPort Collector port, or 0 to use the port of the address
     * @param appKey App key
     * @param version App version
     * @return false if the collector address is invalid, otherwise the result of the initialization
     */
    public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version)
    {
        // Same URL resolution as the other overloads.
        String collectorUrl = collectorAddr + DEFAULT_LOG_URI;

        ErrorInfo errorInfoCollectorUrl = parseCollectorUrl(collectorUrl, collectorPort);
        if (errorInfoCollectorUrl == null){
            return false;
        }

        // The user id is passed as "".
        return NeloLog.init(application, errorInfoCollectorUrl.message, errorInfoCollectorUrl.code, appKey, version, "");
    }
    
    /**
     * Sets the user ID.
     * @param userID User ID
     */
    public static void setUserID(String userID) {
        NeloLog.setUserID(userID);
    }

    /**
     * Sends a FATAL log.
     * @param errorCode Error code
     * @param message Log message
     * @param location Location
     */
    @Deprecated
    public static void fatal(String errorCode, String message, String location) {
        NeloLog.logFatalWithKey(errorCode, message, location);
    }

    /**
     * Sends an ERROR log.
     * @param errorCode Error code
     * @param message Log message
     * @param location Location
     */
    @Deprecated
    public static void error(String errorCode, String message, String location) {
        NeloLog.logErrorWithKey(errorCode, message, location);
    }

    /**
     * Sends a WARN log.
     * @param errorCode Error code
     * @param message Log message
     * @param location Location
     */
    @Deprecated
    public static void warn(String errorCode, String message, String location) {
        NeloLog.logWarnWithKey(errorCode, message, location);
    }

    /**
     * Sends an INFO log.
     * @param errorCode Error code
     * @param message Log message
     * @param location Location
     */
    @Deprecated
    public static void info(String errorCode, String message, String location) {
        NeloLog.logInfoWithKey(errorCode, message, location);
    }

    /**
     * Sends a DEBUG log. 
     * @param errorCode Error code
     * @param message Log message
     * @param location Location
     */
    @Deprecated
    public static void debug(String errorCode, String message, String location) {
        NeloLog.logDebugWithKey(errorCode, message, location);
    }
    
    /**
     * Sends a FATAL log.
     * @param errorCode Error code
     * @param message Log message
     */
    @Deprecated
    public static void fatal(String errorCode, String message) {
        NeloLog.logFatal(errorCode, message);
    }
    
    /**
     * Sends an ERROR log.
     * @param errorCode Error code
     * @param message Log message
     */
    @Deprecated
    public static void error(String errorCode, String message) {
        NeloLog.logError(errorCode, message);
    }

    /**
     * Sends a WARN log.
     * @param errorCode Error code
     * @param message Log message
     */
    @Deprecated
    public static void warn(String errorCode, String message) {
        NeloLog.logWarn(errorCode, message);
    }

    /**
     * Sends an INFO log.
     * @param errorCode Error code
     * @param message Log message
     */
    @Deprecated
    public static void info(String errorCode, String message) {
        NeloLog.logInfo2(errorCode, message);
    }

    /**
     * Sends a DEBUG log.
     * @param errorCode Error code
     * @param message Log message
     */
    @Deprecated
    public static void debug(String errorCode, String message) {
        NeloLog.logInfo(errorCode, message);
    }
        
    /**
     * Sends an informative throwable log that can be used to check the throwable messages and the stack trace of the code where the throwable occurred.
     * @param throwable Throwable object
     * @param errorCode Error code
     * @param message Log message
     * @param location Location
     */
    @Deprecated
    public static void crash(Throwable throwable, String errorCode, String message, String location) {
        NeloLog.logException(throwable, errorCode, message, location);
    }

    /**
     * Sends an informative throwable log that can be used to check the throwable messages and the stack trace of the code where the throwable occurred.
     * @param throwable Throwable object
     * @param errorCode Error code
     * @param message Log message
     */
    @Deprecated
    public static void crash(Throwable throwable, String errorCode, String message) {
        NeloLog.logException(throwable, errorCode, message);
    }

    /**
     * Sends a FATAL log.
     * @param message Log message
     * @param t Throwable object
     */
    public static void fatal(String message, Throwable t) {
        // The one-argument variants below call this with a null throwable.
        NeloLog.logThrowable(LogLevel.FATAL, message, t);
    }
    
    /**
     * Sends an ERROR log.
     * @param message Log message
     * @param t Throwable object
     */
    public static void error(String message, Throwable t) {
        NeloLog.logThrowable(LogLevel.ERROR, message, t);
    }

    /**
     * Sends a WARN log.
     * @param message Log message
     * @param t Throwable object
     */
    public static void warn(String message, Throwable t) {
        NeloLog.logThrowable(LogLevel.WARN, message, t);
    }

    /**
     * Sends an INFO log.
     * @param message Log message
     * @param t Throwable object
     */
    public static void info(String message, Throwable t) {
        NeloLog.logThrowable(LogLevel.INFO, message, t);
    }

    /**
     * Sends a DEBUG log.
     * @param message Log message
     * @param t Throwable object
     */
    public static void debug(String message, Throwable t) {
        NeloLog.logThrowable(LogLevel.DEBUG, message, t);
    }
    
    /**
     * Sends a crash log with the throwable's messages and stack trace.
     * @param message Log message
     * @param t Throwable object
     */
    public static void crash(String message, Throwable t) {
        // errorCode and location are passed as null.
        NeloLog.logException(t, null, message, null);
    }
    
    /**
     * Sends a FATAL log.
     * @param message Log message
     */
    public static void fatal(String message) {
        // The cast selects fatal(String, Throwable). A bare null would match fatal(String, String)
        // as well and not compile.
        fatal(message, (Throwable)null);
    }
    
    /**
     * Sends a ERROR log.
     * @param message Log message
     */
    public static void error(String message) {
        // Same cast as in fatal(String); it selects the Throwable overload.
        error(message, (Throwable)null);
    }

    /**
     * Sends a WARN log.
     * @param message Log message
     */
    public static void warn(String message) {
        // Same cast as in fatal(String); it selects the Throwable overload.
        warn(message, (Throwable)null);
    }

    /**
     * Sends an INFO log.
     * @param message Log message
     */
    public static void info(String message) {
        // Same cast as in fatal(String); it selects the Throwable overload.
        info(message, (Throwable)null);
    }

    /**
     * Sends a DEBUG log.
     * @param message Log message
     */
    public static void debug(String message) {
        // Same cast as in fatal(String); it selects the Throwable overload.
        debug(message, (Throwable)null);
    }
    
    /**
     * Sets additional message.
     * @param key Key value
     * @param value Value name
     */
    public static void addCustomField(String key, String value) {
        NeloLog.putCustomMessage(key, value);
    }
    
    /**
     * Deletes additional message.
     * @param key Key value
     */
    public static void removeCustomField(String key) {
        NeloLog.removeCustomMessage(key);
    }
    
    /**
     * Clears the additional messages.
     */
    public static void clearCustomFields() {
        NeloLog.clearCustomMessage();
    }
    
    /**
     * Returns the SDK's App key.
     * @return App key
     */
    public static String getAppKey() {
        return NeloLog.getProjectName();
    }
    
    /**
     * Returns the SDK's App version.
     * @return App version
     */
    public static String getVersion() {
        return NeloLog.getProjectVersion();
    }
    
    /**
     * Returns the SDK's collector address.
     * @return Collector address
     */
    public static String getCollectorAddr() {
        return NeloLog.getCollectorAddr();
    }
       
    /**
     * Returns the SDK's collector port.
     * @return Collector port
     */
    public static int getCollectorPort() {
        return NeloLog.getCollectorPort();
    }

    /**
     * Returns the SDK's Log source value.
     * @return Log source value
     */
    public static String getLogSource() {
        return NeloLog.getLogSource();
    }

    /**
     * Sets the SDK's Log source value.
     * @param logSource Log source
     */
    public static void setLogSource(String logSource) {
        NeloLog.setLogSource(logSource);
    }

    /**
     * Returns the SDK's LogType value.
     * @return LogType value
     */
    public static String getLogType() {
        return NeloLog.getLogType();
    }
    
    /**
     * Sets the SDK's LogType value.
     * @param logType Log type
     */
    public static void setLogType(String logType) {
        NeloLog.setLogType(logType);
    }
    
    /**
     * Checks whether the SDK is initialized.
     * @return Initialization status
     */
    public static boolean isInitialized() {
        return NeloLog.isInitialized();
    }
        
    /**
     * Sets SDK log transmission On/Off.
     * @param enable Log transmission status
     */
    public static void enableHost(boolean enable) {
        NeloLog.setLogEnabled(enable);
    }
    
    /**
     * Returns whether the init log is sent.
     * @return Whether the init log is sent
     */
    public static boolean getSendInitLog() {
        return NeloLog.isSendCrashReport();
    }
    
    /**
     * Does nothing.
     * @param enable Ignored
     */
    @Deprecated
    public static void setSendInitLog(boolean enable) {
    }
    
    /**
     * Sets whether or not to remove the duplicate log when sending the logs.
     * @param enable Duplicate Log Removal Enabled
     */
    public static void setDeduplicate(boolean enable) {
        NeloLog.setWorkerState(enable);
    }
    
    /**
     * Starts the log sending thread.
     */
    public static void startSendThread() {
        NeloLog.pauseWorker();
    }
        
    /**
     * Returns whether or not Logcat Main logs are being sent.
     * @return Sending Logcat Main? (Enable/Disable)
     */
    public static boolean getEnableLogcatMain() {
        return NeloLog.isSendLogcatMain();
    }
    
    /**
     * Sets whether or not to send LogcatMain logs.
     * @param enable Sending Logcat Main Enabled
     */
    public static void setEnableLogcatMain(boolean enable) {
        NeloLog.setSendDeviceInfo(enable);
    }
    
    /**
     * Returns whether or not Logcat Radio logs are being sent.
     * @return Sending Logcat Radio? (Enable/Disable)
     */
    public static boolean getEnableLogcatRadio() {
        return NeloLog.isSendLogcatRadio();
    }

    public static boolean sendUnityMessage (String logLevel, String logType, String body, String dmpData){
        return NeloLog.sendUnityMessage (logLevel, logType, body, dmpData);
    }

    /**
     * Sets whether or not to send LogcatRadio logs.
     * @param enable Sending Logcat Radio Enabled
     */
    public static void setEnableLogcatRadio(boolean enable) {
        // This NeloLog setter stores the Radio flag, which isSendLogcatRadio reads.
        NeloLog.setSendLogcatEvents(enable);
    }
    
    /**
     * Returns whether or not Logcat Event logs are being sent.
     * @return Sending Log Event? (Enable/Disable)
     */
    public static boolean getEnableLogcatEvents() {
        return NeloLog.isSendLogcatEvents();
    }
    
    /**
     * Sets whether or not to send LogcatEvent logs.
     * @param enable Sending Logcat Event Enabled
     */
    public static void setEnableLogcatEvents(boolean enable) {
        // This NeloLog setter stores the Events flag, which isSendLogcatEvents reads.
        NeloLog.setSendLogcatMain(enable);
    }
    
    /**
     * Clears the logcat.
     */
    public static void clearLogcat() {  
            NeloLog.clearLogcat();

    }

    /**
     * Returns the current Send mode.
     * @return Returns the current Send mode.
     */
    public static SendMode getSendMode(){
        SendMode mode = null;
        SendMode2 neloSendMode = NeloLog.getSendMode();
        
        // A null from NeloLog.getSendMode makes this switch throw NullPointerException.
        switch (neloSendMode)
        {
        case ONLY_WIFI_WITH_FILE_SAVE: 
            mode = SendMode.ONLY_WIFI_WITH_FILE_SAVE;
            break;
            
        case ONLY_WIFI_WITHOUT_FILE_SAVE:
            mode = SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE;
            break;
            
        // Any value without its own case is reported as ALL.
        case ALL:
        default:
            mode = SendMode.ALL;
            break;
        }
        
        return mode;
    }
    
    /**
     * Sets when the SDK should send the log file based on network status.
     */
    public static void setSendMode(SendMode sendMode){
        
        SendMode2 neloSendMode = null;
        
        // A null sendMode throws NullPointerException here, before NeloLog is changed.
        switch (sendMode)
        {
        case ONLY_WIFI_WITH_FILE_SAVE: 
            neloSendMode = SendMode2.ONLY_WIFI_WITH_FILE_SAVE;
            break;
            
        case ONLY_WIFI_WITHOUT_FILE_SAVE:
            neloSendMode = SendMode2.ONLY_WIFI_WITHOUT_FILE_SAVE;
            break;
            
        // Any value without its own case is stored as ALL.
        case ALL:
        default:
            neloSendMode = SendMode2.ALL;
            break;
        }
        
        NeloLog.setSendMode(neloSendMode);
        
    }

    /**
     * Resolves the collector URL and port; a port of 0 uses the URL's own or default port.
     * Returns null if the URL is malformed.
     */
    private static ErrorInfo parseCollectorUrl(String collectorAddr, int collectorPort)
    {
        // ErrorInfo is used as a pair here: message holds the full URL and code holds the port.
        ErrorInfo errorInfo = new ErrorInfo();
        try {
            URL url = new URL(collectorAddr);
            
            if (collectorPort != 0) {
                errorInfo.message = (new URL(url.getProtocol(), url.getHost(), collectorPort, url.getFile()).toExternalForm());
                errorInfo.code = collectorPort;
            } else {
                // getPort() returns -1 when the address names no port.
                if (url.getPort() > 0) {
                    errorInfo.message = url.toExternalForm();
                    errorInfo.code = url.getPort();
                } else {
                    errorInfo.message = url.toExternalForm();
                    errorInfo.code = url.getDefaultPort();
                }

            }
            
            return errorInfo;
        } catch (MalformedURLException e) {
            // This also covers an unknown protocol. Callers treat null as failure and return
            // false.
            return null;
        }
    }
}
