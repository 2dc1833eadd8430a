/*
 * Runtime-visible class annotation holding the reporting settings: server, app identity, log
 * labels, crash mode, dialog resources and flags. @Inherited lets subclasses of an annotated class
 * report it too, and any element left out takes the default shown.
 */
package com.pridalio.android.logncrash.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@Inherited
public @interface ReportConfig {

    String serverUrl() default "collector.example";
    int serverPort() default 10006;

    String appKey() default "__app_key__";
    String appVersion() default "1.0.0";

    String logType() default "logncrash-logType";
    String logSource() default "logncrash-logSource";

    CrashReportMode crashReportMode() default CrashReportMode.SLIENT;

    SendMode2 neloSendMode() default SendMode2.ALL;

    int dialogIcon() default 17301543;
    // Title and text default to 0, and the icon to the fixed value above.
    int dialogTitle() default 0;
    int dialogText() default 0;

    boolean neloEnable() default false;
    boolean neloDebug() default false;

    boolean sendInitLog() default false;
    boolean sendSessionLog() default false;

    boolean debugLog() default false;
}
