/*
 * Holds one log entry and renders it as a flat JSON object for the send thread. The six-argument
 * constructor stamps the LogInfo it receives with the current time. toJsonString then merges the
 * event's own values, values read from a LogInfo and the custom fields into one map, skipping any
 * empty entry. Custom fields are added through addField or addValidField, and both drop empty keys
 * or values.
 */
package com.pridalio.android.logncrash.internal;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class LogEvent {
    public String host = null;
    public String projectName = null;
    public String projectVersion = null;
    public String logType = null;
    public String logSource = null;
    public String body = null;
    public long sendTime = -1;
    public HashMap fields = null;
    public String logLevel = null;
    public String sessionId = null;

    private LogInfo header = null;

    public LogEvent() {
        fields = new HashMap();
    }

    public LogEvent(String body, String logLevel, String logType, String logSrc, LogInfo info, String sessionId) {

        this.sessionId = sessionId;
        this.body = body;
        this.logLevel = logLevel;
        this.logType = logType;
        this.logSource = logSrc;
        this.header = info;
        // The time is written into the LogInfo object itself, so every caller holding that same
        // object sees the new sendTime.
        if(this.header != null)  this.header.sendTime = String.valueOf(System.currentTimeMillis());
        // fields is null at this point, so this branch always allocates the map.
        if (fields == null) {
            fields = new HashMap();
        }
    }

    /**
     * Null or empty keys and values are skipped, so missing data leaves the key out of the JSON
     * entirely.
     */
    private static void putIfNotEmpty(HashMap map, String key, String val) {
        if (key == null || key.isEmpty() || val == null || val.isEmpty()) {
            return;
        }

        map.put(key, val);
    }

    /**
     * Header values come from the info argument, not from the stored header. pos is the event's
     * index in a bulk batch, and -1 leaves out lncBulkIndex. Keys are put in order, so a custom
     * field named like a header key, such as body, overwrites that key.
     */
    public final String toJsonString(LogInfo info, int pos) {

        Log.e("NeloEvent","[NeloEventToJSONString] start");
        Log.e("NeloEvent","[NeloEventToJSONString]"+ body);

        HashMap data = new HashMap();
        JSONObject json;
        try {

            putIfNotEmpty(data, "body", body);
            putIfNotEmpty(data, "projectName", info.projectName);
            putIfNotEmpty(data, "SessionID", sessionId);
            putIfNotEmpty(data, "logVersion", info.logVersion);
            putIfNotEmpty(data, "projectVersion", info.projectVersion);
            // String.valueOf turns a null sendTime into the text null, so this key is always
            // present.
            putIfNotEmpty(data, "sendTime", String.valueOf(info.sendTime));
            // host holds the device's current network IP address, not the host field.
            putIfNotEmpty(data, "host", NetworkUtils
                    .getCurrentNetworkIPAddress(info.context));
            putIfNotEmpty(data, "NetworkType", info.networkType);
            putIfNotEmpty(data, "logSource", logSource);
            putIfNotEmpty(data, "logType", logType);
            putIfNotEmpty(data, "logLevel", logLevel);
            putIfNotEmpty(data, "UserID", info.userId);

            putIfNotEmpty(data, "DeviceID", info.deviceId);
            putIfNotEmpty(data, "SdkVersion", info.sdkVersion);
            putIfNotEmpty(data, "DeviceModel", info.deviceModel);
            putIfNotEmpty(data, "Platform", info.platform);
            putIfNotEmpty(data, "CountryCode", info.countryCode);
            putIfNotEmpty(data, "Carrier", info.carrier);

            if (pos != -1)
                putIfNotEmpty(data, "lncBulkIndex", String.valueOf(pos));


            if (fields == null) {
                fields = new HashMap();
            }

            Iterator iterator = fields.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();

                // A key or value that is not a String throws ClassCastException here, and the
                // catch below handles it.
                putIfNotEmpty(data, (String) pair.getKey(),
                        (String) pair.getValue());
            }

            json = new JSONObject(data);
        } catch (Exception e) { // malformed character
            Log.e("NeloEvent","[NeloEventToJSONString] Could not parse malformed JSON");
            data.clear();
            json = new JSONObject(data);
        }

        return json.toString();
    }

    /**
     * Stores a custom field only when the key and the value are both non-empty; a repeated key
     * replaces the earlier value.
     */
    public final void addField(String key, String value) {
        if (fields == null) fields = new HashMap();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.fields.put(key, value);
        }
    }

    /**
     * Gives the same outcome as addField: the map is created on first use, and an empty key or
     * value is dropped.
     */
    public final void addValidField(String key, String value) {
        if (fields == null) {
            fields = new HashMap();
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            return;
        }

        fields.put(key, value);
    }

    /**
     * Lists each custom field on its own tab-indented line between blank lines, in HashMap
     * iteration order.
     */
    private String fieldsToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");

        Set<String> set = fields.keySet();

        for (String key : set) {
            buffer.append("\t").append(
                    "[ Key : " + key + " / Value : " + (String) fields.get(key)
                            + " ]" + "\n");
        }

        buffer.append("\n");

        return buffer.toString();
    }

    /**
     * Prints only the public descriptive fields; sessionId, logLevel and the header do not appear.
     */
    public final String toString() {
        return "NeloEvent{" + "\n" + "\thost='" + host + '\'' + ",\n"
                + "\tprojectName='" + projectName + '\'' + ",\n"
                + "\tprojectVersion='" + projectVersion + '\'' + ",\n"
                + "\tlogType='" + logType + '\'' + ",\n" + "\tlogSource='"
                + logSource + '\'' + ",\n" + "\tbody='" + body + '\''
                + ",\n" + "\tsendTime=" + sendTime + ",\n" + "\tfields="
                + fieldsToString() + '}';
    }

}
