package com.pridalio.android.pushsdk.richmessage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RemoteMessage} 로부터 {@link RichMessage} 인스턴스를 생성하는데 필요한 유틸리티 메소드를 제공한다.
 *
 *
 */
public class RichMessageFactory {
    /**
     * The richMessage value is itself a JSON document that is parsed a second time.
     */
    private static final String KEY_RICH_MESSAGE = "richMessage";

    /**
     * Only static factory methods are used, so no instance is needed.
     */
    private RichMessageFactory() {
    }

    /**
     * {@link RemoteMessage#getRawData()} 로부터 생성된 {@link Bundle}로부터 {@link RichMessage} 생성
     *
     * @param bundle {@link RemoteMessage#getRawData()} 메소드의 결과값
     * @return {@link RichMessage} 인스턴스를 생성할 수 없는 경우 null 반환
     * @see RemoteMessage#getRawData()
     */
    @Nullable
    public static RichMessage fromBundle(@NonNull Bundle bundle) {
        // All three entry points follow the same rule. A missing or empty richMessage, or JSON
        // that fails to parse, gives null. Otherwise RichMessage.from returns a non-null message.
        if (!bundle.containsKey(KEY_RICH_MESSAGE)) {
            return null;
        }

        // getString returns null for a value that is not a String, and that case is caught by the
        // empty check below.
        String richMessageString = bundle.getString(KEY_RICH_MESSAGE);
        if (TextUtils.isEmpty(richMessageString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(richMessageString);
            return RichMessage.from(jsonObject);
        } catch (JSONException e) {
            PushLogger.errorWithThrowable("richMessage in Bundle is invalid json", e);
            return null;
        }
    }

    /**
     * {@link RemoteMessage#getRawData()} 로부터 생성된 {@link Map<String, String>} 로부터 {@link RichMessage} 생성
     *
     * @param data {@link RemoteMessage#getRawData()} 메소드의 결과값
     * @return {@link RichMessage} 인스턴스를 생성할 수 없는 경우 null 반환
     * @see RemoteMessage#getRawData()
     */
    @Nullable
    public static RichMessage fromMap(@NonNull Map<String, String> data) {
        if (!data.containsKey(KEY_RICH_MESSAGE)) {
            return null;
        }

        String richMessageString = data.get(KEY_RICH_MESSAGE);
        if (TextUtils.isEmpty(richMessageString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(richMessageString);
            return RichMessage.from(jsonObject);
        } catch (JSONException e) {
            PushLogger.errorWithThrowable("richMessage in Map<String, String> is invalid json", e);
            return null;
        }
    }

    /**
     * {@link RemoteMessage#getRawDataAsString()} 로부터 생성된 {@link String}으로부터 {@link RichMessage} 생성
     *
     * @param jsonString {@link RemoteMessage#getRawDataAsString()} 로부터 생성된 {@link String} 객체
     * @return {@link RichMessage} 인스턴스를 생성할 수 없는 경우 null 반환
     * @see RemoteMessage#getRawDataAsString()
     */
    @Nullable
    public static RichMessage fromJsonString(@NonNull String jsonString) {
        // Parse errors are logged and turned into null rather than thrown to the caller.
        JSONObject rootJsonObject = null;
        try {
            rootJsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            PushLogger.errorWithThrowable("input string is invalid json", e);
            return null;
        }

        if (!rootJsonObject.has(KEY_RICH_MESSAGE)) {
            return null;
        }

        // optString turns a nested JSON object into its text form. This means richMessage works
        // both as an embedded object and as an encoded string.
        String richMessageString = rootJsonObject.optString(KEY_RICH_MESSAGE);
        if (TextUtils.isEmpty(richMessageString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(richMessageString);
            return RichMessage.from(jsonObject);
        } catch (JSONException e) {
            PushLogger.errorWithThrowable("richMessage in String is invalid json", e);
            return null;
        }
    }
}
