/*
 * Supplies a value on demand: each get call passes the stored PushContext to
 * PushService.access$700 and returns its result.
 */
package com.pridalio.android.pushsdk;

final class TagSupplier implements ValueSupplier {
    private final PushContext source;

    TagSupplier(PushContext source) {
        this.source = source;
    }

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.ValueSupplier#get()
     */
    @Override
    public final Object get() {
        return PushService.access$700(this.source);
    }
}
