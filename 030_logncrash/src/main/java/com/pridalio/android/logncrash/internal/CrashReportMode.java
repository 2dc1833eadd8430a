/*
 * Choices for how a crash is reported; SLIENT is ReportConfig's default.
 */
package com.pridalio.android.logncrash.internal;

public enum CrashReportMode {
    SLIENT,
    DIALOG,
    NONE,
}
