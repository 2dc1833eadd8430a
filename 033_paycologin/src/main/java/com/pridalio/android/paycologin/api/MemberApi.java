package com.pridalio.android.paycologin.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.paycologin.api.base.ApiCallback;
import com.pridalio.android.paycologin.api.base.ApiCallbackString;
import com.pridalio.android.paycologin.api.base.BaseApi;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 페이코 회원정보 관련 API 사용을 위한 클래스 입니다.
 *
 */
public class MemberApi extends BaseApi {

    private static final String TAG = MemberApi.class.getSimpleName();

    /**
     * 일회용 코드로 AccessToken, RefreshToken 얻기
     *
     * @param activity 요청에 사용할 액티비티
     * @param serviceProviderCode
     * @param clientId
     * @param onetimeCode
     * @param is3rdParty
     * @param callback
     */
    public static void getTokenByOnetimeCode(Activity activity, String serviceProviderCode, String clientId, String onetimeCode, boolean is3rdParty, ApiCallback callback) {

        // Built as a JSON body, not form parameters. It travels as the "%entity" param set below.
        JsonObject params = new JsonObject();
        params.addProperty("serviceProviderCode", serviceProviderCode); // 서비스코드
        params.addProperty("version", "1.0"); // 버전
        params.addProperty("onetimeCode", onetimeCode); // 일회용 코드
        params.addProperty("targetClientId", clientId); // 앱 클라이언트 ID

        params.addProperty("clientIp", AppInfoUtils.getIpAddress()); // 클라이언트 IP
        // The same provision JSON goes under "provision" for third-party clients and under "terms"
        // otherwise. Only the key differs.
        if (is3rdParty) {
            params.add("provision", JsonUtils.getProvisionByJson()); // 약관동의
        } else {
            params.add("terms", JsonUtils.getProvisionByJson()); // 약관동의
        }

        // If the encoding is unsupported, the body and Content-Type are skipped and the request is
        // still sent. Java always supports UTF-8, so this catch is not expected to run.
        try {
            HttpEntity jsonEntity = new StringEntity(params.toString(), "UTF-8");
            callback.header("Content-Type", "application/json");
            callback.param("%entity", jsonEntity);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        // Uses apiByHeaderNonAuth rather than apiByHeader, since no access token exists until this
        // call returns.
        getQuery().apiByHeaderNonAuth(1, ApiUrl.PAYCOID_MEMBER_URL.GET_TOKEN_BY_ONETIME_CODE.getUrl(), callback, activity);
    }

    /**
     * AccessToken을 이용한 유저 정보 얻기
     *
     * @param activity 요청에 사용할 액티비티
     * @param accessToken
     * @param callback
     */
    public static void getUserTokenInfosByToken(Activity activity, String accessToken, ApiCallback callback) {

        // Sent as form params. The same token and client id also reach apiByHeader for the request
        // headers.
        callback.param("serviceProviderCode", PaycoLoginConfig.getServiceProviderCode());
        callback.param("version", "1.0"); // 버전
        callback.param("client_id", PaycoLoginConfig.getClientId()); // 앱 클라이언트 ID
        callback.param("access_token", accessToken); // AccessToken

        callback.param("informationYn", "Y"); // userId 가져오기 허용값(Y 고정)

        getQuery().apiByHeader(1, ApiUrl.PAYCOID_MEMBER_URL.GET_USERID_BY_TOKEN.getUrl(), callback, activity, accessToken, PaycoLoginConfig.getClientId());
    }

    /**
     * 로그 아이디를 서버로 전송한다.
     * @param aid        로그 아이디
     */
    public static void sendLogAid(String aid, ApiCallbackString callback) {
        // 헤더 셋팅
        callback.header("access_token", PaycoLoginInstance.getInstance().getAccessToken());
        callback.header("client_id", PaycoLoginConfig.getClientId());

        // sid and toast_bid are fixed. aid is appended without URL encoding, so it must already be
        // safe inside a query string.
        String sid = "payco_app";
        String toastBid = "donotsetcookie";
        String url = new StringBuilder().append(ApiUrl.PAYCOID_MEMBER_URL.SEND_LOG_AID.getUrl()).append("?sid=")
                .append(sid).append("&aid=").append(aid).append("&toast_bid=").append(toastBid).toString();
        getQuery().apiByString(0, url, callback);
    }

    /**
     * 3rd party 약관 표시 여부 얻기
     *
     * @param activity
     * @param serviceProviderCode
     * @param clientId
     * @param callback
     */
    public static void getThirdPartyYn(Activity activity, String serviceProviderCode, String clientId, ApiCallback callback) {

        JsonObject params = new JsonObject();
        params.addProperty("serviceProviderCode", serviceProviderCode); // 서비스코드
        params.addProperty("serviceClientId", clientId); // 앱 클라이언트 ID

        // Same pattern as getTokenByOnetimeCode. If encoding fails, the body and both headers are
        // skipped, but the request still goes out.
        try {
            HttpEntity jsonEntity = new StringEntity(params.toString(), "UTF-8");
            callback.header("Content-Type", "application/json");
            callback.header("User-Agent", AppInfoUtils.getDefaultApiUserAgent());
            callback.param("%entity", jsonEntity);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        getQuery().apiByHeaderNonAuth(1, ApiUrl.PAYCOID_MEMBER_URL.GET_THIRD_PARTY_YN.getUrl(), callback, activity);
    }
}
