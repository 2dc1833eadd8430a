/*
 * Handles a goback call from a web page by moving the WebView one step back in its history. It
 * holds no state, so parceling writes nothing and CREATOR makes a new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

public class GoBackProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "goback";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static Parcelable.Creator<GoBackProtocol> CREATOR = new Parcelable.Creator<GoBackProtocol>() {
        @Override
        public GoBackProtocol createFromParcel(Parcel source) {
            return new GoBackProtocol();
        }

        @Override
        public GoBackProtocol[] newArray(int size) {
            return new GoBackProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // With no history nothing happens and true is still returned, so the activity stays open,
        // unlike the dismiss call.
        if (webView.canGoBack()) {
            // Stopping the current load first keeps a page still loading from finishing after the
            // back step.
            webView.stopLoading();
            webView.goBack();
        }
        
        return true;
    }
}
