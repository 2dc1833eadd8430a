/*
 * Reads a string resource in a chosen language. It switches the context's Resources to that
 * locale, reads the string, then switches back to the locale that was in effect before. Both
 * switches go through one helper that applies the locale to a copied Configuration and pushes it
 * with updateConfiguration.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.pridalio.android.paycologin.LangType;

import java.util.Locale;

public class AuthLocaleUtils {

    private static final String TAG = AuthLocaleUtils.class.getSimpleName();

    public static String getSystemLocaleLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getStringLocaleLang(Context context, LangType targetLocale, int id) {
        final Resources res = context.getResources();
        final Configuration conf = new Configuration(res.getConfiguration());

        final Locale prevLocale = conf.locale;
        // Built from the language code alone, so the target locale carries no country.
        final Locale targetConfigLocale = new Locale(targetLocale.getCode());

        setLocaleToResources(context, conf, targetConfigLocale);
        final String result = res.getString(id);
        setLocaleToResources(context, conf, prevLocale);

        return result;
    }

    private static void setLocaleToResources(@NonNull Context context, @NonNull Configuration configuration, @NonNull Locale locale) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // setLocale and setLayoutDirection exist from API 17; older releases only have the public
        // locale field.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);

        } else {
            configuration.locale = locale;
        }

        context.getResources().updateConfiguration(configuration, dm);
    }
}
