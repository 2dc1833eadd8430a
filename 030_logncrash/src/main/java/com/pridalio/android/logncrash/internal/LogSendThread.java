/*
 * Background loop that drains a LogQueue and posts events to the collector as JSON arrays. On its
 * first pass, run fetches the remote log settings through NetworkInsightThread, copies its crash,
 * session and log switches into static flags, reloads events saved to file, and starts the
 * checker. After that, each pass first flushes the queue's pending events as bulk arrays until
 * none remain. From then on it calls sendPendingLogs, which filters events by type and by the
 * flags, can drop repeats, and either sends them or, off Wi-Fi, saves or drops them. Each send
 * takes a connector from the factory and closes it afterwards.
 */
package com.pridalio.android.logncrash.internal;

import android.os.SystemClock;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * send logs in the queue to back-end server
 */
final class LogSendThread extends Thread {

    private ConnectorFactory connectorFactory = null;
    private LogQueue logStorage = null;
    private NeloTransport config = null;

    /**
     * Upper bound on the distinct keys kept in sendCounts; reaching it triggers eviction of half
     * the keys.
     */
    private int maxSendCounts = 1000;

    // enables debug output of this thread
    private boolean logEnabled = true;
   
    /**
     * Maps body+logLevel+logType to the number of repeats seen after the first sighting; only
     * deduplication reads it.
     */
    private HashMap sendCounts = null;

    private boolean deduplicate = true;

    /**
     * These flags are static and set only from the remote settings in run, so every instance
     * shares them. They stay false until the first fetch, and until then checkSendCondition
     * rejects every event.
     */
    private static boolean sendCrashLogs = false;
    private static boolean sendSessionLogs = false;
    private static boolean sendOtherLogs = false;

    // session option
    public static boolean sessionEnabled = false;
    /**
     * False until run's first pass has fetched the settings and loaded the saved logs.
     */
    private boolean initialized = false;
    /**
     * Becomes true once the pending queue is found empty; until then each pass sends pending
     * events instead of regular ones.
     */
    private boolean bulkSent = false;
    /**
     * Only sendPendingLogs reads this flag, so setting it stops regular sending while run keeps
     * looping.
     */
    public boolean stopped = false;
    private NetworkInsightThread networkChecker = null;

    public LogSendThread(LogQueue logstorage, NeloTransport cfg, String path) {

        sendCounts = new HashMap();
        logStorage = logstorage;
        config = cfg;

        networkChecker = new NetworkInsightThread(cfg.config, config, path);


        synchronized (this) {
            if (connectorFactory != null) return;

            String host = cfg.config.host;
            int port = cfg.config.port;

            String resolvedHost = "127.0.0.1";
            int resolvedPort = 10006;

            if (host != null && host.length() > 0) resolvedHost = host;
            if (port > 0) resolvedPort = port;

            connectorFactory = new ConnectorFactory(resolvedHost, resolvedPort , Charset
                    .forName("UTF-8"), 10 * 1000, "thrift");
        }
    }

    private void logDebug(String tag, String message) {
        if (logEnabled) Log.i(tag, message);
    }

    /**
     * Below the cap the count is simply stored. At the cap, the keys are sorted by count in
     * ascending order and the lower half is removed before the new key goes in: with 1000 keys,
     * the 500 lowest counts are dropped. If the map is still full after that, it is cleared first.
     */
    private void updateSendCount(String key, int value) {

        int size = sendCounts == null ? 0 : sendCounts.size();

        if (sendCounts == null || key.isEmpty()) return;

        if (size < maxSendCounts) {
            if (value != 0) {
                sendCounts.remove(key);
                sendCounts.put(key, value);
            } else {
                sendCounts.put(key, value);
            }
        } else {
            // map full: drop the half of the keys with the lowest counts
            HashMap origin = sendCounts;
            List mapKeys = new ArrayList(origin.keySet());
            Collections.sort(mapKeys, new ValueComparator(origin));

            Iterator iterator = mapKeys.iterator();

            int len = sendCounts.size();
            int loopCount = len / 2;
            List keys = new ArrayList();
            for (int i = 0; i < loopCount; i++) {
                keys.add((String) iterator.next());
            }

            for (int i = 0; i < keys.size(); i++) {
                sendCounts.remove(keys.get(i));
            }

            if (sendCounts.size() < maxSendCounts) {
                sendCounts.put(key, value);
            } else {
                sendCounts.clear();
                sendCounts.put(key, value);
            }
        }

    }

    /**
     * Returns 0 for a missing key, an empty key, or a stored value that is not an Integer, because
     * the cast failure is swallowed.
     */
    private int getSendCount(String key) {

//		no map or empty key
        if (sendCounts == null || key.isEmpty()) return 0;

        int value = 0;

        try {
            if (sendCounts.containsKey(key))
                value = ((Integer) sendCounts.get(key)).intValue();
        } catch (Exception e) {
        }

        return value;
    }

    public final void setDeduplicate(boolean flag) {

        deduplicate = flag;
    }

    /**
     * Concatenation turns null parts into the text null, so the key is never null; for example,
     * body x, level ERROR and type CRASH give xERRORCRASH. A first sighting stores 0 and returns
     * true. Later sightings raise the count and return false, so each key is sent once until it is
     * evicted.
     */
    private boolean isNewEvent(LogEvent ev) {

        boolean newEvent = false;

        String key = ev.body + ev.logLevel + ev.logType;

        if (key != null) {
            if (!(sendCounts != null && !key.isEmpty() ? sendCounts
                    .containsKey(key) : false)) {

                updateSendCount(key, getSendCount(key));

                newEvent = true;
            } else {

                updateSendCount(key, getSendCount(key) + 1);
            }

        }

        return newEvent;
    }

    /**
     * HANDLED and CRASH need sendCrashLogs. SESSION needs sendSessionLogs and skips deduplication.
     * Every other type, and these types when their own flag is off, falls through to
     * sendOtherLogs. A null logType throws here and is caught, so that event is skipped.
     */
    private boolean checkSendCondition(LogEvent ev) {

        boolean result = false;

        try {
            if ((ev.logType.equals("HANDLED") || ev.logType.equals("CRASH")) && sendCrashLogs == true) {
                if (deduplicate) result = isNewEvent(ev);
                else result = true;
            } else if (ev.logType.equals("SESSION") && sendSessionLogs == true) {
                result = true;
            } else if (sendOtherLogs == true) {
                if (deduplicate) result = isNewEvent(ev);
                else result = true;
            }
        } catch (Exception localException) {
            result = false;
            Log.e("LOGNCRASH",
                    "[LogSendThread] checkSendCondition error occur : "
                            + localException);
        }

        return result;
    }

    private void sendPendingLogs() {
        // This half-second pause is the only thing pacing the endless loop in run once the bulk
        // phase is over.
        SystemClock.sleep(500L);
        if (stopped){
            return;
        }

        // Only the events counted now are dequeued; events added during the pass wait for the next
        // one.
        int msgSize = logStorage.size();
        if (msgSize <= 0) {
            return;
        }

        logDebug("LOGNCRASH", "message size : " + msgSize);

        // Byte budget of 2 MiB for one batch.
        int reservedSize = 1024 * 1024 * 2;
        int totalSize = 0;
        // session events inserted so far, they shift the bulk index
        int sessionCount = 0;
        StringBuffer sendMsg = new StringBuffer(reservedSize);
        String sessionId = config.config.sessionId;
        // Off Wi-Fi the ONLY_WIFI send modes send nothing; WITH_FILE_SAVE keeps the events in the
        // log file, which is sent at the next start.
        SendMode2 sendMode = NeloLog.getSendMode();
        // ALL never counts as off Wi-Fi; the other modes do whenever the current network is
        // anything other than Wi-Fi.
        boolean offWifi = sendMode != SendMode2.ALL && !"Wi-Fi".equals(NetworkUtils.getCurrentNetwork(config.config.context));
        FileHandler fileHandler = offWifi && sendMode == SendMode2.ONLY_WIFI_WITH_FILE_SAVE
                ? new FileHandler(config.config.context, logStorage, config.config.directory, config.config.projectName) : null;

        for (int i = 0; i < msgSize; i++) {

            LogEvent ev = logStorage.dequeue();
            // The filter runs before the Wi-Fi check, so deduplication counts are updated even for
            // events that end up saved or dropped.
            boolean r = checkSendCondition(ev);

            // skip event
            if (!r) {
                continue;
            }

            if (offWifi) {
                // Saved events are written without a bulk index.
                if (fileHandler != null) fileHandler.write(ev.toJsonString(config.config, -1));
                continue;
            }

            if (sendMsg.length() == 0) sendMsg.append("[");

            // Every sent event is stamped with the current session id, which changes after each
            // crash further down.
            ev.sessionId = sessionId;
            // The index is the queue position plus the session events inserted before it: a crash
            // at i=0 gets 0, its session event gets 1, and the event at i=1 gets 2. Skipped events
            // still use up an i, so indexes can have gaps.
            String jsonEv = ev.toJsonString(config.config, i + sessionCount);

            // Only event JSON is counted, using the platform default charset; session events and
            // separators are not counted.
            totalSize = totalSize + jsonEv.getBytes().length;

            sendMsg.append(jsonEv);

            // send a session created log after each crash or handled log
            if(sessionEnabled && (ev.logType.equals("HANDLED") || ev.logType.equals("CRASH"))
                    && sendSessionLogs) {
                try {
                    sessionCount++;
                    sendMsg.append(",");
                    // The fresh uppercase UUID becomes the session id for this session event and
                    // for every event after it.
                    sessionId = ActivityLifecycleHandler.defaultIfNull(UUID.randomUUID(),"-").toUpperCase();
                    config.config.sessionId = sessionId;
                    LogEvent session = config.buildEvent(ActivityLifecycleHandler.defaultIfEmpty("Session created", "Log"),
                            "INFO", System.currentTimeMillis(), null);
                    session.logType = "SESSION";
                    String sessionEvent = session.toJsonString(config.config, i + sessionCount);
                    sendMsg.append(sessionEvent);
                } catch (Exception e){
                    Log.e("LOGNCRASH", "[sendInteranl] : " + e.getMessage());
                }
            }

            // buffer overflow
            if (totalSize > reservedSize) {
                // The event that crossed the limit is already appended, so a batch can exceed the
                // budget by one event; events not yet dequeued stay queued.
                break;
            }

            // The comma is decided by position in msgSize, not by whether later events pass the
            // filter, so a trailing comma can be left and is repaired below.
            if (i < msgSize - 1) {
                sendMsg.append(",");
            }
            else {
                sendMsg.append("]");
            }
        }


        // An empty buffer means every event was skipped or handled off Wi-Fi, so nothing is sent.
        if (sendMsg.length() == 0) return;

        // close the JSON array when the last events were skipped or the buffer overflowed
        int last = sendMsg.length() - 1;
        if (sendMsg.charAt(last) == ',') sendMsg.setCharAt(last, ']');
        else if (sendMsg.charAt(last) != ']') sendMsg.append("]");

        // get connector ( create new one, if not yet )
        Connector connector = null;
        try {
            logDebug("LOGNCRASH", "[NeloHttpTransport] send connector");
            // The events are already dequeued, so a null connector or a failed send leaves this
            // batch unsent and it is not re-queued.
            connector = connectorFactory.getConnector();
            String data = sendMsg.toString();
            logDebug("LOGNCRASH", "[NeloHttpTransport] : " + data);
            logDebug("LOGNCRASH", "[NeloHttpTransport] end connector");
            if (connector != null && !data.isEmpty()) {
                connector.send(data);
            } else Log.e("LOGNCRASH", "[NeloHttpTransport] get connector failed ");
        } catch (Exception e) {
            Log.e("LOGNCRASH",
                    "[NeloHttpTransport] connectorFactory connection Exception : "
                            + e.toString());
        }
        // The connector is closed after every attempt, success or failure, so the factory rebuilds
        // it on the next call.
        if (connector != null) {
            logDebug("LOGNCRASH", "[NeloHttpTransport] close connector");
            connector.close();
        }

    }


    /**
     * Never returns. Each iteration either initializes, flushes pending events, or runs
     * sendPendingLogs.
     */
    @Override
    public final void run() {

        for (;;) {

            if (initialized) {

                if (!bulkSent) {
                    SystemClock.sleep(500L);

                    int size = logStorage.pendingCount();

                    if(size == 0){
                        bulkSent = true;
                    }else {

                        // The pending flush uses a smaller budget of 1 MiB per batch.
                        int reservedSize = 1024 * 1024;
                        int totalSize = 0;
                        StringBuffer sendMsg = new StringBuffer(reservedSize);

                        for (int i = 0; i < size; i++) {
                            if (i == 0) sendMsg.append("[");

                            LogEvent event = logStorage.pollPending();
                            // Pending events skip checkSendCondition, get no bulk index, and keep
                            // their own session id, unlike regular sends.
                            String json = event.toJsonString(config.config, -1);
                            totalSize += json.getBytes().length;
                            sendMsg.append(json);

                            // buffer overflow
                            if (totalSize > reservedSize) {
                                // The array is closed at overflow; bulkSent stays false, so the
                                // remaining pending events go out on the next iteration.
                                sendMsg.append("]");
                                break;
                            }

                            if (i < size - 1) {
                                sendMsg.append(",");
                            } else {
                                sendMsg.append("]");
                            }
                        }

                            Connector connector = null;
                            try {
                                // Same connector handling as in sendPendingLogs: get, send if
                                // non-null, log failures, close.
                                connector = connectorFactory.getConnector();
                                String data = sendMsg.toString();
                                if (connector != null && !data.isEmpty()) {
                                    connector.send(data);
                                } else
                                    Log.e("LOGNCRASH", "[NeloHttpTransport] get connector failed ");
                            } catch (Exception e) {
                                Log.e("LOGNCRASH",
                                        "[NeloHttpTransport] connectorFactory connection Exception : "
                                                + e.toString());
                            }
                            if (connector != null) {
                                logDebug("LOGNCRASH", "[NeloHttpTransport] close connector");
                                connector.close();
                            }
                    }
                }else sendPendingLogs();
            }
            else{

                // fetch the log settings
                if (!networkChecker.config.url.equals("http://203.0.113.10:80/v2/log"))
                    networkChecker.settingsUrl = networkChecker.buildLogsConfUrl("http://settings.example");
                else  networkChecker.settingsUrl = networkChecker.buildLogsConfUrl("http://203.0.113.20:10092");
                
                // The checker's URL queue and counters are reset before the fetch.
                networkChecker.urlQueue = new LinkedList<>();
                networkChecker.performanceSize = 0;
                networkChecker.processedCount = 0;

                // The three static flags are copied right after this call returns, so they reflect
                // what the checker holds at that moment.
                networkChecker.fetchPerformanceList();
                sendCrashLogs = networkChecker.crashEnabled;
                sendSessionLogs = networkChecker.sessionEnabled;
                sendOtherLogs = networkChecker.logEnabled;

                // load logs saved to file
                try {
                    // Saved events are read back into logStorage before any sending starts; a
                    // failure is logged and startup continues.
                    FileHandler fileHandler = new FileHandler(config.config.context, logStorage, config.config.directory, config.config.projectName);
                    fileHandler.read(config.config);
                }catch (Exception e){
                    Log.e("LOGNCRASH", "[File] load from file error occur : " + e.getMessage());
                }

                // initialized keeps this branch from running again, so the checker thread is
                // started once.
                networkChecker.start();
                initialized = true;
            }
        }
    }


}
