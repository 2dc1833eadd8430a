package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 애플리케이션 정보 조회 유틸리티.
 */
public final class ApplicationUtil {

    private ApplicationUtil() {
    }

    /** 매니페스트의 application label. 없으면 패키지 이름. */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return (label == null) ? context.getPackageName() : label.toString();
    }
}
