package com.pridalio.android.iap.amazon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

/**
 * Service which provides features of Amazon IAP.
 */
public abstract class AmazonIapService implements IapService {

    /**
     * Get an instance of the service.
     *
     * @param configuration the configuration
     * @return the instance
     */
    static AmazonIapService newService(@NonNull final IapConfiguration configuration) {
        // Every configuration value goes into the builder, so a configuration with no app key or
        // listener fails in build() with the builder's messages.
        return new Builder(configuration.getContext())
            .setAppKey(configuration.getAppKey())
            .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
            .setServiceZone(configuration.getServiceZone())
            .build();
    }

    /**
     * AmazonIapService builder.
     */
    public static class Builder {

        /**
         * The context.
         */
        @NonNull
        private final Context context;
        /**
         * The listener which will be called to update the state.
         */
        @Nullable
        private PurchasesUpdatedListener listener;
        /**
         * The app key.
         */
        @Nullable
        private String appKey;
        /**
         * The zone of the service.
         */
        @Nullable
        private ServiceZone serviceZone;

        /**
         * Create a builder with context.
         *
         * @param context the context
         */
        public Builder(@NonNull final Context context) {
            this.context = context;
            // REAL is the default zone. The zone check in build() can only fail if setServiceZone
            // was later passed null.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * Set the app key.
         *
         * @param appKey the app key
         * @return the builder
         */
        public Builder setAppKey(@NonNull final String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Set the purchases updated listener.
         *
         * @param listener the listener which will be called to update the state
         * @return the builder
         */
        public Builder setPurchasesUpdatedListener(@NonNull final PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Set the zone of the service.
         *
         * @param serviceZone the service zone
         * @return the builder
         */
        public Builder setServiceZone(@NonNull final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Build and return the created instance of {@link AmazonIapService}.
         *
         * @return the newly created {@link AmazonIapService}
         */
        public AmazonIapService build() {
            // Nothing is checked in the setters, so they may be called in any order. The first
            // missing value here stops the build, checked in the order app key, listener, zone.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(listener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // The service always gets a non-empty app key, a listener and a zone.
            return new AmazonIapServiceImpl(context, appKey, listener, serviceZone);
        }
    }
}
