/*
 * Turns a Tencent text message into a ToastPushMessage tagged "TENCENT". The title and content are
 * copied over, and the custom-content JSON is flattened into a string map of extras. Each
 * converter wraps one message, and convert builds a fresh result each time it is called.
 */
package com.pridalio.android.push.tencent;

import android.content.Context;

import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TencentMessageConverter {
    private static final String TAG = TencentMessageConverter.class.getSimpleName();

    private XGPushTextMessage message;

    public TencentMessageConverter(XGPushTextMessage message) {
        this.message = message;
    }

    public ToastPushMessage convert(Context context) {
        String title = message.getTitle();
        String text = message.getContent();
        String customContent = message.getCustomContent();

        // Extras stay empty when the custom content is null. On a JSON error, the exception is
        // logged and the message is still built with whatever extras were copied before the error.
        Map<String, String> extras = new HashMap<>();
        String key;
        Object valueObject;

        try {
            if (null != customContent) {
                JSONObject jsonObject = new JSONObject(customContent);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    // Values of any JSON type are stored by their toString form, so a nested
                    // object or array is stored as JSON text and the number 3 as "3".
                    valueObject = jsonObject.get(key);
                    if (null != valueObject) {
                        extras.put(key, valueObject.toString());
                    }
                }
            }
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to parse custom content from message", e);
        }

        return new ToastPushMessage(context, "TENCENT", title, text, extras);
    }
}
