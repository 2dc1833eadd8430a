/*
 * Defines the SDK's integer error codes and the factory methods that turn a code into a
 * GamebaseException with a fixed English message. Callers pass a domain string, a code, an
 * optional suffix for the message and an optional cause. Every overload ends in
 * newErrorWithAppendMessage. newErrorByServerError takes a negative server code from
 * GamebaseServerError, wraps it with the server's own message as the cause, and translates it into
 * one of these client codes. Callers then test getCode for the client meaning and getDetailCode
 * for the raw server value.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Gamebase SDK에서 사용하는 에러 규격을 정의한다.
 */
public class GamebaseError {
    // init 관련
    public static final int SUCCESS = 0;
    /**
     * General codes below 100 apply across features. Feature codes use their thousands digit as
     * the area: 2xxx launching, 3xxx auth, 4xxx purchase, 5xxx push, 6xxx UI, 8xxx server and 9999
     * catch-all.
     */
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int INVALID_JSON_FORMAT = 4;
    public static final int USER_PERMISSION = 5;

    public static final int NOT_SUPPORTED = 10;

    // socket 관련
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;
    public static final int SOCKET_ERROR = 110;
    /**
     * SOCKET_UNKNOWN_ERROR has no case in the message switch, so exceptions built with it carry
     * the text "Unknown error" while keeping code 999.
     */
    public static final int SOCKET_UNKNOWN_ERROR = 999;

    // Launching 관련
    public static final int LAUNCHING_SERVER_ERROR = 2001;
    /**
     * Codes 2002 to 2004 are targets of newErrorByServerError. Each comes one-to-one from the
     * launching-server code of the same name in GamebaseServerError.
     */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = 2002;
    public static final int LAUNCHING_UNREGISTERED_APP = 2003;
    public static final int LAUNCHING_UNREGISTERED_CLIENT = 2004;

    // 인증 관련
    public static final int AUTH_USER_CANCELED = 3001;
    /**
     * Within auth, the hundreds digit groups the operation: 30xx general, 31xx token login, 32xx
     * IdP login, 33xx add mapping, 34xx remove mapping, 35xx logout, 36xx withdraw, 37xx
     * playability and 3999 unknown.
     */
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;
    public static final int AUTH_NOT_EXIST_MEMBER = 3003;
    public static final int AUTH_INVALID_MEMBER = 3004;
    public static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;

    public static final int AUTH_TOKEN_LOGIN_FAILED = 3101;
    public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;
    public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;

    public static final int AUTH_IDP_LOGIN_FAILED = 3201;
    public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO = 3202;

    public static final int AUTH_ADD_MAPPING_FAILED = 3301;
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;
    public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO = 3304;

    public static final int AUTH_REMOVE_MAPPING_FAILED = 3401;
    public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;

    public static final int AUTH_LOGOUT_FAILED = 3501;

    public static final int AUTH_WITHDRAW_FAILED = 3601;

    public static final int AUTH_NOT_PLAYABLE = 3701;

    public static final int AUTH_UNKNOWN_ERROR = 3999;

    // 구매 관련
    public static final int PURCHASE_NOT_INITIALIZED = 4001;
    public static final int PURCHASE_USER_CANCELED = 4002;
    public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;
    /**
     * PURCHASE_NOT_ENOUGH_CASH has no message case, so it falls through to "Unknown error" text
     * with code 4004 kept.
     */
    public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;

    public static final int PURCHASE_NOT_SUPPORTED_MARKET = 4010;

    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;

    public static final int PURCHASE_UNKNOWN_ERROR = 4999;

    // 푸시 관련
    public static final int PUSH_NOT_REGISTERED = 5001;
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;
    public static final int PUSH_UNKNOWN_ERROR = 5999;

    // UI 관련
    public static final int UI_UNKNOWN_ERROR = 6999;

    // 서버 관련
    public static final int SERVER_INTERNAL_ERROR = 8001;
    /**
     * The three SERVER codes and UI_UNKNOWN_ERROR have no message case either. An exception built
     * from them, including the ones newErrorByServerError produces, reads "Unknown error" while
     * getCode still returns 8001, 8002, 8999 or 6999.
     */
    public static final int SERVER_REMOTE_SYSTEM_ERROR = 8002;
    public static final int SERVER_UNKNOWN_ERROR = 8999;

    // Unknown 에러
    public static final int UNKNOWN_ERROR = 9999;

    /**
     * Shortest form: no suffix and no cause. The message depends only on code.
     */
    public static GamebaseException newError(@NonNull String domain, int code) {
        return newErrorWithAppendMessage(domain, code, null, null);
    }

    /**
     * The cause becomes the exception's Throwable cause. GamebaseException reads its domain, code
     * and message back through getDetailDomain, getDetailCode and getDetailMessage.
     */
    public static GamebaseException newError(@NonNull String domain, int code, @Nullable Throwable cause) {
        return newErrorWithAppendMessage(domain, code, null, cause);
    }

    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code, @Nullable String appendMessage) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    /**
     * Picks a message by code, optionally appends a suffix, and builds the exception with domain
     * and code unchanged. Example: code INVALID_PARAMETER with appendMessage "userId" gives code 3
     * and message "Invalid parameter (userId)". The same call with a null or empty suffix gives
     * just "Invalid parameter".
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code, @Nullable String appendMessage, @Nullable Throwable cause) {
        String message;

        // Any code without a case falls to the default and gets "Unknown error". This includes
        // SUCCESS, UNKNOWN_ERROR, the server codes and any int not declared above.
        switch (code) {
            case NOT_INITIALIZED:
                message = "The Gamebase SDK must be initialized";
                break;
            case NOT_LOGGED_IN:
                message = "Call this API after log in";
                break;
            case INVALID_PARAMETER:
                message = "Invalid parameter";
                break;
            case INVALID_JSON_FORMAT:
                message = "Invalid JSON format";
                break;
            case USER_PERMISSION:
                message = "Permission error";
                break;

            case NOT_SUPPORTED:
                message = "Not supported";
                break;

            case SOCKET_RESPONSE_TIMEOUT:
                message = "Socket response timeout";
                break;
            case SOCKET_ERROR:
                message = "Socket error";
                break;

            case LAUNCHING_SERVER_ERROR:
                message = "Launching server error";
                break;
            case LAUNCHING_NOT_EXIST_CLIENT_ID:
                message = "The client ID does not exist.";
                break;
            case LAUNCHING_UNREGISTERED_APP:
                message = "This app is not registered.";
                break;
            case LAUNCHING_UNREGISTERED_CLIENT:
                message = "This client is not registered.";
                break;

            case AUTH_USER_CANCELED:
                message = "User cancel";
                break;
            case AUTH_NOT_SUPPORTED_PROVIDER:
                message = "Not supported provider";
                break;
            case AUTH_NOT_EXIST_MEMBER:
                message = "Not exist member";
                break;
            case AUTH_INVALID_MEMBER:
                message = "Invalid member";
                break;

            case AUTH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;

            // AUTH_TOKEN_LOGIN_FAILED and AUTH_IDP_LOGIN_FAILED share the text "Login failed", and
            // the three external-library codes share theirs too. Only getCode tells them apart.
            case AUTH_TOKEN_LOGIN_FAILED:
                message = "Login failed";
                break;
            case AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                message = "Invalid token info";
                break;
            case AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                message = "Invalid last logged in provider";
                break;
            case AUTH_IDP_LOGIN_FAILED:
                message = "Login failed";
                break;
            case AUTH_IDP_LOGIN_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;

            case AUTH_ADD_MAPPING_FAILED:
                message = "Mapping failed";
                break;
            case AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                message = "Already mapped to other member";
                break;
            case AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                message = "Already has same IDP";
                break;
            case AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;

            case AUTH_REMOVE_MAPPING_FAILED:
                message = "Remove mapping failed";
                break;
            case AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                message = "Remove mapping failed because this provider is last mapped IDP";
                break;
            case AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                message = "Currently logged-in provider can not be remove mapping";
                break;

            case AUTH_LOGOUT_FAILED:
                message = "Logout failed";
                break;

            case AUTH_WITHDRAW_FAILED:
                message = "Withdraw failed";
                break;

            case AUTH_NOT_PLAYABLE:
                message = "Not playable";
                break;

            case AUTH_UNKNOWN_ERROR:
                message = "Auth unknown error";
                break;

            case PURCHASE_NOT_INITIALIZED:
                message = "Purchase not initialized";
                break;
            case PURCHASE_USER_CANCELED:
                message = "User canceled purchase";
                break;
            case PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                message = "Not finished previous purchasing yet";
                break;

            case PURCHASE_NOT_SUPPORTED_MARKET:
                message = "Store code is invalid";
                break;

            case PURCHASE_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;

            case PURCHASE_UNKNOWN_ERROR:
                message = "Purchase unknown error";
                break;

            case PUSH_NOT_REGISTERED:
                message = "Push.registerPush() has not been called yet";
                break;
            case PUSH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case PUSH_UNKNOWN_ERROR:
                message = "Push unknown error";
                break;

            default:
                message = "Unknown error";
                break;
        }

        // TextUtils.isEmpty is true for both null and "", so only a non-empty suffix adds the "
        // (...)" part.
        if (!TextUtils.isEmpty(appendMessage)) {
            message = new StringBuilder(message).append(" (").append(appendMessage).append(")").toString();
        }

        // The four-argument constructor passes message and cause to RuntimeException. A null cause
        // leaves getCause null, so getDetailCode returns 0.
        return new GamebaseException(domain, code, message, cause);
    }

    /**
     * Builds two exceptions. The inner one holds the server's raw code and message under the same
     * domain. The outer one carries the translated client code and that code's fixed message, and
     * has the inner one as its cause. Example: server code MEMBER_NOT_EXIST (-4040401) with
     * message "m" gives getCode 3003 and getMessage "Not exist member". getDetailCode then gives
     * -4040401 and getDetailMessage gives "m".
     */
    public static GamebaseException newErrorByServerError(String domain, String apiId, int serverErrorCode, String serverErrorMessage) {
        GamebaseException serverError = new GamebaseException(domain, serverErrorCode, serverErrorMessage);

        int newErrorCode;
        // Several server codes collapse into one client code, so the mapping cannot be reversed.
        // The raw server code survives only in the cause.
        switch (serverErrorCode) {
            // Auth
            case GamebaseServerError.MEMBER_NOT_EXIST:
                newErrorCode = GamebaseError.AUTH_NOT_EXIST_MEMBER;
                break;
            // apiId is read only in this case, so it must be non-null whenever the server sends
            // MEMBER_INVALID_AUTH. Matching ignores case, so "TOKENLOGIN" also selects the
            // token-login code.
            case GamebaseServerError.MEMBER_INVALID_AUTH:
                if (apiId.equalsIgnoreCase("tokenLogin")) {
                    newErrorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else if (apiId.equalsIgnoreCase("idPLogin")) {
                    newErrorCode = GamebaseError.AUTH_IDP_LOGIN_FAILED;
                } else if (apiId.equalsIgnoreCase("addMapping")) {
                    newErrorCode = GamebaseError.AUTH_ADD_MAPPING_FAILED;
                } else if (apiId.equalsIgnoreCase("removeMapping")) {
                    newErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_FAILED;
                } else {
                    newErrorCode = GamebaseError.AUTH_UNKNOWN_ERROR;
                }
                break;
            // Two different member mismatch codes both become AUTH_INVALID_MEMBER.
            case GamebaseServerError.MEMBER_INVALID_MEMBER:
            case GamebaseServerError.MEMBER_USER_ID_MISS_MATCH:
                newErrorCode = GamebaseError.AUTH_INVALID_MEMBER;
                break;
            case GamebaseServerError.MEMBER_ALREADY_WITHDRAWN:
                newErrorCode = GamebaseError.AUTH_WITHDRAW_FAILED;
                break;
            case GamebaseServerError.MEMBER_ALREADY_MAPPED_MEMBER:
                newErrorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
                break;
            case GamebaseServerError.MEMBER_ALREADY_MAPPED_IDP:
                newErrorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
                break;
            case GamebaseServerError.MEMBER_LAST_MAPPED_IDP:
                newErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
                break;
            // An app id mismatch from the member server is reported as a caller input problem,
            // INVALID_PARAMETER.
            case GamebaseServerError.MEMBER_APP_ID_MISS_MATCH:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;

            // Gateway
            case GamebaseServerError.GATEWAY_UNKNOWN_SYSTEM:
                newErrorCode = GamebaseError.SERVER_UNKNOWN_ERROR;
                break;
            // These server-side failures report SERVER_INTERNAL_ERROR. GATEWAY_UNKNOWN_SYSTEM just
            // above goes to SERVER_UNKNOWN_ERROR instead.
            case GamebaseServerError.GATEWAY_GB_ID_SYSTEM_ERROR:
            case GamebaseServerError.GATEWAY_REQUEST_WORKER_ERROR:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case GamebaseServerError.GATEWAY_MISSING_REQUEST_PARAMETER:
            case GamebaseServerError.GATEWAY_INVALID_APP_ID:
            case GamebaseServerError.GATEWAY_PRODUCT_DATA_NOT_FOUND:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            case GamebaseServerError.GATEWAY_REQUEST_API_NOT_FOUND:
                newErrorCode = GamebaseError.NOT_SUPPORTED;
                break;
            // Applies whatever apiId is: any request rejected for its access token is reported as
            // invalid token info.
            case GamebaseServerError.GATEWAY_INVALID_ACCESS_TOKEN:
                newErrorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                break;
            case GamebaseServerError.GATEWAY_JSON_PARSING_ERROR:
                newErrorCode = GamebaseError.INVALID_JSON_FORMAT;
                break;

            // Launching
            case GamebaseServerError.LAUNCHING_NOT_EXIST_CLIENT_ID:
                newErrorCode = GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID;
                break;
            case GamebaseServerError.LAUNCHING_UNREGISTERED_APP:
                newErrorCode = GamebaseError.LAUNCHING_UNREGISTERED_APP;
                break;
            case GamebaseServerError.LAUNCHING_UNREGISTERED_CLIENT:
                newErrorCode = GamebaseError.LAUNCHING_UNREGISTERED_CLIENT;
                break;
            // This gateway code maps to AUTH_REMOVE_MAPPING_LOGGED_IN_IDP (3403), the error for
            // trying to unmap the provider currently logged in.
            case GamebaseServerError.GATEWAY_LOGGED_IN_IDP_COULD_NOT_DELETED:
                newErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
                break;
            case GamebaseServerError.GATEWAY_GB_LNC_SYSTEM_ERROR:
                newErrorCode = GamebaseError.LAUNCHING_SERVER_ERROR;
                break;
            // Queue full and queue timeout both become SERVER_INTERNAL_ERROR, so callers cannot
            // tell them apart without getDetailCode.
            case GamebaseServerError.GATEWAY_QUEUE_CAPACITY_FULL:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case GamebaseServerError.GATEWAY_QUEUE_TIME_OUT:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;

            // FED
            case GamebaseServerError.TYPE_MISS_MATCH:
            // Six request-validation failures collapse into INVALID_PARAMETER.
            case GamebaseServerError.ILLEGAL_ARGUMENT:
            case GamebaseServerError.HTTP_MESSAGE_NOT_READABLE:
            case GamebaseServerError.MISSING_SERVLET_REQUEST_PARAMETER:
            case GamebaseServerError.METHOD_ARGUMENT_NOT_VALID:
            case GamebaseServerError.METHOD_ARGUMENT_TYPE_MISMATCH:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            case GamebaseServerError.REMOTE_SYSTEM:
                newErrorCode = GamebaseError.SERVER_REMOTE_SYSTEM_ERROR;
                break;
            case GamebaseServerError.INVALID_APP_ID:
            case GamebaseServerError.INVALID_APP_KEY:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            // Both unauthenticated codes surface as NOT_LOGGED_IN, the same code the client uses
            // before login.
            case GamebaseServerError.NOT_AUTHENTICATED:
            case GamebaseServerError.LIGHT_HOUSE_NOT_AUTHENTICATED:
                newErrorCode = GamebaseError.NOT_LOGGED_IN;
                break;
            case GamebaseServerError.LIGHT_HOUSE_NO_SUCH_REQUEST_API:
                newErrorCode = GamebaseError.NOT_SUPPORTED;
                break;
            case GamebaseServerError.UNKNOWN_SYSTEM:
            case GamebaseServerError.LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case GamebaseServerError.LIGHT_HOUSE_JSON_PARSING_ERROR:
                newErrorCode = GamebaseError.INVALID_JSON_FORMAT;
                break;

            // Any server code not listed, including positive values, becomes UNKNOWN_ERROR (9999).
            // The original still comes back through getDetailCode.
            default:
                newErrorCode = GamebaseError.UNKNOWN_ERROR;
                break;
        }

        // The server's message is not appended here. It appears only through getDetailMessage on
        // the returned exception.
        return newError(domain, newErrorCode, serverError);
    }
}
