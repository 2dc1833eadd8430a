// Stand-in for Amazon IAP's product types (com.amazon.device.iap.model.ProductType).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
