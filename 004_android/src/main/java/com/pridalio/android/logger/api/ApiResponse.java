/*
 * Parses a server response body as JSON. The header object's isSuccessful, resultCode and
 * resultMessage are required, and a missing key or wrong type throws JSONException from the
 * constructor. Only when isSuccessful is true is body.data.resultList read, turning each entry
 * into a ResultItem with its code, its message and the entire entry as extras.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private static final String KEY_SUCCESSFUL = "isSuccessful";
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_RESULT_MESSAGE = "resultMessage";

    private static final String KEY_HEADER = "header";

    private static final String KEY_BODY = "body";

    private static final String KEY_DATA = "data";
    private static final String KEY_RESULT_LIST = "resultList";

    private final JSONObject root;

    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;

    @Nullable
    private List<ResultItem> resultList;

    ApiResponse(@Nullable final String body) throws JSONException {
        root = new JSONObject(body);

        final JSONObject header = root.getJSONObject(KEY_HEADER);
        successful = header.getBoolean(KEY_SUCCESSFUL);
        resultCode = header.getInt(KEY_RESULT_CODE);
        resultMessage = header.getString(KEY_RESULT_MESSAGE);

        if (successful) {
            // On an unsuccessful header resultList stays null, which is why callers check
            // getResultList() for null.
            resultList = parseResultList(root);
        }
    }

    @NonNull
    private static List<ResultItem> parseResultList(@NonNull final JSONObject root) throws JSONException {
        final JSONArray resultList = root.getJSONObject(KEY_BODY)
                .getJSONObject(KEY_DATA)
                .getJSONArray(KEY_RESULT_LIST);

        List<ResultItem> list = new ArrayList<>();
        for (int i = 0; i < resultList.length(); i++) {
            JSONObject result = resultList.getJSONObject(i);
            int code = result.getInt(KEY_RESULT_CODE);
            String message = result.getString(KEY_RESULT_MESSAGE);
            // The extras hold every field of the entry, including resultCode, resultMessage and
            // other fields such as the transactionID that LogUploader matches on.
            Map<String, Object> extras = new Json(result).toMap();
            list.add(new ResultItem(code, message, extras));
        }
        return list;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Nullable
    public List<ResultItem> getResultList() {
        return resultList;
    }

    @Override
    public String toString() {
        try {
            // Pretty-prints with an indent of 2, falling back to the compact form if that fails.
            return root.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }
}
