/*
 * Shows the login, join or terms-agreement web pages in a WebView and turns their redirects into
 * activity results. onCreate reads the action type from the launching intent. checkThirdParty then
 * makes sure the stored third-party flag is known, fetching it once from the member API if absent.
 * Only after that does makeInfos pick the start URL and failure code, and initView load it.
 * AuthWebViewClient intercepts navigation: the login redirect's code goes to the inherited
 * getUserTokenInfos, the agreement redirect returns the provision token info, and custom-scheme
 * requests are answered by injecting JavaScript. While resumed, an SMS receiver pulls a bracketed
 * code from matching messages and pushes it into the page, if that page shares scheme and host
 * with the start URL.
 */
package com.pridalio.android.paycologin.auth;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.api.base.ApiCallback;
import com.pridalio.android.paycologin.api.base.ApiResult;
import com.pridalio.android.paycologin.env.ServerUrl;
import com.pridalio.android.paycologin.env.UrlMakeHelper;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.provider.ThirdPartyInfo;
import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;
import com.pridalio.android.paycologin.preference.ServiceProviderPreference;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;
import com.pridalio.android.paycologin.util.NetworkStateUtils;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.PaycoLoginUtils;
import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.widget.PaycoLoginAlertDialogBuilder;
import com.pridalio.android.paycologin.widget.TitleMenuView;

import org.json.JSONObject;

/**
 * 인증 페이지를 웹뷰에서 띄워주는 엑티비티
 */
public class PaycoLoginAuthWebViewActivity extends AuthBaseActivity {

	private static final String TAG = PaycoLoginAuthWebViewActivity.class.getSimpleName();

	/**
	 * Title bar: its left button acts as back and its right button closes the activity. Its centre
	 * text follows the page title through displayTitle.
	 */
	private TitleMenuView titleMenuView;

	/**
	 * Stays null until initView runs, which happens only after the third-party check resolves, so
	 * onBackPressed and the JavaScript helpers test it first.
	 */
	private WebView webView = null;

	/**
	 * Start URL chosen by makeInfos; isAuthServerPage also uses it as the reference scheme and
	 * host.
	 */
	private String url = "";

	/**
	 * Switched on by makeInfos, so it must be present in the launching intent; a null enum in a
	 * switch throws NullPointerException.
	 */
	private AuthActionType authActionType = null;

	/**
	 * 이용약관으로 전달되는 ProvisionTokenInfo
	 */
	private ProvisionTokenInfo provisionTokenInfo = null;

	/**
	 * Handed to getUserTokenInfos as the success code; it stays -1, the value of
	 * Activity.RESULT_OK.
	 */
	private int successResponseCode = -1;

	/**
	 * 0, the value of RESULT_CANCELED, until makeInfos sets the login or join failure code; the
	 * agreement flow leaves it at 0.
	 */
	private int failResponseCode = 0;

	/**
	 * Picks the language for dialog text and the server language code in the start URL; onCreate
	 * replaces the default with the configured language.
	 */
	private LangType langType = LangType.KOREAN;

	/**
	 * Set true when the page asks for SMS auth info and reset after every received SMS broadcast.
	 */
	private boolean readyFillSmsInfo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		langType = PaycoLoginConfig.getLangType();
		setContentView(R.layout.com_pridalio_android_paycologin_auth_webview);
		titleMenuView = (TitleMenuView) findViewById(R.id.com_pridalio_android_paycologin_title_menu_view);

		attachEvents();
		authActionType = (AuthActionType) getIntent().getSerializableExtra(PaycoLoginConstants.PARAM_AUTH_ACTION_TYPE);

		// The WebView is configured only once this check has its answer, either from the stored
		// flag or from the API callback.
		checkThirdParty();
	}

	private void checkThirdParty() {
		final ServiceProviderPreference pref = ServiceProviderPreference.get();

		// Null 이면 최초 한번 서버에서 가져와서 상태값 저장하도록 하고,
		// 두번째 이후로 부터는 저장된 값을 사용한다.
		if (pref.isThirdParty() == null) {
			checkThirdPartyInternal(new ApiCallback() {

				@Override
				public void onSuccess(ApiResult apiResult) {
					try {
						ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo(apiResult.getJsonObject());
						// Both a "Y" and an "N" answer store the flag and continue; any other
						// value ends the flow.
						if (PaycoLoginConstants.VALID.equals(thirdPartyInfo.getThirdPartyYn())) {
							pref.setThirdParty(true);
							makeInfos(authActionType);
							initView();
						} else if (PaycoLoginConstants.INVALID.equals(thirdPartyInfo.getThirdPartyYn())) {
							pref.setThirdParty(false);
							makeInfos(authActionType);
							initView();
						} else {
							// makeInfos has not run yet at this point, so failResponseCode is
							// still 0 whatever the action type.
							PaycoLoginLoggerUtils.printError(TAG, apiResult.getJsonObject(), "MemberApi.getThirdPartyYn() API call not success:");
							doPostActions(failResponseCode);
						}

					} catch (Exception e) {
						// Also reached when makeInfos or initView throws, because both run inside
						// the try block.
						PaycoLoginLoggerUtils.printError(TAG, apiResult.getJsonObject(), "MemberApi.getThirdPartyYn() API call not success:");
						doPostActions(failResponseCode);
					}

				}

				@Override
				public void onFailure(JSONObject jsonObject, PaycoLoginError paycoLoginError) {
					PaycoLoginLoggerUtils.printError(TAG, jsonObject, "MemberApi.getThirdPartyYn() API call not success:");
					doPostActions(failResponseCode);
				}

			});
		} else {
			makeInfos(authActionType);
			initView();
		}
	}

	/**
	 * Asks the member API using the configured service provider code and client id; the callback
	 * arrives after this method returns.
	 */
	private void checkThirdPartyInternal(ApiCallback apiCallback) {
		MemberApi.getThirdPartyYn(this, PaycoLoginConfig.getServiceProviderCode(), PaycoLoginConfig.getClientId(),
				apiCallback);
	}

	/**
	 * Must run after makeInfos, because it ends by loading url.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView = (WebView) findViewById(R.id.com_pridalio_android_paycologin_auth_webview);
		webView.setWebViewClient(new AuthWebViewClient());

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the javascript: URLs that the SMS helpers load to run in the
		// page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// The bound is inclusive: password saving is turned off on API level 18 and below.
		if (Build.VERSION.SDK_INT <= PaycoLoginConstants.BUILD_VERSION_CODES_JELLYBEAN) {
			webSettings.setSavePassword(false);
		}

		webView.setWebChromeClient(new WebChromeClient() {

			// Page alerts appear in the SDK's own dialog; returning true tells the WebView the
			// alert is handled. The dialog cannot be cancelled, so result.confirm() is the only
			// way the page's script resumes.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new PaycoLoginAlertDialogBuilder(view.getContext())
						.setMessage(message)
						.setPositiveButton(
								AuthLocaleUtils.getStringLocaleLang(PaycoLoginAuthWebViewActivity.this, langType, R.string.com_pridalio_android_paycologin_confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).show();
				return true;
			}

			// A page confirm() becomes a two-button dialog whose cancel and confirm buttons
			// resolve it false and true.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new PaycoLoginAlertDialogBuilder(view.getContext())
						.setMessage(message)
						.setNegativeButton(
								AuthLocaleUtils.getStringLocaleLang(PaycoLoginAuthWebViewActivity.this, langType, R.string.com_pridalio_android_paycologin_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setPositiveButton(
								AuthLocaleUtils.getStringLocaleLang(PaycoLoginAuthWebViewActivity.this, langType, R.string.com_pridalio_android_paycologin_confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).show();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				displayTitle(title);
				super.onReceivedTitle(view, title);
			}
		});

		webView.loadUrl(url);
	}

	/**
	 * Steps back through web history first and leaves the activity only when there is none, or
	 * before the WebView exists.
	 */
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private class AuthWebViewClient extends WebViewClient {
		public AuthWebViewClient() {
		}

		/**
		 * Any load error shows the empty view and a dialog whose button finishes the activity.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showWebViewError();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * History is cleared before the title is read, so a page flagged for it becomes the oldest
		 * back-stack entry. The title is only replaced when the page supplies a non-blank one.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			clearWebViewHistory(view, url);
			if (StringUtils.isNotBlank(view.getTitle())) {
				displayTitle(view.getTitle());
			}

		}

		/**
		 * Returning true means this method handled the URL itself. For example, a login redirect
		 * carrying code=abc and serviceExtra=x passes "abc" and "x" on; about:blank returns false
		 * so the WebView loads it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				view.loadUrl(url);
				return false;
			} else if (url.startsWith("about:blank")) {
				return false;
			} else if (url.startsWith(PaycoLoginConfig.getAuthRedirectUri())) {
				Uri uri = Uri.parse(url);
				String code = uri.getQueryParameter(PaycoLoginConstants.PARAM_CODE);
				String extraInfo = uri.getQueryParameter(PaycoLoginConstants.PARAM_EXTRA_INFO);
				if (StringUtils.isBlank(extraInfo)) {
					extraInfo = "";
				}

				if (StringUtils.isNotBlank(code)) {
					getUserTokenInfos(code.trim(), extraInfo.trim(), failResponseCode, successResponseCode, authActionType);
				} else {
					Logger.e(TAG, "AuthWebView response code not found:url=" + url);
					doPostActions(failResponseCode);
				}
			} else if (url.startsWith(PaycoLoginConfig.getAuthAgreementRedirectUri())) {
				Uri uri = Uri.parse(url);
				String extraInfo = uri.getQueryParameter(PaycoLoginConstants.PARAM_EXTRA_INFO);
				if (StringUtils.isNotBlank(extraInfo)) {
					provisionTokenInfo.setExtraInfo(extraInfo);
				}
				Intent intent = new Intent();
				intent.putExtra(PaycoLoginConstants.PARAM_PROVISION_TOKEN_INFO_OBJECT, provisionTokenInfo);

				setResult(AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.toResultCode(), intent);
				finish();

			} else if (url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER)
					|| url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER)) {
				callJsByPaycoAuth(url);
			} else {
				// Every other URL is loaded in this same WebView rather than handed to another
				// app.
				view.loadUrl(url);
			}

			return true;
		}

	}

	/**
	 * 이벤트 연결
	 */
	private void attachEvents() {

		titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {

			@Override
			public void onTitleClicked(TitleMenuView.TitleEventType type) {
				if (TitleMenuView.TitleEventType.LEFT.equals(type)) {
					onBackPressed();
				} else if (TitleMenuView.TitleEventType.RIGHT.equals(type)) {
					finish();
				}
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// SMS broadcasts are received only while the activity is in the foreground; onPause
		// removes the receiver.
		registerReceiver(phoneSmsNotiReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(phoneSmsNotiReceiver);
		super.onPause();
	}

	private BroadcastReceiver phoneSmsNotiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkPhoneSms(intent);
		}
	};

	/**
	 * Title 설정
	 * 
	 * @param title
	 */
	private void displayTitle(String title) {
		if (AuthLocaleUtils.getStringLocaleLang(this, langType, R.string.com_pridalio_android_paycologin_webview_error).equals(
				title.trim())) {
			titleMenuView.setCenterTitle(PaycoLoginConfig.getAppName());
		} else {
			titleMenuView.setCenterTitle(title.trim());
		}

	}

	/**
	 * AuthActionType 에 따른 호출 하는 URL 및 실패 응답 코드 설정
	 * 
	 * @param authActionType
	 */
	private void makeInfos(AuthActionType authActionType) {
		switch (authActionType) {
		case LOGIN:
			String loginUrl = String.format(ServerUrl.getAuthLoginUrl(), PaycoLoginConfig.getServiceProviderCode(),
					PaycoLoginConfig.getClientId(), PaycoLoginConfig.getAuthRedirectUri(), PaycoLoginConstants.VALID,
					langType.getServerCode())
					+ String.format(PaycoLoginConstants.LOGIN_WEBVIEW_PARAM_SDK_VERSION, "1.2.9");
			url = loginUrl;
			failResponseCode = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode();
			break;
		case SERVICE_AGREEMENT:
			provisionTokenInfo = (ProvisionTokenInfo) getIntent().getSerializableExtra(
					PaycoLoginConstants.PARAM_PROVISION_TOKEN_INFO_OBJECT);
			url = UrlMakeHelper.getTermsUrl(provisionTokenInfo.getProvisionToken(), langType.getServerCode());
			break;
		case JOIN:
			String joinUrl = String.format(ServerUrl.getAuthJoinUrl(), PaycoLoginConfig.getServiceProviderCode(),
					PaycoLoginConfig.getClientId(), PaycoLoginConfig.getAuthRedirectUri(), PaycoLoginConstants.VALID,
					langType.getServerCode())
					+ String.format(PaycoLoginConstants.LOGIN_WEBVIEW_PARAM_SDK_VERSION, "1.2.9");
			url = joinUrl;
			failResponseCode = AuthCallbackResultCodeOffset.JOIN_FAIL.toResultCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing while finishing. The message is the no-network text when no data connection is
	 * reported, and the generic load error otherwise.
	 */
	private void showWebViewError() {
		if (isFinishing()) {
			return;
		}
		findViewById(R.id.com_pridalio_android_paycologin_auth_webview_empty).setVisibility(View.VISIBLE);
		int errorMsg = R.string.com_pridalio_android_paycologin_webview_error_msg;
		if (!NetworkStateUtils.isDataConnected(this)) {
			errorMsg = R.string.com_pridalio_android_paycologin_network_state_not_available;
		}
		new PaycoLoginAlertDialogBuilder(this).setMessage(AuthLocaleUtils.getStringLocaleLang(this, langType, errorMsg))
				.setPositiveButton(
						AuthLocaleUtils.getStringLocaleLang(this, langType, R.string.com_pridalio_android_paycologin_confirm),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}

	/**
	 * isBackButton 값이 false 인 경우 WebView 의 History 정리
	 * 
	 * @param view
	 * @param url
	 */
	private void clearWebViewHistory(WebView view, String url) {
		String isBackButton = null;
		try {
			Uri uri = Uri.parse(url);
			isBackButton = uri.getQueryParameter(PaycoLoginConstants.PARAM_WEBVIEW_HISTORY_FILTERING);
		} catch (Exception e) {
			String errorMessage = e.getMessage() + "|| Error URL=" + url;
			Logger.e(TAG, errorMessage, e);
		}
		if (isBackButton != null && isBackButton.trim().equalsIgnoreCase(PaycoLoginConstants.PARAM_WEBVIEW_HISTORY_FILTERING_VALUE)) {
			view.clearHistory();
		}

	}

	/**
	 * Rebuilds the text from the "pdus" extra, appending each part's body in order and checking
	 * after each append. A code split across parts of a multipart SMS is found once the joined
	 * text holds both brackets.
	 */
	private void checkPhoneSms(Intent intent) {
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			StringBuilder smsMsg = new StringBuilder();
			String from = "";
			Bundle bundle = intent.getExtras();
			SmsMessage msgs[] = null;
			if (bundle != null) {
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdusObj.length];
				for (int i = 0; i < pdusObj.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
				}

				for (SmsMessage smsMessage : msgs) {
					smsMsg.append(smsMessage.getMessageBody().trim());
					from = smsMessage.getDisplayOriginatingAddress().trim();
					checkAuthMobileNumber(smsMsg.toString(), from);
				}

			}
		}
		// Cleared after every broadcast, whether or not a code was found.
		readyFillSmsInfo = false;

	}

	/**
	 * Needs the check prefix in the text, then takes what lies between the last '[' and the last
	 * ']'. For example, "[tag] your code [4829]" yields "4829". The result is used only if
	 * checkPhoneSmsAuthNumber accepts it and the sender equals the configured number.
	 */
	private void checkAuthMobileNumber(String msg, String from) {
		String result = "";
		if (StringUtils.isNotBlank(msg) && msg.contains(PaycoLoginConstants.AUTH_SMS_CHECK_PREFIX)) {
			// Returns when the last ']' does not come after the last '[', so substring never gets
			// an end before its start.
			if (msg.lastIndexOf("]") <= msg.lastIndexOf("[")) {
				return;
			}
			result = msg.substring((msg.lastIndexOf("[") + 1), msg.lastIndexOf("]"));
			if (PaycoLoginUtils.checkPhoneSmsAuthNumber(result) && from.equals(PaycoLoginConstants.CALL_CENTER_TELEPHONE_NUMBER)) {
				callJsBySmsAuthNumber(result);
			}
		}
	}

	/**
	 * Sends the code to the page's fillSmsInfo function through a javascript: URL, but only while
	 * a page from the start URL's scheme and host is showing.
	 */
	private void callJsBySmsAuthNumber(String result) {
		if (webView == null || !isAuthServerPage(webView.getUrl())) {
			return;
		}
		webView.loadUrl(String.format(PaycoLoginConstants.AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER_JS_CALLBACK, result));
	}

	/**
	 * 현재 페이지가 인증 시작 URL 과 같은 호스트인지 확인
	 */
	private boolean isAuthServerPage(String pageUrl) {
		if (StringUtils.isBlank(pageUrl) || StringUtils.isBlank(url)) {
			return false;
		}
		Uri authUri = Uri.parse(url);
		Uri pageUri = Uri.parse(pageUrl);
		return authUri.getHost() != null && authUri.getHost().equalsIgnoreCase(pageUri.getHost())
				&& authUri.getScheme() != null && authUri.getScheme().equalsIgnoreCase(pageUri.getScheme());
	}

	/**
	 * A phone-number request is answered only when a valid mobile number is available; the
	 * callback template adds the +82 prefix. An SMS-code request only marks readiness and waits
	 * for an SMS.
	 */
	private void callJsByPaycoAuth(String url) {
		if (webView == null || !isAuthServerPage(webView.getUrl())) {
			return;
		}
		// 전화번호 인증 페이코 호출일 경우
		if (url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER)) {
			if (StringUtils.isNotBlank(AppInfoUtils.getValidMobileNumber())) {
				webView.loadUrl(String.format(PaycoLoginConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER_JS_CALLBACK, AppInfoUtils.getValidMobileNumber()));
			}
		} else if (url.startsWith(PaycoLoginConstants.AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER)) {
			readyFillSmsInfo = true;
		}

	}

}
