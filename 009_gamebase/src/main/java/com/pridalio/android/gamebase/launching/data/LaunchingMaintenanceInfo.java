/*
 * Plain holder for maintenance details; url decides whether an external page opens, and the
 * message, dates and timezone are kept as unparsed strings that MaintenancePage passes on
 * unchanged to its web page.
 */
package com.pridalio.android.gamebase.launching.data;

public class LaunchingMaintenanceInfo {
    String url;
    String typeCode;
    String message;
    String timezone;
    String beginDate;
    String endDate;

    public String getUrl() {
        return url;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
