package com.pridalio.android.paycologin.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Generic Parser for JSON
 *
 * @param <T> Parsed Data type
 */
public interface JsonParsable<T> {
    /**
     * Parse data JSONObject to Data Class
     *
     * @param data JSONObject from http response
     * @return Parsed Data
     */
    @Nullable
    T getParsedData(@NonNull JSONObject data);
}
