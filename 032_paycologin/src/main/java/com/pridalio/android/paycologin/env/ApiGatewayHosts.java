/*
 * Supplies the host-name labels for the development and production API gateways.
 */
package com.pridalio.android.paycologin.env;

class ApiGatewayHosts {
    static String getDevGatewayHost() {
        return "dev-apis";
    }

    static String getProductionGatewayHost() {
        return "apis-live";
    }
}
