/*
 * Carries a user id and an optional set of tag ids. toTagIdsJson() builds the request body
 * {"tagIds": […]} with one array entry per set element. toString() prints both fields as indented
 * JSON for logs.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTags {

    private static final String TAG = UserTags.class.getSimpleName();

    @NonNull
    private final String userId;

    @Nullable
    private final Set<String> tagIds;

    public UserTags(@NonNull String userId, @Nullable Set<String> tagIds) {
        this.userId = userId;
        this.tagIds = tagIds;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Nullable
    public Set<String> getTagIds() {
        return tagIds;
    }

    @Nullable
    public JSONObject toTagIdsJson() {
        // A null set yields no body at all, unlike an empty set, which yields an empty array.
        if (tagIds == null) {
            return null;
        }
        try {
            return new JSONObject()
                .put("tagIds", new JSONArray(tagIds));
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to convert json object", e);
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // org.json drops a key that is put with a null value, so a null tag set prints without a
        // tagIds entry.
        try {
            return new JSONObject()
                .put("userId", userId)
                .put("tagIds", tagIds)
                .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
