package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.api.AuthApi;
import com.pridalio.android.paycologin.api.base.ApiCallback;
import com.pridalio.android.paycologin.api.base.ApiResult;
import com.pridalio.android.paycologin.base.BaseActivity;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.auth.UserToken;
import com.pridalio.android.paycologin.util.AidUtils;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.ProgressDialogHelper;
import com.pridalio.android.paycologin.util.StringUtils;

import org.json.JSONObject;

public class AuthBaseActivity extends BaseActivity {

	private static final String TAG = AuthBaseActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * {@link AuthApi#getUserTokenInfos} 를 호출하여 곧바로 UserToken 을 가져온다.
	 * {@link AuthActionType} 별 유저 인증이 완료되면 전달 받은 callback 의 결과를 체크하여 우리쪽 토큰 발급이 가능한지 판단하고,
	 * 여부에 따라 로그인 성공/실패 처리를 한다.
	 */
	public void getUserTokenInfos(String dataUrl, final String extraInfo, final int failResCode, final int successResCode, AuthActionType authActionType) {
		// The dialog is hidden on every exit path: doPostActions, both failure branches, and
		// onDestroy.
		ProgressDialogHelper.showProcessingDialog(this);
		// authCode 로 액세스 토큰정보를 획득하기위해 토큰 정보 구현 API를 Call 한다.
		AuthApi.getUserTokenInfos(this, dataUrl, new ApiCallback() {

			@Override
			public void onSuccess(ApiResult result) {
				try {
					// Any exception while parsing the token or storing login data is treated as a
					// failed login, and stored login data is cleared.
					UserToken token = new UserToken(result.getJsonObject());
					// accessToken 값 확인
					if (StringUtils.isNotBlank(token.getAccessToken())) {
						// 로그인 정보를 가지고 있는 PaycoLoginInstance에 결과값을 저장한다.
						PaycoLoginInstance.getInstance().setLoginData(token.getAccessToken(), token.getDisplayId());
						// 애플리케이션에서 저장해 놓은 extra정보 저장
						PaycoLoginInstance.getInstance().setExtraInfo(extraInfo);

						AidUtils.sendLogAid(AuthBaseActivity.this);

						// 성공 resultCode 와 함께 refresh token 을 반환
						Intent intent = new Intent();
						// Login data and extraInfo are stored before finishing. Only the refresh
						// token goes back to the caller in the result intent.
						intent.putExtra("refresh_token", token.getRefreshToken());

						doPostActions(successResCode, intent);
					} else {
						ProgressDialogHelper.hideProcessingDialog();
						PaycoLoginLoggerUtils.printError(TAG, result.getJsonObject(), "AuthApi.getUserTokenInfos() API call not success:");
						// API call 성공이지만 accessToken 값은 없는 경우 : 로그인 데이터를 초기화하고 실패 resultCode 를 반환 처리한다.
						resetLoginData(failResCode);
					}
				} catch (Exception e) {
					Logger.e(TAG, e.getMessage(), e);
					ProgressDialogHelper.hideProcessingDialog();
					resetLoginData(failResCode);
				}
			}

			@Override
			public void onFailure(JSONObject json, PaycoLoginError e) {
				ProgressDialogHelper.hideProcessingDialog();
				// A network error while offline shows a message and leaves the activity open with
				// no result set. Any other failure clears login data and finishes with
				// failResCode.
				if (e.getErrorCode() == Errors.ERROR_NETWORK.getErrorCode() && !isDataConnected()) {
					showMsgNetworkAvailable();
				} else {
					PaycoLoginLoggerUtils.printError(TAG, json, "AuthApi.getUserTokenInfos() API call onFailure():");
					resetLoginData(failResCode);
				}
			}
		});
	}

	/**
	 * setResult, finish 를 수행한다. 특정 액션 이후의 후처리가 있다면 함께 사용한다.
	 */
	public void doPostActions(int resultCode, Intent data) {
		ProgressDialogHelper.hideProcessingDialog();
		// setResult must come before finish, or the caller does not receive this result.
		setResult(resultCode, data);
		finish();
	}

	/**
	 * setResult, finish 를 수행한다. 특정 액션 이후의 후처리가 없을 경우에만 사용한다.
	 */
	public void doPostActions(int resultCode) {
		doPostActions(resultCode, null);
	}

	/**
	 * 로그인에 실패했을 경우 로그인 관련 데이터를 초기화한다.
	 */
	private void resetLoginData(int resCode) {
		// Stored login preferences are deleted before the activity finishes with the failure code.
		PaycoLoginInstance.getInstance().deleteLoginPreference();
		doPostActions(resCode);
	}

	/**
	 * 프로그래스 다이얼로그를 종료시킨다.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Also hides the dialog if the activity is destroyed while a request is still pending.
		ProgressDialogHelper.hideProcessingDialog();
	}

}
