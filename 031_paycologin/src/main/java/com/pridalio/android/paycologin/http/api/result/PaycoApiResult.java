/*
 * Parses a response body in one of two JSON shapes inside the constructor and keeps the outcome in
 * fields that the getters only read. The normal shape has a header object with success flag, code
 * and message, plus an optional data object passed to the parser. If any header read throws, the
 * body is read instead as a gateway error with top-level error_code and message, and success is
 * false. A body that is not a JSON object throws JSONException out of the constructor.
 */
package com.pridalio.android.paycologin.http.api.result;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.http.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 일반적인 API Response 데이터
 *
 * @param <T> 하위 객체
 *
 */
public class PaycoApiResult<T> implements ApiResult<T> {
    private static final String TAG = "PaycoApiResult";

    /**
     * Top-level keys of the normal shape; the HEADER_* keys below are looked up inside the header
     * object.
     */
    private static final String HEADER_KEY = "header";
    private static final String DATA_KEY = "data";

    private static final String HEADER_CODE_KEY = "resultCode";
    private static final String HEADER_MESSAGE_KEY = "resultMessage";
    private static final String HEADER_SUCCESSFUL_KEY = "isSuccessful";

    /**
     * Top-level keys read only on the fallback path in the constructor's catch block.
     */
    private static final String GATEWAY_ERROR_CODE_KEY = "error_code";
    private static final String GATEWAY_MESSAGE_KEY = "message";

    /**
     * PAYCO 에러 코드
     */
    public static final int DEFAULT_ERROR_CODE = -1;
    public static final int JSON_PARSING_ERROR_CODE = -2;
    public static final int RESPONSE_DATA_NULL_CODE = -3;
    public static final int SUCCESS_RESULT_CODE = 0;

    private int mResultCode;
    private boolean mSuccessful;
    @Nullable private T mResultData;
    @NonNull private String mResultMessage;

    /**
     * @param body 서버에서 호출한 JSON 데이터
     * @param parser Json 데이터 파서 클래스
     * @throws JSONException
     */
    public PaycoApiResult(@NonNull String body, @Nullable JsonParsable<T> parser) throws JSONException {
        // Parsed outside the try, so malformed text throws straight to the caller with no gateway
        // fallback.
        JSONObject jsonObject = new JSONObject(body);
        try {
            JSONObject header = jsonObject.getJSONObject(HEADER_KEY);
            mSuccessful = header.getBoolean(HEADER_SUCCESSFUL_KEY);
            mResultCode = header.getInt(HEADER_CODE_KEY);
            mResultMessage = header.getString(HEADER_MESSAGE_KEY);
            // A failed header or a null parser leaves mResultData null.
            if (mSuccessful && parser != null) {
                // Returns null when data is missing or not an object, so a successful result can
                // carry no data.
                JSONObject data = jsonObject.optJSONObject(DATA_KEY);
                if (data != null) {
                    // If getParsedData throws JSONException, the catch below rebuilds this result
                    // as a gateway error, overwriting the header values.
                    mResultData = parser.getParsedData(data);
                }
            }
        } catch(JSONException ex) {
            // 헤더가 없으면 게이트웨이 에러 형식으로 처리
            mSuccessful = false;
            // If error_code or message is missing, this throws out of the constructor. Example:
            // {"error_code":500,"message":"x"} gives code 500, message "x" and success false.
            mResultCode = jsonObject.getInt(GATEWAY_ERROR_CODE_KEY);
            mResultMessage = jsonObject.getString(GATEWAY_MESSAGE_KEY);
        }
    }

    @Override
    public int getResultCode() {
        return mResultCode;
    }

    @NonNull
    @Override
    public String getResultMessage() {
        return mResultMessage;
    }

    @Override
    public boolean isSuccessful() {
        return mSuccessful;
    }

    @Nullable
    @Override
    public T getData() {
        return mResultData;
    }
}
