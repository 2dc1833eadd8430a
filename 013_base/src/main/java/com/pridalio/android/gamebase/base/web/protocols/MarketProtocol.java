/*
 * Handles WebView links with the "market" scheme by turning the URL into an Intent and starting it
 * from the given activity, so another app opens the link instead of the WebView. It returns true
 * once an activity was started. It returns false for other schemes, for URLs that fail to parse
 * and when no activity resolves. Like IntentProtocol, it carries no state through its Parcel.
 */
package com.pridalio.android.gamebase.base.web.protocols;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

import java.net.URISyntaxException;

public class MarketProtocol implements WebProtocol {
	private static final String TAG = MarketProtocol.class.getSimpleName();

	public static final String SCHEME = "market";
	public static final String ACTION = "";

	public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
		Logger.d(TAG, "shouldHandleCustomScheme(" + url + ")");
		Validate.notNullOrEmpty(url, "url");

		Uri uri = Uri.parse(url);
		if (uri != null && uri.getScheme().equalsIgnoreCase(SCHEME)) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent == null) {
					return false;
				}

				// With the browsable category added and component and selector cleared, the intent
				// resolves only by action, data and categories. Only activities that accept links
				// opened from a browser can receive it.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);

				activity.startActivity(intent);
				return true;
			} catch (URISyntaxException e) {
				Logger.i(TAG, "Intent parse error.", e);
				return false;
			} catch (ActivityNotFoundException e) {
				Logger.i(TAG, "No activity found for intent.", e);
				return false;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static Parcelable.Creator<MarketProtocol> CREATOR = new Parcelable.Creator<MarketProtocol>() {
		@Override
		public MarketProtocol createFromParcel(Parcel source) {
			return new MarketProtocol();
		}

		@Override
		public MarketProtocol[] newArray(int size) {
			return new MarketProtocol[size];
		}
	};
}
