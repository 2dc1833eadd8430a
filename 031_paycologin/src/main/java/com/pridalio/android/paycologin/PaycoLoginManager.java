package com.pridalio.android.paycologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.auth.PaycoLoginSessionManager;
import com.pridalio.android.paycologin.log.Logger;

/**
 * PaycoLoginSDK SDK 진입 관리 클래스
 */
public class PaycoLoginManager {

    private static final String TAG = PaycoLoginManager.class.getSimpleName();

    /**
     * SDK 설정 필요 오류 메세지
     */
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "PaycoLoginManager configuration can not be initialized with null";

    /**
     * SDK 초기화 오류 메세지
     */
    private static final String ERROR_NOT_INIT = "PaycoLoginManager must be init with configuration before using";

    /**
     * Holds the single manager; volatile so the instance is visible across threads once it has
     * been published.
     */
    private static volatile PaycoLoginManager paycoLoginManager;

    private PaycoLoginManagerConfiguration paycoLoginManagerConfiguration;

    private boolean mIsInitialized = false;

    private PaycoLoginSessionManager paycoLoginSessionManager;

    /**
     * Creates the manager lazily; synchronized so concurrent first calls share one instance.
     */
    public synchronized static PaycoLoginManager getInstance() {
        if (paycoLoginManager == null) {
            paycoLoginManager = new PaycoLoginManager();
        }
        return paycoLoginManager;
    }

    /**
     * The session manager is created here, so getPaycoLoginSessionManager never returns null, even
     * before init.
     */
    private PaycoLoginManager() {
        paycoLoginSessionManager = new PaycoLoginSessionManager();
    }

    public PaycoLoginSessionManager getPaycoLoginSessionManager() {
        return paycoLoginSessionManager;
    }

    /**
     * SDK 초기 설정하기<br/>
     * 애플리케이션에서 로그인 기능을 사용하기 위해서는 이 메소드를 이용해 초기화를 반드시 해야 한다.
     *
     * @param context Context
     * @param paycoLoginManagerConfiguration
     * @see PaycoLoginManagerConfiguration
     */
    public synchronized void init(Context context, final PaycoLoginManagerConfiguration paycoLoginManagerConfiguration) {
        // A null configuration is rejected before any state changes, so a failed call leaves the
        // manager uninitialized.
        if (paycoLoginManagerConfiguration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // Only the first configuration is kept. Later init calls change neither it nor the session
        // manager's copy, but they still re-run PaycoLoginInstance init.
        if (this.paycoLoginManagerConfiguration == null) {
            this.paycoLoginManagerConfiguration = paycoLoginManagerConfiguration;
            paycoLoginSessionManager.setPaycoLoginManagerConfiguration(paycoLoginManagerConfiguration);
        }

        PaycoLoginInstance.getInstance().init(context);

        // Set last, so isInitialized stays false if PaycoLoginInstance init throws.
        mIsInitialized = true;
    }

    /**
     * Every configuration-dependent call throws IllegalStateException until init has stored a
     * configuration.
     */
    private void checkConfiguration() {
        if (paycoLoginManagerConfiguration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }

    /**
     * SDK 환경 설정값 가져오기<br/>
     * 애플리케이션에 설정된 PaycoLoginSDK 환경 설정값을 가져온다.
     *
     * @return 설정된 PaycoLoginManagerConfiguration
     * @see PaycoLoginManagerConfiguration
     */
    public PaycoLoginManagerConfiguration getPaycoLoginManagerConfiguration() {
        checkConfiguration();
        return paycoLoginManagerConfiguration;
    }

    /**
     * 발급받은 Access Token 정보를 전달한다.
     *
     * @return Access Token
     */

    public String getAccessToken() {
        // Not guarded by checkConfiguration; this reads straight from the session manager.
        return paycoLoginSessionManager.getAccessToken();
    }

    /**
     * PAYCO 로그인 요청하기
     *
     * @param activity   Activity
     * @param onLoginListener callback
     * @see OnLoginListener
     */
    public void login(Activity activity, OnLoginListener onLoginListener) {
        checkConfiguration();
        paycoLoginSessionManager.login(activity, onLoginListener);
    }

    /**
     * PAYCO 회원 가입 요청하기
     *
     * @param activity   Activity
     * @param onLoginListener callback
     * @see OnLoginListener
     */
    public void join(Activity activity, OnLoginListener onLoginListener) {
        checkConfiguration();
        paycoLoginSessionManager.join(activity, onLoginListener);
    }

    /**
     * 사용자의 로그아웃을 요청한다.
     *
     * @param onLogoutListener callback
     * @see OnLogoutListener
     */
    public void logout(OnLogoutListener onLogoutListener) {
        checkConfiguration();
        paycoLoginSessionManager.logout(onLogoutListener);
    }

    /**
     * Access Token으로 회원 프로필을 조회한다.
     * listener가 null이면 아무것도 하지 않는다.
     *
     * @param accessToken 조회에 사용할 Access Token 값
     * @param onMemberProfileListener callback
     * @see OnMemberProfileListener
     */
    public void getMemberProfile(String accessToken, OnMemberProfileListener onMemberProfileListener) {
        checkConfiguration();
        // A null listener returns silently, but only after the configuration check, so an
        // uninitialized manager still throws.
        if(onMemberProfileListener == null) {
            return;
        }
        // The client id comes from the stored configuration, not from the caller.
        paycoLoginSessionManager.getMemberProfile(paycoLoginManagerConfiguration.getClientId(), accessToken, onMemberProfileListener);
    }

    /**
     * SDK 초기화 여부를 가져온다.
     */
    public synchronized boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Not guarded by checkConfiguration. Any exception from the session manager is logged, and the
     * method returns true instead of propagating it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            return paycoLoginSessionManager.onActivityResult(activity, requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.e(TAG, "PaycoIdManager onActivityResult() error:" + e.getMessage(), e);
        }
        return true;
    }

}
