/*
 * Carries a crash's Throwable and its report settings through a Parcel. Int fields start at -1 and
 * Boolean fields at null until set. writeToParcel and BrokenInfoCreator must handle the fields in
 * the same order.
 */
package com.pridalio.android.logncrash.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class BrokenInfo implements Parcelable {
    public Throwable throwable;

    /**
     * -1 stays until a setter runs, so it marks a dialog resource id that was never supplied.
     */
    public int resDialogIcon = -1;
    public int resDialogTitle = -1;
    public int resDialogText = -1;

    public CrashReportMode crashReportMode;

    public SendMode2 neloSendMode;

    /**
     * Boxed Booleans let null pass through writeSerializable and come back as null.
     */
    public Boolean neloEnable;
    public Boolean neloDebug;

    public Boolean sendInitLog;

    /**
     * Also starts at -1 and is parceled as a plain int.
     */
    public int maxFileSize = -1;

    public final int getResDialogIcon() {
        return resDialogIcon;
    }

    public final void setResDialogIcon(int resDialogIcon) {
        this.resDialogIcon = resDialogIcon;
    }

    public final int getResDialogTitle() {
        return resDialogTitle;
    }

    public final void setResDialogTitle(int resDialogTitle) {
        this.resDialogTitle = resDialogTitle;
    }

    public final int getResDialogText() {
        return resDialogText;
    }

    public final void setResDialogText(int resDialogText) {
        this.resDialogText = resDialogText;
    }

    public final Throwable getThrowable() {
        return throwable;
    }

    public final void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public final CrashReportMode getCrashReportMode() {
        return crashReportMode;
    }

    public final void setCrashReportMode(CrashReportMode crashReportMode) {
        this.crashReportMode = crashReportMode;
    }

    public final SendMode2 getNeloSendMode() {
        return neloSendMode;
    }

    public final void setNeloSendMode(SendMode2 neloSendMode) {
        this.neloSendMode = neloSendMode;
    }

    public final Boolean getNeloEnable() {
        return neloEnable;
    }

    public final void setNeloEnable(Boolean neloEnable) {
        this.neloEnable = neloEnable;
    }

    public final Boolean getNeloDebug() {
        return neloDebug;
    }

    public final void setNeloDebug(Boolean neloDebug) {
        this.neloDebug = neloDebug;
    }

    public final int getMaxFileSize() {
        return maxFileSize;
    }

    public final void setMaxFileSize(int i) {
        this.maxFileSize = i;
    }

    public final Boolean getSendInitLog() {
        return sendInitLog;
    }

    public final void setSendInitLog(Boolean bool) {
        this.sendInitLog = bool;
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * The write sequence is the format: BrokenInfoCreator reads the values back in this exact
     * order. Here maxFileSize comes before sendInitLog, which differs from the field declarations
     * and from toString.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        // Throwable is Serializable, so its message, stack trace and cause are written with it.
        parcel.writeSerializable(this.throwable);
        parcel.writeInt(this.resDialogIcon);
        parcel.writeInt(this.resDialogTitle);
        parcel.writeInt(this.resDialogText);
        // Enums are Serializable, so both mode values, or null, survive the round trip.
        parcel.writeSerializable(this.crashReportMode);
        parcel.writeSerializable(this.neloSendMode);
        parcel.writeSerializable(this.neloEnable);
        parcel.writeSerializable(this.neloDebug);
        parcel.writeInt(this.maxFileSize);
        parcel.writeSerializable(this.sendInitLog);
    }

    @Override
    public final String toString() {
        return "BrokenInfo{throwable=" + this.throwable + ", resDialogIcon=" + this.resDialogIcon + ", resDialogTitle=" + this.resDialogTitle + ", resDialogText=" + this.resDialogText + ", crashReportMode=" + this.crashReportMode + ", neloSendMode=" + this.neloSendMode + ", neloEnable=" + this.neloEnable + ", neloDebug=" + this.neloDebug + ", sendInitLog=" + this.sendInitLog + ", maxFileSize=" + this.maxFileSize + '}';
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a BrokenInfo
     * from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new BrokenInfoCreator();

}
