// Stand-in for Amazon IAP's request id (com.amazon.device.iap.model.RequestId): a unique id per request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
