/*
 * Fetches a member profile with one asynchronous POST to a Payco API path and reports the outcome
 * to a listener on the UI thread. The constructor builds the request once, with client id and
 * access token headers. execute then hands that request, a profile parser and a response factory
 * to a PaycoApiExecutor bound to the given base URL. Each executor callback ends in one listener
 * call: onMemberProfile when the result is successful and carries data, otherwise onFail with a
 * PaycoLoginError built from the result code and message or from the exception.
 */
package com.pridalio.android.paycologin.api.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.OnMemberProfileListener;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.PaycoResponseParsers;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.http.response.factory.PaycoHttpResponseFactory;
import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;
import com.pridalio.android.paycologin.util.UiThreadHelper;
import com.pridalio.android.paycologin.util.Validate;

public class MemberProfileTask implements PaycoLoginApiTask {
    private static final String TAG = "MemberProfileTask";

    @NonNull
    private HttpRequest mHttpRequest;

    @NonNull
    private OnMemberProfileListener mOnMemberProfileListener;

    /**
     * The request is built once here, so every execute call on this task reuses the same headers
     * and token.
     */
    public MemberProfileTask(@NonNull String clientId, @Nullable String accessToken, @NonNull OnMemberProfileListener listener) {
        mHttpRequest = new DefaultHttpRequest.Builder("POST")
                .path(UrlManager.buildPath("payco", "friends", "find_member_v2.json"))
                .addHeader("client_id", clientId)
                .addHeader("access_token", accessToken)
                .addHeader("Content-Type", "application/json")
                .build();

        mOnMemberProfileListener = listener;
    }

    @Override
    public void execute(String baseUrl) {

        // Both preconditions are checked before the executor is created, so they are tested before
        // any request is issued.
        Validate.notNull(mHttpRequest, "http request must not be null to execute flow.");
        Validate.notNullOrEmpty(baseUrl, "base url must not be null to execute flow.");

        PaycoApiExecutor executor = new PaycoApiExecutor(baseUrl);
        // The parser and factory are typed to PaycoMemberProfile, so the listener receives an
        // ApiResult whose data, if present, is a profile.
        executor.executeAsync(mHttpRequest, new PaycoResponseParsers.MemberProfileParser(), new PaycoHttpResponseFactory<PaycoMemberProfile>(), new HttpExecutor.OnResponseListener<PaycoMemberProfile>() {
            @Override
            public void onSuccess(@NonNull final ApiResult<PaycoMemberProfile> result) {
                // A result the API marks as unsuccessful becomes a failure carrying the server's
                // result code and message, plus the fixed API-communication display text.
                if (!result.isSuccessful()) {
                    PaycoLoginError paycoLoginError = PaycoLoginError.newPaycoApiResponseFail(result.getResultCode(), result.getResultMessage());
                    callMemberProfileFailureListenerOnUiThread(paycoLoginError);
                    return;
                }

                final PaycoMemberProfile memberProfile = result.getData();
                // A successful result can still lack data; that case is reported as a failure with
                // the display text "result data is empty." and the result's code and message, so
                // the listener never receives a null profile.
                if (memberProfile != null) {
                    callMemberProfileSuccessListenerOnUiThread(memberProfile);
                } else {
                    PaycoLoginError paycoLoginError = PaycoLoginError.makePaycoLoginError(result.getResultCode(), result.getResultMessage(), "result data is empty.");
                    callMemberProfileFailureListenerOnUiThread(paycoLoginError);
                }
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                // An exception from the executor supplies only the display message, so the code
                // and error message stay at the Errors.ERROR defaults.
                PaycoLoginError paycoLoginError = new PaycoLoginError(exception.getLocalizedMessage());
                callMemberProfileFailureListenerOnUiThread(paycoLoginError);
            }
        });
    }

    /**
     * Both helpers post the listener call to the UI thread, whatever thread the executor's
     * callback ran on.
     */
    private void callMemberProfileSuccessListenerOnUiThread(@NonNull final PaycoMemberProfile memberProfile) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnMemberProfileListener.onMemberProfile(memberProfile);
            }
        });
    }

    private void callMemberProfileFailureListenerOnUiThread(@NonNull final PaycoLoginError paycoLoginError) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnMemberProfileListener.onFail(paycoLoginError);
            }
        });
    }
}
