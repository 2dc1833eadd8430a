/*
 * Stateless Condition shared as one instance from getInstance; test casts its argument to String,
 * so any other type throws ClassCastException, and returns PushService.access$2400 for it.
 */
package com.pridalio.android.pushsdk;

final class AllowedKeyPredicate implements Condition {
    private static final AllowedKeyPredicate INSTANCE = new AllowedKeyPredicate();

    private AllowedKeyPredicate() {}

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.Condition#test(java.lang.Object)
     */
    @Override
    public final boolean test(Object t) {
        return PushService.access$2400((String) t);
    }

    public static Condition getInstance() {
        return AllowedKeyPredicate.INSTANCE;
    }
}
