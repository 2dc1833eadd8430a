package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

/**
 * The log header of one initialized SDK and the factory of its entries. config, messageConfig and
 * serverInfo name one LogInfo, so a change made through one (user id, log type, session id) shows
 * in every entry built afterwards. Crash reports go to NeloLog's queue with a device report.
 */
public final class NeloTransport {

    public final LogInfo config;
    public final LogInfo messageConfig;
    public final LogInfo serverInfo;

    /** Connectors to the collector, for senders other than LogSendThread (NetworkInsightThread). */
    public final ConnectorFactory connectorFactory;

    public String countryCode = "Unknown";
    public String carrier = "Unknown";
    /** Set for Unity games; each entry then carries it as "Unity". */
    public String unityVersion = null;

    /** Whether entries carry the main, events and radio logcat buffers. */
    public boolean logcatMain = false;
    public boolean logcatEvents = false;
    public boolean logcatRadio = false;

    private final boolean debug;

    public NeloTransport(Context context, String appKey, String appVersion, String collectorUrl, int port,
                         String userId, String sessionId, boolean debug) throws SdkException {
        if (context == null) {
            throw new SdkException("Context is null");
        }
        if (TextUtils.isEmpty(collectorUrl)) {
            throw new SdkException("Collector url is invalid > " + collectorUrl);
        }
        this.debug = debug;

        LogInfo info = new LogInfo();
        info.context = context;
        info.projectName = appKey;
        info.projectVersion = appVersion;
        info.logVersion = "v2";
        info.userId = userId;
        info.sessionId = sessionId;
        info.logType = "logncrash-logType";
        info.logSource = "logncrash-logSource";
        info.sdkVersion = "android-sdk-2.6.2";
        info.deviceModel = Build.MODEL;
        info.platform = "Android " + Build.VERSION.RELEASE;
        info.symMethod = "none";
        info.crashStyle = "android-java";
        // The collector URL serves as host (LogSendThread's connector factory reads its scheme).
        info.host = collectorUrl;
        info.url = collectorUrl;
        info.collectUrl = collectorUrl;
        info.port = port;
        info.serverPort = port;
        info.folderName = appKey;
        info.directory = collectorUrl;

        config = info;
        messageConfig = info;
        serverInfo = info;
        connectorFactory = new ConnectorFactory(collectorUrl, port, Charset.forName("UTF-8"), 10 * 1000, "thrift");
    }

    public String getLogType() {
        return messageConfig.logType;
    }

    public String getLogSource() {
        return messageConfig.logSource;
    }

    /**
     * Builds an entry of the current log type and source with the header as it is now, the user's
     * custom fields and, for a throwable, its device report as "DmpData".
     */
    public LogEvent buildEvent(String body, String level, long time, Throwable throwable) throws SdkException {
        if (level == null) {
            throw new SdkException("Log level is invalid");
        }
        config.networkType = NetworkUtils.getCurrentNetwork(config.context);
        config.countryCode = countryCode;
        config.carrier = carrier;

        LogEvent event = new LogEvent(body, level, messageConfig.logType, messageConfig.logSource, config, config.sessionId);
        event.sendTime = time;

        if (messageConfig.customMessages != null) {
            Iterator iterator = messageConfig.customMessages.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                event.addField((String) entry.getKey(), (String) entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(unityVersion)) {
            event.addField("Unity", unityVersion);
        }
        if (logcatMain) {
            event.addField("LogcatMain", readLogcat("main"));
        }
        if (logcatEvents) {
            event.addField("LogcatEvents", readLogcat("events"));
        }
        if (logcatRadio) {
            event.addField("LogcatRadio", readLogcat("radio"));
        }
        if (throwable != null) {
            addDump(event, throwable);
        }
        return event;
    }

    /**
     * Queues a CRASH entry whose body is the message (or the category when there is none). A key
     * is the session id of the crashed run (CrashReportDialog); it is kept as the entry's SessionID.
     */
    public void sendCrashReport(LogLevel level, String dupKey, String cat, String message, String key, Throwable throwable) throws SdkException {
        LogQueue queue = NeloLog.getSender();
        if (queue == null) {
            throw new SdkException("Log queue is not ready");
        }
        LogEvent event = buildEvent(ActivityLifecycleHandler.defaultIfEmpty(message,
                ActivityLifecycleHandler.defaultIfEmpty(cat, "Log")), level.name(), System.currentTimeMillis(), null);
        event.logType = "CRASH";
        event.addField("SessionID", key);
        addDump(event, throwable);
        queue.enqueue(event);
    }

    private void addDump(LogEvent event, Throwable throwable) {
        event.addField("SymMethod", config.symMethod);
        event.addField("CrashStyle", config.crashStyle);
        byte[] report = ActivityLifecycleHandler.getDeviceInformation(config, throwable);
        event.addField("DmpData", Base64.encodeToString(report, Base64.NO_WRAP));
    }

    /**
     * The last 100 lines of a logcat buffer, or "" when logcat cannot be read.
     */
    private String readLogcat(String buffer) {
        StringBuilder lines = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-b", buffer, "-d", "-t", "100"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            if (debug) {
                Log.d("LOGNCRASH", "[NeloTransport] logcat " + buffer + " : " + e.getMessage());
            }
        }
        return lines.toString();
    }
}
