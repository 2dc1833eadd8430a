/*
 * Stateless PushContext shared as one instance via getInstance; apply casts its argument to
 * String, throwing ClassCastException otherwise, and returns PushService.access$1100 of it.
 */
package com.pridalio.android.pushsdk;

final class KeyTransform implements PushContext {
    private static final KeyTransform INSTANCE = new KeyTransform();

    private KeyTransform() {}

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.PushContext#apply(java.lang.Object)
     */
    @Override
    public final Object apply(Object t) {
        return PushService.access$1100((String) t);
    }

    public static PushContext getInstance() {
        return KeyTransform.INSTANCE;
    }
}
