/*
 * Pairs the API and collector base URLs of one service zone; ServiceZones builds one instance for
 * each zone.
 */
package com.pridalio.android.pushsdk.server;

public final class ServerEndpoints {
    public String apiUrl;
    public String collectorUrl;

    ServerEndpoints(String apiUrl, String collectorUrl) {
        this.apiUrl = apiUrl;
        this.collectorUrl = collectorUrl;
    }

    private String getApiUrl() {
        return this.apiUrl;
    }

    private String getCollectorUrl() {
        return this.collectorUrl;
    }
}
