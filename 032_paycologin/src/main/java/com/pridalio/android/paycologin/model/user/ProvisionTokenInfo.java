/*
 * Serializable holder for an id, a one-time code, a provision token and extra info, plus a
 * third-party flag, all with plain getters and setters. The strings start empty rather than null
 * and the flag starts true, so a fresh instance reads as third-party until set3rdParty(false) is
 * called.
 */
package com.pridalio.android.paycologin.model.user;

import java.io.Serializable;

public class ProvisionTokenInfo implements Serializable {

    private String id = "";
    private String onetimeCode = "";
    private String provisionToken= "";
    private String extraInfo = "";
    private boolean is3rdParty = true;
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnetimeCode() {
        return onetimeCode;
    }

    public void setOnetimeCode(String onetimeCode) {
        this.onetimeCode = onetimeCode;
    }

    public String getProvisionToken() {
        return provisionToken;
    }

    public void setProvisionToken(String token) {
        this.provisionToken = token;
    }
    
    public String getExtraInfo() {
        return extraInfo;
    }
    
    public void setExtraInfo(String info) {
        this.extraInfo = info;
    }

    public void set3rdParty(boolean is3rdParty) {
        this.is3rdParty = is3rdParty;
    }

    public boolean is3rdParty() {
        return this.is3rdParty;
    }
}
