/*
 * Turns an HTML string into styled text with the Html.fromHtml overload that the running API level
 * provides.
 */
package com.pridalio.android.pushsdk.util;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;

public final class HtmlUtils {

    private HtmlUtils() {

    }

    @Nullable
    public static CharSequence parseHtml(@Nullable String html) {
        // Null or empty input comes back unchanged, so null stays null.
        if (TextUtils.isEmpty(html)) {
            return html;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(html);
            }
        }
    }

}
