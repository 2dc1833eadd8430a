/*
 * Hands out increasing transaction ids from one shared instance, starting at 1.
 */
package com.pridalio.android.analytics.common.utils;

public class TransactionIdCounter {

	static TransactionIdCounter _sInstance = new TransactionIdCounter();
	
	public static TransactionIdCounter getInstance() {
		return _sInstance;
	}
	
	private TransactionIdCounter() {}
	
	long mTrasactionId = 0;
	
	public long getTransactionId() {
		
		// Locking keeps concurrent callers from receiving the same id.
		synchronized (this) {
			mTrasactionId++;

			return mTrasactionId;
		}
	}
}
