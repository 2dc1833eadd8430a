package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.common.utils.JsonUtils;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Promotion server POST (promotion list, execute promotion, basic promotion list): the JSON goes
 * unencoded and the body of a 200 answer is returned. Any other status throws. Unlike the parent,
 * it never deletes anything from SqlRequestQueue (the id of its data is a promotion or campaign id).
 */
public class PromotionRequest extends AFlatHttpsRequest {

    private static final String TAG = "PromotionRequest";

    public PromotionRequest(RequestData requestData, String url) {
        super(requestData, url, false);
    }

    @Override
    public String request() throws Exception {
        StringBuilder responseStringBuilder = new StringBuilder();
        try {
            URL targetUrl = new URL(mUrl);
            if (targetUrl.getProtocol().equals("https")) {
                trustAllHosts();
                mHttpsUrlConnection = (HttpsURLConnection) targetUrl.openConnection();
                mHttpsUrlConnection.setHostnameVerifier(hostnameVerifier);
                mConnection = mHttpsUrlConnection;
            } else {
                mConnection = (HttpURLConnection) targetUrl.openConnection();
            }
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(10000);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept", "application/json");
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.connect();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(mConnection.getOutputStream(), "UTF-8"));
            bufferedWriter.write(mRequestData.getJsonData());
            bufferedWriter.flush();
            bufferedWriter.close();

            Tracer.debug(TAG, "promotion client request\n" + JsonUtils.getPrettyJson(mRequestData.getJsonData()));
            Tracer.debug(TAG, String.format("promotion server response - %d %s %s", mConnection.getResponseCode(), mConnection.getResponseMessage(), mUrl));
            if (200 == mConnection.getResponseCode()) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), "UTF-8"));
                String stringLine;
                while (null != (stringLine = bufferedReader.readLine())) {
                    responseStringBuilder.append(stringLine + '\n');
                }
                bufferedReader.close();
            } else {
                throw new Exception("PromotionRequestException " + mConnection.getResponseCode() + " " + mConnection.getResponseMessage());
            }
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
            throw e;
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        return responseStringBuilder.toString();
    }
}
