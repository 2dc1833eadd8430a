/*
 * Parses a server reply into a JSON tree and answers questions about it. The header object
 * supplies the result code, message and success flag, and an optional result.traceError object
 * supplies an error code and message. Parsing happens once in the constructor, which fails with
 * JSONException when the text is not JSON or has no header object. The original text is kept for
 * toString.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 영수증 검증 및 결제 정보 확인시 반환되는 응답을 처리한다.
 */
class MobillResponse {

    private static final String HEADER = "header";
    private static final String RESULT_CODE = "resultCode";
    private static final String RESULT_MESSAGE = "resultMessage";
    private static final String IS_SUCCESSFUL = "isSuccessful";

    private static final String RESULT = "result";
    private static final String TRACE_ERROR = "traceError";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";


    @NonNull
    private final String responseString;
    @NonNull
    private final JSONObject json;
    @NonNull
    private final JSONObject headerJson;
    @Nullable
    private JSONObject traceErrorJson;


    /**
     * 주어진 데이터를 이용하여 응답을 생성한다.
     *
     * @param jsonResponse JSON 데이터
     * @throws JSONException 인수가JSON 형식이 아닐 경우 발생한다
     * @see #toString()
     */
    MobillResponse(@NonNull String jsonResponse) throws JSONException {
        this.responseString = jsonResponse;
        json = new JSONObject(responseString);
        headerJson = json.getJSONObject(HEADER);

        // traceErrorJson stays null unless result exists and its traceError is an object, and
        // hasTraceError depends on exactly this.
        JSONObject resultJson = json.optJSONObject(RESULT);
        if (resultJson != null) {
            traceErrorJson = resultJson.optJSONObject(TRACE_ERROR);
        }
    }

    /**
     * 응답 결과 코드를 반환한다.
     *
     * @return 응답 결과 코드
     */
    int getResultCode() {
        // A missing or JSON-null code, or a value that cannot be read as an int, yields
        // DEVELOPER_ERROR. A numeric string such as "0" is coerced to 0.
        return headerJson.isNull(RESULT_CODE) ? MobillResultCodes.DEVELOPER_ERROR :
                headerJson.optInt(RESULT_CODE, MobillResultCodes.DEVELOPER_ERROR);
    }

    /**
     * 응답 결과에 대한 메시지를 반환한다.
     *
     * @return 응답 결과 메시지
     */
    @Nullable
    String getResultMessage() {
        return headerJson.isNull(RESULT_MESSAGE) ? null : headerJson.optString(RESULT_MESSAGE, null);
    }

    boolean hasTraceError() {
        return this.traceErrorJson != null;
    }

    int getTraceErrorCode() {
        if (this.traceErrorJson != null) {
            // Returns 0 when there is no trace error at all, and -1 when one exists without a
            // usable code.
            return this.traceErrorJson.isNull(CODE) ? -1 : this.traceErrorJson.optInt(CODE, -1);
        }
        return 0;
    }

    @Nullable
    String getTraceErrorMessage() {
        if (this.traceErrorJson != null) {
            return this.traceErrorJson.isNull(MESSAGE) ? null : this.traceErrorJson.optString(MESSAGE, null);
        }
        return null;
    }

    boolean isSuccess() {
        // Both conditions must hold: a code of 0 with isSuccessful missing or false still counts
        // as a failure.
        return getResultCode() == MobillResultCodes.RESULT_OK &&
                headerJson.optBoolean(IS_SUCCESSFUL);
    }

    boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    public JSONObject getJson() {
        return json;
    }

    @Nullable
    public String toJsonString(int tabSpaces) {
        try {
            return json.toString(tabSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 생성 시 전달받은 원본 문자열을 반환한다.
     *
     * @return 원본 응답 문자열
     */
    @Override
    @NonNull
    public String toString() {
        return responseString;
    }

}
