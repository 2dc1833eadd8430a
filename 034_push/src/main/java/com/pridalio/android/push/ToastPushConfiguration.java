package com.pridalio.android.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

/**
 * This class provides setting information required to use the ToastPush.<br>
 * It should be set up using the {@link ToastPushConfiguration#newBuilder(Context, String)}.
 * </br>
 * If the optional items are not set, it is automatically set to the default.
 * <ul>
 * <li> country: {@link TelephonyInfo#getSimCountryIso(Context)} or {@link LocaleUtil#getCountry()}
 * <li> language: {@link LocaleUtil#getLanguage()}
 * </ul>
 *
 */
public class ToastPushConfiguration {
    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    public static class Builder {
        /**
         * Creates a new {@link Builder} with required items. <b>It cannot be set as null</b>.
         * <ul>
         * <li> context: {@link Context}.  Note : This parameter may lead to memory leak issues from
         * the parameter self.
         * <li> appKey: App key issued during application registration
         * </ul>
         *
         * @param context {@link Context}
         * @param appKey  App key issued during application registration
         */
        public Builder(@NonNull Context context, @NonNull String appKey) {
            // No null or empty check here. An empty app key is rejected only in
            // ToastPush.initialize, which logs the problem and returns.
            this.context = context;
            this.appKey = appKey;
            // Defaults to REAL until setServiceZone is called.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Set the service zone.<br>The default value is {@link ServiceZone#REAL}.
         *
         * @param serviceZone Service zone. It specifies to create token for push notification
         *                    service.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Set the country.<br>The default value is
         * {@link TelephonyInfo#getSimCountryIso(Context)}
         * or {@link LocaleUtil#getCountry()}.
         *
         * @param country Country ISO code of the device
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        @NonNull
        public Builder setCountry(@Nullable String country) {
            // A null or empty value means the default is used at build time.
            this.country = country;
            return this;
        }

        /**
         * Set the language. The default value is {@link LocaleUtil#getLanguage()}.
         *
         * @param language Device language for supporting multi-lingual.
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        @NonNull
        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        /**
         * Defaults are written back into the builder's own fields. A later build() reuses them
         * instead of reading the SIM or locale again.
         */
        public ToastPushConfiguration build() {
            // Only a null or empty country is replaced. The SIM country is tried first, then the
            // locale country.
            if (TextUtils.isEmpty(country)) {
                country = TelephonyInfo.getSimCountryIso(context);
                // If both sources are empty, the country stays empty, and initialize rejects the
                // configuration.
                if (TextUtils.isEmpty(country)) {
                    country = LocaleUtil.getCountry();
                }
            }

            // A null or empty language falls back to the locale language.
            if (TextUtils.isEmpty(language)) {
                language = LocaleUtil.getLanguage();
            }
            return new ToastPushConfiguration(this);
        }

        public static final String TAG = "ToastPushConfiguration$Builder";
        private Context context;
        private String appKey;
        private ServiceZone serviceZone;
        private String country;
        private String language;
    }

    private ToastPushConfiguration(@NonNull Builder builder) {
        // The context is stored as given. ToastPush.initialize switches to the application context
        // itself.
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.country = builder.country;
        this.language = builder.language;
    }

    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final String country;
    @NonNull
    private final String language;

    @NonNull
    public static Builder newBuilder(@NonNull Context context, @NonNull String appKey) {
        return new Builder(context, appKey);
    }
}
