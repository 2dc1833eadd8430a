/*
 * Supplies a value on demand: each get call passes the stored PushContext to
 * PushService.access$1500 and returns its result.
 */
package com.pridalio.android.pushsdk;

final class KeySupplier implements ValueSupplier {
    private final PushContext source;

    KeySupplier(PushContext source) {
        this.source = source;
    }

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.ValueSupplier#get()
     */
    @Override
    public final Object get() {
        return PushService.access$1500(this.source);
    }
}
