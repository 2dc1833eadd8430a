/*
 * Success callback for the register request. On a successful status it saves the registration,
 * read from PushService.settings, into two preference files opened with the context given at
 * construction, and then reports ERROR_NONE. commit writes synchronously, so both files are stored
 * before the callback is posted.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

final class RegisterResponseHandler implements HttpClient.SuccessCallback {

	private final Context context;

	RegisterResponseHandler(Context context) {
		this.context = context;
	}

	@Override
	public final void onSuccess(HttpClient.ResponseHeader header, JSONObject responseBody) {
		// An unsuccessful status ends the registration with ERROR_SERVER_FAIL and writes nothing.
		if( !header.isSuccessful ) {
			Log.w("PUSH_SDK", new StringBuilder("register,fail=").append(header.toString()).toString());
			PushService.deliverRegisterResult(PushSdk.ERROR_SERVER_FAIL);
			return;
		}
		Context context = this.context;
		// The fixed file "toast.pushsdk" records only the latest appKey and uid, whatever the push
		// type.
		SharedPreferences preferences = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("appKey", PushService.settings.getString("appKey"));
		editor.putString("uid", PushService.settings.getString("uid"));
		editor.commit();
		// The per-user file is the one getPreferences names from appKey, uid and push type, such
		// as "toast.pushsdk.k.u@GCM"; it may be the instance cached by doRegister.
		preferences = PushService.getPreferences(context);
		editor = preferences.edit();
		editor.putString(PushSdk.KEY_SENDER_ID, PushService.settings.getString(PushSdk.KEY_SENDER_ID));
		// The access id is stored as a long only when the Tencent path has put it into settings.
		if ( PushService.settings.containsKey(PushSdk.KEY_ACCESS_ID) ) {
			editor.putLong(PushSdk.KEY_ACCESS_ID, PushService.settings.getLong(PushSdk.KEY_ACCESS_ID));
		}
		editor.putString(PushSdk.KEY_ACCESS_KEY, PushService.settings.getString(PushSdk.KEY_ACCESS_KEY));
		editor.putString(PushSdk.KEY_SERVER_URL, PushService.settings.getString(PushSdk.KEY_SERVER_URL));
		editor.putString("token", PushService.settings.getString("token"));
		editor.putBoolean(PushSdk.KEY_AGREE_NOTIFICATION, PushService.settings.getBoolean(PushSdk.KEY_AGREE_NOTIFICATION));
		if ( PushService.settings.containsKey(PushSdk.KEY_AGREE_AD) ) {
			editor.putBoolean(PushSdk.KEY_AGREE_AD, PushService.settings.getBoolean(PushSdk.KEY_AGREE_AD));
		}
		if ( PushService.settings.containsKey(PushSdk.KEY_AGREE_NIGHT_AD) ) {
			editor.putBoolean(PushSdk.KEY_AGREE_NIGHT_AD, PushService.settings.getBoolean(PushSdk.KEY_AGREE_NIGHT_AD));
		}
		editor.putString(PushSdk.KEY_CHANNEL, PushService.settings.getString(PushSdk.KEY_CHANNEL));
		editor.putString(PushSdk.KEY_COUNTRY, PushService.settings.getString(PushSdk.KEY_COUNTRY));
		editor.putString(PushSdk.KEY_LANGUAGE, PushService.settings.getString(PushSdk.KEY_LANGUAGE));
		editor.commit();
		PushService.deliverRegisterResult(PushSdk.ERROR_NONE);
	}
}
