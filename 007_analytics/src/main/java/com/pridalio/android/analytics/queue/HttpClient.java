package com.pridalio.android.analytics.queue;

import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sender of RequestQueue: POSTs one queued request as JSON (URL-encoded when asked) and tells the
 * listener the status: onSuccess for 200, onFail for any other. Connection errors throw.
 */
public class HttpClient {

    public interface OnCompleteListener {
        void onSuccess(int statusCode);

        void onFail(int statusCode);
    }

    String mUrl;
    RequestData mData;
    boolean mUseUrlEncoding;
    OnCompleteListener mListener;

    public HttpClient(String url, RequestData data, boolean useUrlEncoding) {
        mUrl = url;
        mData = data;
        mUseUrlEncoding = useUrlEncoding;
    }

    public void setListener(OnCompleteListener listener) {
        mListener = listener;
    }

    public void request() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(mUseUrlEncoding ? StringUtil.urlEncode(mData.getJsonData()) : mData.getJsonData());
            writer.close();

            int statusCode = connection.getResponseCode();
            if (null != mListener) {
                if (200 == statusCode) {
                    mListener.onSuccess(statusCode);
                } else {
                    mListener.onFail(statusCode);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
