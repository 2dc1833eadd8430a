/*
 * Lists the field names the logging pipeline writes itself, and marks most of them with the
 * runtime-retained Reserved annotation, either for every log type or only for the types it lists.
 * toSafeKey, which DefaultLogger.log applies to each user-field key, trims the key and turns
 * spaces into underscores. It prefixes "reserved_" when the result matches a reserved name, so
 * user fields cannot take these names. The check finds the names by reflection over this class's
 * declared fields on every call.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public class LogFieldNames {

    /**
     * Tag passed to InternalLog when a key is reported as reserved.
     */
    private static final String TAG = "LogField";

    /**
     * 예약된 필드 이름을 표시합니다. <code>logTypes</code>가 비어 있으면 모든 로그 타입에서 예약됩니다.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Reserved {
        /**
         * An empty array means the name is reserved for every log type; otherwise only the listed
         * types count, matched ignoring case.
         */
        String[] logTypes() default {};
    }

    @Reserved
    public static final String PROJECT_NAME = "projectName";

    @Reserved
    public static final String PROJECT_VERSION = "projectVersion";

    @Reserved
    public static final String LOG_VERSION = "logVersion";

    @Reserved
    public static final String LOG_TYPE = "logType";

    @Reserved
    public static final String LOG_SOURCE = "logSource";

    @Reserved
    public static final String LOG_LEVEL = "logLevel";

    @Reserved
    public static final String BODY = "body";

    @Reserved
    public static final String SEND_TIME = "sendTime";

    @Reserved
    public static final String CREATE_TIME = "createTime";

    @Reserved
    public static final String LNC_BULK_INDEX = "lncBulkIndex";

    @Reserved
    public static final String TRANSACTION_ID = "transactionID";

    /**
     * Written by DefaultLogger's device-metadata enricher, so user keys with these names are
     * always prefixed.
     */
    @Reserved
    public static final String DEVICE_MODEL = "DeviceModel";
    @Reserved
    public static final String CARRIER = "Carrier";
    @Reserved
    public static final String COUNTRY_CODE = "CountryCode";
    @Reserved
    public static final String PLATFORM = "Platform";
    @Reserved
    public static final String NETWORK_TYPE = "NetworkType";
    @Reserved
    public static final String DEVICE_ID = "DeviceID";
    @Reserved
    public static final String SESSION_ID = "SessionID";
    @Reserved
    public static final String LAUNCHED_ID = "launchedID";
    @Reserved
    public static final String USER_ID = "UserID";
    @Reserved
    public static final String SDK_VERSION = "SdkVersion";


    /**
     * Reserved only on crash-style entries; the same key on other log types is kept as is.
     */
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String CRASH_STYLE = "CrashStyle";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String SYM_METHOD = "SymMethod";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String DMP_DATA = "dmpData";
    /**
     * These two have no Reserved annotation, so user keys with these names pass through toSafeKey
     * unchanged.
     */
    public static final String FREE_MEMORY = "FreeMemory";
    public static final String FREE_DISK_SPACE = "FreeDiskSpace";
    @Reserved
    public static final String SINK_VERSION = "SinkVersion";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String ERROR_CODE = "errorCode";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String CRASH_META = "crashMeta";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String SYM_RESULT = "SymResult";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String EXCEPTION_TYPE = "ExceptionType";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String LOCATION = "Location";
    @Reserved(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String LNC_ISSUE_ID = "lncIssueID";


    /**
     * Reserved only for NETWORKINSIGHTS: a user key "Url" becomes "reserved_Url" there but stays
     * "Url" on any other log type.
     */
    @Reserved(logTypes = {"NETWORKINSIGHTS"})
    public static final String STATUS = "Status";
    @Reserved(logTypes = {"NETWORKINSIGHTS"})
    public static final String LATENCY = "Latency";
    @Reserved(logTypes = {"NETWORKINSIGHTS"})
    public static final String URL = "Url";
    @Reserved(logTypes = {"NETWORKINSIGHTS"})
    public static final String NI_VERSION = "NIVersion";
    @Reserved(logTypes = {"NETWORKINSIGHTS"})
    public static final String STATUS_MESSAGE = "StatusMessage";


    /**
     * Walks every declared field, skipping those without Reserved, and reads each static value
     * with get(null). Names match ignoring case, so "LOGTYPE" counts as reserved. A type-limited
     * name matches only when logType is one of its types, and a null logType never matches. An
     * IllegalAccessException is printed and that field is skipped.
     */
    private static boolean isReservedField(@NonNull Class clazz, @NonNull String key, @Nullable String logType) {
        final Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            final Reserved reservedField = field.getAnnotation(Reserved.class);

            if (reservedField != null) {
                try {
                    // Every annotated field here is a String constant, so the cast holds.
                    final String value = (String) field.get(null);
                    if (key.equalsIgnoreCase(value)) {
                        if (reservedField.logTypes().length == 0) {
                            return true;
                        }

                        if (logType != null) {
                            // 로그 타입을 기반으로 검사.
                            final String[] logTypes = reservedField.logTypes();
                            for (String candidateLogType : logTypes) {
                                if (candidateLogType.equalsIgnoreCase(logType)) {
                                    InternalLog.warn(TAG, "\"" + key + "\" is a reserved field.");
                                    return true;
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Checks against this class's own constants.
     */
    static boolean isReserved(@NonNull String key, @Nullable String logType) {
        return isReservedField(LogFieldNames.class, key, logType);
    }

    /**
     * Trimming comes first, so outer spaces vanish instead of turning into underscores: "  log
     * Type " becomes "log_Type" and stays unchanged, while "Status" with log type
     * "NETWORKINSIGHTS" becomes "reserved_Status".
     */
    static String toSafeKey(@NonNull String key, @Nullable String logType) {
        final String safeName = replaceSpaces(key.trim());
        if (LogFieldNames.isReserved(safeName, logType)) {
            return "reserved_" + safeName;
        }
        return safeName;
    }

    private static String replaceSpaces(@NonNull String key) {
        // Only space characters are replaced; tabs and other whitespace inside the key stay.
        return key.replace(' ', '_');
    }
}
