/*
 * A process-wide singleton that measures elapsed wall-clock milliseconds between named start and
 * stop calls. Every access to the timer map is guarded by one lock, so timers can be started and
 * stopped from different threads.
 */
package com.pridalio.android.analytics.common.utils;

import java.util.Date;
import java.util.HashMap;

public class TimeLapseRecorder{

    HashMap<String, Long> mMapTimer = new HashMap<String, Long>();
    Object mLock = new Object();

    static TimeLapseRecorder _sInstance = new TimeLapseRecorder();

    public static TimeLapseRecorder getIntance() {
        return _sInstance;
    }
    
    private TimeLapseRecorder(){}

    /**
     * When the name is already running and overwrite is false, it keeps the old start time and
     * returns false.
     */
    public boolean startTimer(String timerName,boolean overwrite) {
        
        synchronized (mLock) {
        
            if(overwrite || !mMapTimer.containsKey(timerName)){
                mMapTimer.put( timerName, new Date().getTime());
                return true;
            }
        }
        
        return false;
    }

    /**
     * Removes the timer when it stops, so stopping twice returns the elapsed time and then -1. For
     * example, starting at 1000 ms and stopping at 1250 ms returns 250.
     */
    public long stopTimer(String timerName) {
        
        synchronized (mLock) {
        
            if(mMapTimer.containsKey(timerName)){
    
                Long l_start = mMapTimer.get(timerName);
                long l_end = new Date().getTime();
                long result = l_end - l_start;
                mMapTimer.remove(timerName);
                return result;
            }
        }
        
        return -1;
    }
    
    public void release() {
        
        synchronized (mLock) {
            
            if(null != mMapTimer) {
                mMapTimer.clear();
                
                mMapTimer = null;
            }
        }
    }
}
