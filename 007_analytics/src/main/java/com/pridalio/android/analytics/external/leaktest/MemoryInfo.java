/*
 * Mutable pair of a heap value and an index, returned by LeakLib.
 */
package com.pridalio.android.analytics.external.leaktest;

public class MemoryInfo {
    public int heap;
    public int index;
}
