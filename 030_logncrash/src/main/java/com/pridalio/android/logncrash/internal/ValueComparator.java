/*
 * Orders map keys by their Comparable values in ascending order; LogSendThread uses it to find the
 * least-repeated keys for eviction, and a key absent from the map throws NullPointerException.
 */
package com.pridalio.android.logncrash.internal;

import java.util.Comparator;
import java.util.HashMap;

final class ValueComparator implements Comparator {
    private HashMap map;
  
    ValueComparator(HashMap oldMap) {
        this.map = oldMap;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {

        Object value_obj1 = this.map.get(obj1);
        Object value_obj2 = this.map.get(obj2);
        
        return ((Comparable) value_obj1).compareTo(value_obj2);
    }

}
