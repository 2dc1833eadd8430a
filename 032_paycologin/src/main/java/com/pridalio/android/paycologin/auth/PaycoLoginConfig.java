package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.EnvType;
import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.PaycoLoginManager;

/**
 *
 * Class to manage the {@link PaycoLoginConfig} that. SDK configuration information.
 *
 */
public class PaycoLoginConfig {

    /**
     * Returns <code>clientId</code> of {@link PaycoLoginManagerConfiguration}.
     *
     * @return {@link String} clientId
     */
    public static String getClientId() {
        // Every getter reads the PaycoLoginManager configuration at call time. Nothing is cached
        // here, so values reflect the configuration current at each call.
        return PaycoLoginManager.getInstance().getPaycoLoginManagerConfiguration().getClientId();
    }

    /**
     * Returns <code>clientSecret</code> of {@link PaycoLoginManagerConfiguration}.
     *
     * @return {@link String} clientSecret
     */
    public static String getClientSecret() {
        return PaycoLoginManager.getInstance().getPaycoLoginManagerConfiguration().getClientSecret();
    }

    /**
     * Returns <code>serviceProviderCode</code> of {@link PaycoLoginManagerConfiguration}.
     *
     * @return {@link String} serviceProviderCode
     */
    public static String getServiceProviderCode() {
        return PaycoLoginManager.getInstance().getPaycoLoginManagerConfiguration().getServiceProviderCode();
    }

    /**
     * Returns <code>appName</code> of {@link PaycoLoginManagerConfiguration}.
     *
     * @return {@link String} appName
     */
    public static String getAppName() {
        return PaycoLoginManager.getInstance().getPaycoLoginManagerConfiguration().getAppName();
    }

    /**
     * Returns <code>debug</code> of {@link PaycoLoginManagerConfiguration}.
     *
     * @return boolean debug
     */
    public static boolean isDebugEnable() {
        return PaycoLoginManager.getInstance().getPaycoLoginManagerConfiguration().isDebug();
    }

    /**
     * Returns an environment type to use.
     *
     * @return environment type
     */
    public static EnvType getEnvType() {
        return PaycoLoginManager.getInstance().getPaycoLoginManagerConfiguration().getEnvType();
    }

    public static String getAuthRedirectUri() {
        // The redirect URIs come from CustomTabsCallbackType and the application context held by
        // PaycoLoginInstance. The WebView matches page URLs against them by prefix.
        return CustomTabsCallbackType.LOGIN.getRedirectUri(PaycoLoginInstance.getInstance().getAppContext());
    }

    public static String getTermsRedirectUri() {
        return CustomTabsCallbackType.TERMS.getRedirectUri(PaycoLoginInstance.getInstance().getAppContext());
    }

    public static boolean isCustomTabsUsable() {
        // Uses the application context, so it can be called without an activity.
        return CustomTabsLaunchStatus.isCustomTabsUsable(PaycoLoginInstance.getInstance().getAppContext());
    }

    public static LangType getLangType() {
        return PaycoLoginManager.getInstance().getPaycoLoginManagerConfiguration().getLangType();
    }

}
