/*
 * Describes the outcome of a store operation as an integer code plus a description. Success is
 * defined solely as code 0, so every other code, including the positive CODE_ONE, counts as a
 * failure. The JSON helpers build on toJson(); the string variants catch JSONException and return
 * null, and toString() embeds the pretty form.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class GalaxyStoreResult {

    public static final int SUCCESS = 0;

    /**
     * The only positive code defined here; isSuccess() returns false for it, since only SUCCESS
     * matches.
     */
    public static final int CODE_ONE = 1;
    public static final int ERROR = -1;

    public static final int ERROR_CODE_1000 = -1000;
    public static final int ERROR_CODE_1001 = -1001;
    public static final int ERROR_CODE_1002 = -1002;
    public static final int ERROR_CODE_1003 = -1003;
    public static final int ERROR_CODE_1004 = -1004;
    public static final int ERROR_CODE_1005 = -1005;
    public static final int ERROR_CODE_1006 = -1006;
    public static final int ERROR_CODE_1007 = -1007;
    public static final int ERROR_CODE_1008 = -1008;
    public static final int ERROR_CODE_1009 = -1009;
    public static final int ERROR_CODE_1010 = -1010;
    public static final int ERROR_CODE_1011 = -1011;
    public static final int ERROR_CODE_1012 = -1012;
    public static final int ERROR_CODE_1013 = -1013;
    public static final int ERROR_CODE_1014 = -1014;

    public static final int ERROR_UNKNOWN = -9999;

    private final int code;
    private final String description;

    public GalaxyStoreResult(int resultCode, @NonNull String description) {
        code = resultCode;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public boolean isSuccess() {
        return (SUCCESS == code);
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Compares for exact equality, so hasCode(ERROR) is false for ERROR_UNKNOWN or the ERROR_CODE
     * constants.
     */
    public boolean hasCode(int value) {
        return (code == value);
    }

    /**
     * With org.json, putOpt skips a null value, so a null description would leave the key out,
     * while the int code is always written.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("description", description);
    }

    /**
     * Prints the stack trace and returns null on JSONException, so callers must handle a null
     * string.
     */
    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public String toPrettyJsonString() {
        try {
            // Indents nested output by two spaces per level.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // If the JSON conversion fails, this prints the text "null" after the prefix.
        return "GalaxyStoreResult: " + toPrettyJsonString();
    }

    /**
     * Factory for a failed instance creation, using the generic ERROR code with a fixed
     * description.
     */
    public static GalaxyStoreResult createInstanceCreationFailure() {
        return new GalaxyStoreResult(ERROR, "갤럭시 스토어 인스턴스 생성 실패");
    }
}
