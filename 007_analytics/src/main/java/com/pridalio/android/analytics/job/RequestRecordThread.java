/*
 * Buffers RequestData handed in by other threads and moves it, oldest first, into the SQL-backed
 * request queue on its own thread. addRequest appends under mRecordLock and wakes the loop, and
 * execute waits while the buffer is empty. updateDeviceId and updateUserId rewrite entries still
 * in the buffer under the same lock. On exit, postExecute drains what remains if termination was
 * reserved and then closes.
 */
package com.pridalio.android.analytics.job;

import com.pridalio.android.analytics.common.SqlRequestQueue;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.util.ArrayList;
import java.util.List;

public class RequestRecordThread extends WorkerThread {
	public static final String NAME = "RequestRecordThread";
	static final String TAG = "RequestRecordThread";
	volatile boolean mTerminateReserved;
	boolean isDirtyDeviceId = true;
	Object mRecordLock;
	List<RequestData> mRequestDataBuffer;

	public RequestRecordThread() {
		super.mName = "RequestRecordThread"; 
		mRecordLock = new Object();
		mRequestDataBuffer = new ArrayList<RequestData>();
	}

	@Override
	public void execute() {
		try {
			while (mRunning) {
				synchronized (mRecordLock) {
					try {
						if (mRequestDataBuffer.size() == 0) {
							// This is a single wait, not a loop, so recordData also runs after an
							// interrupt and does nothing when the buffer is empty.
							mRecordLock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					recordData();
				}
			}
		} finally {
			postExecute();
		}
	}

	@Override
	protected void close() {
		mRequestDataBuffer.clear();
		// Once the buffer is null, methods that touch it must not run.
		mRequestDataBuffer = null;
		super.close();
	}
	
	public void updateDeviceId() {
		synchronized(mRecordLock){
			for(int i = 0; i< mRequestDataBuffer.size(); i++ ) {
				RequestData data = mRequestDataBuffer.get(i);
				data.updateDeviceId(InformationUtil.getDeviceId());
			}
		}
	}
	
	public void updateUserId(String userId) {
		synchronized(mRecordLock){
			for(int i = 0; i< mRequestDataBuffer.size(); i++ ) {
				RequestData data = mRequestDataBuffer.get(i);
				data.updateUserId(userId);
			}
		} 
	}
	
	public void addRequest(RequestData requestData) {
		synchronized (mRecordLock) {
			mRequestDataBuffer.add(requestData);
			
			if (mRunning) {
				mRecordLock.notifyAll();
			}
		}
	}

	private void recordData() {
		if (mRequestDataBuffer.size() > 0) {
			RequestData requestData = mRequestDataBuffer.get(0);
			if(requestData != null) {
				SqlRequestQueue.getInstance().addRequest(requestData);
				// The entry is removed only after the queue has accepted it, so it stays buffered
				// if addRequest throws.
				mRequestDataBuffer.remove(0);
			} 
		}
	}

	private void postExecute() {
		Tracer.debug(TAG, "RequestRecordThread post execute()");
		if (mTerminateReserved) {
			do {
				recordData();
			} while (mRequestDataBuffer.size() != 0);
		}
		close();
	}

}
