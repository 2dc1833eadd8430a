/*
 * Supplies a value on demand: each get call passes the stored PushContext to
 * PushService.access$2200 and returns its result.
 */
package com.pridalio.android.pushsdk;

final class TokenSupplier implements ValueSupplier {
    private final PushContext source;

    TokenSupplier(PushContext source) {
        this.source = source;
    }

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.ValueSupplier#get()
     */
    @Override
    public final Object get() {
        return PushService.access$2200(this.source);
    }
}
