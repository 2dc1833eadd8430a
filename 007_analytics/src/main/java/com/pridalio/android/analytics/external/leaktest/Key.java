package com.pridalio.android.analytics.external.leaktest;

/**
 * Map key of LeakLib.memoryLeakTest. It keeps Object's equals and hashCode, so each new Key is a
 * new entry: that is the leak the test makes.
 */
public class Key {

    int id;

    public Key(int id) {
        this.id = id;
    }
}
