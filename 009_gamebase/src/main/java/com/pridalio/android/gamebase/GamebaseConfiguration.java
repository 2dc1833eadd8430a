package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;

/**
 * Gamebase 초기화에 필요한 정보를 담고 있는 클래스
 */
public class GamebaseConfiguration {
    private static final String TAG = GamebaseConfiguration.class.getSimpleName();
    /**
     * A fixed constant that no Builder setting can change.
     */
    private static final String SERVER_API_VERSION = "v0.4";
    private static final String DEFAULT_SERVICE_ZONE = "real";

    /**
     * App Id and App Version are the only final fields. build() rejects null or empty values for
     * both, so every built instance has them set.
     */
    private final String mAppId;
    private final String mAppVersion;

    /**
     * The App Name stays mutable through setAppName(), so it can change after build(). The other
     * non-final fields have no setter on this class.
     */
    private String mAppName;
    private String mZoneType;
    private boolean mEnableLaunchingStatusPopup;
    private boolean mEnablePopup;
    private boolean mEnableBanPopup;
    private String mDisplayLanguageCode;

    private String mStoreCode;
    private String mFCMSenderId;
    private String mTencentAccessId;
    private String mTencentAccessKey;

    /**
     * Copies each Builder field once. Setter calls on the same Builder after build() do not affect
     * an instance that has already been returned.
     */
    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;

        mAppName = builder.mAppName;

        mZoneType = builder.mZoneType;
        mEnableLaunchingStatusPopup = builder.mEnableLaunchingStatusPopup;
        mEnablePopup = builder.mEnablePopup;
        mEnableBanPopup = builder.mEnableBanPopup;
        mDisplayLanguageCode = builder.mDisplayLanguageCode;

        mStoreCode = builder.mStoreCode;

        mFCMSenderId = builder.mFCMSenderId;

        mTencentAccessId = builder.mTencentAccessId;
        mTencentAccessKey = builder.mTencentAccessKey;
    }

    public String getServerApiVersion() {
        return SERVER_API_VERSION;
    }

    /**
     * 실행되는 Zone정보를 반환한다.
     *
     * @return Zone정보
     */
    public String getZoneType() {
        return mZoneType;
    }

    /**
     * Gamebase 콘솔에 등록된 App Id 를 반환한다.
     *
     * @return App Id
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * App Name 을 반환한다.
     *
     * @return App Name
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * App Name 을 세팅한다.
     *
     * @param appName App Name
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * App Version 을 반환한다.
     *
     * @return App Version
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * 초기화 과정에서 Launch Status Popup 이용 여부를 반환한다.
     *
     * @return Launch Status Popup 이용 여부
     */
    public boolean isEnableLaunchingStatusPopup() {
        return mEnableLaunchingStatusPopup;
    }

    /**
     * Gamebase 가 띄우는 팝업 전체의 사용 여부를 반환한다. false 이면 launching status / ban 팝업도 띄우지 않는다.
     */
    public boolean isEnablePopup() {
        return mEnablePopup;
    }

    /**
     * 이용 정지된 계정의 로그인에서 ban 팝업 사용 여부를 반환한다.
     */
    public boolean isEnableBanPopup() {
        return mEnableBanPopup;
    }

    /**
     * Gamebase 표시 언어 코드를 반환한다. 설정하지 않으면 null (단말기 언어).
     */
    public String getDisplayLanguageCode() {
        return mDisplayLanguageCode;
    }

    /**
     * App Id, App Version, 인앱 마켓 코드를 설정한 {@link Builder} 를 반환한다.
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder().setAppId(appId).setAppVersion(appVersion).setStoreCode(storeCode);
    }

    /**
     * 인앱 마켓 코드를 반환한다.
     * @return 인앱 마켓 코드
     */
    public String getStoreCode() {
        return this.mStoreCode;
    }

    /**
     * FCM SenderId 를 반환한다.
     * @return Firebase SenderId
     */
    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    /**
     * 텐센트 Access Id 를 반환한다.
     *
     * @return Access Id
     */
    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    /**
     * 텐센트 Access Key 를 반환한다.
     *
     * @return Access Key
     */
    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // Returns only Object's default class-and-hash string. No field values, including the
        // Tencent Access Key, appear in it.
        return super.toString();
    }

    /**
     * 게임베이스 Config 설정을 위한 빌더 클래스
     */
    public static class Builder {
        /**
         * Every field is null until it is set, except the three defaults assigned in the
         * constructor.
         */
        private String mAppId;
        private String mAppVersion;
        private String mAppName;
        private String mZoneType;
        private boolean mEnableLaunchingStatusPopup;
        private boolean mEnablePopup;
        private boolean mEnableBanPopup;
        private String mDisplayLanguageCode;
        private String mStoreCode;
        private String mFCMSenderId;
        private String mTencentAccessId;
        private String mTencentAccessKey;

        /**
         * 생성자
         */
        public Builder() {
            // Defaults: zone "real", launching popup on, store "GG". setZoneType() and
            // setStoreCode() never replace these with an invalid value, so the defaults remain if
            // every call is rejected.
            mZoneType = DEFAULT_SERVICE_ZONE;
            mEnableLaunchingStatusPopup = true;
            mEnablePopup = true;
            mEnableBanPopup = true;

            mStoreCode = "GG";
        }

        /**
         * {@link GamebaseConfiguration} 인스턴스를 반환한다.
         * App Id 와 App Version 이 비어 있지 않은지 검증한다.
         *
         * @return {@link GamebaseConfiguration} 객체
         */
        public GamebaseConfiguration build() {
            // Validation AppId and AppVersion
            Validate.notNullOrEmpty(mAppId, "AppId");
            Validate.notNullOrEmpty(mAppVersion, "AppVersion");

            // Only App Id and App Version are checked. App Name, the FCM sender id and the Tencent
            // values may still be null here.
            return new GamebaseConfiguration(this);
        }

        /**
         * Gamebase 콘솔에 등록된 App Id 를 설정한다.
         *
         * @param appId App Id
         * @return {@link Builder} 객체
         */
        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        /**
         * 실행되는 App Version을 설정한다.
         *
         * @param appVersion App Version
         * @return {@link Builder} 객체
         */
        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        /**
         * 실행되는 App Name을 설정한다.
         *
         * @param appName App Name
         * @return {@link Builder} 객체
         */
        public Builder setAppName(String appName) {
            mAppName = appName;
            return this;
        }

        /**
         * 서버와 통신하고자하는 실행 Zone의 설정 값을 설정한다.
         * 기본 값은 "real" 이며, 유효하지 않은 값은 무시된다.
         *
         * @param zoneType Zone Type. {@link ZoneType#isValid(String)}에 해당하는 값을 사용해야 한다.
         * @return {@link Builder} 객체
         */
        public Builder setZoneType(String zoneType) {
            // An invalid zone is logged and the call returns the Builder unchanged. The previous
            // value, either "real" or an earlier valid zone, is kept, and chained calls continue.
            if (!ZoneType.isValid(zoneType)) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See " + ZoneType.class.getCanonicalName());
                return this;
            }
            mZoneType = zoneType;
            return this;
        }

        /**
         * 초기화 과정에서 Launch Status Popup 이용 여부를 설정한다.
         *
         * @param enableLaunchingStatusPopup Launch Status Popup 이용 여부
         * @return {@link Builder} 객체
         */
        public Builder enableLaunchingStatusPopup(boolean enableLaunchingStatusPopup) {
            mEnableLaunchingStatusPopup = enableLaunchingStatusPopup;
            return this;
        }

        /**
         * Gamebase 가 띄우는 팝업 전체의 사용 여부를 설정한다. 기본값 true.
         */
        public Builder enablePopup(boolean enablePopup) {
            mEnablePopup = enablePopup;
            return this;
        }

        /**
         * 이용 정지된 계정의 로그인에서 ban 팝업 사용 여부를 설정한다. 기본값 true.
         */
        public Builder enableBanPopup(boolean enableBanPopup) {
            mEnableBanPopup = enableBanPopup;
            return this;
        }

        /**
         * Gamebase 표시 언어 코드를 설정한다. 비어 있으면 단말기 언어를 쓴다.
         */
        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            mDisplayLanguageCode = displayLanguageCode;
            return this;
        }

        /**
         * 인앱 마켓 코드를 설정한다.
         * <p>
         * 인앱 마켓 코드를 설정하지 않은 경우, "GG" 로 설정된다.
         * 유효하지 않은 값은 무시된다.
         *
         * @param storeCode 인앱 마켓 코드
         * @return {@link Builder} 객체
         */
        public Builder setStoreCode(String storeCode) {
            // Same rule as setZoneType(). A rejected store code keeps "GG" or the last valid code,
            // and the error only appears in the log.
            if (!PurchaseProvider.StoreCode.isValid(storeCode)) {
                Logger.e(TAG, storeCode + " : is not 'IAP Store Code'. See " + PurchaseProvider.StoreCode.class.getCanonicalName());
                return this;
            }
            mStoreCode = storeCode;
            return this;
        }

        /**
         * FCM 의 sender id 를 설정한다.
         *
         * @param FCMSenderId FCM 의 sender id
         * @return {@link Builder} 객체
         */
        public Builder setFCMSenderId(String FCMSenderId) {
            // Not validated. Null or empty values are stored as given.
            mFCMSenderId = FCMSenderId;
            return this;
        }

        /**
         * 텐센트 Access Key 를 설정한다.
         *
         * @param TencentAccessKey Access Key
         * @return {@link Builder} 객체
         */
        public Builder setTencentAccessKey(String TencentAccessKey) {
            mTencentAccessKey = TencentAccessKey;
            return this;
        }

        /**
         * 텐센트 Access Id 를 설정한다.
         *
         * @param TencentAccessId Access Id
         * @return {@link Builder} 객체
         */
        public Builder setTencentAccessId(String TencentAccessId) {
            mTencentAccessId = TencentAccessId;
            return this;
        }
    }
}
