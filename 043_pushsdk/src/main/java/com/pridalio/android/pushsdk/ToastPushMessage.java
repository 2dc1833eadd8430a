/*
 * Turns a push from one of three sources into one message object: an Android Bundle, a Firebase
 * RemoteMessage or a Tencent text message. Each factory takes out the title and body, collects the
 * data as string extras, and asks RichMessageFactory for a rich message from the same data. Title
 * and body pass through HtmlUtils.parseHtml when the object is built, so the getters return the
 * parsed CharSequence.
 */
package com.pridalio.android.pushsdk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.richmessage.RichMessage;
import com.pridalio.android.pushsdk.richmessage.RichMessageFactory;
import com.pridalio.android.pushsdk.util.HtmlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 수신된 토스트 푸시 메시지
 */
public class ToastPushMessage {
    private CharSequence title;
    private CharSequence body;
    private RichMessage richMessage;
    @NonNull
    private Map<String, String> extras;


    private ToastPushMessage(@NonNull String title, @NonNull String body,
                            @Nullable RichMessage richMessage,
                            @NonNull Map<String, String> extras) {
        this.title = HtmlUtils.parseHtml(title);
        this.body = HtmlUtils.parseHtml(body);
        this.richMessage = richMessage;
        this.extras = extras;
    }

    public boolean hasRichMessage() {
        return richMessage != null;
    }

    @Nullable
    public static ToastPushMessage fromBundle(@NonNull Bundle data) {
        String title = data.getString("title");
        String body = data.getString("body");

        // Both keys must hold strings. A Bundle without either one gives null, so callers must
        // handle a missing message.
        if (title == null || body == null) {
            return null;
        }

        Map<String, String> extras = new HashMap<>();
        // Every non-null value is stored as its toString, and title and body also stay in extras.
        // Example: a bundle with title "Hi", body "Yo" and an int 3 under "count" gives extras
        // title=Hi, body=Yo, count=3.
        for (String key : data.keySet()) {
            Object dataValue = data.get(key);
            if (dataValue != null) {
                extras.put(key, dataValue.toString());
            }
        }
        return new ToastPushMessage(title, body, RichMessageFactory.fromBundle(data), extras);
    }

    @Nullable
    public static ToastPushMessage fromRemoteMessage(@NonNull RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Title and body come only from the notification part, so a data-only message gives null
        // here. FcmListener, in contrast, falls back to the data map.
        if (notification == null) {
            return null;
        }

        if (notification.getTitle() == null || notification.getBody() == null) {
            return null;
        }

        // The map returned by getData is kept as the extras itself, and it is also the input to
        // the rich message.
        Map<String, String> extras = message.getData();
        if (extras == null) {
            extras = new HashMap<>();
        }
        return new ToastPushMessage(notification.getTitle(), notification.getBody(),
                RichMessageFactory.fromMap(extras), extras);
    }

    public static ToastPushMessage fromXGPushTextMessage(@NonNull XGPushTextMessage message) {
        String customContent = message.getCustomContent();
        final Map<String, String> extras = new HashMap<>();
        if (customContent != null) {
            // If the custom content is not valid JSON, the exception is swallowed and extras stay
            // empty. The rich message is still built from the raw string.
            try {
                JSONObject data = new JSONObject(customContent);
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = data.get(key);
                    if (value != null) {
                        extras.put(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                // empty
            }
        }

        return new ToastPushMessage(
                message.getTitle(), message.getContent(),
                customContent != null ? RichMessageFactory.fromJsonString(customContent) : null,
                extras);
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getBody() {
        return body;
    }

    public RichMessage getRichMessage() {
        return richMessage;
    }

    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "ToastPushMessage(" +
                "title=" + getTitle() +
                ", body=" + getBody() +
                ", richMessage=" + getRichMessage() +
                ", extras=" + getExtras() +
                ")";
    }
}
