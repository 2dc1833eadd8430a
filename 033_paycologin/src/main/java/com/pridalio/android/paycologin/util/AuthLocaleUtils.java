/*
 * Reads the device's default language, and fetches a string resource in a chosen language through
 * a separate Resources object built over the same assets.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pridalio.android.paycologin.LangType;

import java.util.Locale;

public class AuthLocaleUtils {
    private static final String TAG = AuthLocaleUtils.class.getSimpleName();

    public static String getSystemLocaleLang()
    {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        return language;
    }

    public static String getStringLocaleLang(Context context, LangType langType, int resId) {
        Resources res = context.getResources();
        // The configuration is copied so the app's own Resources keep their locale; only localeRes
        // uses the replaced one.
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = new Locale(langType.getCode());

        Resources localeRes = new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
        return localeRes.getString(resId);
    }
}
