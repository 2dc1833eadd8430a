/*
 * Singleton that owns at most one HeartBeatThread at a time and hands out heartbeat sequence
 * numbers. start creates the thread and registers itself as its job listener. stop only reserves
 * termination, and start during that window cancels the reservation instead of making a second
 * thread. completeScheduledJob drops the reference so a later start creates a fresh thread.
 */
package com.pridalio.android.analytics.heartbeat;

import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;
import com.pridalio.android.analytics.common.utils.Tracer;

/**
 * 주기적으로 깜박 신호를 보내기 위한 매니저. HeartBeatThread를 관리하며, 
 * 전송을 위한 시퀀스 번호를 발생시킵니다.
 *
 */
public class HeartBeatManager implements IScheduledJobListener {

	final static String TAG = "HeartBeatManager"; 
	
	HeartBeatThread mHeartBeatThread = null;
	
	int mHeartBeatThreadCreationCount = 0;
	
	public static HeartBeatManager getInstance() {
		return sInstance;
	}
	
	static HeartBeatManager sInstance = new HeartBeatManager();
	
	private HeartBeatManager() {}
	
	static int sHeartBeatSequence = 0;
	/**
	 * Pre-increment makes the first sequence 1, then 2, 3 and so on for the life of the process.
	 */
	public static int getHeartBeatSequence() {
		return ++sHeartBeatSequence;
	}
	
	/**
	 * HeartBeatThread 를 시작합니다.
	 */
	public synchronized void start() {
		// Does nothing until Analytics reports it is ready to trace.
		if (!Analytics.readyForTrace()) {
		    return;
		}

		if (mHeartBeatThread == null) {
			Tracer.debug(TAG, "HeartBeatThread will be started!");
			mHeartBeatThread = new HeartBeatThread();
			mHeartBeatThread.setScheduledJobListener(this);
			mHeartBeatThreadCreationCount++;
			mHeartBeatThread.start();

		} else if (mHeartBeatThread.isTerminationReserved()) {
			mHeartBeatThread.cancelStop();
			Tracer.debug(TAG, "HeartBeatThread cancel stop!");
		}
	}

	/**
	 * HeartBeatThread 를 중지합니다.
	 */
	public void stop() {
		if (mHeartBeatThread != null) {
			Tracer.debug(TAG, "HeartBeatThread stop!");
			mHeartBeatThread.stop();
		}
	}
	
	/**
	 * HeartBeatThread 종료를 핸들링합니다. (IScheduledJobListener 구현)
	 */
	@Override
	public void completeScheduledJob(String jobName) {
		// Forgetting the finished thread lets the next start build a new one.
		mHeartBeatThread = null;
	}
}
