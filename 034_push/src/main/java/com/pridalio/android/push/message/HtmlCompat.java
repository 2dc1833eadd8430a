package com.pridalio.android.push.message;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Static helper only. The private constructor prevents instantiation.
 */
public class HtmlCompat {

    private HtmlCompat() {}

    /**
     * Converts a html string to styled text, Android 7.0(API 24) 미만에서도 처리 가능
     *
     * @param htmlString String of Html code
     * @return Html as formatted text, or the given string itself if it is empty
     */
    @NonNull
    public static CharSequence fromHtmlString(@NonNull String htmlString) {
        if (TextUtils.isEmpty(htmlString)) {
            // 빈 값인 경우 처리하지 않음
            return htmlString;
        }

        // FROM_HTML_MODE_LEGACY on API 24+ keeps the same output as the single-argument call used
        // below on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }
}
