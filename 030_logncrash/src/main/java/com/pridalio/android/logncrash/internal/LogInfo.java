package com.pridalio.android.logncrash.internal;

import android.content.Context;

import java.util.HashMap;

/**
 * The header that every log entry carries, and where it is sent. NeloTransport holds one instance
 * under the names config, messageConfig and serverInfo; FileHandler fills one per entry it replays.
 */
public final class LogInfo {
    public Context context = null;

    public String projectName = null;
    public String projectVersion = null;
    public String logVersion = null;
    public String userId = null;
    public String sessionId = null;
    public String deviceId = null;
    public String logType = null;
    public String logSource = null;
    public String networkType = null;
    public String host = null;
    public String sdkVersion = null;
    public String deviceModel = null;
    public String platform = null;
    public String symMethod = null;
    public String crashStyle = null;
    public String countryCode = null;
    public String carrier = null;
    public String sendTime = null;

    /** Collector URL, e.g. http://host:port/v2/log. */
    public String url = "";
    public String directory = null;
    public String folderName = null;
    public String collectUrl = null;

    public int port = 0;
    public int serverPort = 0;

    /** User fields added to every entry (ToastLog.addCustomField). */
    public HashMap customMessages = null;

    public Object inheritedValue = null;
    public Object inheritedExtra = null;
}
