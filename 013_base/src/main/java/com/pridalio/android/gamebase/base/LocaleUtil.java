package com.pridalio.android.gamebase.base;

import java.util.Locale;

/**
 * 단말기 Locale 조회 유틸리티.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
