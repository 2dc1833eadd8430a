// Stand-in for Amazon IAP's fulfillment results (com.amazon.device.iap.model.FulfillmentResult).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
