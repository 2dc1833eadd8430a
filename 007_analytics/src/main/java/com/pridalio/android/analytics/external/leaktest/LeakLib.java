/*
 * Java side of the native "leaktest" library, which is loaded when the class initializes so that
 * the native methods can link. memoryLeakTest fills a map of Key objects in nested loops and then
 * returns the native leakCheck result. getLeakInfo runs the native leakTest first and then
 * leakCheck.
 */
package com.pridalio.android.analytics.external.leaktest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeakLib {

    static {
        System.loadLibrary("leaktest");
    }

    public static ArrayList<MemoryInfo> memoryLeakTest() {
        Map<Key, String> map = new HashMap<Key, String>();
        for (int j = 0; j < 100000; j++) {
            for (int i = 0; i < 100000; i++) {

                if (map.containsKey(i) == false) {
                    map.put(new Key(i), "Number:" + i);
                }
            }
        }
        return leakCheck();
    }

    public static ArrayList<MemoryInfo> getLeakInfo() {
        leakTest();
        return leakCheck();
    }

    public static native int leakTest();

    public static native void setStartTime(int startTime);

    public static native ArrayList<MemoryInfo> leakCheck();

    public static native ArrayList<MemoryInfo> getMemoryContainer();

}
