package com.pridalio.android.analytics.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.utils.ManifestUtil;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds
 * a partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	static final String TAG = "GcmIntentService"; 
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With no extras nothing is shown, but the wake lock is still released below.
        if (!extras.isEmpty()) { 
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// Missing extras come back as null and are passed on unchanged.
            	String cid = intent.getStringExtra("cid");
            	String content = intent.getStringExtra("content");
            	sendNotification(cid, content);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the message into a notification and post it.
     */
    private void sendNotification(String cid, String content) {
    	// The current time, truncated to int, is both the notification id and the PendingIntent
    	// request code, so each message gets its own notification instead of replacing the last
    	// one.
    	int id = (int) System.currentTimeMillis();
    	Notification notification = null; 
    	RemoteViews remoteView = null;
    	String ticker = null;
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName()); 

        // An intent set through GameAnalytics replaces the app's launch intent, and cid and
        // content are written onto whichever one is used.
        if(GameAnalytics.getPushIntent() != null) {
        	intent = GameAnalytics.getPushIntent();
        }
        
        intent.putExtra("cid", cid);
        intent.putExtra("content", content);
        
        // FLAG_UPDATE_CURRENT makes these extras replace those of a matching pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        if(remoteView == null) {
        	notification = new NotificationCompat.Builder(getApplicationContext()).
        	        setSmallIcon(ManifestUtil.GetApplicationIconId(getApplicationContext())).
        	        setContentText(content).
        	        setAutoCancel(true).
        	        setContentIntent(contentIntent).
        	        setVibrate(new long[] {0L,500L}).
        	        build();
		}
        notificationManager.notify(id, notification);
    }
}
