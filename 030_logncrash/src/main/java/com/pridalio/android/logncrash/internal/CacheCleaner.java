/*
 * Runs forever on its own thread and evicts entries from a TimedCache that have gone unread for
 * longer than the cache's timeout. Each pass sleeps, then collects expired keys while holding the
 * lock on `cache.entries`, the map it shares with `put` and `get`. It then removes those keys one
 * at a time, taking the lock again for each removal.
 */
package com.pridalio.android.logncrash.internal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Periodically removes expired entries from a TimedCache.
 */
final class CacheCleaner implements Runnable {
    private long intervalMillis;
    private TimedCache cache;

    CacheCleaner(TimedCache cache, long interval) {
        this.cache = cache;
        this.intervalMillis = interval;
    }
    
    @Override
    public final void run() {
        while (true) {
            try {
                // An interrupt only cuts the sleep short; it is swallowed, so the loop never ends.
                Thread.sleep(intervalMillis);
            } catch (InterruptedException ignored) {
            }
            TimedCache cache = this.cache;
            long now = System.currentTimeMillis();
            LinkedList expiredEntries = null;
            synchronized (cache.entries) {
                expiredEntries = new LinkedList();
                for (Iterator it = cache.entries.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)it.next();
                    Object key = entry.getKey();
                    CacheEntry value = (CacheEntry)entry.getValue();
                    // Strict comparison with the 10000 ms timeout: last access at 1000 expires
                    // once now reaches 11001, and a value exactly 10000 ms old stays.
                    if ((value != null) && (now > cache.timeoutMillis + value.lastAccessTime)) {
                        expiredEntries.add(key);
                    }
                }
            }
            // Removing each key under its own short lock and yielding in between lets `put` and
            // `get` callers run while many keys are evicted.
            for (Object key : expiredEntries) {
                synchronized (cache.entries) {
                    cache.entries.remove(key);
                }
                Thread.yield();
            }
        }
    }
}
