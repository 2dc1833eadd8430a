/*
 * Request body for provisioning that Gson serializes under the keys serviceProviderCode and
 * nextUrl. Both values are read from PaycoLoginConfig when the object is built, so a later config
 * change only affects instances created afterwards, and the setters can override either value.
 */
package com.pridalio.android.paycologin.model.user;

import com.google.gson.annotations.SerializedName;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

public class Provision {

    @SerializedName("serviceProviderCode")
    private String serviceProviderCode;
    @SerializedName("nextUrl")
    private String nextUrl;

    public Provision() {
        serviceProviderCode = PaycoLoginConfig.getServiceProviderCode();
        nextUrl = PaycoLoginConfig.getTermsRedirectUri();
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
