package com.pridalio.android.gamebase.unityplugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginErrorCode;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class GamebaseWebviewPlugin {

    /*****************************
     * Internal Parameter
     ****************************/
    private String domain;
    /**
     * Log prefix, here "[Plugin][GamebaseWebviewPlugin]"; the domain above,
     * "com.pridalio.gamebase.androidplugin.GamebaseWebviewPlugin", tags errors sent back to Unity.
     */
    private String prefix;

    /**
     * The first three values are delegate keys for incoming requests; the fourth is only stamped
     * on outgoing scheme event messages.
     */
    private class GamebaseWebview {
        public static final String WEBVIEW_API_OPEN_WEBBROWSER      = "gamebase://openWebBrowser";
        public static final String WEBVIEW_API_SHOW_WEBVIEW         = "gamebase://showWebView";
        public static final String WEBVIEW_API_CLOSE_WEBVIEW        = "gamebase://closeWebView";
        public static final String WEBVIEW_API_SCHEME_EVENT         = "gamebase://schemeEvent";
    }

    /**
     * Parsed from the message's extraData: schemeEvent becomes the handle of scheme event messages
     * and the extra string of the close result, and schemeList is passed to the SDK as the schemes
     * to watch.
     */
    public class ExtraData {
        public int schemeEvent;
        public List<String> schemeList;
    }

    /**
     * Gson fills these fields by name, so they must match the JSON keys that Unity sends.
     */
    public class WebviewConfiguration {
        public String url;
        public Configuration configuration;
    }

    public class Configuration {
        public String title;
        public int orientation;
        /**
         * The four color parts are combined by Color.argb and are expected in 0 to 255; for
         * example, 255, 0, 0, 0 gives opaque black.
         */
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public int barHeight;
        public boolean isBackButtonVisible;
        public String backButtonImageResource;
        public String closeButtonImageResource;
        public String url;
    }

    public GamebaseWebviewPlugin() {
        super();

        this.domain = GamebasePluginUtil.makeDomain(GamebaseWebviewPlugin.class.getSimpleName());
        this.prefix = GamebasePluginUtil.makePrefix(GamebaseWebviewPlugin.class.getSimpleName());

        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_OPEN_WEBBROWSER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                openWebBrowser(unityMessage);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_SHOW_WEBVIEW, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                showWebView(unityMessage);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_CLOSE_WEBVIEW, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                closeWebview(unityMessage);
            }
        });

    }

    private void openWebBrowser(final UnityMessage unityMessage) {
        // jsonData is passed as the address string itself and is not parsed as JSON.
        Gamebase.WebView.openWebBrowser(UnityPlayer.currentActivity, unityMessage.jsonData);
    }

    private void showWebView(final UnityMessage unityMessage) {
        try {
            String openUrl = null;
            GamebaseWebViewConfiguration gamebaseWebViewConfiguration = null;

            // With null or empty jsonData, both openUrl and the configuration stay null and are
            // passed to the SDK as null.
            if (null != unityMessage.jsonData && false == unityMessage.jsonData.equals("")) {
                WebviewConfiguration webviewConfiguration = new Gson().fromJson(unityMessage.jsonData, WebviewConfiguration.class);
                // The builder runs only when the nested configuration object is present; a JSON
                // carrying just a url opens with a null configuration.
                if (null != webviewConfiguration && null != webviewConfiguration.configuration) {
                    gamebaseWebViewConfiguration = new GamebaseWebViewConfiguration
                            .Builder()
                            .setTitleText(webviewConfiguration.configuration.title)
                            .setScreenOrientation(webviewConfiguration.configuration.orientation)
                            .setNavigationBarColor(Color.argb(webviewConfiguration.configuration.colorA, webviewConfiguration.configuration.colorR, webviewConfiguration.configuration.colorG, webviewConfiguration.configuration.colorB))
                            .setNavigationBarHeight(webviewConfiguration.configuration.barHeight)
                            .setBackButtonVisible(webviewConfiguration.configuration.isBackButtonVisible)
                            .setBackButtonImageResource(UnityPlayer.currentActivity, webviewConfiguration.configuration.backButtonImageResource)
                            .setCloseButtonImageResource(UnityPlayer.currentActivity, webviewConfiguration.configuration.closeButtonImageResource)
                            .build();
                }
                openUrl = webviewConfiguration.url;
            }

            // Parsed before the call so both callbacks capture the same schemeEvent and
            // schemeList.
            final ExtraData extraData = new Gson().fromJson(unityMessage.extraData, ExtraData.class);

            Gamebase.WebView.showWebView(UnityPlayer.currentActivity,
                    openUrl,
                    gamebaseWebViewConfiguration,
                    new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException error) {
                            // The close result keeps the request's scheme and handle, carries a
                            // null error on success, and puts schemeEvent as a string in the extra
                            // slot.
                            NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, error, null, String.valueOf(extraData.schemeEvent));
                            UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.responseMethodName, nativeMessage);
                        }
                    },
                    extraData.schemeList,
                    new GamebaseDataCallback<String>() {
                        @Override
                        public void onCallback(String url, GamebaseException error) {
                            // Each scheme event uses the schemeEvent scheme and the schemeEvent
                            // number as its handle, with the matched url as data, so Unity can
                            // tell it apart from the close result.
                            NativeMessage nativeMessage = new NativeMessage(GamebaseWebview.WEBVIEW_API_SCHEME_EVENT, extraData.schemeEvent, error, url, null);
                            UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.responseMethodName, nativeMessage);
                        }
                    }
            );
        } catch (Exception e) {
            // Any exception from parsing or the SDK call is logged and answered with error code
            // 12001 under this plugin's domain.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(this.prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, this.domain, e);
        }
    }

    private void closeWebview(final UnityMessage unityMessage) {
        // The message is not read, and no reply is sent to Unity.
        Gamebase.WebView.closeWebView(UnityPlayer.currentActivity);
    }

}
