package com.pridalio.android.iap.onestore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.onestore.v16.helper.IapHelper2;
import com.pridalio.android.util.Validate;

/**
 * 원스토어 인앱 결제 기능을 제공하는 {@link IapService} 추상 클래스.
 *
 * @see com.pridalio.android.iap.onestore.OneStoreIapServiceImpl
 */
public abstract class OneStoreIapService implements IapService {

    /**
     * 새로운 {@link OneStoreIapService} 객체를 생성함.
     *
     * @param configuration IAP SDK 초기화를 위한 Configuration 객체
     * @return {@link OneStoreIapService} 객체
     */
    static OneStoreIapService newService(@NonNull IapConfiguration configuration) {
        // The app ID comes from the context through IapHelper2, not from the configuration. Every
        // value then goes through the checks in build().
        return new Builder(configuration.getContext())
            .setAppId(IapHelper2.getAppId(configuration.getContext()))
            .setAppKey(configuration.getAppKey())
            .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
            .setServiceZone(configuration.getServiceZone())
            .build();
    }

    /**
     * {@link OneStoreIapService} 객체를 생성할 때 사용하는 빌드 객체.
     */
    public static class Builder {

        @NonNull
        private final Context context;

        @Nullable
        private String appId;

        @Nullable
        private String appKey;

        @Nullable
        private PurchasesUpdatedListener purchasesUpdatedListener;

        @Nullable
        private ServiceZone serviceZone;

        /**
         * 빌드 객체의 생성자.
         *
         * @param context Context 객체
         */
        public Builder(@NonNull Context context) {
            this.context = context;

            // Defaults to REAL, so the service zone check in build() passes when setServiceZone is
            // never called. The null check there only fails if null is passed explicitly.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * 앱 아이디를 등록.
         *
         * @param appId 앱 아이디
         * @return {@link OneStoreIapService.Builder} 객체
         */
        public Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 앱 키를 등록.
         *
         * @param appKey 앱 키
         * @return {@link OneStoreIapService.Builder} 객체
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 인앱 상품 처리 결과를 전달 받기 위한
         * {@link com.pridalio.android.iap.IapService.PurchasesUpdatedListener} 등록.
         *
         * @param listener 인앱 상품의 결제 상태 변경에 대해 응답을 전달하기 위한 listener 객체
         * @return {@link OneStoreIapService.Builder} 객체
         */
        public Builder setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * 서비스 존 유형을 등록.
         *
         * @param serviceZone 서비스 존 유형
         * @return {@link OneStoreIapService.Builder} 객체
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 등록한 옵션값을 기반으로 {@link OneStoreIapService} 객체를 생성함.
         *
         * @return {@link OneStoreIapService} 객체
         */
        public OneStoreIapService build() {
            // Checks run in this order, so only the first missing value is reported. An empty
            // string fails as well as null. The context is not checked here.
            Validate.notNullOrEmpty(appId, "App ID cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Values go to the constructor in the order context, appId, appKey, listener,
            // serviceZone.
            return new OneStoreIapServiceImpl(context, appId, appKey, purchasesUpdatedListener, serviceZone);
        }

    }
}
