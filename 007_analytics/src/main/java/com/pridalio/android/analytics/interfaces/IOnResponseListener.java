/*
 * Callback taking no arguments, run when a response arrives.
 */
package com.pridalio.android.analytics.interfaces;

public interface IOnResponseListener {
	void onResponse();
}
