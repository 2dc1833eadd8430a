/*
 * Chooses the login server host and the API gateway host for the environment type read from the
 * login config, by joining the prefixes, labels and domain parts from the sibling host classes;
 * the base class builds every URL from these two hosts.
 */
package com.pridalio.android.paycologin.env;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

class PaycoUrlImpl extends PaycoUrl {
    @Override
    String getPaycoServerHost() {
        // Alpha and demo put their own prefix on the same server domain, so with ALPHA the host is
        // the alpha prefix followed by the domain; any other environment type gets the bare
        // domain.
        switch (PaycoLoginConfig.getEnvType()) {
            case ALPHA:
                return EnvPrefixes.getAlphaPrefix() + PaycoHosts.getPaycoServerDomain();
            case DEMO:
                return EnvPrefixes.getDemoPrefix() + PaycoHosts.getPaycoServerDomain();
            default:
                return PaycoHosts.getPaycoServerDomain();
        }
    }

    @Override
    String getApiGatewayHost() {
        // Alpha and demo share the development gateway label; every other type gets the production
        // label, and both take the same domain suffix.
        switch (PaycoLoginConfig.getEnvType()) {
            case ALPHA:
            case DEMO:
                return ApiGatewayHosts.getDevGatewayHost() + PaycoHosts.getGatewayDomainSuffix();
            default:
                return ApiGatewayHosts.getProductionGatewayHost() + PaycoHosts.getGatewayDomainSuffix();
        }
    }
}
