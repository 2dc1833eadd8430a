package com.pridalio.android.logncrash.internal;

import android.util.Log;

import java.util.TimerTask;

/**
 * Disposes the connector once the scheduled close delay has passed, unless a close already ran.
 */
final class CloseTask extends TimerTask {
	private HttpsConnector connector;

	CloseTask(HttpsConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void run() {
		try{
			// compareAndSet lets this path run dispose at most once, even when several tasks fire.
			if(connector.closeRequested.compareAndSet(false, true)) {
				connector.dispose();
			}
		}
		catch(Exception e){

			Log.e("LOGNCRASH", "[HttpsConnector] Close http error occur : " + e.getMessage());
		}
	}

}
