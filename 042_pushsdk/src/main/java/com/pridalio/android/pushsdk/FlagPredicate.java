/*
 * Condition over a stored Map; test casts the key to String and returns PushService.access$800 for
 * that map and key.
 */
package com.pridalio.android.pushsdk;

import java.util.Map;

final class FlagPredicate implements Condition {
    private final Map map;

    FlagPredicate(Map map) {
        this.map = map;
    }

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.Condition#test(java.lang.Object)
     */
    @Override
    public final boolean test(Object t) {
        return PushService.access$800(this.map, (String) t);
    }
}
