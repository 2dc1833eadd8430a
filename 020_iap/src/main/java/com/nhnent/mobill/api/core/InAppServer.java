package com.nhnent.mobill.api.core;

import com.pridalio.android.ServiceZone;

/**
 * Phase of the IAP server that the SDK talks to.
 */
public enum InAppServer {
    ALPHA(ServiceZone.ALPHA),
    BETA(ServiceZone.BETA),
    REAL(ServiceZone.REAL);

    private final ServiceZone serviceZone;

    InAppServer(ServiceZone serviceZone) {
        this.serviceZone = serviceZone;
    }

    /**
     * The IAP core's zone for this phase.
     */
    public ServiceZone getServiceZone() {
        return serviceZone;
    }
}
