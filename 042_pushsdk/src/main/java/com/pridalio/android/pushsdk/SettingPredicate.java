/*
 * Condition over a stored Map, held rather than copied; test casts the key to String and returns
 * PushService.access$600 for that map and key.
 */
package com.pridalio.android.pushsdk;

import java.util.Map;

final class SettingPredicate implements Condition {
    private final Map map;

    SettingPredicate(Map map) {
        this.map = map;
    }

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.Condition#test(java.lang.Object)
     */
    @Override
    public final boolean test(Object t) {
        return PushService.access$600(this.map, (String) t);
    }
}
