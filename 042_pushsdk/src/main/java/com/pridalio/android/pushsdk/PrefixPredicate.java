/*
 * Stateless Condition shared as one instance via getInstance; test casts its argument to String,
 * throwing ClassCastException otherwise, and returns PushService.access$1800 of it.
 */
package com.pridalio.android.pushsdk;

final class PrefixPredicate implements Condition {
    private static final PrefixPredicate INSTANCE = new PrefixPredicate();

    private PrefixPredicate() {}

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.Condition#test(java.lang.Object)
     */
    @Override
    public final boolean test(Object t) {
        return PushService.access$1800((String) t);
    }

    public static Condition getInstance() {
        return PrefixPredicate.INSTANCE;
    }
}
