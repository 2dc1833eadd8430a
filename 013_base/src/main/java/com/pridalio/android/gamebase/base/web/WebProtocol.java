package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles a custom-scheme URL in the web view. Protocols travel to WebViewActivity inside its
 * intent, so they are Parcelable.
 */
public interface WebProtocol extends Parcelable {
    /**
     * @return true if the URL was handled and the web view must not load it
     */
    boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url);
}
