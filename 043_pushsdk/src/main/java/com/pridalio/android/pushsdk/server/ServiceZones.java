/*
 * Maps each service zone to a fixed pair of API and collector base URLs, and maps an API URL back
 * to its zone. The three ServerEndpoints objects are built once, so getUrls returns the same
 * shared object on every call.
 */
package com.pridalio.android.pushsdk.server;

import com.pridalio.android.pushsdk.enums.ServiceZone;

public final class ServiceZones {

    public static final String realApiUrl = "https://api.push-service.example";
    public static final String realCollectorUrl = "https://collector.push-service.example";
    private static final String betaApiUrl = "https://beta-api.push-service.example";
    private static final String betaCollectorUrl = "https://beta-collector.push-service.example";
    private static final String alphaApiUrl = "https://alpha-api.push-service.example";
    private static final String alphaCollectorUrl = "https://alpha-collector.push-service.example";

    private static final ServerEndpoints alphaUrls =
            new ServerEndpoints(alphaApiUrl, alphaCollectorUrl);
    private static final ServerEndpoints betaUrls =
            new ServerEndpoints(betaApiUrl, betaCollectorUrl);
    private static final ServerEndpoints realUrls =
            new ServerEndpoints(realApiUrl, realCollectorUrl);

    private ServiceZones() {
    }


    public static ServerEndpoints getUrls(ServiceZone zone) {
        // Switching on a null enum throws NullPointerException; any zone not listed falls back to
        // the real endpoints.
        switch (zone) {
            case ALPHA:
                return alphaUrls;
            case BETA:
                return betaUrls;
            case REAL:
                return realUrls;
            default:
                return realUrls;
        }
    }

    public static ServiceZone getZoneForApiUrl(String url) {
        // Matching is exact, so a URL that differs only by a trailing slash or by case maps to
        // REAL, as does any unknown URL; a null url throws NullPointerException. The apiUrl that
        // TokenApi.register stores as serverUrl maps back to its zone here.
        switch (url) {
            case alphaApiUrl:
                return ServiceZone.ALPHA;
            case betaApiUrl:
                return ServiceZone.BETA;
            case realApiUrl:
                return ServiceZone.REAL;
            default:
                return ServiceZone.REAL;
        }
    }

}
