/*
 * Sends messages to android.util.Log under "Analytics:" plus the caller's tag. Every level except
 * notice is written only while GameAnalytics debug mode is on, and show and debug both log at
 * debug level.
 */
package com.pridalio.android.analytics.common.utils;

import android.util.Log;

import com.pridalio.android.analytics.GameAnalytics;

public class Tracer {
    
    public static void show( String tag, String msg ) {
        
        if (GameAnalytics.getDebugMode())
            Log.d("Analytics:" + tag, msg);
    }
    
    public static void debug(String tag, String msg) {
        
        if (GameAnalytics.getDebugMode())
            Log.d("Analytics:" + tag, msg);
    }
    
    public static void info(String tag, String msg) {
        
        if (GameAnalytics.getDebugMode())
            Log.i("Analytics:" + tag, msg);
    }

    public static void error(String tag, String msg) {
        
        if (GameAnalytics.getDebugMode()) {
            // Error text is prefixed with "error => " and ends with a newline.
            StringBuffer sb = new StringBuffer();
            sb.append("error => ").append(msg).append("\n");
            
            Log.e("Analytics:" + tag, sb.toString());
        }
    }
    
    public static void notice(String tag, String msg) {
        Log.i("Analytics:" + tag, msg);
    }
}
