/*
 * ReportConfig implementation that forwards every setting to a wrapped ReportConfig and falls back
 * to fixed defaults when that wrapper is null. Only serverPort looks at a field of its own before
 * delegating. toString builds its text from the same accessors, so it shows the effective values,
 * defaults included.
 */
package com.pridalio.android.logncrash.internal;

import java.lang.annotation.Annotation;

public final class Nelo2Configuration implements ReportConfig {

    private String collectorUrl = null;
    private int serverPort = -1;
    private String projectName = null;
    private String projectVersion = null;
    private String logType = null;
    private String logSource = null;
    private CrashReportMode mode = null;
    private SendMode2 sendMode = null;
    private int resDialogIcon = 0;
    private int resDialogText = 0;
    private int resDialogTitle = 0;

    private ReportConfig defaultConfig;

    /**
     * defaultConfig may be null; every accessor then returns its built-in default.
     */
    public Nelo2Configuration(ReportConfig defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    @Override
    public String serverUrl() {
        if (defaultConfig != null) {
            return defaultConfig.serverUrl();
        } else {
            return "collector.example";
        }
    }

    @Override
    public int serverPort() {
        // A positive stored port wins; the field starts at -1, so otherwise the delegate's port or
        // 10006 is used.
        if (serverPort > 0) { return serverPort; }

        if (defaultConfig != null) {
            return defaultConfig.serverPort();
        } else {
            return 10006;
        }
    }

    @Override
    public String appKey() {
        if (defaultConfig != null) {
            return defaultConfig.appKey();
        } else {
            return "__app_key__";
        }
    }

    @Override
    public String appVersion() {
        if (defaultConfig != null) {
            return defaultConfig.appVersion();
        } else {
            return "1.0.0";
        }
    }

    @Override
    public String logType() {
        if (defaultConfig != null) {
            return defaultConfig.logType();
        } else {
            return "logncrash-logType";
        }
    }

    @Override
    public String logSource() {
        if (defaultConfig != null) {
            return defaultConfig.logSource();
        } else {
            return "logncrash-logSource";
        }
    }

    @Override
    public CrashReportMode crashReportMode() {
        if (defaultConfig != null) {
            return defaultConfig.crashReportMode();
        } else {
            // Without a delegate, crash reporting uses the SLIENT mode.
            return CrashReportMode.SLIENT;
        }
    }

    @Override
    public SendMode2 neloSendMode() {
        if (defaultConfig != null) {
            return defaultConfig.neloSendMode();
        } else {
            // With ALL, LogSendThread never treats the device as off Wi-Fi, so events are always
            // sent.
            return SendMode2.ALL;
        }
    }

    @Override
    public int dialogIcon() {
        if (defaultConfig != null) {
            return defaultConfig.dialogIcon();
        } else {
            // system warning drawable
            return 17301543;
        }
    }

    @Override
    public int dialogTitle() {
        if (defaultConfig != null) {
            return defaultConfig.dialogTitle();
        } else {
            // 0 is not a valid Android resource id, so no title resource is supplied by default.
            return 0;
        }
    }

    @Override
    public int dialogText() {
        if (defaultConfig != null) {
            return defaultConfig.dialogText();
        } else {
            // As with the title, 0 means no text resource by default.
            return 0;
        }
    }

    @Override
    public boolean neloEnable() {
        if (defaultConfig != null) {
            return defaultConfig.neloEnable();
        } else {
            // Without a delegate, this flag and the three below default to false.
            return false;
        }
    }

    @Override
    public boolean neloDebug() {
        if (defaultConfig != null) {
            return defaultConfig.neloDebug();
        } else {
            return false;
        }
    }

    @Override
    public boolean sendInitLog() {
        if (defaultConfig != null) {
            return defaultConfig.sendInitLog();
        } else {
            return false;
        }
    }

    @Override
    public boolean sendSessionLog() {
        if (defaultConfig != null) {
            return defaultConfig.sendSessionLog();
        } else {
            return false;
        }
    }

    @Override
    public boolean debugLog() {
        if (defaultConfig != null) {
            return defaultConfig.debugLog();
        } else {
            // debugLog defaults to true, unlike the other boolean settings.
            return true;
        }
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // Returns null because this is an ordinary class, not an annotation instance.
        return null;
    }

    @Override
    public String toString() {
        return "Nelo2Configuration{" + "\n" + "collectorUrl='" + serverUrl() + '\''
                + ", serverPort=" + serverPort()
                + ", projectName='" + appKey() + '\''
                + ", projectVersion='" + appVersion() + '\''
                + ", logType='" + logType() + '\''
                + ", logSource='" + logSource() + '\''
                + ", mode=" + crashReportMode()
                + ", sendMode=" + neloSendMode()
                + ", resDialogIcon=" + dialogIcon()
                + ", resDialogText=" + dialogTitle()
                + ", resDialogTitle=" + dialogText()
                + ", enableSendLogCatMain=" + neloEnable()
                + ", enableSendLogCatEvents=" + sendInitLog()
                + ", enableSendLogCatRadio=" + neloDebug()
                + ", debug=" + sendSessionLog()
                + ", sendInitLog=" + debugLog()
                + "\n" + '}';
    }
}
