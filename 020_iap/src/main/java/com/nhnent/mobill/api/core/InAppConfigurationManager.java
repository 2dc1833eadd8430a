package com.nhnent.mobill.api.core;

/**
 * Holds what the app registered through InAppPurchase: server phase, debug mode, app id, market id
 * and user id.
 */
public class InAppConfigurationManager {
    private static final InAppConfigurationManager INSTANCE = new InAppConfigurationManager();

    private InAppServer serverPhase = InAppServer.REAL;
    private boolean debugMode;
    private long appId;
    private String marketId;
    private String userId;

    public static InAppConfigurationManager getInstance() {
        return INSTANCE;
    }

    public synchronized InAppServer getServerPhase() {
        return serverPhase;
    }

    public synchronized void setServerPhase(InAppServer serverPhase) {
        this.serverPhase = serverPhase;
    }

    public synchronized boolean isDebugMode() {
        return debugMode;
    }

    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized long getAppId() {
        return appId;
    }

    public synchronized void setAppId(long appId) {
        this.appId = appId;
    }

    public synchronized String getMarketId() {
        return marketId;
    }

    public synchronized void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * true when the SDK talks to the REAL server.
     */
    public synchronized boolean isRelease() {
        return serverPhase == InAppServer.REAL;
    }
}
