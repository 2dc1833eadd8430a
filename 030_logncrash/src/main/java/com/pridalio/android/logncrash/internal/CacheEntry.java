package com.pridalio.android.logncrash.internal;

/**
 * Cached value with the time it was last accessed.
 */
public final class CacheEntry {
    /**
     * Set on creation, so a new entry counts as accessed when it is put.
     */
    public long lastAccessTime = System.currentTimeMillis();
    public Object value;
    
    protected CacheEntry(TimedCache cache, Object value) {
        this.value = value;
    }
}
