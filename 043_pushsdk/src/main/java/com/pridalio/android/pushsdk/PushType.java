/*
 * Describes a push provider as a provider string plus a map of named identities. The static
 * factories fill that map in, for example a sender id for GCM or an access id and key for Tencent.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.annotations.PushIdentityName;
import com.pridalio.android.pushsdk.annotations.PushProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 푸시 서비스 유형
 */
public class PushType {
    private @PushProvider String mProvider;
    private Map<String, Object> mIdentities;

    private PushType(@PushProvider String provider) {
        mProvider = provider;
        mIdentities = new HashMap<>();
    }

    @PushProvider
    public String getProvider() {
        return mProvider;
    }

    @SuppressWarnings(value = "unchecked")
    public <T> T getIdentity(@PushIdentityName String name) {
        return (T)mIdentities.get(name);
    }

    private void setIdentity(@PushIdentityName String name, Object value) {
        mIdentities.put(name, value);
    }

    public static PushType gcm(String senderId) {
        PushType pushType = new PushType("GCM");
        pushType.setIdentity("senderId", senderId);
        return pushType;
    }

    public static PushType fcm(String senderId) {
        // Builds the same value as gcm(): provider "GCM" with the sender id.
        PushType pushType = new PushType("GCM");
        pushType.setIdentity("senderId", senderId);
        return pushType;
    }

    public static PushType tencent(long accessId, String accessKey) {
        PushType pushType = new PushType("TENCENT");
        pushType.setIdentity("accessId", accessId);
        pushType.setIdentity("accessKey", accessKey);
        return pushType;
    }

    public static PushType adm() {
        PushType pushType = new PushType("ADM");
        return pushType;
    }
}
