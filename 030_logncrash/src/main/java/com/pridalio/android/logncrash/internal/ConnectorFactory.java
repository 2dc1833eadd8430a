/*
 * Keeps one cached Connector and rebuilds it on demand from the host given to the constructor. The
 * constructor stores only the host; the port, charset, timeout and type arguments are not stored.
 * getConnector returns an HttpsConnector only when the host parses as an http or https URL, and
 * returns null for any other host.
 */
package com.pridalio.android.logncrash.internal;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public final class ConnectorFactory {

	private Connector connector = null;
	private String host = null;
	boolean debugLog = false;


	public ConnectorFactory(String host, int port, Charset charset, int connTimeout, String type) {

		this.host = host;
	}

	public final synchronized Connector getConnector() {


		// A live connector is reused, so repeated sends share one connection until it reports not
		// connected.
		if ((connector != null) && (connector.isConnected())) {
			logDebug("[Nelo2ConnectorFactory] getConnector : connector is not null");
			return this.connector;
		}
		if (connector != null) {
			logDebug("[Nelo2ConnectorFactory] getConnector : connector is null or closed > try to dispose");
			// A stale connector is disposed before the field is replaced, so its resources are
			// released first.
			connector.dispose();
		}


		connector = null;
		// protocol stays empty when the host is not a valid URL, so the else branch logs it and
		// null is returned.
		String protocol = "";

		try {
			URL url = new URL(this.host);
			protocol = url.getProtocol();
		}catch (MalformedURLException e){}

		if((protocol.equals("http")) || (protocol.equals("https"))){
			logDebug("[Nelo2ConnectorFactory] getConnector : create HttpsConnector, " + protocol);
			connector = new HttpsConnector(host);
		}else {
			logDebug("NO Connector: " + protocol);
		}

		return connector;
	}
	private void logDebug(String msg){
		if(debugLog) Log.d("LOGNCRASH", msg);
	}
}
