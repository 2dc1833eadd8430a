package com.pridalio.android.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.toastpromotion.ToastPromotionManager;

/**
 * The promotion page that GameAnalytics.launchPromotionPage opens: a WebView showing the page
 * named by the extra "promotion_page_url". Closing it tells the campaign listener that the
 * promotion is no longer visible.
 */
public class PromotionActivity extends Activity {

    static final String TAG = "PromotionActivity";
    public static final String EXTRA_PROMOTION_PAGE_URL = "promotion_page_url";

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(EXTRA_PROMOTION_PAGE_URL);
        Tracer.debug(TAG, "promotion page : " + url);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        if (null != url) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ToastPromotionManager.getInstance().visibilityChangeCallback(false);
        super.onDestroy();
    }
}
