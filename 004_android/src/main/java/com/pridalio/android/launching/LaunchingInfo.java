package com.pridalio.android.launching;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project's launching information: whether the optional policies decide which indicators are
 * sent. Read from the launching API's answer {@code {"header":{"isSuccessful":true,...},
 * "launching":{"projectId":..., "optionalPolicyEnabled":...}}}.
 */
public class LaunchingInfo {

    @NonNull
    private final String projectId;

    private final boolean optionalPolicyEnabled;

    LaunchingInfo(@NonNull String projectId, boolean optionalPolicyEnabled) {
        this.projectId = projectId;
        this.optionalPolicyEnabled = optionalPolicyEnabled;
    }

    @NonNull
    static LaunchingInfo fromJson(@NonNull String projectId, @NonNull JSONObject launching) {
        return new LaunchingInfo(launching.optString("projectId", projectId),
                launching.optBoolean("optionalPolicyEnabled", false));
    }

    @NonNull
    public String getProjectId() {
        return projectId;
    }

    public boolean isOptionalPolicyEnabled() {
        return optionalPolicyEnabled;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            return new JSONObject().put("projectId", projectId)
                    .put("optionalPolicyEnabled", optionalPolicyEnabled).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
