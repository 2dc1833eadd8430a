/*
 * Start/stop lifecycle contract that reports responses to a listener.
 */
package com.pridalio.android.analytics.interfaces;

public interface IRequestManager {
	void start();
	void stop();
	void setOnResponseListener(IOnResponseListener listner);
}
