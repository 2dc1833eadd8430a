/*
 * Immutable holder for one one-time code request: the code, an id, a client id, the client package
 * name and the app name. Each field is set once in the constructor without checks and may be null,
 * so callers must handle null from every getter.
 */
package com.pridalio.android.paycologin.auth;

import androidx.annotation.Nullable;

class OnetimeCodeRequestInfo {

    private final String onetimeCode;
    private final String id;
    private final String clientId;
    private final String clientPackageName;
    private final String appName;

    OnetimeCodeRequestInfo(@Nullable String onetimeCode,
                           @Nullable String id,
                           @Nullable String clientId,
                           @Nullable String clientPackageName,
                           @Nullable String appName) {
        this.onetimeCode = onetimeCode;
        this.id = id;
        this.clientId = clientId;
        this.clientPackageName = clientPackageName;
        this.appName = appName;
    }

    @Nullable
    public String getOnetimeCode() {
        return onetimeCode;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getClientPackageName() {
        return clientPackageName;
    }

    @Nullable
    public String getAppName() {
        return appName;
    }
}
