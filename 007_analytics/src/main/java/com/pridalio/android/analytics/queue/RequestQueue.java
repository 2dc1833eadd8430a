/*
 * Buffers analytics requests in memory, copies them into a SQLite table on one background thread
 * and posts them to mUrl on a second, so pending requests stay in the database until they are
 * sent. addRequest appends to mRequestList and wakes the writer through mLatch. The writer stores
 * the head entry in the database, drops it from memory and wakes the sender through mLock. The
 * sender takes the lowest-id row, posts it with HttpClient and removes it only on success, while
 * failures lengthen the pause between rounds. Both threads start in the constructor and loop
 * forever.
 */
package com.pridalio.android.analytics.queue;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.analytics.common.utils.JsonUtils;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue {

    static final String TAG =  RequestQueue.class.getSimpleName();
    
    /**
     * Also passed to SqlLiteHelper, where it becomes both the database name and the table name.
     */
    String                  mName = null;
    List<RequestData>       mRequestList = new ArrayList<RequestData>();
    Thread                  mSqlWriterThread = null;
    Thread                  mHttpSenderThread = null;
    String                  mUrl = null;
    
    /**
     * mLock is the sender's wait/notify monitor for database rows; mLatch guards mRequestList and
     * is the writer's wait/notify monitor.
     */
    Object                  mLock = new Object();
    Object                  mLatch = new Object();
    
    Context                 mContext;
    
    SqlLiteHelper           mSqlHelper = null;
    
    /**
     * Raising this makes SqlLiteHelper.onUpgrade drop the table, discarding every row still
     * waiting to be sent.
     */
    int                     mSqlLiteVersion = 1;
    
    public RequestQueue(Context context, String name, String url) {
        mContext = context;
        mName = name;
        mUrl = url;        
        
        mSqlWriterThread = new SqlWriterThread();
        mHttpSenderThread = new HttpSenderThread();
        
        // Assigned before either thread starts, because both run loops use mSqlHelper at once and
        // start() makes the field visible to them.
        mSqlHelper = new SqlLiteHelper(mContext, mName, null, mSqlLiteVersion);
        
        mSqlWriterThread.start();
        mHttpSenderThread.start();
        
        Log.d(TAG, mName + " request queue is ready for " + url);
    }
    
    public void setUrl(String url) {
        mUrl = url;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public String getName() {
        return mName;
    }
    
    public void addRequest(RequestData data) {
        // a null entry would stay at the head of the list and stall the writer thread
        if (data == null) {
            return;
        }

        // notifyAll wakes the writer if it is waiting on an empty list.
        synchronized (mLatch) {
            mRequestList.add(data);
            mLatch.notifyAll();
        }
    }
    
    /**
     * Removes the first element equal to data, and does nothing if there is none.
     */
    public void deleteRequest(RequestData data) {
        synchronized (mLatch) {
            mRequestList.remove(data);            
        }
    }
    
    public int getDataCount() {
        synchronized (mLatch) {
            return mRequestList.size();
        }
    }
    
    /**
     * Peeks without removing; the writer removes the entry only after it is in the database.
     * Calling getDataCount while holding mLatch works because Java monitors are reentrant.
     */
    private RequestData getFirstRequest() {
        synchronized (mLatch) {
            if (getDataCount() > 0) {
                return mRequestList.get(0);
            } else {
                return null;
            }
        }
    }
    
    private void showQueueStatus() {
        Log.d(TAG, String.format("memory: %d db: %d writer: %s sender: %s", 
            getDataCount(), mSqlHelper.getCount(), 
            mSqlWriterThread.getState().toString(), mHttpSenderThread.getState().toString()));
    }
    
    class SqlWriterThread extends Thread {
       
        final String TAG = "RequestQueue_SqlWriter_" + mName;
        
        @Override
        public void run() {
            super.run();
            setName(TAG);
                        
            RequestData requestData = null;
            
            while (true) {
                
                // The wait is guarded by if, not while, so a spurious wakeup or interrupt can
                // leave the list empty; getFirstRequest then returns null, the null check skips
                // the write, and the loop waits again.
                synchronized (mLatch) {
                    try {
                        if (getDataCount() == 0) 
                            mLatch.wait();
                    } catch (InterruptedException e) { }
                    requestData = getFirstRequest();
                }
                
                if (requestData != null)
                    writeToDB(requestData);
            }
        }
        
        /**
         * Inserts before removing from memory so the entry is always held in at least one place.
         * It then notifies the sender, which may be waiting on a zero row count.
         */
        private void writeToDB(RequestData requestData) {
            mSqlHelper.addRequest(requestData);
            deleteRequest(requestData);
            synchronized (mLock) {                
                mLock.notifyAll();
            }
        }
        
    }
    
    class HttpSenderThread extends Thread {
        
        final String TAG = "RequestQueue_HttpSender_" + mName;
        int mSleepTime = 0;
        
        private void resetSleepTime() {
            mSleepTime = 0;
        }
        
        /**
         * Doubles from 2 seconds and is capped at one hour: 2, 4, 8 … 2048, then 4096 is cut to
         * 3600 and stays there until a success resets it to 0.
         */
        private void increaseSleepTime() {
            if (mSleepTime == 0) {
                mSleepTime = 2;
            } else {
                mSleepTime *= 2;
            }
            
            if (mSleepTime >= 3600) {
                mSleepTime = 3600; // max 60min
            }
            Log.d(TAG, "increase Sleep Time to " + mSleepTime);
        }
        
        @Override
        public void run() {
            super.run();
            setName(TAG);
            
            RequestData requestData = null;
            
            while (true) {
                
                // If rows already exist, the wait is skipped. Otherwise the writer's notify after
                // its next insert wakes this thread, and a spurious wake yields a null row that is
                // skipped.
                synchronized (mLock) {
                    try {
                        if (mSqlHelper.getCount() == 0)
                            mLock.wait();
                    } catch (InterruptedException e) {
                    }
                    requestData = mSqlHelper.getFirstRequest();
                }
                
                if (requestData != null) {
                    sendToServer(requestData);
                }
                
                try {
                    // Runs after every round, sent or not. At 0 it does not pause, and after three
                    // straight failures it pauses 8 seconds before retrying the same row.
                    Thread.sleep(mSleepTime * 1000);
                } catch (InterruptedException e) { }
            }
        }
        
        /**
         * On failure the row stays and, still having the lowest id, is picked again on the next
         * loop. Exceptions leave the row in place and increase the sleep time like a failure.
         */
        private void sendToServer(RequestData data) {
            
            try {                
                HttpClient client = new HttpClient(mUrl, data, false);
                client.setListener(new HttpClient.OnCompleteListener() {                    
                    @Override
                    public void onSuccess(int statusCode) {
                        // Deletes by the id that getFirstRequest read from the table, which is why
                        // only database rows, not in-memory entries, are passed here.
                        mSqlHelper.deleteRequest(data);
                        resetSleepTime();

                        Tracer.debug(TAG, String.format("promotion client request (%d)\n", data.getId()) + JsonUtils.getPrettyJson(data.getJsonData()));
                        Tracer.debug(TAG, String.format("promotion server response (%d) : ", data.getId()) + statusCode + " " + mUrl + "\n");
                    }
                    
                    @Override
                    public void onFail(int statusCode) {
                        increaseSleepTime();
                        
                        Tracer.debug(TAG, String.format("promotion client request (%d)\n", data.getId()) + JsonUtils.getPrettyJson(data.getJsonData()));
                        Tracer.debug(TAG, String.format("promotion server response (%d) : ", data.getId()) + statusCode + " " + mUrl + "\n");
                    }
                });
                
                client.request();
            } catch (Exception e) {
                Log.e(TAG, "request failed", e);
                increaseSleepTime();
            }
        }
    }
    
}
