/*
 * Supplies fixed host names for the server and gateway to the inherited URL builders.
 */
package com.pridalio.android.paycologin.env;

public class RealPaycoUrl extends PaycoUrl {
    @Override
    String getPaycoServerHost() {
        return "id.payco.com";
    }

    @Override
    String getApiGatewayHost() {
        return "apis-payco.krp.toastoven.net";
    }
}
