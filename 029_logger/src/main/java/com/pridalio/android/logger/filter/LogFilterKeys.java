/*
 * Holds the keys under which LogFilterHandler registers its built-in filters, each being the
 * simple class name of its filter and marked with @ReservedFilterKey. isReservedFilterKey finds
 * reserved keys by reflection, so a new constant is protected from removal only if it carries that
 * annotation.
 */
package com.pridalio.android.logger.filter;

import android.support.annotation.NonNull;

import com.pridalio.android.log.TLog;
import com.pridalio.android.logger.annotation.ReservedFilterKey;

import java.lang.reflect.Field;

class LogFilterKeys {
    private static final String TAG = LogFilterKeys.class.getSimpleName();

    @ReservedFilterKey
    static final String LOG_TYPE_FILTER = LogTypeFilter.class.getSimpleName();

    @ReservedFilterKey
    static final String LOG_LEVEL_FILTER = LogLevelFilter.class.getSimpleName();

    @ReservedFilterKey
    static final String LOG_DUPLICATE_FILTER = LogDuplicateFilter.class.getSimpleName();

    @ReservedFilterKey
    static final String CRASH_LOG_FILTER = CrashLogFilter.class.getSimpleName();

    @ReservedFilterKey
    static final String SESSION_LOG_FILTER = SessionLogFilter.class.getSimpleName();

    @ReservedFilterKey
    static final String NORMAL_LOG_FILTER = NormalLogFilter.class.getSimpleName();

    static boolean isReservedFilterKey(@NonNull String key) {
        // TAG is returned here too but has no annotation, so it is skipped.
        Field[] fields = LogFilterKeys.class.getDeclaredFields();
        for (Field f : fields) {
            ReservedFilterKey annotation = f.getAnnotation(ReservedFilterKey.class);
            if (annotation != null) {
                try {
                    // A null receiver works because every annotated field is static.
                    String value = (String) f.get(null);
                    if (key.equals(value)) {
                        TLog.w(TAG, "\"" + key + "\" is the reserved key.");
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
