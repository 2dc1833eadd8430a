/*
 * Fetches the project's log settings from a settings URL, keeps the log, session and crash
 * switches and a list of URLs to probe, and saves them as JSON under external storage so a later
 * failed fetch can fall back to the saved switches. fetchPerformanceList must run before run(): it
 * fills networkInsightEnabled, urlArray and urlQueue. run() then times a GET to each queued URL,
 * turns each result into a log event with toJsonString, joins the events into one JSON array and
 * sends it once through a connector from the transport. Both request helpers write shared
 * connection fields and are reached only through the synchronized sendMessage.
 */
package com.pridalio.android.logncrash.internal;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the log settings from the settings server and measures the latency of the configured URLs.
 */
public final class NetworkInsightThread extends Thread {

    /**
     * processedCount counts every URL attempted by measurePerformance, including ones that threw;
     * nothing here resets it, so it keeps rising across passes. performanceSize is the queue size
     * taken at the start of a pass.
     */
    public int processedCount;
    public int performanceSize;

    private boolean started = false;
    /**
     * Set only from a parsed server response; the fallback path never touches it, so after a
     * failed first fetch it stays false and run() does nothing.
     */
    private boolean networkInsightEnabled;
    /**
     * These three switches come from the server JSON, from the saved file, or default to true in
     * applyDefaultSettings.
     */
    public boolean logEnabled;
    public boolean sessionEnabled;
    public boolean crashEnabled;

    public String settingsUrl;
    private String apiKey;
    private String dirPath = "";
    private String settingsFilePath = "";
    private JSONArray urlArray;
    /**
     * Must hold a list before fetchPerformanceList, saveSettingsFile or measurePerformance run,
     * since all three use it without a null check.
     */
    LinkedList urlQueue = null;

    public LogInfo config = null;
    private NeloTransport transport =  null;

    private HttpsURLConnection httpsConnection = null;
    private HttpURLConnection httpConnection = null;


    NetworkInsightThread(LogInfo logInfo, NeloTransport transport, String apiKey) {
        this.config = logInfo;
        this.transport = transport;
        this.apiKey = apiKey;

        // For projectName "demo" the settings file becomes <external
        // storage>/logncrashAndroid/demo/lnc_settings.data.
        dirPath = Environment.getExternalStorageDirectory() + File.separator + "logncrashAndroid" +
                File.separator + logInfo.projectName;
        settingsFilePath = dirPath + File.separator + "lnc_settings.data";
    }

    public final String buildLogsConfUrl(String baseUrl) {
        if (baseUrl.equals("http://203.0.113.10:10092")) {
            return baseUrl + "/v2/settings/" + config.projectName + "/logsconf";
        }

        return baseUrl + "/v2/" + config.projectName + "/logsconf";
    }


    /**
     * Skips null or empty keys and values so the JSON never carries empty entries; a later call
     * with the same key overwrites the earlier value.
     */
    private static void putIfPresent(HashMap map, String key, String value) {

        if (map == null) {
            Log.i("LOGNCRASH", "[NeloEventToJSONString] map is null");
            return;
        }

        if (key == null || key.isEmpty()) {
            // 키가 없는 경우
            return;
        }

        if (value == null || value.isEmpty()) {
            // 키는 있지만 벨류가 없는 경우
            return;
        }

        map.put(key, value);

    }

    /**
     * Builds one flat map from the event, config, transport and device, then copies event.fields
     * last, so a custom field named like a built-in key, such as "logLevel", replaces it. A null
     * fields map on the event is replaced by an empty one. Any exception, including a non-String
     * field value failing its cast, clears the map so the result is "{}".
     */
    private String toJsonString(LogEvent event) {
        HashMap logInfoMap = new HashMap();
        JSONObject json = null;

        try {

            putIfPresent(logInfoMap, "body" , event.body);
            putIfPresent(logInfoMap, "SessionID" , event.sessionId);
            putIfPresent(logInfoMap, "logSource", transport.getLogSource());
            putIfPresent(logInfoMap, "logType" , event.logType);
            putIfPresent(logInfoMap, "logLevel" , event.logLevel);
            putIfPresent(logInfoMap, "projectName", config.projectName);
            putIfPresent(logInfoMap, "logVersion", "v2");
            putIfPresent(logInfoMap, "projectVersion", config.projectVersion);
            putIfPresent(logInfoMap, "host", NetworkUtils.getCurrentNetworkIPAddress(config.context));
            putIfPresent(logInfoMap, "NetworkType", NetworkUtils.getCurrentNetwork(config.context));
            putIfPresent(logInfoMap, "UserID", config.userId);
            putIfPresent(logInfoMap, "DeviceID", config.deviceId);
            putIfPresent(logInfoMap, "SdkVersion", "android-sdk-2.6.2");
            putIfPresent(logInfoMap, "DeviceModel", Build.MODEL);
            putIfPresent(logInfoMap, "Platform", "Android " + Build.VERSION.RELEASE);
            putIfPresent(logInfoMap, "CountryCode", transport.countryCode);
            putIfPresent(logInfoMap, "Carrier", transport.carrier);
            putIfPresent(logInfoMap, "sendTime" , String.valueOf(config.sendTime));

            // SymMethod and CrashStyle are added only for CRASH and HANDLED events.
            if (event.logType != null && (event.logType.equals("CRASH") || event.logType.equals("HANDLED"))) {
                putIfPresent(logInfoMap, "SymMethod", config.symMethod);
                putIfPresent(logInfoMap, "CrashStyle", config.crashStyle);
            }

            if (event.fields == null) {
                event.fields = new HashMap();
            }

            for (Map.Entry entry : (Set<Map.Entry>) event.fields.entrySet()) {
                putIfPresent(logInfoMap, (String) entry.getKey(), (String) entry.getValue());
            }

            json = new JSONObject(logInfoMap);

        } catch (Exception e) {
            Log.e("LOGNCRASH", "[NeloEventToJSONString] Could not parse malformed JSON : " + e);
            logInfoMap.clear();
            json = new JSONObject(logInfoMap);
        }

        return json.toString();
    }

    @Override
    public final void run() {
        // Both conditions come from a successful fetchPerformanceList; otherwise the thread ends
        // at once.
        if (networkInsightEnabled && urlArray != null) {
            measurePerformance();
        }
    }

    /**
     * With responseType 0 returns the response body; otherwise returns "status latency", where
     * latency is only the wall time of connect(), not of the response. Example: a 200 reply after
     * a 35 ms connect gives "200 35". Any exception yields "-400 10000", the same two-part shape,
     * so callers splitting on a space still find both parts; in body mode that text then fails
     * JSON parsing and the caller falls back to defaults.
     */
    private String requestOverHttp(String payload, int responseType) {

        String result ="";
        try {
            //http 프로토콜만 사용함.
            //httpConnection 이 null 일 경우 사용하지 않음.
            URL url = new URL(payload);
            httpConnection = (HttpURLConnection) url.openConnection();
            if (httpConnection != null) {
                int latency;
                String status;

                httpConnection.setRequestMethod("GET");
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(10000);

                long beforeTimeFrame = System.currentTimeMillis();
                httpConnection.connect();
                long afterTimeFrame = System.currentTimeMillis();
                long latencyCalculation = afterTimeFrame - beforeTimeFrame;
                status = String.valueOf(httpConnection.getResponseCode());

                if (responseType == 0) {
                    InputStream inputStrm = httpConnection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = inputStrm.read(buff, 0, buff.length)) != -1) {
                        bos.write(buff, 0, len);
                    }
                    byte[] result_byte = bos.toByteArray();
                    // Decodes with the platform default charset.
                    result = new String(result_byte);

                } else {
                    latency = (int) latencyCalculation;
                    result = status + " " + String.valueOf(latency);
                }
            } else {
                Log.e("LOGNCRASH", "[initPerformance] httpURLConnection failed");
            }
        } catch (Exception e) {
            result = "-400" + " " +"10000";
            Log.e("LOGNCRASH", "[initPerformance] MalformedURLException occur : " + e.getMessage());
        }

        // Runs on the failure path too; the field still holds the last connection opened by this
        // helper.
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        return result;
    }

    /**
     * Same flow and result format as requestOverHttp, with 20-second timeouts instead of 10.
     */
    private String requestOverHttps(String payload, int responseType) {
        String result = "";
        InputStream inputStrm = null;

        try {
            //https 프로토콜만 사용함.
            //httpsConnection 이 null 일 경우 사용하지 않음.
            URL url = new URL(payload);
            httpsConnection = (HttpsURLConnection) url.openConnection();
            httpsConnection.setRequestMethod("GET");
            httpsConnection.setConnectTimeout(20000);
            httpsConnection.setReadTimeout(20000);

            long beforeTimeFrame = System.currentTimeMillis();
            httpsConnection.connect();
            long afterTimeFrame = System.currentTimeMillis();
            long latencyCalculation = afterTimeFrame - beforeTimeFrame;
            int latency;
            int status = httpsConnection.getResponseCode();

            if (responseType == 0) {
                inputStrm = httpsConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = inputStrm.read(buff, 0, buff.length)) != -1) {
                    bos.write(buff, 0, len);
                }
                byte[] result_byte = bos.toByteArray();
                result = new String(result_byte);
            } else {
                latency = (int) latencyCalculation;
                status = httpsConnection.getResponseCode();
                result = Integer.toString(status) + " " + Integer.toString(latency);
            }

        } catch (Exception e) {
            result = "-400" + " " +"10000";
            Log.e("LOGNCRASH", "[initPerformance] MalformedURLException occur : " + e.getMessage());
        }

        if (httpsConnection != null) {
            httpsConnection.disconnect();
        }

        return result;
    }

    private synchronized String sendMessage(String payload, int responseType) {
        String result = "";

        if (payload.contains("http://")) {
            result = requestOverHttp(payload, responseType);
        }else if (payload.contains("https://")) {
            result = requestOverHttps(payload, responseType);
        }

        return result;
    }

    /**
     * Resets the three switches to true, then overrides them from the saved file if it exists.
     * Reads stop at the first missing key: if the file lacks "sessionStatus", logEnabled keeps the
     * saved value while session and crash stay true. A null from readFileAsString makes the
     * JSONObject constructor throw, which is caught. networkInsightEnabled and the URL lists are
     * left unchanged.
     */
    private void applyDefaultSettings() {

        File fileWrite;

        logEnabled = true;
        sessionEnabled = true;
        crashEnabled = true;

        try {

            fileWrite = new File(settingsFilePath);

            if (fileWrite.exists()) {
                String strLine = readFileAsString(fileWrite);
                JSONObject jsonResult = new JSONObject(strLine);
                logEnabled = jsonResult.getBoolean("logStatus");
                sessionEnabled = jsonResult.getBoolean("sessionStatus");
                crashEnabled = jsonResult.getBoolean("crashStatus");
            }
        } catch (Exception e) {
            // keep the values read so far
        }
    }

    /**
     * Deletes and recreates the settings file, writing JSON such as
     * {"logStatus":true,"sessionStatus":true,"crashStatus":false,"networkInSightsStatus":true,"urls":[...]}.
     * If the delete fails, the old file is reloaded instead, replacing the fresh server switches
     * with the saved ones.
     */
    private void saveSettingsFile() {

        File fileWrite;

        try {
            // init
            if (!(fileWrite = new File(dirPath)).isDirectory()) {
                fileWrite.mkdirs();
            }

            // already exist file
            if ((fileWrite = new File(settingsFilePath)).exists()) {
                fileWrite.delete();
            }

            // file create
            if (!fileWrite.exists()) {
                // If creation fails, nothing is written and nothing is logged.
                fileWrite.createNewFile();
                if (fileWrite.exists()) {
                    JSONObject jsonInput = new JSONObject();
                    jsonInput.put("logStatus", logEnabled);
                    jsonInput.put("sessionStatus", sessionEnabled);
                    jsonInput.put("crashStatus", crashEnabled);
                    // Written but never read back; applyDefaultSettings reads only the three
                    // status keys.
                    jsonInput.put("networkInSightsStatus", networkInsightEnabled);

                    JSONArray jsonArray = new JSONArray();
                    for (int index = 0; index < urlQueue.size(); index++) {
                        jsonArray.put(urlQueue.get(index));
                    }
                    jsonInput.put("urls", jsonArray);
                    String strLine = jsonInput.toString();

                    // The boolean result of writeBytesToFile is not checked here.
                    writeBytesToFile(fileWrite, strLine.getBytes());
                }
            } else {
                Log.e("LOGNCRASH", "[networkInsight] delete failed. setDefaultSetting");

                applyDefaultSettings();
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[networkInsight] saveSettingsAPI set Recreate failed : " + e.toString());
        }

    }

    /**
     * Returns true without writing when the file is missing or input is null; returns false only
     * when the write throws.
     */
    private boolean writeBytesToFile(File file, byte[] input) {

        FileOutputStream fos = null;

        if (file == null || !file.exists() || input == null) {
            return true;
        }

        try {
            fos = new FileOutputStream(file);
            fos.write(input);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            Log.e("LOGNCRASH", "[networkInsight] FileOutputStream ERROR : " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Returns "" for a missing file and null on a read error; a single read() fills a buffer sized
     * to the file length.
     */
    private String readFileAsString(File file) {

        FileInputStream fis = null;
        byte[] buf = null;
        String fileString = "";

        if (file == null || !file.exists()) {
            return fileString;
        }

        try {
            fis = new FileInputStream(file);
            buf = new byte[(int) file.length()];
            fis.read(buf);
            fis.close();
            fileString = new String(buf);

        } catch (Exception e) {
            return null;
        }

        return fileString;
    }

    /**
     * Expects
     * {"result":{"log":{"enable":..},"session":{..},"crash":{..},"networkinsights":{"enable":..,"urls":"[...]"}}},
     * where urls is a string that itself holds a JSON array, hence getString and then a second
     * parse. On a JSONException, switches already assigned are overwritten by
     * applyDefaultSettings. URLs are appended without clearing, so a second call queues them
     * again.
     */
    public final synchronized void fetchPerformanceList() {

        String mSettingResult = sendMessage(settingsUrl, 0);

        if (mSettingResult == null || mSettingResult.isEmpty()) {

            applyDefaultSettings();
            return;
        }

        String result;
        try {
            result = mSettingResult;

            JSONObject object = new JSONObject(result);
            logEnabled = object.getJSONObject("result").getJSONObject("log").getBoolean("enable");
            sessionEnabled = object.getJSONObject("result").getJSONObject("session").getBoolean("enable");
            crashEnabled = object.getJSONObject("result").getJSONObject("crash").getBoolean("enable");

            networkInsightEnabled = object.getJSONObject("result").getJSONObject("networkinsights").getBoolean("enable");
            urlArray = new JSONArray(object.getJSONObject("result").getJSONObject("networkinsights").getString("urls"));

            for (int i = 0; i < urlArray.length(); i++) {
                try {
                    urlQueue.offer(urlArray.getString(i));
                } catch (Exception e) {
                    // A bad entry is logged and skipped; the rest of the array is still queued.
                    Log.e("LOGNCRASH", "[networkInsight] performance_array " + e.getMessage());
                }
            }

            saveSettingsFile();

        } catch (JSONException excep) {
            applyDefaultSettings();
        }
    }

    /**
     * For each queued URL, waits 500 ms, takes a timed GET, and appends one event, giving a string
     * like "[e1,e2]". A comma follows an event while processedCount, bumped before the check, is
     * below the queue size: on a first pass over 3 URLs the counts 1, 2, 3 put commas after the
     * first two only.
     */
    private synchronized void measurePerformance() {

        performanceSize = urlQueue.size();

        String logArray = "[";

        for (int i = 0; i < urlQueue.size(); i++) {
            try {
                String url = (String) urlQueue.get(i);
                processedCount++;
                SystemClock.sleep(500);
                String mDetectingResult = sendMessage(url, 1);

                try {
                    LogEvent event = new LogEvent(
                            "NETWORKINSIGHTS LOG", "INFO", "NETWORKINSIGHTS", config.sessionId, config, apiKey);
                    if (event.fields == null) {
                        event.fields = new HashMap();
                    }

                    event.addValidField("NIVersion", "1.1.0");
                    // "-400 10000" gives Latency 10000 and Status -400. An empty result from an
                    // unsupported scheme splits into one element, so index 1 throws, the inner
                    // catch logs it and no event is added for that URL.
                    event.addValidField("Latency", mDetectingResult.split(" ")[1]);
                    event.addValidField("Url", url);
                    event.addValidField("Status", mDetectingResult.split(" ")[0]);

                    String jsonStringData = toJsonString(event);
                    logArray = logArray + jsonStringData;
                    if (processedCount < urlQueue.size()) {
                        logArray = logArray + ",";
                    }

                } catch (Exception e) {
                    Log.e("LOGNCRASH", "[networkInsight] performance_measurement error : " + e);
                }

            } catch (Exception e) {
                // The URL still counts as processed when the whole step fails.
                processedCount++;
            }
        }

        logArray = logArray + "]";

        // More than two bytes means at least one event sits between the brackets.
        if (logArray.getBytes().length > 2) {
            Connector connector = null;
            try {
                if ((connector = transport.connectorFactory.getConnector()) != null && !logArray.isEmpty()) {
                    connector.send(logArray);
                } else {
                    Log.e("LOGNCRASH", "[NeloHttpTransport] get connector failed : "
                            + transport.serverInfo.host + ":" + transport.serverInfo.port);
                }
            } catch (Exception e) {
                Log.e("LOGNCRASH", "[NeloHttpTransport] connectorFactory connection Exception : " + e.toString());
            }
            // Closed after both a send and a failed send.
            if (connector != null) {
                connector.close();
            }
        }
    }
}
