package com.pridalio.android.analytics.common.network;

/**
 * request를 실행하는 워커 스레드 핸들러 클래스.
 * 
 *
 */
public class RequestLoggingAnalyticsDataOperation extends RequestOperation<String> 
{
	private static final String TAG ="RequestLoggingAnalyticsDataOperation";
	
    /**
     * 실제 워크해야할 구현 메소드.
     */
    @Override
    public String action() throws Exception
    {
        // The result is the response body, or null for a non-200 status. Success needs no further
        // handling here.
        return mRequest.request();
    }

    /**
     * 성공시 처리.
     */
    @Override
    void onPostSuccess(String resultString) 
    {

    }
	
}
