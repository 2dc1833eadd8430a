/*
 * Serializable record of one analytics request to retry: the collector base URL, a path suffix,
 * the app key, the event name and the raw JSON body. ResendStorage stores it and ResendThread
 * reads its fields directly.
 */
package com.pridalio.android.pushsdk.analytics;

import com.pridalio.android.pushsdk.util.UrlUtils;

import java.io.Serializable;

public class ResendTask implements Serializable {
    /**
     * Fixed so that tasks already written to the resend file stay readable after the class is
     * recompiled.
     */
    static final long serialVersionUID = -7573121810151666113L;

    final String mCollectorUrl;
    final String mEdge;
    final String mAppKey;
    final String mEvent;
    final String mBody;

    public ResendTask(String collectorUrl, String edge, String appKey, String event, String body) {
        // Normalized once here, so the stored URL is already in the form returned by
        // UrlUtils.toSecureUrl.
        mCollectorUrl = UrlUtils.toSecureUrl(collectorUrl);
        mEdge = edge;
        mAppKey = appKey;
        mEvent = event;
        mBody = body;
    }

    private String getEndpointUrl() {
        String endpointUrl = UrlUtils.toSecureUrl(mCollectorUrl);
        // Drops one trailing slash before appending the edge; for example, "x/" with edge "/e"
        // gives "x/e".
        if (endpointUrl.endsWith("/")) {
            endpointUrl = endpointUrl.substring(0, endpointUrl.length() - 1);
        }
        return endpointUrl + mEdge;
    }

    private String getCollectorUrl() {
        return mCollectorUrl;
    }

    private String getEdge() {
        return mEdge;
    }

    private String getAppKey() {
        return mAppKey;
    }

    private String getEvent() {
        return mEvent;
    }

    private String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return "ResendTask{" +
                "mCollectorUrl='" + mCollectorUrl + '\'' +
                ", mEdge='" + mEdge + '\'' +
                ", mAppKey='" + mAppKey + '\'' +
                ", mEventKey='" + mEvent + '\'' +
                ", mBody='" + mBody + '\'' +
                '}';
    }
}
