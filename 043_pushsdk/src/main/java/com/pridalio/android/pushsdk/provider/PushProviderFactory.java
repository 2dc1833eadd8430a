/*
 * Picks the PushRegistrar for a PushType by its provider key. GCM and Tencent get a new object on
 * each call, while ADM gets the shared AdmProvider singleton, so its in-progress state spans all
 * callers.
 */
package com.pridalio.android.pushsdk.provider;

import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushProvider;

public final class PushProviderFactory {

    private PushProviderFactory() {}

    public static PushRegistrar create(@NonNull PushType type) {
        String provider;
        switch (provider = type.getProvider()) {
            case PushProvider.GCM:
                return new GcmProvider(type);
            case PushProvider.TENCENT:
                return new XgProvider(type);
            case PushProvider.ADM:
                return AdmProvider.InstanceHolder.instance;
            default:
                // PushProvider.FCM equals "GCM", so FCM takes the GCM branch. Any unknown key
                // throws here, and a null key throws NullPointerException at the switch.
                throw new UnsupportedOperationException("Not yet implements type : " + provider);
        }
    }
}
