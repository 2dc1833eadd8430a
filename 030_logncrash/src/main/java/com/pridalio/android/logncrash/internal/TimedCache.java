package com.pridalio.android.logncrash.internal;

import java.util.HashMap;

/**
 * Map whose entries expire when not accessed for a while.
 */
public final class TimedCache {
    /**
     * Entries expire 10,000 ms after their last put or get.
     */
    long timeoutMillis = 10L * 1000L;
    HashMap entries = new HashMap();
    
    // the timeout and the scan period are fixed; the arguments are not used
    public TimedCache(long timeoutMs, long scanPeriodMs) {
        // Both checks are constants, so every instance starts its own cleaner that scans every 500
        // ms. An entry can therefore outlive its last access by up to about 10.5 s. The thread is
        // a daemon, so it does not keep the process alive.
        if ((timeoutMillis > 0L) && (500L > 0L)) {
                Thread th = new Thread(new CacheCleaner(this, 500L));
                th.setDaemon(true);
                th.start();
        }   
    }

    public final void put(Object key, Object value) {
        synchronized (entries) {
            entries.put(key, new CacheEntry(this, value));
        }
    }

    public final Object get(Object key) {
        synchronized (entries) {
            CacheEntry entry = (CacheEntry)entries.get(key);
            // A hit refreshes the access time. A miss returns null, as does a stored null value.
            if (entry == null) return null;
            entry.lastAccessTime = System.currentTimeMillis();
            return entry.value;
        }
    }
}
