package com.pridalio.android.pushsdk;

import android.support.annotation.MainThread;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 지정된 주소로의 HTTP 요청 전송에 대한 기본 동작 규격을 제공한다.
 */
final class HttpClient {
    private final String url;
    private final long timeoutMillis;

    /**
     * The fractional part of seconds is dropped before conversion. For example, 7.9 with SECONDS
     * becomes 7, which gives a 7000 ms timeout.
     */
    HttpClient(String url, TimeUnit timeUnit, double seconds) {
        this.url = url;
        this.timeoutMillis = timeUnit.toMillis((long) seconds);
    }

    /**
     * 메인 스레드에서 비동기로 HTTP 요청을 전송하고 스레드가 끝난 후 콜백 함수를 실행한다.
     *
     * @param body JSONObject 객체의 요청 데이터
     * @param success 정상 응답을 받았을 경우 호출되는 콜백 함수
     * @param error 요청이 실패했을 경우 호출되는 콜백 함수
     */
    @MainThread
    final void sendWithCallbacks(JSONObject body, final SuccessCallback success, final ErrorCallback error) {
        // Splits the single ResponseCallback into separate success and error handlers.
        this.sendAsync(body, new ResponseCallback() {
            @Override
            public final void onSuccess(ResponseHeader header, JSONObject body) {
                success.onSuccess(header, body);
            }

            @Override
            public final void onError(Throwable th) {
                error.onError(th);
            }
        });
    }

    /**
     * 메인 스레드에서 비동기로 HTTP 요청을 전송하고 스레드가 끝난 후 콜백 함수를 실행한다.
     *
     * @param body JSONObject 객체의 요청 데이터
     * @param callback 요청 처리가 끝난 후 호출되는 콜백 함수
     */
    @MainThread
    final void sendAsync(JSONObject body, final ResponseCallback callback) {
        // AsyncTask must be created and executed on the main thread. onPostExecute then delivers
        // the callback on the main thread.
        new AsyncTask<JSONObject, Void, Response>() {
            @Override
            protected void onPostExecute(Response response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.getHeader(), response.body);
                } else {
                    callback.onError(response.error);
                }
            }

            @Override
            protected Response doInBackground(JSONObject... params) {
                // A null body fails here without opening a connection. To send without a body,
                // call sendRequest(null) directly.
                if (params[0] == null) {
                    return new Response(new IllegalArgumentException("Request json body is null"));
                }

                return sendRequest(params[0]);
            }
        }.execute(body);
    }

    /**
     * Blocks the calling thread. Every exception is turned into a Response with code -1, so this
     * method never throws. With a null body nothing is written and the connection keeps its
     * default request method.
     */
    final Response sendRequest(JSONObject body) {
        Response response;

        try {
            URL requestUrl = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setUseCaches(false);
            // The same value is used for the connect timeout and the read timeout.
            connection.setConnectTimeout((int) this.timeoutMillis);
            connection.setReadTimeout((int) this.timeoutMillis);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            if (body != null) {
                connection.setDoOutput(true);
                BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());
                output.write(body.toString().getBytes());
                output.flush();
            }

            int responseCode = connection.getResponseCode();
            switch (responseCode) {
                // Only 200 counts as success. Any other code, including other 2xx codes, yields
                // UnexpectedStatusException.
                case 200:
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder result = new StringBuilder();

                    String line = reader.readLine();

                    // readLine strips line breaks, so the lines are joined without separators
                    // before JSON parsing.
                    while (line != null) {
                        result.append(line);

                        line = reader.readLine();
                    }

                    JSONObject resultJson;

                    try {
                        resultJson = new JSONObject(result.toString());
                    } catch (JSONException ex) {
                        Log.e("HttpClient", new StringBuilder("sendHttpRequest,exception,response=").append(result).toString());

                        // Rethrown so the outer catch turns it into a failed Response with code
                        // -1.
                        throw ex;
                    }

                    connection.disconnect();

                    response = new Response(responseCode, resultJson);

                    break;
                default:
                    response = new Response(responseCode, new UnexpectedStatusException());
                    break;
            }
        } catch (Exception e) {
            response = new Response(e);
        }

        return response;
    }

    /**
     * 결과 헤더만을 담은 응답 객체.<br>
     * 응답 결과(JSON)에서 header 영역만을 발췌하여 객체화 한다.<br>
     * <pre>
     * Inner Fields :
     *          isSuccessful       : [bool] 결과 성공 여부
     *          resultCode         : [int] 결과 코드
     *          resultMessage      : [String] 추가 메시지
     * </pre>
     */
    static final class ResponseHeader {
        boolean isSuccessful;
        private int resultCode;
        private String resultMessage;

        private ResponseHeader(boolean isSuccessful, int resultCode, String resultMessage) {
            this.isSuccessful = isSuccessful;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
        }

        /**
         * Returns (false, -1, "Fail to parse to header") when "header" or any of its three fields
         * is missing.
         */
        static ResponseHeader parse(JSONObject body) {
            ResponseHeader header;
            try {
                JSONObject headerObj = (JSONObject) body.get("header");
                // Throws JSONException early if "isSuccessful" is absent.
                headerObj.get("isSuccessful");
                header = new ResponseHeader(headerObj.getBoolean("isSuccessful"), headerObj.getInt("resultCode"), headerObj.getString("resultMessage"));
            } catch (JSONException e) {
                header = new ResponseHeader(false, -1, "Fail to parse to header");
            }

            return header;
        }

        @Override
        public final String toString() {
            return "{isSuccessful=" + this.isSuccessful + ", resultCode=" + this.resultCode + ", resultMessage='" + this.resultMessage + '\'' + '}';
        }
    }

    /**
     * HTTP 요청 처리 완료 후 응답 결과를 리턴하는 콜백 함수 인터페이스
     */
    interface ResponseCallback {
        void onSuccess(ResponseHeader header, JSONObject body);

        void onError(Throwable th);
    }

    /**
     * HTTP 요청 처리 성공 시에만 호출되는 콜백 함수 인터페이스
     */
    interface SuccessCallback {
        void onSuccess(ResponseHeader header, JSONObject body);
    }

    /**
     * HTTP 요청 처리 실패 시에만 호출되는 콜백 함수 인터페이스
     */
    interface ErrorCallback {
        void onError(Throwable th);
    }

    /**
     * HTTP 요청 결과를 담는 응답 객체
     */
    static final class Response {
        /**
         * Filled lazily by getHeader() and kept for later calls.
         */
        private ResponseHeader cachedHeader;
        JSONObject body;
        private int responseCode;
        Throwable error;

        Response(int responseCode, JSONObject body) {
            this.responseCode = responseCode;
            this.body = body;
            this.error = null;
        }

        /**
         * Used for HTTP codes other than 200. The status code is kept here; the exception itself
         * carries none.
         */
        Response(int responseCode, Throwable error) {
            this.responseCode = responseCode;
            this.body = null;
            this.error = error;
        }

        /**
         * Used when no HTTP status was obtained, marked by responseCode -1.
         */
        Response(Throwable th) {
            this.responseCode = -1;
            this.body = null;
            this.error = th;
        }

        /**
         * A response is successful only with a non-null body and no error.
         */
        final boolean isSuccessful() {
            return (this.body != null && this.error == null) ? true : false;
        }

        /**
         * Parses the body on first use. Only call this after isSuccessful() has returned true,
         * because the body is null otherwise.
         */
        final ResponseHeader getHeader() {
            if (this.cachedHeader == null) {
                this.cachedHeader = ResponseHeader.parse(this.body);
            }

            return this.cachedHeader;
        }
    }

    /**
     * HTTP 응답 코드가 200이 아닐 경우 응답 객체에 담기는 예외 객체
     */
    static final class UnexpectedStatusException extends Exception {
    }
}
