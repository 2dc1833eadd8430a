package com.pridalio.android.paycologin.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.paycologin.OnLogoutListener;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.api.AuthApi;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.auth.UserLogout;
import com.pridalio.android.paycologin.preference.UserPreference;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.UiThreadHelper;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Login state is kept in static fields, so every instance shares it. getInstance() only provides
 * one access point.
 */
@SuppressWarnings("javadoc")
public class PaycoLoginInstance {

  private static final String TAG = PaycoLoginInstance.class.getSimpleName();

  /**
   * volatile is required for the double-checked locking in getInstance(). Without it, another
   * thread could see a partly built instance.
   */
  private static volatile PaycoLoginInstance paycoLoginInstance = null;

  // Application Context를 static으로 보관한다.
  @SuppressLint("StaticFieldLeak")
  private static Context applicationContext = null;

  /**
   * [로그인 정보]UserPreference에서 최초 로딩하고, 그 이후 Application lifecycle 동안 유지되는 변수들이다<br>
   * 이 값들에 대한 읽고/쓰기(get/set)의 동기화에 대한 신경을 쓰지 않는다
   */

  private static String accessToken = "";
  /**
   * expiresIn is never written to or read from UserPreference. After init() it is 0 until the next
   * login.
   */
  private static long expiresIn = 0L;

  private static String id = "";
  private static String version = "";
  private static String extraInfo = "";

  /**
   * [Initialization method] UserPreference 로 부터 로그인정보를 읽어온다
   * @param context context
   */
  public synchronized void init(@NonNull final Context context) {
    // This context is held statically for the life of the process.
    applicationContext = context;

    // Application Lifecycle 동안 유지되기 위한 변수 들에 대한 값 초기화
    accessToken = UserPreference.get().getAccessToken();
    id = UserPreference.get().getId();
    version = UserPreference.get().getVersion();
    extraInfo = UserPreference.get().getExtraInfo();
  }

  /**
   * (SDK 사용을 위한) PaycoLoginInstance getter
   * @return PaycoLoginInstance
   */
  public static PaycoLoginInstance getInstance() {
    if (paycoLoginInstance == null) {
      synchronized (PaycoLoginInstance.class) {
        if (paycoLoginInstance == null) {
          paycoLoginInstance = new PaycoLoginInstance();
        }
      }
    }

    return paycoLoginInstance;
  }

  public Context getAppContext() {
    return applicationContext;
  }

  /**
   * 로그인 성공 후 필요한 값들을 SDK 에 설정
   * @param id (String) 조회된 페이코 아이디
   */
  void setLoginData(final String accessToken, final long expiresIn, final String id) {
    // version is always set to the fixed "1.5.6". extraInfo is left as it was.
    setAccessToken(accessToken);
    setExpiresIn(expiresIn);
    setId(id);
    setVersion("1.5.6");
  }

  /**
   * SDK 에 저장되는  AccessToken 가져오기
   * @return AccessToken
   */
  public String getAccessToken() {
    return accessToken;
  }

  /**
   * @param token SDK 에 저장되는 AccessToken
   */
  void setAccessToken(final String token) {
    // The in-memory copy is set first and then persisted. Getters read only the in-memory copy.
    accessToken = token;
    UserPreference.get().setAccessToken(token);
  }

  long getExpiresIn() {
    return expiresIn;
  }

  void setExpiresIn(long seconds) {
    // This value is kept in memory only, unlike the other setters.
    expiresIn = seconds;
  }

  /**
   * SDK 에 저장된 로그인한 계정의 아이디 값 가져오기
   * @return 로그인한 계정의 아이디
   */
  String getId() {
    return id;
  }

  void setId(final String paycoId) {
    id = paycoId;
    UserPreference.get().setId(paycoId);
  }

  public String getVersion() {
    return version;
  }

  void setVersion(final String sdkVersion) {
    version = sdkVersion;
    UserPreference.get().setVersion(sdkVersion);
  }

  String getExtraInfo() {
    return extraInfo;
  }

  void setExtraInfo(final String sdkExtraInfo) {
    extraInfo = sdkExtraInfo;
    UserPreference.get().setExtraInfo(sdkExtraInfo);
  }

  protected boolean isLogin() {
    // Login state requires both a token and an id. Expiry is not checked.
    return StringUtils.isNotBlank(getAccessToken()) && StringUtils.isNotBlank(getId());
  }

  /**
   * Clears both the in-memory fields and every stored preference.
   */
  void deleteLoginPreference() {
    // 로그인 정보 삭제
    accessToken = "";
    expiresIn = 0L;
    id = "";
    version = "";
    extraInfo = "";
    UserPreference.get().clear();
  }

  /**
   * API를 통해 로그아웃을 진행한다
   */
  void doLogoutByApi(final OnLogoutListener onLogoutListener) {

    // If the client id, client secret or token is blank, no request is sent. onLogout() then runs
    // directly on the caller's thread, not through UiThreadHelper.
    if (StringUtils.isBlank(PaycoLoginConfig.getClientId()) || StringUtils
        .isBlank(PaycoLoginConfig.getClientSecret()) || StringUtils
        .isBlank(getAccessToken())) {

      Logger.e(TAG, "[doLogoutByApi()]AuthApi.logout() API params blank error:" +

          "clientId=" + (StringUtils.isBlank(PaycoLoginConfig.getClientId()) ?
          "blank" : PaycoLoginConfig.getClientId()) + "|" +
          "clientSecret=" + (StringUtils.isBlank(PaycoLoginConfig.getClientSecret()) ? "blank"
              : "not blank") + "|" +
          "accessToken=" + (StringUtils.isBlank(getAccessToken()) ?
          "blank" : "not blank"));

      // 파라미터 오류 시에도 내부 정보를 초기화 하고 성공 리스너 호출 처리하도록 한다.
      deleteLoginPreference();
      onLogoutListener.onLogout();

      return;
    }

    AuthApi.logout(PaycoLoginConfig.getClientId(), PaycoLoginConfig.getClientSecret(),
        getAccessToken(), new HttpExecutor.OnResponseListener<JSONObject>() {
          @Override
          public void onSuccess(@NonNull ApiResult<JSONObject> apiResult) {
            try {
              final UserLogout userLogout = new UserLogout(apiResult.getData());

              // A non-success response is only logged. Local data is still cleared and success is
              // reported.
              if (!userLogout.isSuccess()
                  || !userLogout.getUserLogoutReturnData().getLoginStatus()
                  .equals(PaycoLoginConstants.RETURN_CODE_SUCCESS)) {
                PaycoLoginLoggerUtils.printError(TAG, apiResult.getData(),
                    "MemberApi.setOnetimeCodeByToken() API call not success:clientId=" + PaycoLoginConfig
                        .getClientId() + "|accessToken="
                        + (StringUtils.isBlank(getAccessToken()) ? "blank" : "not blank") + "|response=");
              }
              // 로그인 정보 삭제 및 성공 리스너 호출
              deleteLoginPreference();
              callLogoutSuccessListenerOnUiThread(onLogoutListener);
            } catch (Exception e) {
              Logger.e(TAG, e.getMessage(), e);

              // 응답 처리 중 예외가 발생해도 로그아웃은 진행한다.
              deleteLoginPreference();
              callLogoutSuccessListenerOnUiThread(onLogoutListener);
            }
          }

          @Override
          public void onFailure(@NonNull final Exception e) {
            // An IOException is the only case that reports failure. The stored login data is kept,
            // so logout can be tried again.
            if (e instanceof IOException) {
              UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  onLogoutListener.onFail(new PaycoLoginError(e.getLocalizedMessage()));
                }
              });
            } else {
              // 이외 error인 경우 API fail이어도 로컬에 저장된 로그인 정보를 삭제한다.
              Logger.e(TAG, "AuthApi.logout() API call onFailure(): " + e
                  .getLocalizedMessage());
              // 로그인 정보 삭제 및 성공 리스너 호출
              deleteLoginPreference();
              // Every other failure is treated as a completed logout.
              callLogoutSuccessListenerOnUiThread(onLogoutListener);
            }
          }
        });
  }

  /**
   * Posting through UiThreadHelper runs the listener on the UI thread, whatever thread the
   * response arrives on.
   */
  private void callLogoutSuccessListenerOnUiThread(final OnLogoutListener onLogoutListener) {
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        onLogoutListener.onLogout();
      }
    });
  }
}
