package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공통 설정 값 관련 유틸리티 클래스
 */
public class PreferencesUtil {

    /**
     * Process-wide instance used by every static method below. Only the first initialize() creates
     * it, and later calls with another preference name are ignored.
     */
    private static PreferencesUtil sInstance;

    private final SharedPreferences mSharedPreference;

    /**
     * Instances built directly are independent of sInstance. The static accessors never use them.
     */
    public PreferencesUtil(Context applicationContext, String preferenceName) {
        mSharedPreference = applicationContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context applicationContext, String preferenceName) {
        if (sInstance == null) {
            sInstance = new PreferencesUtil(applicationContext, preferenceName);
        }
    }

    /**
     * Every static accessor goes through here, so each throws IllegalStateException until
     * initialize() has run.
     */
    private static synchronized PreferencesUtil getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(PreferencesUtil.class.getSimpleName() +
                    " is not initialized, call initialize(..) method first.");
        }
        return sInstance;
    }

    /**
     * Stores a string value whose key is the same as the given key. If the input value is null,
     * it will remove the value.
     *
     *
     * @param key key of string to store
     * @param value value of string to store
     */
    public static void putString(String key, @Nullable String value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously. Write
        // failures are not reported here.
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores a int value whose key is the same as the given key.
     *
     * @param key key of int to store
     * @param value value of int to store
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Stores a long value whose key is the same as the given key.
     *
     * @param key key of long to store
     * @param value value of long to store
     */
    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Stores a float value whose key is the same as the given key.
     *
     * @param key key of float to store
     * @param value value of float to store
     */
    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Stores a boolean value whose key is the same as the given key.
     *
     * @param key key of boolean to store
     * @param value value of boolean to store
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Stores a {@link Map} value whose key is the same as the given key.
     *
     * @param key key to store.
     * @param object {@link Map} object to store into this instance.
     * @throws JSONException If json string can't construct.
     */
    public static void putMap(String key, Map<String, Object> object) throws JSONException {
        // Stored as a JSON string under the key, so getString, getMap and getJsonObject can all
        // read it back. getInt and similar calls on that key fail with ClassCastException.
        String jsonString = JsonUtil.jsonStringFromMap(object);
        putString(key, jsonString);
    }

    /**
     * Stores a {@link JSONObject} value whose key is the same as the given key.
     *
     * @param key key to store.
     * @param jsonObject {@link JSONObject} to store into this instance.
     */
    public static void putJsonObject(String key, JSONObject jsonObject) {
        // Also stored as plain JSON text. Reading it back gives a new JSONObject, not this
        // instance.
        String jsonString = jsonObject.toString();
        putString(key, jsonString);
    }

    /**
     * Returns all key-value pairs information that match above criteria.
     *
     *
     * @return  {@link Map} that contains all of key-value pairs information.
     */
    public static Map<String, ?> getAll() {
        // Returns the preference file's live view of all entries, which must not be modified.
        return getInstance().getPreferences().getAll();
    }

    /**
     * Returns a string value whose key is same with the given key.
     * If there's key-value pair information just like above criteria, return value.
     * If not, return defValue or null string.
     *
     * @param key key of string to retrieve.
     * @param defValue default value to return.
     * @return  string value whose key is the same as the given key.
     *          If there's no key-value pair information, return defValue
     */
    @Nullable
    public static String getString(String key, @Nullable String defValue) {
        // Throws ClassCastException if the key holds a non-String value, such as one written by
        // putInt.
        return getInstance().getPreferences().getString(key, defValue);
    }

    /**
     * Returns a string set value whose key is same with the given key.
     * If there's key -value pair information just like above criteria, return value.
     * If not, return defValue or null string.
     *
     * @param key key of string set to retrieve.
     * @param defValues default string set value to return.
     * @return  string one value whose key is the same as the given key.
     *          If there's no key-value pair information, return defValues
     */
    @Nullable
    public static Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        // No matching putStringSet exists here, so only sets written elsewhere into the same file
        // are found.
        return getInstance().getPreferences().getStringSet(key, defValues);
    }

    /**
     * Returns a integer value whose key is same with the given key.
     * If there's key -value pair information just like above criteria, return value.
     * If not, return defValue, or zero.
     *
     * @param key key of integer to retrieve.
     * @param defValue default integer value to return.
     * @return  integer one value whose key is the same as the given key.
     *          If there's no key-value pair information, return defValue
     */
    public static int getInt(String key, int defValue) {
        return getInstance().getPreferences().getInt(key, defValue);
    }

    /**
     * Returns a long integer value whose key is same with the given key.
     * If there's key -value pair information just like above criteria, return value.
     * If not, return defValue, or zero.
     *
     * @param key key of long integer to retrieve.
     * @param defValue default long integer value to return.
     * @return  long integer one value whose key is the same as the given key.
     *          If there's no key-value pair information, return defValue
     */
    public static long getLong(String key, long defValue) {
        return getInstance().getPreferences().getLong(key, defValue);
    }

    /**
     * Returns a floating point number value whose key is same with the given key.
     * If there's key -value pair information just like above criteria, return value.
     * If not, return defValue, or zero.
     *
     * @param key key of floating point number to retrieve.
     * @param defValue default floating point number value to return.
     * @return  floating point number one value whose key is the same as the given key.
     *          If there's no key-value pair information, return defValue
     */
    public static float getFloat(String key, float defValue) {
        return getInstance().getPreferences().getFloat(key, defValue);
    }

    /**
     * Returns a boolean value whose key is same with the given key.
     * If there's key -value pair information just like above criteria, return value.
     * If not, return defValue.
     *
     * @param key key of boolean value to retrieve.
     * @param defValue default boolean value to return.
     * @return  boolean value whose key is the same as the given key.
     *          If there's no key-value pair information, return defValue
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getInstance().getPreferences().getBoolean(key, defValue);
    }

    /**
     * Returns a Map object stored with a key as given key.
     *
     * @param key key of {@link Map} to retrieve.
     * @return   {@link Map} object if exists. null if not exists.
     * @throws JSONException If json string can't construct.
     */
    @Nullable
    public static Map<String, Object> getMap(String key) throws JSONException {
        // Null when the key is absent. JSONException when the stored string is not a JSON object.
        JSONObject jsonObject = getJsonObject(key);
        if (jsonObject != null) {
            return JsonUtil.jsonObjectToMap(jsonObject);
        }
        return null;
    }

    /**
     * Returns a {@link JSONObject} stored with a key as given key.
     *
     * @param key key of {@link JSONObject} to retrieve.
     * @return  {@link JSONObject} object if exists. null if not exists.
     * @throws JSONException If json string can't construct.
     */
    @Nullable
    public static JSONObject getJsonObject(String key) throws JSONException {
        // Uses null as the default so that "absent" can be told apart from a stored value.
        String jsonString = getString(key, null);
        if (jsonString != null) {
            return new JSONObject(jsonString);
        }
        return null;
    }

    /**
     * Returns whether the "SharedPreferences" that matches the given key exists.
     *
     * @param key key of string to retrieve.
     * @return  true if the "SharedPreferences" that matches the given key exists. false otherwise.
     */
    public static boolean contains(String key) {
        return getInstance().getPreferences().contains(key);
    }

    /**
     * Removes the "SharedPreferences information" that matches the given key.
     * @param context not used
     * @param key key of string to retrieve.
     */
    public static void remove(Context context, String key) {
        // The context parameter is ignored; the singleton's preferences are used.
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes all "SharedPreferences information".
     * @param context not used
     */
    public static void clearAll(Context context) {
        // Removes every key in this preference file, including values written by other callers.
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return mSharedPreference;
    }
}
