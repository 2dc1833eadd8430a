package com.pridalio.android.pushsdk.constant;

/**
 * Keys into the toast.pushsdk preferences file. Changing a key string leaves data stored under the
 * old key unread.
 */
public final class StorageKeys {

    /**
     * The name of the preference settings file.
     */
    public static final String PREFERENCE_NAME = "toast.pushsdk";


    /**
     * The key of the preference for the app key.
     */
    public static final String APP_KEY = "appKey";

    /**
     * The key of the preference for the user id.
     */
    public static final String USER_ID = "uid";

    /**
     * The key of the preference for the registered push token.
     */
    public static final String TOKEN = "token";

    /**
     * The key of the preference for the old push token.
     */
    public static final String OLD_TOKEN = "oldToken";

    /**
     * The key of the preference for the timezone id.
     */
    public static final String TIMEZONE_ID = "timezoneId";

    /**
     * The key of the preference for the device id.
     */
    public static final String DEVICE_ID = "deviceId";
}
