/*
 * Holds the settings used to register a device for push: app key, user id, push type, channel,
 * service zone, country, language and three consent flags. Fields are private with no setters, so
 * an instance does not change once built. Instances come either from the Builder, which starts
 * with defaults that callers can override, or from fromMap. fromMap reads a loosely typed options
 * map, turns the pushType string into a PushType and the serverUrl into a ServiceZone, and feeds
 * everything through the same Builder.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.constant.DefaultValueConstatns;
import com.pridalio.android.pushsdk.enums.ServiceZone;
import com.pridalio.android.pushsdk.server.ServiceZones;
import com.pridalio.android.pushsdk.util.DeviceUtils;

import java.util.Locale;
import java.util.Map;

public class PushParams {
    private String appKey;
    private String userId;
    private Context context;
    private String channel;
    private PushType pushType;
    private ServiceZone serviceZone;
    private String country;
    private String language;
    private boolean isNotificationAgreement;
    private boolean isAdAgreement;
    private boolean isNightAdAgreement;

    /**
     * Copies each Builder field, so later Builder changes do not affect an instance already built.
     */
    private PushParams(Builder builder) {
        this.appKey                 = builder.appKey;
        this.userId                 = builder.userId;
        this.context                = builder.context;
        this.channel                = builder.channel;
        this.pushType               = builder.pushType;
        this.serviceZone            = builder.serviceZone;
        this.country                = builder.country;
        this.language               = builder.language;
        this.isNotificationAgreement = builder.isNotificationAgreement;
        this.isAdAgreement          = builder.isAdAgreement;
        this.isNightAdAgreement     = builder.isNightAdAgreement;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    public Context getContext() {
        return context;
    }

    public String getChannel() {
        return channel;
    }

    public PushType getPushType() {
        return pushType;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isNotificationAgreement() {
        return isNotificationAgreement;
    }

    public boolean isAdAgreement() {
        return isAdAgreement;
    }

    public boolean isNightAdAgreement() {
        return isNightAdAgreement;
    }

    /**
     * A missing "pushType" or "serverUrl" key takes the documented default. Unrecognized push
     * types leave pushType null.
     */
    static PushParams fromMap(Context context, String appKey, String userId, Map<String, Object> options) {
        PushType pushType;
        // A key present with a null value comes back as null, and switching on a null String
        // throws NullPointerException. Only the exact upper-case names below match.
        switch (PushParams.<String>getOrDefault(options, "pushType", DefaultValueConstatns.DEFAULT_PUSH_TYPE)) {
            case "GCM" :
                // senderId is cast without a check, so a non-String value throws
                // ClassCastException here.
                pushType = PushType.gcm((String) options.get("senderId"));
                break;

            case "TENCENT" :
                // accessId comes as a String (@RequiredKey), or as a number.
                pushType = PushType.tencent(Long.parseLong(String.valueOf(options.get("accessId"))), (String) options.get("accessKey"));
                break;
            case "ADM":
                // ADM reads no extra options.
                pushType = PushType.adm();
                break;

            default:
                pushType = null;
                break;
        }

        // serverUrl decides the zone. Without it, the default URL is mapped instead.
        ServiceZone serviceZone = ServiceZones.getZoneForApiUrl(
                PushParams.<String>getOrDefault(options, "serverUrl", DefaultValueConstatns.DEFAULT_SERVER_URL));

        Builder builder = new Builder(context, appKey, userId, pushType);

        // Each setter is always called, so the defaults passed here repeat the Builder's own, and
        // a value present in options replaces them.
        builder.setChannel(PushParams.<String>getOrDefault(options, "channel", "default"));
        builder.setServiceZone(serviceZone);
        builder.setCountry(PushParams.<String>getOrDefault(options, "country", DeviceUtils.getCountryCode(context)));
        builder.setLanguage(PushParams.<String>getOrDefault(options, "language", Locale.getDefault().getLanguage()));
        // Boolean options must be real Boolean objects. A String such as "true" fails with
        // ClassCastException when it is unboxed for the setter.
        builder.setNotificationAgreement(PushParams.<Boolean>getOrDefault(options, "isNotificationAgreement", false));
        builder.setAdAgreement(PushParams.<Boolean>getOrDefault(options, "isAdAgreement", false));
        builder.setNightAdAgreement(PushParams.<Boolean>getOrDefault(options, "isNightAdAgreement", false));

        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> T getOrDefault(Map<String, Object> options, String key, T defaultValue) {
        // Uses containsKey rather than a null check, so an explicit null value wins over the
        // default. The cast is unchecked and erased, so a wrongly typed value fails only where the
        // caller uses it.
        if (options.containsKey(key)) {
            return (T) options.get(key);
        }

        return defaultValue;
    }

    /**
     * Fluent builder. The constructor fills defaults for everything except the consent flags,
     * which stay false until set.
     */
    public static class Builder {
        @NonNull private String appKey;
        @NonNull private String userId;
        @NonNull private Context context;
        private String channel;
        private PushType pushType;
        private ServiceZone serviceZone;
        private String country;
        private String language;
        private boolean isNotificationAgreement;
        private boolean isAdAgreement;
        private boolean isNightAdAgreement;

        public Builder(@NonNull Context context,
                       @NonNull String appKey,
                       @NonNull String userId,
                       @NonNull PushType pushType) {
            // Keeps the application context, so the built params do not hold on to the caller's
            // possibly shorter-lived context.
            this.context  = context.getApplicationContext();
            this.appKey   = appKey;
            this.userId   = userId;
            this.pushType = pushType;

            // Defaults: channel "default", the REAL zone, and country and language taken from the
            // device.
            this.channel  = "default";
            this.serviceZone = ServiceZone.REAL;
            this.country = DeviceUtils.getCountryCode(context);
            this.language = Locale.getDefault().getLanguage();
        }

        public Builder setChannel(@NonNull String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setCountry(@NonNull String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(@NonNull String language) {
            this.language = language;
            return this;
        }

        public Builder setNotificationAgreement(boolean isNotificationAgreement) {
            this.isNotificationAgreement = isNotificationAgreement;
            return this;
        }

        public Builder setAdAgreement(boolean isAdAgreement) {
            this.isAdAgreement = isAdAgreement;
            return this;
        }

        public Builder setNightAdAgreement(boolean isNightAdAgreement) {
            this.isNightAdAgreement = isNightAdAgreement;
            return this;
        }

        public PushParams build() {
            return new PushParams(this);
        }
    }
}
