package com.pridalio.android.gamebase;

/**
 * Preference file name and keys. Changing any value leaves data saved under the old name
 * unreachable; the notice time then reads back as 0.
 */
final class GamebasePreferenceKeys {
    /**
     * The file name for Preference.
     */
    public static final String PREFERENCE_NAME = "com.pridalio.gamebase";

    /**
     * The key for device unique id.
     */
    public static final String DEVICE_KEY = "device_key";

    /**
     * The key for Guest account's uuid.
     */
    public static final String GUEST_UUID_KEY = "guest_uuid";

    /**
     * The key for Gamebase token.
     */
    public static final String AUTH_GAMEBASE_TOKEN_KEY = "auth_gamebase_token";

    /**
     * The key for the provider name which was logged in last.
     */
    public static final String AUTH_LAST_LOGGED_IN_PROVIDER_KEY = "auth_last_logged_in_provider";

    /**
     * The key for the last checked notice time.
     */
    public static final String LAUNCHING_LAST_CHECKED_NOTICE_TIME = "launching_last_checked_notice_time";
}
