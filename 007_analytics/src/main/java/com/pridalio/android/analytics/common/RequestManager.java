/*
 * Keeps one process-wide manager that runs two background threads: a record thread that takes in
 * request data, and a worker thread that is woken to process it. Call initialize before
 * getInstance, which otherwise throws IllegalStateException. Call start before addRequest. Each
 * thread reports back through completeScheduledJob, which detaches and clears the finished thread
 * by its job name, so the next start builds a new one.
 */
package com.pridalio.android.analytics.common;

import android.content.Context;

import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.interfaces.IOnResponseListener;
import com.pridalio.android.analytics.interfaces.IRequestManager;
import com.pridalio.android.analytics.job.RequestRecordThread;
import com.pridalio.android.analytics.job.RequestWorkerThread;
import com.pridalio.android.analytics.model.RequestData;

/**
 *
 * Manage request.
 *
 */
public class RequestManager implements IRequestManager, IScheduledJobListener {
    private static final String TAG = "RequestManager";

    /**
     * Built eagerly when the class loads, but getInstance hands it out only after initialize has
     * set _sInitialized.
     */
    static RequestManager _sInstance = new RequestManager();
    static boolean _sInitialized;
    static int _sCounter;

    IOnResponseListener mOnResponseListener;
    RequestRecordThread mRequestRecordThread;
    RequestWorkerThread mRequestWorkerThread;


    // 5 seconds
    static int DELAYED_LOG_FLUSH_TIME = 5 * 1000;


    /**
     * Initialize.
     *
     * @param applicationContext
     *            Application Context.
     */
    public static void initialize(Context applicationContext) {
        // The flag makes later calls no-ops, so SqlRequestQueue.initialize runs only on the first
        // call, with the first context passed in.
        if (false == _sInitialized) {
            _sInitialized = true;
            SqlRequestQueue.initialize(applicationContext);
        }
    }


    /**
     * Get the instance.
     *
     * @return The instance.
     */
    public static RequestManager getInstance() {
        if (true == _sInitialized) {
            return _sInstance;
        } else {
            throw new IllegalStateException("ApplicationContext in the RequestManager is not initialized!");
        }
    }


    private RequestManager() {
    }


    /**
     * Each thread is created only while its field is null. Calling start again while both are
     * alive does nothing, and a thread cleared by stop or completeScheduledJob is replaced. This
     * manager is registered as listener before start so the thread can call back as soon as it
     * runs.
     */
    @Override
    public void start() {
        // Start request record thread.
        if (null == mRequestRecordThread) {
            Tracer.debug(TAG, "RequestRecordThread will be started!");
            mRequestRecordThread = new RequestRecordThread();
            mRequestRecordThread.setScheduledJobListener(this);
            mRequestRecordThread.start();
        }

        // Start request worker thread.
        if (null == mRequestWorkerThread) {
            Tracer.debug(TAG, "RequestWorkerThread will be started!");
            mRequestWorkerThread = new RequestWorkerThread();
            mRequestWorkerThread.setScheduledJobListener(this);
            mRequestWorkerThread.start();
        }
    }


    /**
     * Only the worker thread is stopped and cleared here; the record thread stays referenced and
     * running.
     */
    @Override
    public void stop() {
        if (null != mRequestWorkerThread) {
            mRequestWorkerThread.stop();
            mRequestWorkerThread = null;
        }
    }


    /**
     * Add the request.
     *
     * @param requestData
     *            The request data.
     */
    public void addRequest(RequestData requestData) {
        // Hand the request data to the record thread.
        mRequestRecordThread.addRequest(requestData);

        // Send if RequestRecordThread started.
        if (mRequestRecordThread.isRunning() && null != mRequestWorkerThread) {
            // Requires start to have run first, since the record thread is dereferenced here.
            // The worker is woken only while it exists and the record thread reports running.
            mRequestWorkerThread.awake();
        }
    }


    @Override
    public void setOnResponseListener(IOnResponseListener onResponseListener) {
        // Whichever branch runs, the field ends up holding the given listener, which may be null.
        if (mOnResponseListener != onResponseListener) {
            mOnResponseListener = null;
        }

        mOnResponseListener = onResponseListener;
    }


    @Override
    public void completeScheduledJob(String jobName) {
        Tracer.debug(TAG, "completeScheduledJob!");
        
        // The names must match exactly, and any other name is ignored. The listener is cleared
        // before the reference is dropped, so the finished thread cannot call back into this
        // manager; start then sees null and makes a new thread.
        if (true == jobName.equals("RequestWorkerThread")) {
            if (null != mRequestWorkerThread) {
                mRequestWorkerThread.setScheduledJobListener(null);
                mRequestWorkerThread = null;
            }
        } else if (true == jobName.equals("RequestRecordThread")) {
            if (null != mRequestRecordThread) {
                mRequestRecordThread.setScheduledJobListener(null);
                mRequestRecordThread = null;
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            mOnResponseListener = null;
        } finally {
            super.finalize();
        }
    }

}
