package com.pridalio.android.pushsdk.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds either a parsed body with no error (status 200) or an error with a null body. The code is
 * -1 when no status was read.
 */
public final class HttpResponse {


    /**
     * The header of the response body
     */
    public static final class ResponseHeader {

        /**
         * The key of the request result in the response body.
         */
        private static final String IS_SUCCESSFUL = "isSuccessful";
        /**
         * The key of the error code in the response body.
         */
        private static final String RESULT_CODE = "resultCode";
        /**
         * The key of the error message in the response body.
         */
        private static final String RESULT_MESSAGE = "resultMessage";

        /**
         * whether it's success or fail
         */
        public boolean successful;

        /**
         * the request error code
         */
        private int resultCode;

        /**
         * the request error message
         */
        private String resultMessage;

        /**
         * Constructor
         *
         * @param successful whether request is successful or not
         * @param resultCode the request error code
         * @param resultMessage the request error message
         */
        private ResponseHeader(boolean successful, int resultCode, String resultMessage) {
            this.successful = successful;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        /**
         * Parses a JSON data into Header
         * @param data JSON data to be parsed
         */
        static ResponseHeader parse(JSONObject data) {

            try {
                // The server's own result is kept under "header" in the body, separate from the
                // HTTP status.
                JSONObject headerData = (JSONObject) data.get("header");
                return new ResponseHeader(
                        headerData.getBoolean(IS_SUCCESSFUL),
                        headerData.getInt(RESULT_CODE),
                        headerData.getString(RESULT_MESSAGE)
                );
            } catch (JSONException e) {
                // Missing or mistyped fields produce an unsuccessful header with code -1 instead
                // of an exception.
                return new ResponseHeader(false, -1, "Fail to parse to header");
            }
        }

        /**
         * Returns {@link #successful}
         * @return {@link #successful}
         */
        private boolean isSuccessful() {
            return this.successful;
        }

        /**
         * Returns {@link #resultCode}
         * @return {@link #resultCode}
         */
        private int getResultCode() {
            return this.resultCode;
        }

        /**
         * Returns {@link #resultMessage}
         * @return {@link #resultMessage}
         */
        private String getResultMessage() {
            return this.resultMessage;
        }

        @Override
        public final String toString() {
            return "{"
                    + "isSuccessful=" + successful + ", "
                    + "resultCode=" + resultCode + ", "
                    + "resultMessage='" + resultMessage + '\'' +
                    '}';
        }


        private static ResponseHeader parseHeader(JSONObject data) {
            return parse(data);
        }
    }


    /**
     * status code
     */
    private int code;


    /**
     * http response body (nullable)
     */
    public JSONObject body;


    /**
     * error of the request (nullable)
     */
    public Throwable error;


    private ResponseHeader header;


    HttpResponse(int code, JSONObject body) {
        this.code = code;
        this.body = body;
        this.error = null;
    }



    HttpResponse(int code, Throwable throwable) {
        this.code = code;
        this.body = null;
        this.error = throwable;
    }


    HttpResponse(Throwable throwable) {
        this.code = -1;
        this.body = null;
        this.error = throwable;
    }


    /**
     * Reports transport success only. The server header may still report failure.
     */
    public final boolean isSuccessful() {
        return body != null && error == null;
    }


    private JSONObject getBody() {
        return body;
    }


    /**
     * Returns an instance of {@link ResponseHeader}
     * @return http response {@link #body} header
     */
    public final ResponseHeader getHeader() {
        // Parsed on first call and cached, so later calls return the same object.
        if (header == null) {
            header = ResponseHeader.parse(body);
        }
        return header;
    }


    private Throwable getError() {
        return error;
    }


    private int getCode() {
        return code;
    }
}
