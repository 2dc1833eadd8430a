/*
 * Sends the getLaunching and getLaunchingStatus requests through the shared GamebaseWebSocket and
 * turns each reply into a data-or-error callback. Both methods build a request from the optional
 * adapter's user ID and last notice time, then send it. In the socket callback they pass a
 * transport error through as is, parse a successful response from JSON, or turn a server failure
 * into a GamebaseError. The adapter is the only state, and it can be replaced between requests.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

/**
 * GW 로 Launching 정보 조회를 요청하는 클래스입니다.
 */
public final class LaunchingClient {
    private static final String TAG = LaunchingClient.class.getSimpleName();
    private static final String DOMAIN = LaunchingClient.class.getCanonicalName();

    /**
     * Optional; when it is null, requests are built with a null user ID and a notice time of 0.
     */
    private LaunchingClientAdapter mAdapter;

    public void setAdapter(@NonNull LaunchingClientAdapter adapter) {
        mAdapter = adapter;
    }

    public void requestGetLaunching(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestGetLaunching()");

        WebSocketRequestCallback returnCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket socket,
                                    @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException error) {
                // Stays null unless the response succeeds, so the caller gets either data or an
                // error from this path, never both.
                LaunchingInfo launchingInfo = null;

                if (error == null) {
                    // With no transport error a response is expected, and Validate.notNull checks
                    // it before it is read.
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunching successful.");
                        launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                    } else {
                        Logger.v(TAG, "Request getLaunching failed (" + response.getResponseData() + ")");
                        // A server-side failure becomes a GamebaseError built from the response's
                        // result code and message, with this class's canonical name as the domain.
                        error = GamebaseError.newErrorByServerError(DOMAIN, "getLaunching", response.getResultCode(), response.getResultMessage());
                    }
                }

                // A null callback is allowed; the result is then dropped after logging.
                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        // The adapter is read again on each call, so a user ID that changes later is picked up by
        // the next request.
        WebSocketRequest request = new GetLaunchingRequest(
                (mAdapter != null) ? mAdapter.getUserId() : null,
                (mAdapter != null) ? mAdapter.getLastCheckedNoticeTimeMillis() : 0);

        GamebaseWebSocket.getInstance().request(request, returnCallback);
    }

    public void requestGetLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");

        WebSocketRequestCallback returnCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket socket,
                                    @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException error) {
                LaunchingStatus status = null;

                if (error == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunchingStatus successful.");
                        // The status reply is parsed as a full LaunchingInfo, and only its status
                        // is handed on.
                        LaunchingInfo launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                        status = launchingInfo.getStatus();
                    } else {
                        Logger.v(TAG, "Request getLaunchingStatus failed (" + response.getResponseData() + ")");
                        error = GamebaseError.newErrorByServerError(DOMAIN, "getLaunchingStatus", response.getResultCode(), response.getResultMessage());
                    }
                }

                if (callback != null) {
                    callback.onCallback(status, error);
                }
            }
        };

        // Built the same way as the getLaunching request, with the same adapter fallbacks of null
        // and 0.
        WebSocketRequest request = new GetLaunchingStatusRequest(
                (mAdapter != null) ? mAdapter.getUserId() : null,
                (mAdapter != null) ? mAdapter.getLastCheckedNoticeTimeMillis() : 0);
        GamebaseWebSocket.getInstance().request(request, returnCallback);
    }

    /**
     * Only logs when the client is collected; it releases nothing.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }
}
