/*
 * Wraps a single action() call with completion, failure and cancellation callbacks. execute()
 * resets the flags, runs action() on the caller's thread and stores any exception it throws.
 * onPostExecute() then closes the IRequest and reports cancellation if close() was called. Finally
 * it calls onPostFail or onPostSuccess, followed by the matching listener. close() closes the
 * request, marks the operation aborted and notifies the cancel listener.
 */
package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.common.interfaces.IRequest;
import com.pridalio.android.analytics.common.utils.Tracer;

public abstract class RequestOperation<Result> {
    static final String TAG = "RequestOperation";

    String mTargetUrl;

    IOnFailListener mFailListener;
    IOnCompleteListener<Result> mCompleteListener;
    IOnCanceledListener mCanceledListener;

    IRequest mRequest;

    Exception mException;
    boolean mIsAborted;
    boolean mIsComplete;
    
    public void setRequest(IRequest request ) {
        // Whichever branch runs, mRequest ends up holding the argument; the listener setters below
        // work the same way.
        if( mRequest != request ){
            mRequest = null;
        }
        mRequest = request;
    }

    public IRequest getRequest() {
        return mRequest;
    }

    public void setOnCompleteListener( IOnCompleteListener<Result> listener ) {
        if( mCompleteListener != listener ){
            mCompleteListener = null;
        }
        mCompleteListener = listener;
    }

    public void setOnFailListener( IOnFailListener listener ) {
        if( mFailListener != listener ){
            mFailListener = null;
        }
        mFailListener = listener;
    }

    public void setOnCanceledListener( IOnCanceledListener listener ) {
        if( mCanceledListener != listener ){
            mCanceledListener = null;
        }
        mCanceledListener = listener;
    }

    public abstract Result action() throws Exception;
    
    public void close(){
        if( null!=mRequest ) {
            mRequest.close();
        }
        // onCanceled fires here right away. If execute() is still running, onPostExecute() will
        // see mIsAborted and fire it a second time.
        mIsAborted = true;
        
        if( null!=mCanceledListener ){
            mCanceledListener.onCanceled();
        }
    }
    
    public void execute() {
        Result result = null;
        
        onPreExecute();
        
        try{
            result = action();
        } catch( Exception e ){
            // The exception is not rethrown; callers see it only through onPostFail and the fail
            // listener.
            mException = e;
            Tracer.error(TAG, "==== error: " + mException);
        } finally {
            // Runs even when action() threw, in which case result is still null.
            onPostExecute( result );
        }
    }


    void onPreExecute() {
        mIsAborted = false;
        mIsComplete = false;
    }

    void onPostExecute( Result result ) {
        mIsComplete = true;
                
        if( null != mRequest ){
            mRequest.close();
            mRequest = null;
        }

        // Cancellation does not replace the outcome: an aborted operation still receives the fail
        // or complete callback after onCanceled.
        if( mIsAborted && null != mCanceledListener ){
            mCanceledListener.onCanceled();
        }

        if( null != mException ){
            onPostFail( mException );
            if( null != mFailListener ){
                mFailListener.onFail( mException );
            }
        } else {
            onPostSuccess( result );
            if( null != mCompleteListener ){
                mCompleteListener.onComplete( result );
            }
        }
    }

    /**
     * These hooks are empty and package-private, and they run before the matching listener is
     * called.
     */
    void onPostSuccess( Result result ) {};
    void onPostFail( Exception e) {};

    public interface IOnCompleteListener<Result> {
        public void onComplete(Result result);
    }

    public interface IOnFailListener {
        public void onFail( Exception e );
    }

    public interface IOnCanceledListener {
        public void onCanceled();
    }
}
