/*
 * Rebuilds a BrokenInfo from a Parcel, reading each value in the order writeToParcel wrote it and
 * casting the serializable ones back to their types.
 */
package com.pridalio.android.logncrash.internal;

import android.os.Parcel;
import android.os.Parcelable;

final class BrokenInfoCreator implements Parcelable.Creator {

    public BrokenInfo createFromParcel(Parcel parcel) {
        BrokenInfo brokenInfo = new BrokenInfo();
        brokenInfo.setThrowable((Throwable)parcel.readSerializable());
        brokenInfo.setResDialogIcon(parcel.readInt());
        brokenInfo.setResDialogTitle(parcel.readInt());
        brokenInfo.setResDialogText(parcel.readInt());
        brokenInfo.setCrashReportMode((CrashReportMode)parcel.readSerializable());
        brokenInfo.setNeloSendMode((SendMode2)parcel.readSerializable());
        brokenInfo.setNeloEnable((Boolean)parcel.readSerializable());
        brokenInfo.setNeloDebug((Boolean)parcel.readSerializable());
        // maxFileSize is read before sendInitLog to match the write order; swapping them would
        // misread the Parcel.
        brokenInfo.setMaxFileSize(parcel.readInt());
        brokenInfo.setSendInitLog((Boolean)parcel.readSerializable());

        return brokenInfo;
    }

    public BrokenInfo[] newArray(int size) {
        return new BrokenInfo[size];
    }
}
