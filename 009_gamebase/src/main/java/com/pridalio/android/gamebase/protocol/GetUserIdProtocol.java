/*
 * Answers a getuserid call from a web page by calling the JavaScript function named in the URL's
 * callback query parameter, passing the current user ID as a quoted string. It holds no state, so
 * parceling writes nothing and CREATOR makes a fresh instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.WebProtocol;

public class GetUserIdProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getuserid";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static Parcelable.Creator<GetUserIdProtocol> CREATOR = new Parcelable.Creator<GetUserIdProtocol>() {
        @Override
        public GetUserIdProtocol createFromParcel(Parcel source) {
            return new GetUserIdProtocol();
        }

        @Override
        public GetUserIdProtocol[] newArray(int size) {
            return new GetUserIdProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String callbackName = uri.getQueryParameter("callback");
        // With no callback parameter nothing is run, yet true is still returned.
        if (!TextUtils.isEmpty(callbackName)) {
            String userId = Gamebase.getUserID();
            String javascriptMethod = "\"" + userId + "\"";

            // Example: a URL ending in ?callback=onId with user ID abc loads
            // javascript:onId("abc") into the same WebView.
            String script = "javascript:" + callbackName + "(" + javascriptMethod + ")";
            webView.loadUrl(script);
        }

        return true;
    }
}
