/*
 * Registers the device for Google Cloud Messaging push on a background thread and saves the
 * resulting token in Settings. onDeviceIdCollect goes on to register only when a sender id has
 * already been stored through setSenderId. The listener and sender id are static and shared by all
 * instances.
 */
package com.pridalio.android.analytics.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;

import java.io.IOException;

public class GcmManager {
	static String TAG = "GcmManager";
	static IPushTokenListener mPushTokenListner;
	static String mSenderId; 

	public interface IPushTokenListener {
		public void onResistered();
	}

	/**
	 * The listener is stored statically, so the last one set on any instance is the one notified.
	 */
	public void setPushTokenListener(IPushTokenListener pushTokenListener) {
		mPushTokenListner = pushTokenListener;
	}

	public static void onDeviceIdCollect(Context context) {
		String senderId = Settings.getInstance().getObjectForKey("push_sender_id") ;
		if(StringUtil.isEmpty(senderId)) {
			Tracer.debug(TAG, "push sender id is not set..."); 
			return ;
		}
		register(context);
	}

	public static void setSenderId(String senderId) {
		Settings.getInstance().setValueForKey("push_sender_id", senderId);
	}

	public static void register(final Context context) {
		Thread registerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
				try {
					// A stored token skips the whole block, so registration happens only while
					// push_token is empty in Settings.
					String regToken = Settings.getInstance().getObjectForKey("push_token");
					if(StringUtil.isEmpty(regToken)) {
						String senderId = Settings.getInstance().getObjectForKey("push_sender_id");
						// register blocks on the network, which is why it runs off the caller's
						// thread; an IOException skips storing the token and notifying.
						regToken = gcm.register(senderId); 
						Settings.getInstance().setValueForKey("push_token", regToken);
						Analytics.tracePushToken(regToken);
						InformationUtil.setDeviceToken(regToken);
						// Called on the registration thread, not the caller's.
						if(mPushTokenListner != null) {
							mPushTokenListner.onResistered();
						}
						Tracer.debug(TAG, "Token Resitered ..." + regToken); 
					}  

				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		});
		registerThread.start();
	}
}
