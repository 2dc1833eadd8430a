/*
 * Handles WebView links whose scheme is "intent" by starting the app named in the link's package.
 * It parses the URL into an Intent, asks the package manager for that package's launch intent and
 * starts it. When no launch intent exists, it opens the package's market details page instead. It
 * returns true only when it started an activity; parse failures, a link with no package and an
 * intent nothing can handle return false, so the caller can let the WebView go on. The class holds
 * no state, so parceling writes nothing and the CREATOR simply builds a new instance.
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

public class IntentProtocol implements WebProtocol {
	private static final String TAG = IntentProtocol.class.getSimpleName();

	public static final String SCHEME = "intent";
	public static final String ACTION = "";

	public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
		Logger.d(TAG, "shouldHandleCustomScheme(" + url + ")");
		Validate.notNullOrEmpty(url, "url");

		Uri uri = Uri.parse(url);
		if (uri != null && uri.getScheme().equalsIgnoreCase(SCHEME)) {
			try {
				// Only the package name of the parsed Intent is used; its action, data and
				// component are dropped in favour of the app's own launch intent.
				Intent prevIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (prevIntent.getPackage() == null) {
					return false;
				}
				Intent intent = activity.getPackageManager().
						getLaunchIntentForPackage(prevIntent.getPackage());
				if (intent != null) {
					activity.startActivity(intent);
				} else {
					// Package not installed: open its store page instead
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id=" + prevIntent.getPackage()));
					activity.startActivity(marketIntent);
				}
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

	public static Parcelable.Creator<IntentProtocol> CREATOR = new Parcelable.Creator<IntentProtocol>() {
		@Override
		public IntentProtocol createFromParcel(Parcel source) {
			return new IntentProtocol();
		}

		@Override
		public IntentProtocol[] newArray(int size) {
			return new IntentProtocol[size];
		}
	};
}
