/*
 * Supplies the login server domain and the suffix appended to gateway host labels.
 */
package com.pridalio.android.paycologin.env;

class PaycoHosts {
    static String getPaycoServerDomain() {
        return "id.login-service.example";
    }

    static String getGatewayDomainSuffix() { return ".gateway.example"; }
}
