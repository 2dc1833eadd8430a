package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP API들의 결과를 담는 클래스.
 */
public class IapResult {
    /**
     * 상점 서비스가 연결되어있지 않아서 API 를 사용할 수 없는 경우.
     */
    public static final int SERVICE_DISCONNECTED = -1;

    /**
     * 요청한 기능을 제공하지 않는 경우.
     */
    public static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * 상점 서비스와의 통신에 시간초과가 발생한 경우.
     */
    public static final int SERVICE_TIMEOUT = -3;

    /**
     * 요청한 기능을 수행 하였습니다.
     */
    public static final int OK = 0;

    /**
     * 사용자가 결제를 취소한 경우.
     */
    public static final int USER_CANCELED = 1;

    /**
     * 현재 서비스를 제공할 수 없는 경우.
     */
    public static final int SERVICE_UNAVAILABLE = 2;

    /**
     * API 버전을 지원하지 않아 구매 서비스를 사용할 수 없는 경우.
     */
    public static final int BILLING_UNAVAILABLE = 3;

    /**
     * 요청한 상품을 구매할 수 없는 경우.
     */
    public static final int PRODUCT_UNAVAILABLE = 4;

    /**
     * 개발자가 수정할 수 있는 문제로 에러가 발생한 경우.
     */
    public static final int DEVELOPER_ERROR = 5;

    /**
     * 에러 발생으로 API 실행이 완료 되지 않은 경우.
     */
    public static final int ERROR = 6;

    /**
     * 이미 구매한 상품을 다시 구매하려 하는 경우.
     */
    public static final int PRODUCT_ALREADY_OWNED = 7;

    /**
     * 소유하고 있지 않은 상품을 consume 하려 할 때.
     */
    public static final int PRODUCT_NOT_OWNED = 8;

    /**
     * 사용자 ID가 등록 되어있지 않은 경우.
     */
    public static final int USER_ID_NOT_REGISTERED = 9;

    /**
     * 결제중인 상품이 존재하는 경우.
     */
    public static final int PURCHASE_PENDING = 10;

    /**
     * 앱이 비활성화 되어있어서 결제를 진행 할 수 없는 경우.
     */
    public static final int INACTIVATED_APP = 101;

    /**
     * 단말의 네트워크 연결이 끊어진 경우.
     */
    public static final int NETWORK_NOT_CONNECTED = 102;

    /**
     * 구매 인증 과정에서 에러가 발생한 경우.
     */
    public static final int VERIFY_PURCHASE_FAILED = 103;

    /**
     * Consume 하려는 상품이 이미 Consume 된 상태인 경우.
     */
    public static final int PURCHASE_ALREADY_CONSUMED = 104;

    /**
     * 이미 환불된 구매인 경우.
     */
    public static final int PURCHASE_ALREADY_REFUNDED = 105;

    /**
     * 구매 가능한 수량을 초과한 경우.
     */
    public static final int PURCHASE_LIMIT_EXCEEDED = 106;

    /**
     * ONE store 에 로그인되어 있지 않은 경우. 결제시 발생 할 수 있습니다.
     */
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301;

    /**
     * ONE store 결제 앱이 업데이트 또는 설치되어 있지 않은 경우. 결제시 발생 할 수 있습니다.
     */
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;

    /**
     * ONE store 결제를 요청 하였으나, 비정상적인 요청인 경우. 결제시 발생 할 수 있습니다.
     */
    public static final int ONESTORE_SECURITY_ERROR = 303;

    /**
     * ONE store 결제 과정에서 오류가 발생한 경우. 결제시 발생 할 수 있습니다.
     */
    public static final int ONESTORE_PURCHASE_FAILED = 304;

    /**
     * 갤럭시 스토어에 로그인되어 있지 않은 경우.
     */
    public static final int GALAXY_NOT_LOGGED_IN = 501;

    /**
     * 갤럭시 스토어 결제 앱이 업데이트 또는 설치되어 있지 않은 경우.
     */
    public static final int GALAXY_NOT_UPDATED = 502;

    /**
     * 갤럭시 결제 과정에서 에러가 발생한 경우.
     */
    public static final int GALAXY_PURCHASE_FAILED = 504;

    /**
     * 갤럭시 스토어 서비스가 거부된 경우.
     */
    public static final int GALAXY_SERVICE_DENIED = 505;

    /**
     * 예상하지 못한 에러 상황.
     */
    public static final int UNDEFINED_ERROR = 9999;

    /**
     * All three fields are final and set once in the constructor, so a result never changes after
     * creation.
     */
    private final int code;
    private final String message;
    private final Throwable cause;

    /**
     * {@link IapResult} 의 생성자 입니다.
     *
     * @param code    결과 코드
     * @param message 결과 메시지
     * @param cause   에러 객체
     */
    public IapResult(int code,
                     @NonNull String message,
                     @Nullable Throwable cause) {
        // The message is not checked here; @NonNull is only an annotation and is not enforced at
        // runtime.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * {@link IapResult} 의 생성자 입니다.
     *
     * @param code    결과 코드
     * @param message 결과 메시지
     */
    public IapResult(int code, @NonNull String message) {
        // Shorthand for a result with no cause.
        this(code, message, null);
    }

    /**
     * Result 코드를 반환 합니다.
     *
     * @return Result 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * Result 메시지를 반환 합니다.
     *
     * @return Result 메시지
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Cause 를 반환 합니다.
     *
     * @return Cause
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * 결과 코드가 성공인지 확인 합니다.
     *
     * @return 성공이면 <code>true</code>, 실패면 <code>false</code>를 반환
     */
    public boolean isSuccess() {
        // Only OK (0) counts as success. Any other value, including codes with no constant in this
        // class, is a failure.
        return code == OK;
    }

    /**
     * 결과 코드가 실패인지 확인 합니다.
     *
     * @return 실패이면 <code>true</code>, 성공이면 <code>false</code>를 반환
     */
    public boolean isFailure() {
        // The exact complement of isSuccess, so every result is either a success or a failure,
        // never both.
        return !isSuccess();
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt drops null values, so the "cause" key is absent when no Throwable was given. A
        // given Throwable is written as its toString() text.
        return new JSONObject().putOpt("code", code)
                               .putOpt("message", message)
                               .putOpt("cause", cause);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            // A JSONException is only printed here, and null is returned instead.
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // If serialization fails, this prints "IapResult: null".
        return "IapResult: " + toJsonPrettyString();
    }

    /**
     * The code is always OK; the message is free text.
     */
    public static IapResult newSuccess(@NonNull String message) {
        return new IapResult(OK, message);
    }

    public static IapResult newSuccess() {
        // Same text as IapResultMessages.SUCCESS.
        return newSuccess("Success.");
    }

    /**
     * Maps a code to a fixed English text. Each text equals the IapResultMessages constant of the
     * same name, so edit both together. Otherwise results from IapResults.newResult would read
     * differently from the prebuilt IapResults.
     */
    public static String getResultMessages(int code) {
        String result;
        // Cases follow the code groups: negatives for the store connection, 0 to 10 general, 101
        // to 106 service-side, 301 to 304 ONE store, the 500s Galaxy store, and 9999 as a
        // catch-all.
        switch (code) {
            case SERVICE_DISCONNECTED:
                result = "Store service is not connected.";
                break;
            case FEATURE_NOT_SUPPORTED:
                result = "Requested feature is not supported.";
                break;
            case SERVICE_TIMEOUT:
                result = "Timeout communicating with service.";
                break;
            case OK:
                result = "Success.";
                break;
            case USER_CANCELED:
                result = "User canceled.";
                break;
            case SERVICE_UNAVAILABLE:
                result = "Service is unavailable.";
                break;
            case BILLING_UNAVAILABLE:
                result = "API version is not supported.";
                break;
            case PRODUCT_UNAVAILABLE:
                result = "Requested product is unavailable.";
                break;
            case DEVELOPER_ERROR:
                result = "Developer error.";
                break;
            case ERROR:
                result = "Fatal error during the API action.";
                break;
            case PRODUCT_ALREADY_OWNED:
                result = "Failure to purchase since product is already owned.";
                break;
            case PRODUCT_NOT_OWNED:
                result = "Failure to consume since product is not owned.";
                break;
            case USER_ID_NOT_REGISTERED:
                result = "User ID is not registered.";
                break;
            case INACTIVATED_APP:
                result = "App is not active.";
                break;
            case NETWORK_NOT_CONNECTED:
                result = "Network not connected.";
                break;
            case VERIFY_PURCHASE_FAILED:
                result = "Failure to verify purchase.";
                break;
            case PURCHASE_ALREADY_CONSUMED:
                result = "Purchase already consumed.";
                break;
            case PURCHASE_ALREADY_REFUNDED:
                result = "Purchase already refunded.";
                break;
            case PURCHASE_LIMIT_EXCEEDED:
                result = "Purchase limit exceeded.";
                break;
            case ONESTORE_SERVICE_NOT_LOGGED_IN:
                result = "OneStore service is not logged in.";
                break;
            case ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED:
                result = "OneStore service is not updated or installed.";
                break;
            case ONESTORE_SECURITY_ERROR:
                result = "Abnormal purchase request.";
                break;
            case ONESTORE_PURCHASE_FAILED:
                result = "Purchase request failed.";
                break;
            case GALAXY_NOT_LOGGED_IN:
                result = "Galaxy service is not logged in.";
                break;
            case GALAXY_NOT_UPDATED:
                result = "Galaxy service is not updated or installed.";
                break;
            case GALAXY_PURCHASE_FAILED:
                result = "Galaxy purchase failed.";
                break;
            case GALAXY_SERVICE_DENIED:
                result = "Galaxy service denied.";
                break;
            case UNDEFINED_ERROR:
                result = "Undefined error.";
                break;
            // Every code without a case ends here. Its text "Unknown error." differs from
            // UNDEFINED_ERROR's "Undefined error.".
            default:
                result = "Unknown error.";
                break;
        }

        return result;
    }
}
