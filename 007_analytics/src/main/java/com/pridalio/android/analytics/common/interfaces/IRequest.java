package com.pridalio.android.analytics.common.interfaces;

/**
 * 요청 인터페이스
 * 
 * SDK 는 요청을 일괄적으로 사용하므로, 해당하는 요청에 대한 명세는 클래스 자신이 알아서 한다.
 * 요청 결과도 String 형으로 받는다. 
 * 
 *
 */
public interface IRequest 
{
    /**
     * Request 하기. 해당하는 구현은 각자가 한다.
     * @return result string
     * @throws Exception
     */
	String request() throws Exception;

	/**
	 * 리소스 해지. 해당하는 구현은 각자가 한다.
	 */
	void close();
}
