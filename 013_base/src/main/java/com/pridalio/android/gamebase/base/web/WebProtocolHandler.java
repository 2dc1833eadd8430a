package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.protocols.IntentProtocol;
import com.pridalio.android.gamebase.base.web.protocols.MarketProtocol;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebProtocolHandler implements WebProtocol {
    private static final String TAG = WebProtocolHandler.class.getSimpleName();

    /**
     * Concurrent map, so handlers can be added or removed while another thread is routing URLs.
     */
    private final Map<String, WebProtocol> mWebProtocolList = new ConcurrentHashMap<>();

    public WebProtocolHandler() {
        setProtocol("intent", "", new IntentProtocol());
        setProtocol("market", "", new MarketProtocol());
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme()");

        if (TextUtils.isEmpty(url) == true) {
            return false;
        }

        Uri uri = Uri.parse(url);

        String key = makeKey(uri.getScheme(), null);

        WebProtocol protocol = mWebProtocolList.get(key);

        if (protocol == null) {
            key = makeKey(uri.getScheme(), uri.getAuthority());
            protocol = mWebProtocolList.get(key);
        }
        Logger.v(TAG, "key: " + key);

        if (protocol != null) {
            return protocol.shouldHandleCustomScheme(activity, view, url);
        }

        Logger.v(TAG, "Not found protocol");

        return false;
    }

    public void setProtocol(String scheme, String authority, @NonNull WebProtocol protocol) {
        String key = makeKey(scheme, authority);
        mWebProtocolList.put(key, protocol);
    }

    public void removeProtocol(String scheme, String authority) {
        String key = makeKey(scheme, authority);
        mWebProtocolList.remove(key);
    }

    public String makeKey(String scheme, String authority) {
        String SCHEME_DELIMITER = "://";
        // A null and an empty authority give the same key. Lowercasing makes matching
        // case-insensitive for both scheme and authority.
        String key = scheme + SCHEME_DELIMITER + ((authority != null) ? authority : "");
        return key.toLowerCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry is stored under its map key, so both the routing keys and the handlers
        // survive the round trip.
        Set<String> keySet = mWebProtocolList.keySet();
        Bundle bundle = new Bundle();
        for (String key : keySet) {
            bundle.putParcelable(key, mWebProtocolList.get(key));
        }
        dest.writeBundle(bundle);
    }

    public void readFromParcel(Parcel source) {
        // Entries are added to the map without clearing it first, so parcelled handlers replace or
        // join whatever is already registered.
        Bundle bundle = source.readBundle(WebProtocolHandler.class.getClassLoader());
        Set<String> keySet = bundle.keySet();

        for (String key : keySet) {
            mWebProtocolList.put(key, (WebProtocol) bundle.getParcelable(key));
        }
    }

    public static Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel source) {
            // The constructor registers the defaults before the Parcel is read, so a default
            // removed before parcelling comes back in the new copy.
            WebProtocolHandler handler = new WebProtocolHandler();
            handler.readFromParcel(source);
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };
}
