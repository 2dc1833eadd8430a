package com.pridalio.android.analytics.common;

import android.content.Context;

import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.interfaces.IRequestQueue;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.model.dao.AnalyticsSQLHelper;

/**
 * queue
 */
public class SqlRequestQueue implements IRequestQueue<RequestData> {

    /** Log tag. */
    static final String TAG = "SqlRequestQueue";

    /** The singleton object. */
    static SqlRequestQueue _sInstance = null;

    /** The _s application context. */
    static Context _sApplicationContext = null;

    /** The _s lock. */
    static Object _sLock = new Object();

    /** The initialized flag. */
    static boolean _sInitialized = false;

    /**
     * Initialize.
     *
     * 
     * @param context
     *            the context
     */
    public static void initialize(Context context) {
        // First call wins. The context is kept only until the constructor has built the SQL
        // helper.
        if (_sInitialized == false) {
            _sInitialized = true;
            _sApplicationContext = context;
            _sInstance = new SqlRequestQueue();
        }
    }

    /**
     * Gets the single instance of SqlRequestQueue.
     *
     * 
     * @return single instance of SqlRequestQueue
     */
    public static SqlRequestQueue getInstance() {
        // Throws until initialize() has run.
        if(_sInitialized == false)
            throw new IllegalStateException("ApplicationContext in the SQLRequestQueue is not initialized!");

        if (_sInstance == null) {
            _sInstance = new SqlRequestQueue();
        }

        return _sInstance;
    }

    /** The sql helper. */
    AnalyticsSQLHelper mAnalyticsSQLHelper = null;

    /**
     * Instantiates a new sql request queue.
     */
    private SqlRequestQueue() {
        mAnalyticsSQLHelper = new AnalyticsSQLHelper(_sApplicationContext);
        // The static reference is cleared so the queue holds no context after construction.
        _sApplicationContext = null;
    }

    @Override
    public void addRequest(RequestData request) {
        synchronized (_sLock) {
            mAnalyticsSQLHelper.addLog(request);
            // Wakes threads blocked in getFirstRequest() or deleteRequest() on an empty queue.
            _sLock.notifyAll();
        }
    }

    /**
     * Gets the first request.
     *
     * 
     * @return the first request
     */
    @Override
    public RequestData getFirstRequest() {
        synchronized (_sLock) {
            // Waits at most once: after a notify or an interrupt the first log is read without
            // rechecking the count.
            if (mAnalyticsSQLHelper.getLogCount() == 0) {
                try {
                    _sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Tracer.error(TAG, e.getMessage());
                }
            }

            return mAnalyticsSQLHelper.getFirstLog();
        }
    }

    /**
     * Delete request.
     *
     * 
     * @param request
     *            the request
     * @return true, if successful
     */
    @Override
    public boolean deleteRequest(RequestData request) {
        synchronized (_sLock) {
            try {
                // Same single wait as getFirstRequest(); an interrupt ends in false without
                // deleting.
                if (mAnalyticsSQLHelper.getLogCount() == 0) {
                    _sLock.wait();
                }
                return mAnalyticsSQLHelper.deleteLog(request);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Tracer.error(TAG, e.getMessage());
            }

            return false;
        }
    }

    /**
     * Checks if is empty.
     *
     * 
     * @return true, if is empty
     */
    public boolean isEmpty() {
        synchronized (_sLock) {
            return (mAnalyticsSQLHelper.getLogCount() == 0);
        }
    }
}
