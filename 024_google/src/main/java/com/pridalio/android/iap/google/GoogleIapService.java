package com.pridalio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

/**
 * IAP (In App Purchase) 라이브러리를 사용하기 위한 Google Play IAP 서비스 클래스.
 * <p>
 * {@link #newService(IapConfiguration)} 메소드를 이용하여 새로운 인스턴스를 생성할 수 있습니다.
 *
 * @see IapService
 * @see IapConfiguration
 */
public abstract class GoogleIapService implements IapService {

    /**
     * Copies app key, listener and zone from the configuration. build() throws if the
     * configuration has no app key, no listener or a null zone, so a bad configuration fails here.
     */
    static GoogleIapService newService(@NonNull IapConfiguration config) {
        return new Builder(config.getContext())
            .setAppKey(config.getAppKey())
            .setPurchasesUpdatedListener(config.getPurchasesUpdatedListener())
            .setServiceZone(config.getServiceZone())
            .build();
    }

    /**
     * 새 인스턴스 생성을 위한 빌더.
     */
    public static class Builder {

        @NonNull
        private final Context context;

        @Nullable
        private String appKey;

        @Nullable
        private PurchasesUpdatedListener listener;

        @Nullable
        private ServiceZone serviceZone;

        /**
         * Builder를 생성한다.
         *
         * @param context Context.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            // Defaults to REAL, so a caller that never calls setServiceZone still passes the zone
            // check in build().
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * App key를 지정합니다.
         *
         * @param appKey 설정할 app key.
         * @return {@link Builder}
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 구매 업데이트 콜백을 받을 listener를 지정합니다.
         *
         * @param listener 구매 업데이트 listener
         * @return {@link Builder}
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Zone을 지정합니다.
         *
         * @param zone Service zone
         * @return {@link Builder}
         */
        public Builder setServiceZone(@NonNull ServiceZone zone) {
            this.serviceZone = zone;
            return this;
        }

        /**
         * 설정된 값으로 {@link GoogleIapService} 인스턴스를 생성한다.
         *
         * @return {@link GoogleIapService}
         */
        public GoogleIapService build() {
            // Setters store values without checking them; all checks happen here, so the order of
            // setter calls does not matter.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(listener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new GoogleIapServiceImpl(context, appKey, listener, serviceZone);
        }
    }

}
