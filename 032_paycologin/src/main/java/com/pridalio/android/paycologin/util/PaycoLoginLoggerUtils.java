package com.pridalio.android.paycologin.util;

import com.pridalio.android.paycologin.log.Logger;

import org.json.JSONObject;

public class PaycoLoginLoggerUtils {
    private PaycoLoginLoggerUtils() {
    }

    /**
     * Logs the message followed by the server's answer (or "null" when there is none).
     */
    public static void printError(String tag, JSONObject json, String msg) {
        Logger.e(tag, msg + (json == null ? "null" : json.toString()));
    }
}
