package com.pridalio.android.analytics.common.interfaces;

/**
 * 예약된 작업에 대한 리스너.
 * 
 *
 */
public interface IScheduledJobListener 
{
	/**
	 * 예약된 작업이 완료된 경우 호출된다.
	 * 
	 * @param jobName 예약된 작업 이름.
	 */
    void completeScheduledJob(String jobName);
}
