package com.pridalio.android.paycologin;

/**
 * Settings given to PaycoLoginManager.init(): the service's PAYCO registration (service provider
 * code, client id and secret, app name), the server zone, the language and the debug switch.
 */
public class PaycoLoginManagerConfiguration {
    private final String serviceProviderCode;
    private final String clientId;
    private final String clientSecret;
    private final String appName;
    private final EnvType envType;
    private final LangType langType;
    private final boolean debug;

    private PaycoLoginManagerConfiguration(Builder builder) {
        serviceProviderCode = builder.serviceProviderCode;
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        appName = builder.appName;
        envType = builder.envType;
        langType = builder.langType;
        debug = builder.debug;
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAppName() {
        return appName;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public LangType getLangType() {
        return langType;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private String serviceProviderCode;
        private String clientId;
        private String clientSecret;
        private String appName;
        private EnvType envType = EnvType.REAL;
        private LangType langType = LangType.KOREAN;
        private boolean debug = false;

        public Builder setServiceProviderCode(String serviceProviderCode) {
            this.serviceProviderCode = serviceProviderCode;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setEnvType(EnvType envType) {
            this.envType = envType;
            return this;
        }

        public Builder setLangType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public PaycoLoginManagerConfiguration build() {
            return new PaycoLoginManagerConfiguration(this);
        }
    }
}
