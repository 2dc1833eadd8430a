package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

/**
 * Opens the bundled WebViewActivity with gamebase: scheme handlers attached.
 */
final class GamebaseWebView {
    public static void showWebBrowser(@NonNull Activity activity, @NonNull String url) {
        // Default configuration values from the builder.
        GamebaseWebViewConfiguration configuration = new GamebaseWebViewConfiguration.Builder()
                .build();
        showWebView(activity, url, configuration);
    }

    public static void showWebPopup(@NonNull Activity activity, @NonNull String url) {
        
    }

    public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration) {
        // A fresh handler is built for each call, so these three gamebase-scheme protocols are
        // always registered. It travels to WebViewActivity inside the intent.
        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        protocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        protocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        protocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());

        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocol(protocolHandler);
        intent.setUrl(url);
        intent.setTitleText(configuration.getTitleText());
        intent.setScreenOrientation(configuration.getScreenOrientation());
        intent.setNavigationBarColor(configuration.getNavigationBarColor());
        intent.setNavigationBarHeight(configuration.getNavigationBarHeight());
        intent.setBackButtonVisible(configuration.isBackButtonVisible());
        intent.setBackButtonImageResource(configuration.getBackButtonImageResource());
        intent.setCloseButtonImageResource(configuration.getCloseButtonImageResource());

        // Starting from an Activity context needs no new-task flag.
        activity.startActivity(intent);
    }
}
