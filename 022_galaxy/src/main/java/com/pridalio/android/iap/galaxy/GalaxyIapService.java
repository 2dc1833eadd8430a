package com.pridalio.android.iap.galaxy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

/**
 * Service which provides features of the Samsung Galaxy Store IAP.
 */
public abstract class GalaxyIapService implements IapService {

    /**
     * Called by {@link com.pridalio.android.iap.IapServices#newService(IapConfiguration)} through
     * reflection for the store code "GALAXY".
     *
     * @param configuration the configuration
     * @return the service
     */
    static GalaxyIapService newService(@NonNull final IapConfiguration configuration) {
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * GalaxyIapService builder.
     */
    public static class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private PurchasesUpdatedListener listener;
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder(@NonNull final Context context) {
            this.context = context;
        }

        public Builder setAppKey(@NonNull final String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setPurchasesUpdatedListener(@NonNull final PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setServiceZone(@NonNull final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public GalaxyIapService build() {
            Validate.notNull(context, "Context cannot be null.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(listener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new GalaxyStoreService(context, appKey, listener, serviceZone);
        }
    }
}
