package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebProtocol;

/**
 * A scheme that the app asked to hear about (Gamebase.WebView.showWebView's schemeList): the URL is
 * not loaded but handed to the listener registered under this protocol's id.
 */
public class SchemeEventProtocol implements WebProtocol {

    /** Receives the URLs of the scheme. */
    public interface Listener {
        void onSchemeEvent(int id, String url);
    }

    private static Listener sListener;

    private final int mId;

    public SchemeEventProtocol(int id) {
        mId = id;
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
    }

    public static Parcelable.Creator<SchemeEventProtocol> CREATOR = new Parcelable.Creator<SchemeEventProtocol>() {
        @Override
        public SchemeEventProtocol createFromParcel(Parcel source) {
            return new SchemeEventProtocol(source.readInt());
        }

        @Override
        public SchemeEventProtocol[] newArray(int size) {
            return new SchemeEventProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        if (sListener != null) {
            sListener.onSchemeEvent(mId, url);
        }
        return true;
    }
}
