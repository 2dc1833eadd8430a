package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.paycologin.log.Logger;

/**
 * Links of the login pages that leave the web view: "intent:" links start the app they name (or
 * its fallback page, or its store page when it is not installed) and "market:" links open the store.
 */
public class UrlSchemeUtils {
    private static final String TAG = UrlSchemeUtils.class.getSimpleName();
    private static final String INTENT_SCHEME = "intent:";
    private static final String MARKET_SCHEME = "market:";

    private UrlSchemeUtils() {
    }

    public static boolean isIntentOrMarketScheme(String url) {
        return url != null && (url.startsWith(INTENT_SCHEME) || url.startsWith(MARKET_SCHEME));
    }

    public static void handlingIntentOrMarketScheme(WebView webView, String url) {
        Context context = webView.getContext();
        try {
            if (url.startsWith(MARKET_SCHEME)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if (StringUtils.isNotBlank(fallbackUrl)) {
                webView.loadUrl(fallbackUrl);
            } else if (StringUtils.isNotBlank(intent.getPackage())) {
                context.startActivity(PackageUtils.createMarketIntent(intent.getPackage()));
            }
        } catch (Exception e) {
            Logger.e(TAG, "Can't open " + url + ": " + e.getMessage(), e);
        }
    }
}
