package com.pridalio.android.paycologin.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.crypto.PaycoLoginCrypto;

/**
 * A SharedPreferences file of the application context that PaycoLoginInstance holds. With
 * setEncrypt(true) each value is stored as PaycoLoginCrypto cipher text and read back through it.
 */
public abstract class BaseSharedPreference {

    private boolean encrypt = false;

    public abstract String getPrefName();

    public abstract int getPrefMode();

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    private SharedPreferences getPreferences() {
        Context context = PaycoLoginInstance.getInstance().getAppContext();
        return context.getSharedPreferences(getPrefName(), getPrefMode());
    }

    /**
     * A value that is missing, or that can't be decrypted, reads as defValue.
     */
    public String getString(String key, String defValue) {
        String value = getPreferences().getString(key, null);
        if (value == null) {
            return defValue;
        }
        if (encrypt) {
            value = PaycoLoginCrypto.decrypt(value);
            if (value == null) {
                return defValue;
            }
        }
        return value;
    }

    /**
     * Stores the value (encrypted when set). An empty or null value removes the key.
     */
    public void put(String key, String value) {
        if (encrypt && value != null) {
            value = PaycoLoginCrypto.encrypt(value);
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null || value.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public void clear() {
        getPreferences().edit().clear().apply();
    }
}
