package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.Version;

/**
 * Each result has two codes: a unique one (the base value plus the offset) and an old code
 * returned to callers on SDK 1.0.2 or lower.
 */
public enum AuthCallbackResultCodeOffset {

    /**
     * PAYCO 간편 로그인 실패 + ID 찾기 및 비밀번호 재설정 화면 경유한 케이스가 아닌 경우. (resultCode=cancel 로 callback)
     */
    SIMPLE_ACCOUNT_FAIL(0, 200)
    ,

    /**
     * PAYCO 로그인 실패 + ID 찾기 및 비밀번호 재설정 화면 경유한 케이스가 아닌 경우. (resultCode=cancel 로 callback)
     */
    LOGIN_FAIL(1, 201)
    ,

    /**
     * PAYCO 회원가입 실패 + ID 찾기 및 비밀번호 재설정 화면 경유한 케이스가 아닌 경우. (resultCode=cancel 로 callback)
     */
    JOIN_FAIL(2, 202)
    ,

    /**
     * PAYCO 로그인 성공이나 약관에 미동의해도 성공한 케이스. (resultCode=ok 로 callback)
     */
    AGREEMENT_SUCCESS(3, 203)
    ,

    /**
     * PAYCO 계정 뷰 로그아웃 성공 (resultCode=ok 로 callback)
     */
    VIEW_LOGOUT_SUCCESS(4, 204)
    ,

    /**
     * PAYCO 계정 뷰 로그아웃 실패 (resultCode=cancel 로 callback)
     */
    VIEW_LOGOUT_FAIL(5, 205)
    ,


    /**
     * 1회성 계정 연동 성공 + (선)액션 없는 연동 후 다음 뷰(D안) 발동 (resultCode=ok 로 callback)
     * 간편로그인 화면의 로그인/회원가입 선택화면이 필요 없으면, 간편로그인 선택 이후 바로 뜨는 화면.
     * ott 성공 => 콜백 => 이후 다음 화면의 결과가 간편로그인에서 받고자하는 최종결과임.
     */
    ONETIME_SUCCESS(6, 2000)
    ,

    /**
     * PAYCO 앱 가입 유도 완료 (resultCode=ok 로 callback)
     * PAYCO 앱 가입 유도 실패 => (바로 밑 단 resultCode=cancel 로 callback 나가도록 기존대로!)
     */
    JOIN_PAYCOAPP_SUCCESS(7, 2001)
    ,


    /**
     * PAYCO 앱 가입/3rd 계정 가입 유도 완료 (resultCode=ok 로 callback)
     * PAYCO 앱 가입/3rd 계정 가입 유도 실패 => (바로 밑 단 resultCode=cancel 로 callback 나가도록 기존대로!)
     */
    JOIN_THIRD_SDK_SUCCESS(8, 2002)
    ;


    /**
     * 고유한 Callback resultCode 적용을 위해 기존 resultCode를 기준으로 보정 offset 을 설정하기 위한 기준값.
     * (해당값 + offset 값이 고유 CallbackResultCode 값이 된다.)
     */
    private static final int CALLBACK_RESPONSE_CODE_OFFSET = 49942;

    /**
     * Offsets run from 0 to 8, so unique codes range from 49942 to 49950. For example, LOGIN_FAIL
     * gives 49943.
     */
    private final int offset;
    private final int oldResultCode;

    AuthCallbackResultCodeOffset(int offset, int oldResultCode) {
        this.offset = offset;
        this.oldResultCode = oldResultCode;
    }

    /**
     * Always returns the unique code, whatever the caller's version.
     */
    public int toResultCode() {
        return CALLBACK_RESPONSE_CODE_OFFSET + offset;
    }

    public int getOldResultCode() {
        return oldResultCode;
    }

    /**
     * [Backward compatibility] 1.0.2 이하 sdk 에서 사용하고 있는 ResultCode 를 위해서만 사용한다.
     *
     * 만약 클라이언트가 사용하고 있는 페이코 로그인 SDK 의 버전이 1.0.2 이하이면, 기존에 콜백으로 내려주던 값과 같은 값을 리턴하고,이후 버전이면 새로정의된 고유값을 리턴한다.
     */
    public int toResultCode(String paycoLoginSdkVersion) {

        // A blank version is treated as 1.0.2, so callers that send no version get the old codes.
        if (StringUtils.isBlank(paycoLoginSdkVersion)) {
            paycoLoginSdkVersion = "1.0.2";
        }

        Version givenVersion = new Version(paycoLoginSdkVersion);
        Version targetPaycoLoginSdkVersion = new Version("1.0.2");
        // Versions up to and including 1.0.2 get oldResultCode; for example, JOIN_FAIL returns
        // 202. Later versions get the unique code, 49944.
        if (givenVersion.compareTo(targetPaycoLoginSdkVersion) <= 0) {
            return oldResultCode;
        }

        return CALLBACK_RESPONSE_CODE_OFFSET + offset;

    }
}
