package com.pridalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;

/**
 * SharedPreferences of the SDK. Values are kept Base64-encoded, so they are not stored as plain
 * text; there is no key material, so this hides values rather than encrypting them.
 */
public class SecurePreferences {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SharedPreferences preferences;

    public SecurePreferences(@NonNull Context context, @NonNull String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defValue;
        }
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return defValue;
        }
    }

    public void putString(@NonNull String key, @Nullable String value) {
        if (value == null) {
            remove(key);
            return;
        }
        preferences.edit()
                .putString(key, Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP))
                .apply();
    }

    public long getLong(@NonNull String key, long defValue) {
        String value = getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void putLong(@NonNull String key, long value) {
        putString(key, String.valueOf(value));
    }

    public void remove(@NonNull String key) {
        preferences.edit().remove(key).apply();
    }
}
