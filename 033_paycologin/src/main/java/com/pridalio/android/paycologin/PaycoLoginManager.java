package com.pridalio.android.paycologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.auth.PaycoLoginSessionManager;
import com.pridalio.android.paycologin.log.Logger;

/**
 * 페이코 로그인을 처리하는 메니저 클래스입니다.
 */
public class PaycoLoginManager {

    private static final String TAG = PaycoLoginManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * manager to another thread.
     */
    private static volatile PaycoLoginManager paycoLoginManager;

    /**
     * Static and set once, by the first non-null init. Later init calls never replace it.
     */
    private static PaycoLoginManagerConfiguration paycoLoginManagerConfiguration;

    private static PaycoLoginSessionManager paycoLoginSessionManager = null;

    private final static String ERROR_INIT_CONFIG_WITH_NULL = "PaycoLoginManager configuration can not be initialized with null";
    private final static String ERROR_NOT_INIT = "PaycoLoginManager must be init with configuration before using";

    /**
     * PaycoLoginManager 인스턴스 반환
     * @return
     */
    public static PaycoLoginManager getInstance() {
        // The unlocked check keeps the common path free of locking. The second check inside the
        // lock stops two threads from each creating a manager.
        if (paycoLoginManager == null) {
            synchronized (PaycoLoginManager.class) {
                if (paycoLoginManager == null) {
                    paycoLoginManager = new PaycoLoginManager();
                    // The session manager is created only here. init and every delegating method
                    // depend on getInstance having run first.
                    paycoLoginSessionManager = new PaycoLoginSessionManager();
                }
            }
        }
        return paycoLoginManager;
    }

    public PaycoLoginSessionManager getPaycoLoginSessionManager() {
        return paycoLoginSessionManager;
    }

    /**
     * 요청처리를 위한 초기화
     * @param paycoLoginManagerConfiguration 초기화 설정 값
     */
    public synchronized void init(Context context, PaycoLoginManagerConfiguration paycoLoginManagerConfiguration) {
        if (paycoLoginManagerConfiguration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // Only the first configuration is kept and later ones are ignored. PaycoLoginInstance
        // below is still re-initialized with the given context on every call.
        if (PaycoLoginManager.paycoLoginManagerConfiguration == null) {
            PaycoLoginManager.paycoLoginManagerConfiguration = paycoLoginManagerConfiguration;
            paycoLoginSessionManager.setPaycoLoginManagerConfiguration(paycoLoginManagerConfiguration);
        }

        PaycoLoginInstance.getInstance().init(context);
    }

    /**
     * 현재 PaycoLoginManager가 configuration에 의해 초기화 되었는지 체크
     */
    private void checkConfiguration() {
        // login, join, logout and the configuration getter call this. getAccessToken, getLoginId
        // and onActivityResult do not.
        if (paycoLoginManagerConfiguration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }

    /**
     * 초기화 되어있는 configuration 을 반환
     * @return 초기화 된 configuration
     */
    public PaycoLoginManagerConfiguration getPaycoLoginManagerConfiguration() {
        checkConfiguration();
        return paycoLoginManagerConfiguration;
    }

    /**
     * 로그인 된 계정의 access token을 얻는다.
     * @return access token
     */
    public String getAccessToken() {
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
     * 로그인 처리
     * @param activity 활동 액티비티
     * @param onLoginListener 로그인 결과와 연결된 리스너
     */
    public void login(Activity activity, OnLoginListener onLoginListener) {
        checkConfiguration();
        paycoLoginSessionManager.login(activity, onLoginListener);
    }

    /**
     * 회원가입 처리
     * @param activity 활동 액티비티
     * @param onLoginListener 로그인 결과와 연결된 리스너
     */
    public void join(Activity activity, OnLoginListener onLoginListener) {
        checkConfiguration();
        paycoLoginSessionManager.join(activity, onLoginListener);
    }

    /**
     * 로그아웃 처리
     * @param onLogoutListener
     */
    public void logout(OnLogoutListener onLogoutListener) {
        checkConfiguration();
        paycoLoginSessionManager.logout(onLogoutListener);
    }

    /**
     * 페이코 로그인/회원가입 연동 액티비티의 결과처리를 위한 콜백&lt;br/&gt;
     * &lt;code&gt;Activity.onActivityResult()를 override해서 해당 메소드로 게임로직을 넘기면 된다. 페이코 로그인 결과로 넘어온 데이터는 콜백으로 결과 전달
     * @param activity onActivityResult 호출을 한 액티비티
     * @param requestCode 요청 코드값
     * @param resultCode 결과 코드값
     * @param data 전달되어진 인테트 데이터
     * @return 페이코 런처에서 보내온 요청 거면 true, 아니면 false (처리 중 오류가 나면 true)
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any exception from the session manager is logged, and the method then reports the
        // request as handled.
        try {
            return paycoLoginSessionManager.onActivityResult(activity, requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.e(TAG, "PaycoIdManager onActivityResult() error:" + e.getMessage(), e);
        }
        // Reached only after an exception, so errors return true just like a recognized request.
        return true;
    }

}
