// Stand-in for the Facebook SDK's GraphRequest (facebook-core): the "me" request, answered off the
// main thread by the account stand-in (com.pridalio.stubs.facebook.FacebookAccounts) and delivered
// on the main thread as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.stubs.facebook.FacebookAccounts;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final String fields = parameters.getString("fields", "id,name");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject me = accessToken == null ? null : FacebookAccounts.me(accessToken.getToken(), fields);
                final GraphResponse response = me != null
                        ? new GraphResponse(me, null)
                        : new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response.getJSONObject(), response);
                        }
                    }
                });
            }
        }, "GraphRequest");
        thread.setDaemon(true);
        thread.start();
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
