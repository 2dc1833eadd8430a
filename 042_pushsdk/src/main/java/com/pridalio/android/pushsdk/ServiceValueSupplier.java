/*
 * Supplies a value on demand by passing the stored PushContext to PushService.access$500 whenever
 * get is called.
 */
package com.pridalio.android.pushsdk;

final class ServiceValueSupplier implements ValueSupplier {
    private final PushContext context;

    ServiceValueSupplier(final PushContext context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        // Nothing is cached here, so each call runs the lookup again with the same context.
        return PushService.access$500(this.context);
    }
}
