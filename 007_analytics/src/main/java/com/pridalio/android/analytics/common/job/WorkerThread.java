/*
 * Runs a subclass's execute() once on its own thread, set to background priority and named from
 * mName. start() creates and launches that thread only when mRunning is false. stop() clears the
 * volatile flag and interrupts the thread; execute() has to check these to finish. close() reports
 * completion to the listener under the current name, then drops the name, lock and thread.
 */
package com.pridalio.android.analytics.common.job;

import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;
import com.pridalio.android.analytics.common.utils.Tracer;

public abstract class WorkerThread {
    static final String TAG = "WorkerThread";

    protected String mName;
    protected Thread mThread;
    protected Object mLock;
    protected volatile boolean mRunning;
    protected boolean mTerminationReserved = false;
    protected IScheduledJobListener mScheduledJobListener;

    public abstract void execute();

    public void setScheduledJobListener(IScheduledJobListener listener){
        if( mScheduledJobListener!=listener ){
            mScheduledJobListener = null;
        }
        mScheduledJobListener = listener;
    }
    
    public void start() {
        // The running check and the flag update happen under this monitor, so two concurrent
        // start() calls can't both create a thread.
        synchronized( this ){
            if( !mRunning ){
                mRunning = true;
                // Each start() makes a new lock object; close() later sets it to null.
                mLock = new Object();
                
                mThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Tracer.debug(TAG, "start run loop ... " + mName);
                        android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_BACKGROUND );
                        execute();
                    }
                });
                
                mThread.setName(mName);
                mThread.start();
            }
        }
    }

    public void stop() {
        mRunning = false;
        mThread.interrupt();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isTerminationReserved() {
        return mTerminationReserved;
    }

    protected void close(){
        // The listener is told before mName is cleared, because completeScheduledJob receives the
        // name.
        if( null!=mScheduledJobListener ){
            mScheduledJobListener.completeScheduledJob( mName );
            mScheduledJobListener = null;
        }

        mName = null;
        mLock = null;
        mThread = null;
    }
    
}
