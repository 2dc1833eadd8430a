package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Static helpers for apps that show pushes themselves. Each method only forwards its arguments to
 * Analytics.
 */
public class PushAnalytics {

	/**
	 * This should be called when the push message arrives.
	 *
	 * @param serverUrl global server url
	 * @param appKey    service application key
	 * @param extras    the data in PushMessage
	 */
	public static void onReceived(@NonNull String serverUrl, @NonNull String appKey, @NonNull Bundle extras) {
		// Either receipt field may be missing from extras. Bundle.getString then yields null,
		// which is passed on as is.
		Analytics.logReceived(serverUrl, appKey, extras.getString("messageDeliveryReceipt"), extras.getString("messageDeliveryReceiptData"));
	}

	/**
	 * Create an intent with Analytics data.
	 *
	 * @param parent the push parent intent
	 * @param extras extras that contained PushMessage data.
	 * @return an intent with Analytics data.
	 */
	public static Intent newIntentForOpenedEvent(@NonNull Intent parent, @NonNull Bundle extras) {
		return Analytics.withDeliveryReceipt(parent, extras);
	}

	/**
	 * Create an intent with Analytics data.
	 *
	 * @param context  the context for a push view
	 * @param destCls  the class of the push view
	 * @param extras   extras that contained PushMessage data.
	 * @return an intent with Analytics data.
	 */
	public static Intent newIntentForOpenedEvent(@NonNull Context context, @NonNull Class<? extends Activity> destCls, @NonNull Bundle extras) {
		return Analytics.createIntent(context, destCls, extras);
	}

	/**
	 * This should be called when the push message is opened.
	 *
	 * @param context   the context
	 * @param serverUrl global server url
	 * @param appKey    service application key
	 * @param intent    if you create the intent with {@link #newIntentForOpenedEvent}, use the intent.
	 */
	public static void onOpened(@NonNull Context context, @NonNull String serverUrl, @NonNull String appKey, @Nullable Intent intent) {
		// The intent is forwarded unchanged, including null.
		Analytics.logOpened(context, intent, serverUrl, appKey);
	}
}
