/*
 * Receives GCM intents on the IntentService worker thread and turns each non-empty data message
 * into a notification. The notification opens either the app's launch intent or a push intent
 * supplied by GameAnalytics, carrying the message's cid, content, pexe and psq extras. Send-error
 * and deleted messages are ignored. Every intent ends by releasing the wakeful hold through
 * GcmBroadcastReceiver.
 */
package com.pridalio.android.analytics.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.utils.ManifestUtil;

/**
 * GCM을 이용하기 위한 인텐트 서비스. onHandleIntent 메소드를 통해 메시지를 수신하고, 내부적으로 Local 노티피케이션이 동작하도록 처리합니다.
 *
 */
public class GcmIntentService extends IntentService {

	static final String TAG = "GcmIntentService";
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extra = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		String messageType = gcm.getMessageType(intent);
		// Intents with no extras skip all handling but still reach completeWakefulIntent below.
		if (!extra.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				String cid = intent.getStringExtra("cid");
				String content = intent.getStringExtra("content");
				// The local names hold the opposite keys, and sendNotification swaps them back, so
				// each value reaches the launch intent under the key it arrived with.
				String psq = intent.getStringExtra("pexe");
				String pexe = intent.getStringExtra("psq");
				
				sendNotification(cid, content, psq, pexe);
			}
		}

		// Runs for every intent, whatever its type, to release the wake lock held for it.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String cid, String content, String psq, String pexe) {
		PendingIntent contentIntent = null;
		// The millisecond clock cast to int serves as both the PendingIntent request code and the
		// notification id. Each message therefore gets its own notification, and
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
		int notiId = (int) System.currentTimeMillis();
		
		RemoteViews remoteView = null;
		
		String ticker = null;
		
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// A push intent set through GameAnalytics takes precedence over the package's launch
		// intent.
		if (GameAnalytics.getPushIntent() != null) {
			intent = GameAnalytics.getPushIntent();
		}
		
		
		intent.putExtra("cid", cid);
		intent.putExtra("content", content);
		intent.putExtra("pexe", psq);
		intent.putExtra("psq", pexe);

		contentIntent = PendingIntent.getActivity(getApplicationContext(), notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification buildNotif = null;
		if (remoteView != null) {
			//커스터마이징 부분.
		} else {
			// Vibrates for 500 ms with no delay, and the notification disappears when tapped.
			buildNotif = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(ManifestUtil.GetApplicationIconId(getApplicationContext()))
			.setContentText(content)
			.setAutoCancel(true)
			.setContentIntent(contentIntent)
			.setVibrate(new long[] {0, 500 })
			.build();
		}
		
		mNotificationManager.notify(notiId, buildNotif);
	}
}
