/*
 * Abstraction for a log transport that sends text and can be closed, disposed or queried for its
 * connection state.
 */
package com.pridalio.android.logncrash.internal;

public interface Connector {

	void send(String paramString);

	void close();

	void dispose();

	boolean isConnected();
}
