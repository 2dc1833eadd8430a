package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Gamebase 로그 출력 클래스.
 * 로그 레벨은 android.util.Log 의 우선순위(VERBOSE=2 ... ERROR=6)를 따르며, 설정된 레벨 이상만 출력한다.
 * 레벨 5(WARN) 미만이면 디버그 모드로 본다.
 */
public final class Logger {
    private static String sTag = "LogCat";
    private static String sPrefix = "";
    private static volatile int sLogLevel = Log.WARN;

    private Logger() {
    }

    /**
     * 모든 로그의 태그와 메시지 앞에 붙일 접두어를 설정한다.
     * ("LogCat", "TCGB") 이면 "LogCat" 태그에 "[TCGB][원래 태그] 메시지" 형태로 출력된다.
     */
    public static void setMessagePrefix(String tag, String prefix) {
        sTag = tag;
        sPrefix = prefix;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        if (priority < sLogLevel) {
            return;
        }
        String message = "[" + sPrefix + "][" + tag + "] " + msg;
        if (tr != null) {
            message += '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, sTag, message);
    }
}
