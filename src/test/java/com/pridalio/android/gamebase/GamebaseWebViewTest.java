package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: Gamebase.WebView opens WebViewActivity with its gamebase:// protocols and intent:/market: handlers. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseWebViewTest {

    private WebViewActivity open(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showWebViewOpensThePageWithItsConfiguration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseWebViewConfiguration configuration = new GamebaseWebViewConfiguration.Builder()
                .setTitleText("Notice")
                .setScreenOrientation(4)
                .setBackButtonVisible(false)
                .build();

        Gamebase.WebView.showWebView(activity, "https://www.example/notice", configuration);

        WebViewActivity page = open(activity);
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://www.example/notice", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Notice", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
    }

    @Test
    public void showWebPopupOpensThePageInTheWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.WebView.showWebPopup(activity, "https://www.example/popup");
        WebViewActivity page = open(activity);
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://www.example/popup", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://dismiss"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void customSchemesAreHandledByTheirProtocols() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.WebView.showWebBrowser(activity, "https://www.example/");
        WebViewActivity page = open(activity);
        WebView webView = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://getuserid?callback=onUserId"));
        assertEquals("javascript:onUserId(\"" + Gamebase.getUserID() + "\")", shadowOf(webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://goback"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        assertTrue(market.hasCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=zxing;package=com.example.notinstalled;end"));
        assertEquals("market://details?id=com.example.notinstalled",
                shadowOf(page).getNextStartedActivity().getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, "gamebase://unknown"));
        assertNull(shadowOf(page).getNextStartedActivity());

        assertFalse(page.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://dismiss"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void storeLinksWithoutAStoreAppLeaveThePageOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.WebView.showWebBrowser(activity, "https://www.example/");
        WebViewActivity page = open(activity);
        WebView webView = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        shadowOf(page.getApplication()).checkActivities(true);   // no app on the device takes store links

        assertFalse(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));
        assertFalse(client.shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=zxing;package=com.example.notinstalled;end"));
        assertFalse(page.isFinishing());
    }
}
