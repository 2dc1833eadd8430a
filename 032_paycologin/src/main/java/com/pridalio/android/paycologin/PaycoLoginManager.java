package com.pridalio.android.paycologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.auth.PaycoLoginSessionManager;
import com.pridalio.android.paycologin.log.Logger;

/**
 * Process-wide entry point. Callers obtain it through getInstance() and must call init() before
 * login, logout, member profile or configuration access.
 */
public class PaycoLoginManager {
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "PaycoLoginManager configuration can not be initialized with null";
    private static final String ERROR_NOT_INIT = "PaycoLoginManager must be init with configuration before using";
    private static final String TAG = PaycoLoginManager.class.getSimpleName();
    private static volatile PaycoLoginManager paycoLoginManager;
    private boolean mIsInitialized = false;
    
    private PaycoLoginSessionManager paycoLoginSessionManager;
    private PaycoLoginManagerConfiguration paycoLoginManagerConfiguration;

    /**
     * Synchronized lazy creation, so concurrent first calls all receive the same instance.
     */
    public static synchronized PaycoLoginManager getInstance() {
        if (paycoLoginManager == null) {
            paycoLoginManager = new PaycoLoginManager();
        }

        return paycoLoginManager;
    }

    /**
     * The session manager exists from construction, so getAccessToken() and onActivityResult()
     * work even before init().
     */
    private PaycoLoginManager() {
        paycoLoginSessionManager = new PaycoLoginSessionManager();
    }

    public PaycoLoginSessionManager getPaycoLoginSessionManager() {
        return paycoLoginSessionManager;
    }

    /**
     * PaycoIdSDK 초기화
     * 이 메소드를 사용하여  {@link PaycoLoginManagerConfiguration} 초기 설정 값을 설정할 수 있습니다.
     * 이미 설정된 값이 있으면 기존 설정이 유지됩니다.
     *
     * @param context                          Application Context
     * @param paycoLoginManagerConfiguration 초기화에 사용되는 설정
     */
    synchronized public void init(Context context, PaycoLoginManagerConfiguration paycoLoginManagerConfiguration) {
        // A null configuration is rejected before any state changes.
        if (paycoLoginManagerConfiguration == null)
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);

        // The first configuration wins. Later init() calls keep it, but still re-run instance init
        // and set the flag.
        if (this.paycoLoginManagerConfiguration == null) {
            this.paycoLoginManagerConfiguration = paycoLoginManagerConfiguration;
        }

        PaycoLoginInstance.getInstance().init(context);
        mIsInitialized = true;
    }

    /**
     * 해당 메서드를 PaycoIdSDK를 사용하기 전에 반드시 init 되어야 합니다.
     */
    private void checkConfiguration() {
        // Checks the stored configuration, not mIsInitialized. It throws IllegalStateException
        // until init() has stored one.
        if (paycoLoginManagerConfiguration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }

    }

    /**
     * PaycoIdSDK 설정 값을 반환 한다.
     *
     * @return PaycoIdSDK 설정을 위한 객체
     * @see {@link #getAccessToken()}
     * @see {@link #login(Activity, OnLoginListener)}
     * @see {@link #logout(OnLogoutListener)}
     * @see {@link #getMemberProfile(String, OnMemberProfileListener)}
     */
    public PaycoLoginManagerConfiguration getPaycoLoginManagerConfiguration() {
        checkConfiguration();
        return paycoLoginManagerConfiguration;
    }

    /**
     * 로그인 성공 후 발급 받은 AccessToken을 반환한다.
     *
     * @return 로그인 성공 후 발급 받은 AccessToken을 반환
     * @see {@link #getPaycoLoginManagerConfiguration()}
     * @see {@link #login(Activity, OnLoginListener)}
     * @see {@link #logout(OnLogoutListener)}
     * @see {@link #getMemberProfile(String, OnMemberProfileListener)}
     */
    public String getAccessToken() {
        // Not guarded by checkConfiguration, so this can be called before init().
        return paycoLoginSessionManager.getAccessToken();
    }

    /**
     * 로그인 된 계정의 로그인 id를 얻는다.
     * @return 로그인 id
     */
    public String getLoginId() {
        return paycoLoginSessionManager.getLoginId();
    }

    /**
     * PaycoIdSDK 로그인 활동을 시작 한다.
     * <pre>
     *     Parameters:
     *         activity  a activity instance.
     *         onLoginListener  login success, fail callback interface.
     *     </pre>
     *
     * @param activity
     * @param onLoginListener
     * @see {@link #getPaycoLoginManagerConfiguration()}
     * @see {@link #getAccessToken()}
     * @see {@link #logout(OnLogoutListener)}
     * @see {@link #getMemberProfile(String, OnMemberProfileListener)}
     */
    public void login(Activity activity, OnLoginListener onLoginListener) {
        checkConfiguration();
        paycoLoginSessionManager.login(activity, onLoginListener);
    }

    /**
     * PaycoLoginSDK 로그아웃을 진행한다.
     * <pre>
     *     Parameters:
     *         onLogoutListener  logout success, fail callback interface.
     *     </pre>
     *
     * @param onLogoutListener
     * @see {@link #getPaycoLoginManagerConfiguration()}
     * @see {@link #getAccessToken()}
     * @see {@link #login(Activity, OnLoginListener)}
     * @see {@link #getMemberProfile(String, OnMemberProfileListener)}
     */
    public void logout(OnLogoutListener onLogoutListener) {
        checkConfiguration();
        paycoLoginSessionManager.logout(onLogoutListener);
    }

    /**
     * PaycoIdSDK 회원정보 조회 기능
     * <pre>
     *     Parameters:
     *         accessToken                 로그인 성공 후 발급 받은 AccessToken을 입력.
     *         onMemberProfileListener     회원 정보 조회 결과를 받을 리스너.
     *     </pre>
     *
     * @param accessToken
     * @param onMemberProfileListener
     * @see {@link #getPaycoLoginManagerConfiguration()}
     * @see {@link #getAccessToken()}
     * @see {@link #login(Activity, OnLoginListener)}
     * @see {@link #logout(OnLogoutListener)}
     */
    public void getMemberProfile(String accessToken, OnMemberProfileListener onMemberProfileListener) {
        checkConfiguration();
        // A null listener makes the call a no-op and nothing is requested.
        if (onMemberProfileListener == null) return;
        // The client id comes from the stored configuration, which checkConfiguration has just
        // ensured is set.
        paycoLoginSessionManager.getMemberProfile(paycoLoginManagerConfiguration.getClientId(), accessToken, onMemberProfileListener);
    }

    /**
     * SDK 초기화 완료 여부 반환 한다.
     *
     * @return SDK 초기화 완료 여부
     * @see {@link #getPaycoLoginManagerConfiguration()}
     * @see {@link #getAccessToken()}
     * @see {@link #login(Activity, OnLoginListener)}
     * @see {@link #logout(OnLogoutListener)}
     * @see {@link #getMemberProfile(String, OnMemberProfileListener)}
     */
    synchronized public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Exceptions from the session manager are logged here and not rethrown.
        try {
            return this.paycoLoginSessionManager.onActivityResult(activity, requestCode, resultCode, data);

        } catch (Exception e) {
            Logger.e(TAG, "PaycoIdManager onActivityResult() error:" + e.getMessage(), e);
        }
        // Reached only after an exception, which is then reported as handled.
        return true;
    }
}
