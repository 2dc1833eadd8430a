/*
 * Static facade over one eager NeloLog instance that holds the logging settings and forwards log
 * calls to a NeloTransport. init must run first: it stores the application and its context,
 * resolves a persisted device id, builds the transport, creates a LogQueue, starts a LogSendThread
 * that drains it, sets up a CrashHandler and queues a one-time "Session created" event. Afterwards
 * the log*, logThrowable and sendUnityMessage paths build LogEvent objects and enqueue them for
 * the worker, while the crash paths hand throwables straight to the transport's sendCrashReport.
 * Settings live in nullable Boolean and enum fields that fall back to the DEFAULT_ constants until
 * set, and most calls made before init fail checkInitialized and are only written to the Android
 * log.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Every public static method delegates to the single instance below, so its per-instance fields
 * behave as process-wide settings.
 */
public final class NeloLog {
   /**
    * matches() must cover the whole key: one or more ASCII letters first, then letters, digits,
    * underscore or hyphen, so "user_id2" and "my-key" pass while "2user" and "a.b" fail.
    */
   private static Pattern keyPattern = Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_-]*");

   /**
    * Both are created in initInternal, and each init call builds a fresh queue and starts a fresh
    * worker thread on it.
    */
   private static LogQueue sender = null;
   private static LogSendThread worker = null;
   /**
    * Built eagerly at class load, so getInstance never returns null.
    */
   private static NeloLog instance = new NeloLog();
   private static String projectName = null;
   private static String projectVersion = null;
   /**
    * Holds the upper-cased value from setSessionId; while it is null, getSessionId makes a new
    * random value on every call.
    */
   private static String sessionId = null;

   private static CrashHandler crashHandler = null;
   /**
    * Filled lazily by getConfig and then reused; getReportLevelInternal reads it for the annotated
    * crash report mode.
    */
   private static Nelo2Configuration config = null;

   private static Application application = null;
   /**
    * Set to the application context in initInternal and used there for the device id, the
    * transport and TelephonyManager.
    */
   public static Context context = null;

   /**
    * checkCustomMessageKey rejects any custom key equal to one of these while ignoring case, so
    * "userid" is refused because of "UserID".
    */
   private String reservedKeywords[] = {
           "projectName",
           "projectVersion",
           "body",
           "logSource",
           "logType",
           "host",
           "sendTime",
           "logLevel",
           "DmpData",
           "Platform",
           "SdkVersion",
           "android-sdk-2.6.2",
           "SessionID",
           "UserID",
           "Carrier",
           "CountryCode",
           "DeviceModel",
           "Locale",
           "LogcatEvents",
           "LogcatMain",
           "LogcatRadio",
           "NetworkType",
           "Rooted"
    };

   /**
    * Null until initInternal builds it; the methods that dereference it call checkInitialized
    * first, except sendUnityMessageInternal, which relies on its catch blocks.
    */
   private NeloTransport logData = null;
   /**
    * Static so the session event in initInternal is queued at most once per process, even across
    * repeated init calls.
    */
   private static boolean sessionCreated = false;

   /**
    * Read by checkInitialized; initInternal sets it before the transport exists so the session
    * event logic later in that method passes the check.
    */
   private boolean initialized = false;

   /**
    * A null value means "not set", and each getter then returns the matching DEFAULT_ constant, so
    * setting a value back to the default still counts as set.
    */
   private Boolean sendEnabled = null;
   private Boolean debugEnabled = null;
   private Boolean sendLogcatMain = null;
   private Boolean sendLogcatEvents = null;
   private Boolean sendLogcatRadio = null;
   private Boolean sendCrashReport = null;
   private LogLevel logLevel = null;

   private SendMode2 sendMode = null;
   private CrashReportMode reportLevel = null;

   // 로그 용량제한값 (바이트)
   private int maxLogSize = 20971520;

   // 로그(logData) 전송제어 (로그 발신기능)
   // default로, Sender는 boolean으로 enable
   private static final Boolean DEFAULT_SEND_ENABLED = true;

   // 디버깅 문구 출력여부
   private static final Boolean DEFAULT_DEBUG_ENABLED = false;

   // Logcat 전송여부
   private static final Boolean DEFAULT_LOGCAT_ENABLED = false;

   /**
    * Used by isSendCrashReport when sendCrashReport is unset; initInternal reads that result to
    * decide whether to queue the session event.
    */
   private static final Boolean DEFAULT_SEND_CRASH_REPORT = true;

   // 전송할 로그의 최소수준
   private static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.DEBUG;

   /**
    * getSendMode returns this while no mode has been set.
    */
   private static final SendMode2 DEFAULT_SEND_MODE = SendMode2.ALL;
   /**
    * Only used when neither setReportLevel nor the Application's configuration supplies a mode.
    */
   private static final CrashReportMode DEFAULT_REPORT_LEVEL = CrashReportMode.SLIENT;

   /**
    * Returns the cached configuration if any; otherwise reads ReportConfig from the runtime class
    * of the stored application, so the annotation must sit on the concrete Application subclass.
    * The first result is kept, including one built from null before application was set.
    */
   protected static Nelo2Configuration getConfig() {
      if(config != null) {
         return config;
      }
      if(application == null) {
         Log.i("LOGNCRASH", "[NeloLog] getConfig : empty nelo2Configuration");
      }
      // getAnnotation yields null when the class has no ReportConfig, so Nelo2Configuration
      // receives null in that case as well as when there is no application.
      config = application != null ? new Nelo2Configuration(application.getClass().getAnnotation(ReportConfig.class)) : new Nelo2Configuration(null);

      return config;
   }

   public static boolean isInitialized() {
      return instance.initialized;
   }

   /**
    * Writes the id into the transport's message config; null or empty ids are logged and ignored,
    * and a call before init fails checkInitialized with a RuntimeException that the second catch
    * logs.
    */
   public static void setUserID(String userID) {
      try {
         instance.checkInitialized();
         instance.debugLog("[NeloLog] setUserID userID : " + userID);

         if (userID == null || userID.length() == 0) {
            Log.e("LOGNCRASH", "[Transport] setUserID : User id is invalid > " + userID);
            throw new SdkException("User id is invalid");
         }
         instance.logData.messageConfig.userId = userID;
      } catch (SdkException e) {
         Log.e("LOGNCRASH", e.getMessage());
      } catch (Exception e) {
         Log.e("LOGNCRASH", e.getMessage());
      }
   }

   public static String getProjectName() {
      return projectName;
   }

   public static String getProjectVersion() {
      return projectVersion;
   }

   protected static void setSessionCreated(boolean created) {
      sessionCreated = created;
   }

   protected static boolean isSessionCreated() {
      return sessionCreated;
   }

   /**
    * Plain accessor; nothing here validates the size, and setMaxLogSize accepts zero or negative
    * values unchanged.
    */
   public static int getMaxLogSize() {
      return instance.maxLogSize;
   }

   public static void setMaxLogSize(int size) {
      instance.maxLogSize = size;
   }

   /**
    * The null check in getDeviceId is not synchronized, so concurrent first calls may each
    * compute and store an id.
    */
   private static volatile UUID deviceId;

   /**
    * Before setSessionId has run, each call yields a new random UUID string in upper case, so two
    * calls return different ids.
    */
   protected static String getSessionId() {
      if(sessionId == null)
          return ActivityLifecycleHandler.defaultIfNull(UUID.randomUUID(), "-").toUpperCase();
      else
          return sessionId;
   }

   /**
    * The static field keeps the upper-cased value while the transport's message config receives
    * the argument as passed; a null argument throws at toUpperCase, and the catch then sets the
    * session id to "-".
    */
   protected static void setSessionId(String sessionId_) {
      try {
          sessionId = sessionId_.toUpperCase();
          if (instance != null && instance.logData != null)
              instance.logData.messageConfig.sessionId = sessionId_;
      }
      catch (Exception ex) {
         Log.e("LOGNCRASH", "setSessionID occur error");
         sessionId = "-";
      }
   }

    /**
     * Resolves once per process and caches in the volatile field. The first lookup reads the
     * private preferences file; without a stored value it hashes the ANDROID_ID bytes into a
     * name-based UUID, or, for one excluded ANDROID_ID value, the telephony device id, or a random
     * UUID when that is null. The new id is then saved with commit(), which writes synchronously,
     * so later launches reuse it.
     */
    private static String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences sharedPref = context.getSharedPreferences("lnc_device_id.xml", Context.MODE_PRIVATE);

            // 저장된 deviceID가 있으면 사용
            String txtDeviceId = sharedPref.getString("lnc_device_id", null);
            if (txtDeviceId != null) {
                // UUID.fromString throws IllegalArgumentException if the stored text is not a
                // valid UUID.
                deviceId = UUID.fromString(txtDeviceId);
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    if (!"9774d56d682e549c".equals(androidId)) {
                        deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        String telephonyDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        deviceId = telephonyDeviceId != null ?
                                UUID.nameUUIDFromBytes(telephonyDeviceId.getBytes("utf8")) : UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    // "utf8" is a charset every Java platform supports, so this wrap only turns
                    // the checked exception into an unchecked one.
                    throw new RuntimeException(e);
                }
                // 생성한 deviceID 저장
                sharedPref.edit().putString("lnc_device_id", deviceId.toString()).commit();
            }
        }
        return deviceId.toString();
    }

    /**
     * Null until init creates the queue.
     */
    protected static LogQueue getSender() {
      return sender;
   }

   /**
    * 기본 인스턴스를 반환하는 메서드
    * @return 기본 인스턴스
    */
   public static NeloLog getInstance() {
      return instance;
   }

   /**
    * Full form of init; deviceLog becomes the worker's stopped flag, and a non-empty unityVersion
    * tags the transport and turns on LogSendThread.sessionEnabled.
    */
   public static boolean init(Application application, final String projectName, final int sessionId, final String projectVersion,
                               final String logType, final String logSource, boolean deviceLog, String unityVersion) {
      return instance.initInternal(application, projectName, sessionId, projectVersion, logType, logSource, deviceLog, unityVersion);
   }
   /**
    * Same as the full form with deviceLog false and an empty unityVersion, so the worker starts
    * with stopped false and sessionEnabled is left unchanged.
    */
   public static boolean init(Application application, final String projectName, final int sessionId, final String projectVersion,
                               final String logType, final String logSource) {
      return instance.initInternal(application, projectName, sessionId, projectVersion, logType, logSource, false, "");
   }

   // log Type 설정
   public static void setLogType(String logType) {
      instance.setLogTypeInternal(logType);
   }

   // log Type 조회
   public static String getLogType() {
      return instance.getLogTypeInternal();
   }

   public static void setLogSource(String logSource) {
      instance.setLogSourceInternal(logSource);
   }

   public static String getLogSource() {
      return instance.getLogSourceInternal();
   }

   /**
    * The key is validated before the instance method runs; a rejected key is reported only through
    * debugLog, so nothing is visible unless debug output is on.
    */
   public static void putCustomMessage(String key, String value) {

      boolean checkCustomMessageKey = instance.checkCustomMessageKey(key);

      if (checkCustomMessageKey == false) {
         instance.debugLog("[NeloLog] putCustomMessage checkCustomMessageKey is false >> return ");
         return;
      }

      instance.putCustomMessageInternal(key, value);
   }

   public static void clearCustomMessage() {
      instance.clearCustomMessageInternal();
   }

   public static void removeCustomMessage(String key) {
      instance.removeCustomMessageInternal(key);
   }

   /**
    * Calls before init throw in checkInitialized and are only logged. An event is dropped when the
    * configured level's rank() is greater than this level's rank(). Accepted events are queued for the
    * worker, not sent here.
    */
   private static void sendInternal(LogLevel level, String cat, String message, String key) {
      try {
         instance.checkInitialized();

         if(!isSendEnabled()) {
            Log.w("LOGNCRASH", "diasbled. don't send Log");
            return;
         }

         // Uses the same comparison as every other send path: the configured level's rank()
         // against this call's rank().
         if (instance.getLogLevel().rank() > level.rank()) {
            Log.d("LOGNCRASH", "Log did't send. because LogLevel filterd, LogLevelFilter : " + instance.getLogLevel().name() +
                    " / now LogLevel : " + level.name());
            return;
         }

         // An empty message is replaced with "Log"; the event carries the level name, the current
         // wall-clock time in milliseconds and no throwable.
         final LogEvent event = instance.getLogData().buildEvent(ActivityLifecycleHandler.defaultIfEmpty(message, "Log"), level.name(), System.currentTimeMillis(), null);
         // Only enqueues; the worker thread created in initInternal takes the event from the same
         // LogQueue and sends it later.
         sender.enqueue(event);
      } catch (SdkException e) {
         Log.e("LOGNCRASH", "[sendInteranl] : " +  e.getMessage() );
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[sendInteranl] : " + e.getMessage());
      }
   }

   /**
    * Writes false into the worker's stopped flag, the same field init sets from deviceLog and
    * sendCrashInternal clears; with no worker yet it does nothing.
    */
   public static void pauseWorker() {
      if(worker != null) {
         worker.stopped = false;
      }
   }

   /**
    * Forwards to the worker's deduplicate setting, which initInternal switches on when it starts
    * the worker.
    */
   public static void setWorkerState(boolean sessionEnabled) {
      if(worker != null) {
         worker.setDeduplicate(sessionEnabled);
      }
   }

   /**
    * Each log* wrapper fixes a level and funnels into sendInternal; the *WithKey forms pass the
    * key through as well.
    */
   public static void logDebugWithKey(String cat, String message, String key) {
      sendInternal(LogLevel.DEBUG, cat, message, key);
   }

   public static void logInfo(String cat, String message) {
      sendInternal(LogLevel.DEBUG, cat, message, null);
   }

   public static void logInfoWithKey(String cat, String message, String key) {
      sendInternal(LogLevel.INFO, cat, message, key);
   }

   public static void logInfo2(String cat, String message) {
      sendInternal(LogLevel.INFO, cat, message, null);
   }

   public static void logWarnWithKey(String cat, String message, String key) {
      sendInternal(LogLevel.WARN, cat, message, key);
   }

   public static void logWarn(String cat, String message) {
      sendInternal(LogLevel.WARN, cat, message, null);
   }

   public static void logErrorWithKey(String cat, String message, String key) {
      sendInternal(LogLevel.ERROR, cat, message, key);
   }

   public static void logError(String cat, String message) {
      sendInternal(LogLevel.ERROR, cat, message, null);
   }

   public static void logFatalWithKey(String cat, String message, String key) {
      sendInternal(LogLevel.FATAL, cat, message, key);
   }

   public static void logFatal(String cat, String message) {
      sendInternal(LogLevel.FATAL, cat, message, null);
   }

   /**
    * Goes through sendCrashInternal at FATAL, so the event is dropped only if the configured level
    * ranks above FATAL.
    */
   public static void logException(Throwable tr, String cat, String message, String key) {
      instance.sendCrashInternal(LogLevel.FATAL, cat, message, key, null, tr);
   }

   public static void logException(Throwable tr, String cat, String message) {
      instance.sendCrashInternal(LogLevel.FATAL, cat, message, null, null, tr);
   }

   /**
    * Repeats the enabled and level checks inline, then hands the BrokenInfo's throwable directly
    * to the transport instead of the queue; a null brokenInfo raises a NullPointerException that
    * the generic catch logs.
    */
   public static void sendCrashLog(BrokenInfo brokenInfo, String cat, String message, String unusedMessage, String key) {
      LogLevel level = LogLevel.FATAL;
      try {
         instance.checkInitialized();
         if(!isSendEnabled()) {
            Log.w("LOGNCRASH", "diasbled. don't send Log");
            return;
         }

         if (instance.getLogLevel().rank() > level.rank()) {
            Log.d("LOGNCRASH", "Log did't send. because LogLevel filterd, LogLevelFilter : " + instance.getLogLevel().name() +
                    " / now LogLevel : " + level.name());
            return;
         }

         instance.logData.sendCrashReport(level, null, cat, message, key, brokenInfo.getThrowable());
      } catch (SdkException e) {
         Log.e("LOGNCRASH", "[sendCrashInteranl] : " +  e.getMessage() );
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[sendCrashInteranl] : " + e.getMessage());
      }
   }

   /**
    * Blocks the caller until the logcat clear task finishes (see runLogcatClear).
    */
   public static boolean clearLogcat() {
       return instance.runLogcatClear();
   }

   public static void setSendDeviceInfo(boolean enabled) {
      instance.sendLogcatMain = enabled;
      if(instance.logData != null) {
         instance.logData.logcatMain = enabled;
      }
   }

   public static void setSendLogcatMain(boolean enabled) {
      instance.sendLogcatEvents = enabled;
      if(instance.logData != null) {
         instance.logData.logcatEvents = enabled;
      }
   }

   public static void setSendLogcatEvents(boolean enabled) {
      instance.sendLogcatRadio = enabled;
      if(instance.logData != null) {
         instance.logData.logcatRadio = enabled;
      }
   }

   /**
    * Each of these three getters returns false until a value has been stored in its field.
    */
   public static boolean isSendLogcatMain() {
      return instance.isSendLogcatMainInternal();
   }

   public static boolean isSendLogcatEvents() {
      return instance.isSendLogcatEventsInternal();
   }

   public static boolean isSendLogcatRadio() {
      return instance.isSendLogcatRadioInternal();
   }

   // 디버깅 문구 출력여부 설정( Default : 비허용)
   public static void setSendLogcatRadio(boolean enabled) {
      instance.debugEnabled = enabled;
   }

   /**
    * Stored only; initInternal consults isSendCrashReport when it decides whether to queue the
    * session event.
    */
   public static void setSendCrashReport(boolean enabled) {
      instance.sendCrashReport = enabled;

   }

   public static boolean isSendCrashReport() {
      return instance.sendCrashReport != null ? instance.sendCrashReport : DEFAULT_SEND_CRASH_REPORT;
   }

   // 전송여부 설정( Default : 허용)
   public static void setSendEnabled(boolean enabled) {
      instance.sendEnabled = enabled;
   }

   // 전송여부 조회.
   public static boolean isSendEnabled() {
      // Every send path checks this before the level filter, so disabling it drops events without
      // touching the queue.
      return instance.sendEnabled != null ? instance.sendEnabled : DEFAULT_SEND_ENABLED;
   }

   public static void setSendMode(SendMode2 mode) {
      instance.sendMode = mode;
   }

   public static SendMode2 getSendMode() {
      return instance.sendMode != null ? instance.sendMode : DEFAULT_SEND_MODE;
   }

   /**
    * If the held handler is the current default and restoreDefaultHandler succeeds, the reference
    * is dropped so setupCrashHandler can build a new handler with the new mode. Otherwise
    * setupCrashHandler returns false and the existing handler keeps its old mode.
    */
   public static void setReportLevel(CrashReportMode mode) {
      if(crashHandler != null) {
         if(crashHandler == Thread.getDefaultUncaughtExceptionHandler()) {
            if(crashHandler.restoreDefaultHandler()) {
               crashHandler = null;
            }
         }
      }

      instance.reportLevel = mode;
      // Before init, application is still null and logData is null, and both are passed into any
      // new CrashHandler.
      instance.setupCrashHandler(application, mode);
   }

   public static CrashReportMode getReportLevel() {
      return instance.getReportLevelInternal();
   }

   // logLevel 설정.
   public static void setLogLevel(LogLevel logLevel) {
      instance.logLevel = logLevel;
   }

   // logLevel 조회
   public static LogLevel getLogLevel() {
      // Falls back to DEBUG, the lowest level the wrappers use, so by default nothing is filtered
      // by level.
      return instance.logLevel != null ? instance.logLevel : DEFAULT_LOG_LEVEL ;
   }

   /**
    * Returns false without building a handler when one is already held or when the thread default
    * is any CrashHandler. The debug flag is passed as a primitive, so later setSendLogcatRadio
    * calls do not reach an existing handler.
    */
   private boolean setupCrashHandler(Application application, CrashReportMode reportMode) {
      if(crashHandler != null) {
         Log.e("LOGNCRASH", "crashHandler != null " + isInitialized());
         return false;
      }
      // if already set handler
      if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
         return false;
      }
      crashHandler = new CrashHandler(logData, application, reportMode, isDebugEnabled());
      return true;
   }

   /**
    * Sets a static flag on NetworkUtils directly; it does not need init.
    */
   public static void setLogEnabled(boolean enabled) {
      NetworkUtils.enabled = enabled;
   }

   /**
    * 로그데이터(멤버)를 반환하는 메소드
    * @return 로그데이터 객체
    */
   public final NeloTransport getLogData() {
      return logData;
   }

   /**
    * Returns false only when an SdkException escapes the body; any other exception propagates to
    * the caller of init.
    */
   private boolean initInternal(Application application, final String projectName, final int sessionId, final String projectVersion,
                               final String logType, final String logSource, boolean deviceLog, String unityVersion) {
      try {
         NeloLog.application = application;
         NeloLog.context = application.getApplicationContext();
         NeloLog.config = NeloLog.getConfig();
         // Set before the transport exists so that checkInitialized in the session event block
         // below passes.
         instance.initialized = true;

         // Resolved before the transport is built so it can be copied into messageConfig once the
         // transport exists.
         String device_Id = NeloLog.getDeviceId(NeloLog.context);
         NeloLog.projectName = projectVersion;
         NeloLog.projectVersion = logType;
         // Each init starts a new random session id, and the transport and worker below both read
         // it.
         NeloLog.setSessionId(ActivityLifecycleHandler.defaultIfNull(UUID.randomUUID(), "-"));
         instance.logData = new NeloTransport(NeloLog.context, projectVersion, logType, projectName, sessionId, logSource, ActivityLifecycleHandler.defaultIfEmpty(getSessionId(), "-"), instance.isDebugEnabled());

         // Logcat 전송 여부
         instance.logData.logcatMain = instance.isSendLogcatMainInternal();
         instance.logData.logcatEvents = instance.isSendLogcatEventsInternal();
         instance.logData.logcatRadio = instance.isSendLogcatRadioInternal();

         instance.logData.messageConfig.deviceId = device_Id;
         DeviceUtil.isRooted();
         DeviceUtil.getLanguage();

         // A non-empty unityVersion also turns on LogSendThread.sessionEnabled further down.
         if(unityVersion != null && !unityVersion.isEmpty()) {
            Log.i("LOGNCRASH", "[Init] is Unity");
            instance.logData.unityVersion = unityVersion;
         }

         // The carrier falls back to "Unknown" when the operator name is empty; with no
         // TelephonyManager both carrier and countryCode stay unset.
         TelephonyManager tMgr = (TelephonyManager) NeloLog.context.getSystemService(Context.TELEPHONY_SERVICE);
         if(tMgr != null) {
            instance.logData.carrier = ActivityLifecycleHandler.defaultIfEmpty(tMgr.getNetworkOperatorName(), "Unknown");

            instance.logData.countryCode = DeviceUtil.getNetworkCountry(tMgr);
         }
         // A fresh queue replaces any earlier one, so events queued before a repeated init stay in
         // the old queue.
         sender = new LogQueue();
         instance.isDebugEnabled();

         sender.clear();

         // The worker shares the queue and transport and gets the session id set a few lines
         // above.
         worker = new LogSendThread(sender, instance.logData, NeloLog.sessionId);
         // deviceLog decides the worker's stopped flag at startup; sendCrashInternal and
         // pauseWorker later write false into it.
         worker.stopped = deviceLog;
         worker.setDeduplicate(true);
         if(unityVersion != null && !unityVersion.isEmpty()) {
            LogSendThread.sessionEnabled = true;
         }
         worker.start();

         // The mode comes from setReportLevel if called, else from the Application's
         // configuration, else SLIENT.
         setupCrashHandler(application, instance.getReportLevelInternal());

         // Runs only while no session event has been attempted in this process and crash reporting
         // is on; the event uses DEBUG and is filtered when the configured level ranks above
         // DEBUG.
         if(!isSessionCreated() && NeloLog.isSendCrashReport()) {
            try {
               Log.i("LOGNCRASH", "init check");
               checkInitialized();

               if(!isSendEnabled()) {
                  Log.w("LOGNCRASH", "diasbled. don't send Log");
               } else {
                  LogLevel level = LogLevel.DEBUG;
                  String message = "Session created";
                  Log.i("LOGNCRASH", "get loglevel");
                  if (instance.getLogLevel().rank() > level.rank()) {
                     Log.d("LOGNCRASH", "logLevel Filtered: " + instance.getLogLevel().name() + " > " + level.rank());
                  } else {
                     Log.i("LOGNCRASH", "get event");
                     final LogEvent event = instance.getLogData().buildEvent(ActivityLifecycleHandler.defaultIfEmpty(message, "Log"), level.name(), System.currentTimeMillis(), null);
                     Log.i("LOGNCRASH", "set logtype");
                     // The fixed "SESSION" log type replaces whatever type buildEvent gave the
                     // event.
                     event.logType = "SESSION";
                     Log.i("LOGNCRASH", "put event");
                     sender.enqueue(event);
                  }
               }
            } catch (SdkException e) {
               Log.e("LOGNCRASH", "sendSessionLog : " + e.getMessage());
            } catch (Exception e) {
               Log.e("LOGNCRASH", "sendSessionLog : " + e.getMessage());
            }

            // Set after the attempt whether the event was queued, filtered or failed, so later
            // init calls never retry it.
            setSessionCreated(true);
         }
      } catch (SdkException e) {
         return false;
      }
      return true;
   }

   /**
    * 크래시 로그를 전송하는 메소드
    * @param level      로그레벨
    * @param cat_name   카테고리
    * @param message    메세지
    * @param dup_key    전송키
    * @param versionTag 사용하지 않음
    * @param throwable  발생한 예외(Exception, Error)
    */
   private void sendCrashInternal(LogLevel level, String cat_name, String message, String dup_key, String versionTag, Throwable throwable) {
      try {
         checkInitialized();
         if(!isSendEnabled()) {
            Log.w("LOGNCRASH", "diasbled. don't send Log");
            return;
         }

         if (instance.getLogLevel().rank() > level.rank()) {
            Log.d("LOGNCRASH", "Log did't send. because LogLevel filterd, LogLevelFilter : " + instance.getLogLevel().name() +
                    " / now LogLevel : " + level.name());
            return;
         }
         // Clears the worker's stopped flag before the report, the same field init sets from
         // deviceLog.
         if(NeloLog.worker != null) {
            NeloLog.worker.stopped = false;
         }

         // Goes straight to the transport rather than the queue, with dup_key in the second
         // argument and null in the fifth.
         logData.sendCrashReport(level, dup_key, cat_name, message, null, throwable);
      } catch (SdkException e) {
         Log.e("LOGNCRASH", "[sendCrashInteranl] : " +  e.getMessage() );
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[sendCrashInteranl] : " + e.getMessage());
      }
   }

   // getLogType 내부 구현.
   private String getLogTypeInternal() {
      // Returns this placeholder when called before init or when the transport throws.
      String logType = "logncrash-logType";

      try {
         checkInitialized();
         logType = logData.getLogType();
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[getLogTypeInternal] : + " + e.getMessage());
      }
      return  logType;
   }

   private String getLogSourceInternal() {
      String logSource = "logncrash-logSource";

      try {
         checkInitialized();
         logSource = logData.getLogSource();
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[getLogSourceInternal] : + " + e.getMessage());
      }

      return logSource;
   }

   // setLogType 내부 구현.
   private void setLogTypeInternal(String logType) {
      // Null or empty types are logged and ignored; otherwise the transport's message config takes
      // the new type for later events.
      try {
         checkInitialized();
         debugLog("[NeloLog] setLogType logType : " + logType);

         if (logType == null || logType.length() == 0) {
            throw new SdkException("Log Type  is invalid");
         }
         logData.messageConfig.logType = logType;
      } catch (SdkException se) {
         Log.e("LOGNCRASH", "[setLogTypeInternal] : " + se.getMessage());
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[setLogTypeInternal] : " + e.getMessage());
      }
   }

   /**
    * Same rules as setLogTypeInternal, applied to the log source.
    */
   private void setLogSourceInternal(String logSource) {
      try {
         checkInitialized();
         debugLog("[NeloLog] setLogSource logSource : " + logSource);

         if (logSource == null || logSource.length() == 0) {
            throw new SdkException("Log Source  is invalid");
         }
         logData.messageConfig.logSource = logSource;
      } catch (SdkException se) {
         Log.e("LOGNCRASH", "[setLogSourceInternal] : " + se.getMessage());
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[setLogSourceInternal] : " + e.getMessage());
      }
   }

   /**
    * Returns null before init or on any failure, instead of throwing.
    */
   public static String getCollectorAddr() {
      try {
         instance.checkInitialized();
         return instance.logData.messageConfig.collectUrl;
      } catch(Exception e) {
         Log.e("LOGNCRASH", "[getCollectorAddr] : " + e.getMessage());
         return null;
      }

   }

   /**
    * Returns 0 before init or on any failure.
    */
   public static int getCollectorPort() {
      try {
         instance.checkInitialized();

         return instance.logData.messageConfig.serverPort;
      } catch(Exception e) {
         Log.e("LOGNCRASH", "[getCollectorPort] : " + e.getMessage());
         return 0;
      }
   }

   /**
    * 커스터마이징한 메세지 전송을 위한, keyPattern 검사
    * */
   private boolean checkCustomMessageKey(String key) {
      // Example traces: "UserId" hits the reserved list and returns false; "my-key" passes both
      // checks; "" returns false; "9abc" clears the reserved list but fails the pattern.
      boolean result = true;

      if (false == TextUtils.isEmpty(key)) {
         // reservedKeyword : 이미 Nelo에서 사용중인 Key 값과 매핑되는 문자열은 피하기 위함.
         for ( String reservedKeyword : reservedKeywords) {
            if(key.equalsIgnoreCase(reservedKeyword)) {
               debugLog("[NeloLog] checkCustomMessageKey key equal reservedKeyword : " + reservedKeyword);
               result = false;
               break;
            }
         }

         if(true == result) {
            // Key를 이루는 문자열의 패턴 검사
            result = keyPattern.matcher(key).matches();
         }
      } else {
         debugLog("[NeloLog] checkCustomMessageKey key is Empty");
         result = false;
      }

      return result;
   }

   /**
    * Throws RuntimeException, not SdkException, so callers' generic catch blocks are what absorb
    * calls made before init.
    */
   private void checkInitialized() {
      if (!initialized) {
         throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
      }
   }

   private boolean isDebugEnabled() {
      return debugEnabled != null ? debugEnabled : DEFAULT_DEBUG_ENABLED;
   }

   /**
    * config is assigned in initInternal, so before init this yields DEFAULT_REPORT_LEVEL unless
    * getConfig has already run.
    */
   private CrashReportMode getReportLevelInternal() {
      // Without a mode set in code, the mode of the Application's @ReportConfig applies.
      return reportLevel != null ? reportLevel : (config != null ? config.crashReportMode() : DEFAULT_REPORT_LEVEL);
   }

   /**
    * Waits on the task's get(), so the caller blocks until the clear finishes; interruption or a
    * failure inside the task returns false.
    */
   private Boolean runLogcatClear() {
      try {
         return (new LogCatClearTask(this)).execute(new Void[0]).get();
      } catch (InterruptedException e) {
         return false;
      } catch (ExecutionException e) {
         return false;
      }
   }

   /**
    * These three getters back initInternal, which copies their results onto the new transport.
    */
   private Boolean isSendLogcatMainInternal() {
      return sendLogcatMain != null ? sendLogcatMain : DEFAULT_LOGCAT_ENABLED;
   }

   private Boolean isSendLogcatEventsInternal() {
      return sendLogcatEvents != null ? sendLogcatEvents : DEFAULT_LOGCAT_ENABLED;
   }

   private Boolean isSendLogcatRadioInternal() {
      return sendLogcatRadio != null ? sendLogcatRadio : DEFAULT_LOGCAT_ENABLED;
   }

    /**
     * Output appears only while debugEnabled is true; it is false by default.
     */
    private void debugLog(String message) {
      if(isDebugEnabled()) {
         Log.d("LOGNCRASH", message);
      }
   }

   public static boolean isDebugMode() {
      return instance.isDebugEnabled();
   }

   /**
    * Unity용 메시지를 전송하는 메소드
    */
   public static boolean sendUnityMessage(String category, String message, String crashStyle, String dumpData) {
      return instance.sendUnityMessageInternal(category, message, crashStyle, dumpData);
   }

   /**
    * crashStyle becomes the event's message (empty gives "Log") and category takes the level slot;
    * a non-empty message overrides the log type, and a non-empty dumpData adds three fields. A
    * null message or dumpData throws, and the catch returns false.
    */
   private boolean sendUnityMessageInternal(String category, String message, String crashStyle, String dumpData) {
      try {
         final LogEvent event = logData.buildEvent(ActivityLifecycleHandler.defaultIfEmpty(crashStyle, "Log"), category, System.currentTimeMillis(), null);

         if(!message.isEmpty()) {
            event.logType = message;
         }

         if(!dumpData.isEmpty()) {
            event.addField("SymMethod", "none");
            event.addField("CrashStyle", "unity-cs");
            event.addField("DmpData", dumpData);
         }
         sender.enqueue(event);
         return true;
      } catch (SdkException e) {
         Log.e("LOGNCRASH", "[sendUnityMessageInternal] : " + e.getMessage());
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[sendUnityMessageInternal] : " + e.getMessage());
      }

      return false;
   }

   /**
    * cat_name becomes the event message; when a throwable is given, the log type is set to
    * "HANDLED".
    */
   public static void logThrowable(LogLevel level, String cat_name, Throwable throwable) {

      try {
         instance.checkInitialized();

         if(!isSendEnabled()) {
            Log.w("LOGNCRASH", "diasbled. don't send Log");
            return;
         }

         if (instance.getLogLevel().rank() > level.rank()) {
            Log.d("LOGNCRASH", "logLevel Filtered: " + instance.getLogLevel().name() + " > " + level.rank());
            return ;
         }

         final LogEvent event = instance.getLogData().buildEvent(ActivityLifecycleHandler.defaultIfEmpty(cat_name, "Log"), level.name(), System.currentTimeMillis(), throwable);

         if(throwable != null) {
            event.logType = "HANDLED";
         }

         sender.enqueue(event);
      } catch (SdkException e) {
         Log.e("LOGNCRASH", e.getMessage());
      } catch (Exception er) {
         Log.e("LOGNCRASH", er.getMessage());
      }
   }

   /**
    * 사용자 정의 메세지 Map에 사용자가 지정한 Key/Value 추가
    */
   private void putCustomMessageInternal(String key, String value) {
      try {
         checkInitialized();
         debugLog("[NeloLog] putCustomMessage key : " + key + " / valie : " + value);
         if (TextUtils.isEmpty(key)) {
            throw new SdkException("CustomMessage Key is invalid");
         }
         if (logData.messageConfig.customMessages == null) {
            logData.messageConfig.customMessages = new HashMap<>();
         }
         logData.messageConfig.customMessages.put(key, value);
      } catch (SdkException e) {
         Log.e("LOGNCRASH", "[putCustomMessageInternal] : " + e.getMessage());
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[putCustomMessageInternal] : " + e.getMessage());
      }
   }

   /**
    * Empties the map but keeps it, so later puts reuse the same map object.
    */
   private void clearCustomMessageInternal() {
      try {
         checkInitialized();
         debugLog("[NeloLog] clearCustomMessage");
         if (logData.messageConfig.customMessages != null) {
            logData.messageConfig.customMessages.clear();
         }
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[clearCustomMessageInternal] :  " + e.getMessage());
      }
   }

   /**
    * 사용자 정의 메세지 Map에서 사용자가 지정한 Key에 해당하는 Value 삭제
    * */
   private void removeCustomMessageInternal(String key) {
      try {
         checkInitialized();
         debugLog("[NeloLog] removeCustomMessage key : " + key);
         if (logData.messageConfig.customMessages != null) {
            logData.messageConfig.customMessages.remove(key);
         }
      } catch (Exception e) {
         Log.e("LOGNCRASH", "[removeCustomMessageInternal] : " + e.getMessage());
      }
   }
}
