/*
 * Stateless PushContext shared as one instance via getInstance; apply casts its argument to
 * String, throwing ClassCastException otherwise, and returns PushService.access$2300 of it.
 */
package com.pridalio.android.pushsdk;

final class StringTransform implements PushContext {
    private static final StringTransform INSTANCE = new StringTransform();

    private StringTransform() {}

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.PushContext#apply(java.lang.Object)
     */
    @Override
    public final Object apply(Object t) {
        return PushService.access$2300((String) t);
    }

    public static PushContext getInstance() {
        return StringTransform.INSTANCE;
    }
}
