/*
 * Opens web pages for the SDK, either in its own WebViewActivity or in the device browser. Each
 * in-app open builds a WebProtocolHandler that links "gamebase" scheme hosts (dismiss, goback,
 * getuserid) to protocol objects, and copies the configuration into a WebViewIntent. The richer
 * showWebView also registers caller schemes under fresh ids in a static listener map. A static
 * block installs a SchemeEventProtocol listener that looks up those ids. A lifecycle callback
 * tracks the opened activity for closeWebView, and on its destruction it removes those ids and
 * calls onClose. openContact checks initialization and shows the launching's CS URL through that
 * same path.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.protocol.SchemeEventProtocol;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class GamebaseWebView {
    private static final String DOMAIN = GamebaseWebView.class.getCanonicalName();

    /**
     * This shows the URL in the in-app WebViewActivity with a default configuration, not in the
     * device browser. openWebBrowser does that instead.
     */
    public static void showWebBrowser(@NonNull Activity activity, @NonNull String url) {
        GamebaseWebViewConfiguration configuration = new GamebaseWebViewConfiguration.Builder()
                .build();
        showWebView(activity, url, configuration);
    }

    public static void showWebPopup(@NonNull Activity activity, @NonNull String url) {
        // The popup is the in-app web view with the default configuration.
        showWebBrowser(activity, url);
    }

    public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration) {
        // A fresh handler is built for every open, so the protocol objects are not shared between
        // web views.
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

        activity.startActivity(intent);
    }

    // ---- newer facade members: close listener, scheme events, closeWebView, external browser, contact ----

    private static final AtomicInteger sSchemeEventIds = new AtomicInteger();
    /**
     * Maps scheme-event ids to the caller's onScheme callback. The ids come from an AtomicInteger
     * starting at 1, so entries from different open web views never collide.
     */
    private static final Map<Integer, GamebaseDataCallback<String>> sSchemeListeners = new ConcurrentHashMap<>();
    /**
     * A weak reference, so that holding the web view for closeWebView does not keep a destroyed
     * activity in memory.
     */
    private static WeakReference<Activity> sWebViewActivity;

    static {
        // Runs once, when the class is initialized. It routes every scheme event by id to the map,
        // and ignores an id whose view has already closed and been removed.
        SchemeEventProtocol.setListener(new SchemeEventProtocol.Listener() {
            @Override
            public void onSchemeEvent(int id, String url) {
                GamebaseDataCallback<String> listener = sSchemeListeners.get(id);
                if (listener != null) {
                    listener.onCallback(url, null);
                }
            }
        });
    }

    /**
     * Shows the web view; onClose hears it close, and the URLs of the schemes in schemeList go to
     * onScheme instead of being loaded. A null configuration takes the defaults.
     */
    public static void showWebView(@NonNull Activity activity, @NonNull String url,
                                   @Nullable GamebaseWebViewConfiguration configuration,
                                   @Nullable final GamebaseCallback onClose,
                                   @Nullable List<String> schemeList,
                                   @Nullable GamebaseDataCallback<String> onScheme) {
        // A null configuration is replaced by the Builder defaults before any getter is read from
        // it.
        if (configuration == null) {
            configuration = new GamebaseWebViewConfiguration.Builder().build();
        }

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        protocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        protocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        protocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());

        final List<Integer> schemeIds = new ArrayList<>();
        // Schemes are registered only when both the list and the callback are given. Each scheme
        // gets its own id, and all ids point to the same onScheme.
        if (schemeList != null && onScheme != null) {
            for (String scheme : schemeList) {
                Uri uri = Uri.parse(scheme);
                int id = sSchemeEventIds.incrementAndGet();
                sSchemeListeners.put(id, onScheme);
                schemeIds.add(id);
                if (uri.getScheme() != null) {
                    protocolHandler.setProtocol(uri.getScheme(), uri.getAuthority(), new SchemeEventProtocol(id));
                } else {
                    protocolHandler.setProtocol(scheme, "", new SchemeEventProtocol(id));
                }
            }
        }

        // The opened WebViewActivity is kept (for closeWebView) until it is destroyed, which
        // ends its scheme listeners and calls onClose.
        final Application application = activity.getApplication();
        // This callback is registered on every call and removes itself when a WebViewActivity is
        // destroyed. The ids and onClose it captured belong to this call.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                // Any WebViewActivity created while this callback is registered becomes the one
                // that closeWebView will finish.
                if (created instanceof WebViewActivity) {
                    sWebViewActivity = new WeakReference<>(created);
                }
            }

            public void onActivityDestroyed(Activity destroyed) {
                // On destruction, the activity reference and this call's scheme listeners are
                // cleared before onClose is called with null, which means no error.
                if (destroyed instanceof WebViewActivity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    sWebViewActivity = null;
                    for (Integer id : schemeIds) {
                        sSchemeListeners.remove(id);
                    }
                    if (onClose != null) {
                        onClose.onCallback(null);
                    }
                }
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });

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

        activity.startActivity(intent);
    }

    /** Closes the web view that showWebView opened. */
    public static void closeWebView(@NonNull Activity activity) {
        // Nothing happens if no web view is tracked, or if the tracked activity has already been
        // collected. Finishing it triggers the cleanup and onClose above.
        Activity webViewActivity = (sWebViewActivity != null) ? sWebViewActivity.get() : null;
        if (webViewActivity != null) {
            webViewActivity.finish();
        }
    }

    /** Opens the URL in the device's browser. */
    public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
        // Hands the URL to Utility.openUrl. None of the web-view protocols or scheme listeners
        // apply here.
        Utility.openUrl(activity, url);
    }

    /** Opens the customer center (the launching's CS URL) in the web view; the listener hears it close. */
    public static void openContact(@NonNull Activity activity, @Nullable GamebaseCallback listener) {
        // When the SDK is not yet initialized, the listener gets a NOT_INITIALIZED error and no
        // web view opens.
        if (!GamebaseCore.getInstance().isInitialized()) {
            if (listener != null) {
                listener.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
            }
            return;
        }

        LaunchingInfo launchingInfo = GamebaseLaunching.getInstance().getLaunchingInfo();
        String csUrl = (launchingInfo != null) ? launchingInfo.getCsUrl() : null;
        // The URL comes from launching info. A missing launching info, or a null or empty CS URL,
        // reports error code 3 with a message and returns.
        if (TextUtils.isEmpty(csUrl)) {
            if (listener != null) {
                listener.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "No customer center URL"));
            }
            return;
        }

        // The listener doubles as the close callback, so on success it later receives null when
        // the contact web view is destroyed.
        showWebView(activity, csUrl, null, listener, null, null);
    }
}
