/*
 * Sends queued analytics requests to the Settings server host one at a time and backs off after
 * failures. processData waits under mLock while a request is in flight, sleeps the retry delay
 * after a failure, and then starts the next request. Both callbacks clear the in-flight flag and
 * notify mLock. stop reserves termination, so postExecute keeps sending until the queue empties or
 * a send fails.
 */
package com.pridalio.android.analytics.job;

import com.pridalio.android.analytics.common.SqlRequestQueue;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.network.AFlatHttpsRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

public class RequestWorkerThread extends WorkerThread {

	public static final String NAME = "RequestWorkerThread";
	static final String TAG = "RequestWorkerThread";
	volatile boolean mTerminateReserved;
	volatile boolean mIsWaitingForRequestResult;
	volatile boolean mShouldWaitForFail;
	volatile boolean mIsProcessPostExecute;
	int mWaitingForRetryMilliSecond;
	volatile int mRetryCount;

	static final int RETRY_INTERVAL = 10 * 1000 ;
	
	public RequestWorkerThread() {
		super.mName = "RequestWorkerThread";
		// A multiplier of 1 makes the first retry delay RETRY_INTERVAL, which is 10 seconds.
		mRetryCount = 1 ; 
	}

	@Override
	public void execute() {
		try {
			while (mRunning) {
				processData();
			}
		} finally {
			postExecute();
		}
	}
	
	@Override
	public void stop() { 
		mIsProcessPostExecute = true;
		mTerminateReserved = true;
		
		super.stop();
	}

	public void awake() {
		if (mShouldWaitForFail != true) {
			return;
		}
		// awake acts only during a backoff and clears it before interrupting, so the interrupted
		// sleep is followed at once by a send.
		rollBackfromRetryingCondition();
		mThread.interrupt();
	}

	private void processData() {

		synchronized (mLock) {
			try {

				if (mIsWaitingForRequestResult) {
					mLock.wait();
				}
				try {
					if (mShouldWaitForFail) {
						// The sleep keeps mLock held, so any callback waiting for the lock blocks
						// until the sleep ends.
						Thread.sleep(mWaitingForRetryMilliSecond);
					}

				} catch (InterruptedException e) {
					Tracer.error(TAG, e.getMessage());
				}

				requestData();
			} catch (InterruptedException e) {
				Tracer.error(TAG, e.getMessage());
			}
		}
	}

	/* send analytics data to server */
	private void requestData() {
		
		String url = Settings.getInstance().getObjectForKey("serverHost") ;
		RequestData requestData = SqlRequestQueue.getInstance().getFirstRequest();
		if (requestData != null) {

			// This is set before execute, so the next processData call waits until a callback
			// clears it.
			mIsWaitingForRequestResult = true;
			RequestLoggingAnalyticsDataOperation requestOperation = new RequestLoggingAnalyticsDataOperation();

			requestOperation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {
				@Override
				public void onComplete(String object) {
					synchronized (mLock) {
						// Successfully sent the data 
						if (mShouldWaitForFail) {
							mRetryCount = 1;
							mShouldWaitForFail = false;
						}
						mIsWaitingForRequestResult = false;
						mLock.notifyAll();

					}
				}
			});
			requestOperation.setOnFailListener(new RequestOperation.IOnFailListener() {
				@Override
				public void onFail(Exception e) {
					synchronized (mLock) {
						// During a reserved shutdown, a failure ends postExecute's drain loop.
						if (mTerminateReserved) {
							mIsProcessPostExecute = false;
							mThread.interrupt();
						}

						Tracer.debug(TAG, "onFail: response data is => " + e.getMessage()); 
						// Wait before retrying, doubling the wait after each failure
						mWaitingForRetryMilliSecond = mRetryCount * RETRY_INTERVAL; 
						
						Tracer.debug(TAG, "== retry interval : " + mRetryCount * RETRY_INTERVAL);
						mRetryCount *= 2 ;
						
						// mRetryCount doubles up to 2048 and is then capped at 3600, so the delay
						// settles at 36,000,000 ms, or 10 hours.
						if(mRetryCount > 3600) {
							mRetryCount = 3600;
						}
						
						mShouldWaitForFail = true;
						mIsWaitingForRequestResult = false;
						mLock.notifyAll();
					}
				}
			});
			requestOperation.setRequest(new AFlatHttpsRequest(requestData, url));

			requestOperation.execute();
		}
	}

	private void postExecute() {
		Tracer.debug(TAG, "RequestNewWorkerThread post execute()");
		try {
			if (mTerminateReserved) {
				do {
					// The queue is checked before each pass, so an empty queue ends the drain at
					// once.
					if (SqlRequestQueue.getInstance().isEmpty()) {
						break;
					}
					processData();
				} while (mIsProcessPostExecute);

			}
		} finally {
			close();
		}
	} 

	private void rollBackfromRetryingCondition() {
		 
		mRetryCount = 1;
		mShouldWaitForFail = false;
	}

}
