package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.http.DefaultHttpResponse;

import org.json.JSONException;

/**
 * The HTTP answer of the log collector, read as an {@link ApiResponse}.
 */
class HttpResponse extends DefaultHttpResponse {

    public HttpResponse() {
    }

    @NonNull
    ApiResponse toApiResponse() throws JSONException {
        return new ApiResponse(getBody());
    }
}
