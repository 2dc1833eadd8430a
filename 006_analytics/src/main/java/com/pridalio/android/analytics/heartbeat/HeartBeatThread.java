/*
 * Worker that sends one heartbeat every 120 seconds until stopped. Each heartbeat carries the app
 * key, device id, country code and OS type, tagged with the manager's next sequence number. It is
 * sent through RequestLoggingAnalyticsDataOperation to a host path chosen from the device id. stop
 * sets a reservation flag that the loop checks only between sleeps.
 */
package com.pridalio.android.analytics.heartbeat;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.constants.AFlatValueConstants;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.network.HeartBeatRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.model.RequestData;

import java.util.HashMap;

/**
 * 스레드를 이용해 주기적으로 깜박 신호를 보내는 클래스. 스레드가 주기적으로 sendHeartBeat를 호출하도록 작동합니다. 
 * 
 *
 */
public class HeartBeatThread extends WorkerThread {

	final static String APP_KEY = "appKey";
	final static String DEVICE_ID = "did";
	final static String COUNTRY_CODE = "countryCode";
	final static String OS_TYPE = "operatingSystem";

	final static String TAG = "HeartBeatThread";
	final static String NAME = "HeartBeatThread";
	
	private static final int INTERVAL_PROMOTION_POLLING = 120;	// 프로모션 폴링 주기

	public HeartBeatThread() {
		mName = NAME;
	}

	/**
	 * Only sets a flag; the loop exits after its current sleep, up to 120 s later, and cancelStop
	 * within that window keeps it running.
	 */
	@Override
	public void stop() {
		if (mRunning) {
			mTerminationReserved = true;
		}		
	}
	
	public void cancelStop() {
		mTerminationReserved = false;
	}

	@Override
	public void execute() {
		try {
			while (mRunning && !mTerminationReserved) {
				
				sendHeartBeat();
				
				try {
					// An interrupt is swallowed, and the loop simply re-checks its flags and sends
					// again.
					Thread.sleep(INTERVAL_PROMOTION_POLLING * 1000);
				} catch (InterruptedException e) {
				}
			}
		} finally {
			// close runs even if sending throws.
			close();
		}
	}
	
	/**
	 * Maps the first character's code to 0-9, e.g. "a" (97) gives 7 and "3" (51) gives 1; an empty
	 * id gives 0.
	 */
	private int getHostNumber() {
		String deviceId = InformationUtil.getDeviceId();
		if (StringUtil.isEmpty(deviceId)) {
			return 0;
		}

		// deviceId 첫 글자를 10으로 나눈 나머지로 호스트 선택
		return ((int) deviceId.charAt(0)) % 10;
	}

	private void sendHeartBeat() {
		RequestData requestData = makeHeartBeat(HeartBeatManager.getHeartBeatSequence());
		
		if(requestData != null) {
			RequestLoggingAnalyticsDataOperation loggingoperation = new RequestLoggingAnalyticsDataOperation();
			// The target is the heartbeat server base plus "/" and the host number, e.g. ".../7".
			loggingoperation.setRequest(new HeartBeatRequest(requestData, AFlatValueConstants.HEART_BEAT_REAL_SERVER + "/" + getHostNumber()));
			loggingoperation.execute();
		}
	}

	/**
	 * The id argument is the sequence number, so each heartbeat carries a distinct, increasing id.
	 */
	private RequestData makeHeartBeat(int id) {
		Settings settings = Settings.getInstance();
		
		HashMap<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put(APP_KEY, settings.getObjectForKey("appId"));
		mapParam.put(DEVICE_ID, InformationUtil.getDeviceId());
		mapParam.put(COUNTRY_CODE, InformationUtil.getCountryCode());
		mapParam.put(OS_TYPE, InformationUtil.getOsType());

		RequestData requestData = RequestData.createWithMapData(mapParam);
		requestData.setId(id);
		
		return requestData;

	}
}
