/*
 * Runs a background loop that repeatedly asks the promotion server for promotion data and hands
 * each response to the shared PromotionUIBuilder and PromotionUICache singletons. execute() first
 * clears expired resources. It then calls polling() until the inherited running flag drops, or
 * until a reserved termination meets a completed poll. Each polling() pass sends one request()
 * while holding mLock and then blocks in an untimed wait() on that same lock. The success and
 * failure listeners, or wakeup() from another thread, call notifyAll on mLock to end that wait, so
 * each loop pass is one request followed by one wake-up.
 */
package com.pridalio.android.analytics.promotion.job;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;

import java.util.HashMap;
import java.util.Map;

public class PromotionPollingThread extends WorkerThread {
	
	private static final String TAG = "PromotionPollingThread";
	
	public static final String NAME = "PromotionPollingThread";

	private static final int INTERVAL_PROMOTION_POLLING = 300;

	volatile boolean mWakeup = false;

	/**
	 * Set true by the first successful response and never set back to false in the code shown;
	 * volatile so isNetworkStable() on another thread sees the change.
	 */
	volatile boolean mNetowkrStable = false;
	

	public boolean isNetworkStable() {
		return mNetowkrStable;
	}


	private void setNetworkStable() {
		this.mNetowkrStable = true;
	}

	/**
	 * Counts finished polling() passes, including passes whose wait was interrupted; only
	 * polling() increments it, and execute() reads it in the loop condition.
	 */
	volatile int mPollingCount = 0;
	

	private void addPollingCount() {
		this.mPollingCount++;
	}


	private int getPollingCount() {
		return this.mPollingCount;
	}
	/**
	 * Starts at INTERVAL_PROMOTION_POLLING and is read by both listeners, for the zero check and
	 * for log output.
	 */
	int pollingInterval;
	
	public PromotionPollingThread() {

		mName = NAME;
		pollingInterval = INTERVAL_PROMOTION_POLLING;
	}

	
	/**
	 * Example: a count of 0 gives false, and a count of 2 gives true.
	 */
	public boolean isPromotionCreated() {

		int count = PromotionUICache.getInstance().getViewPropertyCount();

		if (count > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only reserves termination, and only while the thread is running; the loop in execute()
	 * checks the flag between passes, so a thread already blocked in wait() keeps waiting until it
	 * is notified.
	 */
	@Override
	public void stop() {


		Tracer.debug(TAG, "Promotion Thread Termination Reserved...");

		if (mRunning) {

			mTerminationReserved = true;
		}
	}


	/**
	 * Clears a reservation made by stop(); it has effect only if it runs before execute() next
	 * evaluates its loop condition.
	 */
	public void cancelStop() {


		Tracer.debug(TAG, "Promotion Thread Termination Canceled...");

		mTerminationReserved = false;		
	}
	

	@Override
	public void execute() {
		
		Tracer.debug(TAG, "PromotionPollingThread start");

		PromotionUIBuilder builder = PromotionUIBuilder.getInstance();
		// Runs once per execute(), before the first request is sent.
		builder.cleanupExpiredResource();
		

		try {
			// a reserved termination only takes effect after at least one poll
			while (mRunning && (getPollingCount() <= 0 || !mTerminationReserved)) {
				
				polling();
			}
		} finally {
			
			Tracer.debug(TAG, "PromotionPollingThread execute post process");
			
			// Placed in finally so the inherited cleanup runs even if polling() throws out of the
			// loop.
			close();
		}
		
		Tracer.debug(TAG, "PromotionPollingThread end");
	}
	
	private void polling() {
		
		// Holding mLock across request() and wait() means a listener on another thread cannot
		// reach notifyAll until this thread has released the lock inside wait(), so its wake-up
		// cannot fall between the two calls.
		synchronized (mLock) {

			try {
				
				request();

				// Untimed wait: it returns on notifyAll from a listener or wakeup(), or on
				// interrupt. When request() returned early without sending, no listener fires, so
				// only wakeup() or an interrupt ends the wait.
				mLock.wait();
				
			} catch (InterruptedException e) {

				Tracer.debug(TAG, "====polling interrupted" + e.getMessage());
			}
		}
		
		addPollingCount();
	}
	
	/**
	 * Builds the polling body from device, app and campaign identifiers plus the builder's last
	 * modified time; any exception is logged and null is returned, which request() treats as
	 * nothing to send.
	 */
	private RequestData makePromotionPollingData() {

		RequestData requestData = null;
		
		Settings setting = Settings.getInstance();
		

		try {
			
			HashMap<String, Object> mapParams = new HashMap<String, Object>();

			Map<String, Integer> headerParam = new HashMap<String, Integer>();
			
			// The counter value is cast to int before it is stored as header.transactionId.
			int txId = (int)TransactionIdCounter.getInstance().getTransactionId();
			headerParam.put("transactionId", txId);
			mapParams.put("header", headerParam);
			mapParams.put("userId", InformationUtil.getCampaignUserId());
			mapParams.put("appId", setting.getObjectForKey("appId"));
			mapParams.put("appVersion", setting.getObjectForKey("appVersion"));
			mapParams.put("operatingSystem", "aos");
			mapParams.put("countryCode", InformationUtil.getCountryCode());
			mapParams.put("languageCode", InformationUtil.getLanguageCode());
			mapParams.put("deviceId", InformationUtil.getDeviceId());
			mapParams.put("lastModifiedTime", PromotionUIBuilder.getInstance().getModifiedTime());
			mapParams.put("loggingUserId", InformationUtil.getCampaignDeviceId());
			
			requestData = RequestData.createWithMapData(mapParams);
			
		} catch (Exception e) {
			
			Tracer.error(TAG, "====makePromotionPollingData" + e.getMessage());
			Tracer.error(TAG, e.getMessage());
		}

		return requestData;
	}
	
	private void request() {
		

		Settings setting = Settings.getInstance();
		
		RequestData requestData = makePromotionPollingData();

		Tracer.debug(TAG, "=> request promotion : "+requestData);
		
		// A null body skips the network call entirely, so neither listener will run for this pass.
		if (null == requestData) return;
		

        final String promotionServerHost = setting.getObjectForKey("promotionHost");

		Tracer.debug(TAG, "=> request promotion : "+promotionServerHost);

		RequestLoggingAnalyticsDataOperation requestLoggingAnalyticsDataOperation = new RequestLoggingAnalyticsDataOperation();

		requestLoggingAnalyticsDataOperation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {
			
			@Override
			public void onComplete(String result) {
				
				Tracer.debug(TAG, "=> response promotion : "+result);
				
				setNetworkStable();
				
				// Runs the builder and cache updates under the lock the polling thread waits on,
				// so they finish before that thread resumes.
				synchronized(mLock) {
					try
					{
						PromotionUIBuilder uiBuilder = PromotionUIBuilder.getInstance();
						uiBuilder.addPromotionData(result);
						final PromotionUICache cache = PromotionUICache.getInstance();
						cache.cleanUpPendingShowOperation();
                    }
                    catch(NEAFlatException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Puts back the default when the interval is 0; being in finally, this and
                        // the notify also happen when addPromotionData throws NEAFlatException.
                        if ( pollingInterval == 0 )
                        {
                            pollingInterval = INTERVAL_PROMOTION_POLLING;
                        }

                        mWakeup = false;
                        mLock.notifyAll();
                    }
				}

				Tracer.debug(TAG, String.format("promotion fetch success.. length:%d polling:%d",
						result.length(), pollingInterval)
						);
			}
		});
		
		requestLoggingAnalyticsDataOperation.setOnFailListener(new RequestOperation.IOnFailListener() {
			
			@Override
			public void onFail(Exception exception) {
				// A failure still wakes the polling thread, so the loop moves on to its next
				// request instead of staying blocked.
				synchronized(mLock) {
					mWakeup = false;
					mLock.notifyAll();
				}

				Tracer.debug(TAG, String.format("promotion data fetch fail, polling:%d",
						pollingInterval)
						);
			}
		});
		

		requestLoggingAnalyticsDataOperation.setRequest(new PromotionRequest(requestData, promotionServerHost));
		requestLoggingAnalyticsDataOperation.execute();
	}
	

	@Override
	protected void close() {

            super.close();
	}
	
	
	/**
	 * Chooses the wake-up by the polling thread's state. WAITING is the untimed wait() in
	 * polling(), so notifyAll ends it. TIMED_WAITING is interrupted instead. In any other state
	 * the request is only recorded in mWakeup, which both listeners clear.
	 */
	public void wakeup() {

            if (mThread == null) {

                Tracer.debug(TAG, "[WARNING] promotion polling thread is null");
                return;
            }

            if (mThread.getState() == Thread.State.WAITING) {

                synchronized (mLock) {

                    mLock.notifyAll();
                }

                return;
            }

            if (mThread.getState() == Thread.State.TIMED_WAITING) {

                mThread.interrupt();
                return;
            }

            mWakeup = true;
	}
	
	
}
