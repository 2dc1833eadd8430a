/*
 * Integer error codes that Gamebase server components send back, grouped by the component named in
 * each block comment. Every value is negative, so none can equal a client code in GamebaseError,
 * which are all zero or positive. The only shown consumer is GamebaseError.newErrorByServerError.
 * It matches these constants by exact equality in a switch and maps each to a client code, so the
 * constants must stay distinct; a duplicate value would not compile as a case label. Values
 * arriving from the server that match none of them become UNKNOWN_ERROR.
 */
package com.pridalio.android.gamebase.base;

/**
 * Gamebase Server에서 사용하는 에러 코드 규격을 정의한다.
 */
public class GamebaseServerError {
    /*
     * Spring FED
     */
    public static final int TYPE_MISS_MATCH = -4000001;
    public static final int ILLEGAL_ARGUMENT = -4000002;
    public static final int HTTP_MESSAGE_NOT_READABLE = -4000003;
    public static final int MISSING_SERVLET_REQUEST_PARAMETER = -4000004;
    public static final int METHOD_ARGUMENT_NOT_VALID = -4000005;
    public static final int METHOD_ARGUMENT_TYPE_MISMATCH = -4000006;

    /*
     * Toast FED
     */
    public static final int INVALID_APP_ID = -4010001;
    /**
     * INVALID_APP_ID and GATEWAY_INVALID_APP_ID are separate values from different components, and
     * both translate to INVALID_PARAMETER.
     */
    public static final int INVALID_APP_KEY = -4010002;
    public static final int NOT_AUTHENTICATED = -4010003;

    /**
     * UNKNOWN_SYSTEM translates to SERVER_INTERNAL_ERROR, while GATEWAY_UNKNOWN_SYSTEM translates
     * to SERVER_UNKNOWN_ERROR.
     */
    public static final int UNKNOWN_SYSTEM = -5000001;
    public static final int REMOTE_SYSTEM = -5000002;

    /*
     * Light House
     */
    public static final int LIGHT_HOUSE_NOT_AUTHENTICATED = -4010101;
    public static final int LIGHT_HOUSE_NO_SUCH_REQUEST_API = -4040101;
    public static final int LIGHT_HOUSE_JSON_PARSING_ERROR = -4150101;

    public static final int LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR = -5000101;

    /*
     * Gateway
     */
    public static final int GATEWAY_JSON_PARSING_ERROR = -4000201;
    public static final int GATEWAY_MISSING_REQUEST_PARAMETER = -4000202;

    public static final int GATEWAY_INVALID_APP_ID = -4010202;
    public static final int GATEWAY_INVALID_ACCESS_TOKEN = -4010203;

    public static final int GATEWAY_PRODUCT_DATA_NOT_FOUND = -4040201;
    public static final int GATEWAY_REQUEST_API_NOT_FOUND = -4040202;

    /**
     * Listed under Gateway, it translates to AUTH_REMOVE_MAPPING_LOGGED_IN_IDP.
     */
    public static final int GATEWAY_LOGGED_IN_IDP_COULD_NOT_DELETED = -4050201;

    public static final int GATEWAY_UNKNOWN_SYSTEM = -5000201;
    public static final int GATEWAY_REQUEST_WORKER_ERROR = -5000202;

    public static final int GATEWAY_QUEUE_TIME_OUT = -5040201;
    public static final int GATEWAY_QUEUE_CAPACITY_FULL = -5040202;

    public static final int GATEWAY_GB_LNC_SYSTEM_ERROR = -5100201;
    public static final int GATEWAY_GB_ID_SYSTEM_ERROR = -5110201;

    /*
     * Launching Server
     */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = -4040301;
    /**
     * These share names with GamebaseError's launching constants but not values, and
     * newErrorByServerError maps each to its namesake.
     */
    public static final int LAUNCHING_UNREGISTERED_APP = -4040302;
    public static final int LAUNCHING_UNREGISTERED_CLIENT = -4040303;

    /*
     * Member
     */
    public static final int MEMBER_APP_ID_MISS_MATCH = -4000401;
    public static final int MEMBER_USER_ID_MISS_MATCH = -4000402;
    public static final int MEMBER_INVALID_MEMBER = -4000403;
    /**
     * The only server code whose translation depends on the apiId passed to newErrorByServerError.
     */
    public static final int MEMBER_INVALID_AUTH = -4000404;

    public static final int MEMBER_NOT_EXIST = -4040401;

    public static final int MEMBER_LAST_MAPPED_IDP = -4060401;

    public static final int MEMBER_ALREADY_WITHDRAWN = -4100401;

    public static final int MEMBER_ALREADY_MAPPED_MEMBER = -4120401;
    public static final int MEMBER_ALREADY_MAPPED_IDP = -4120402;
}
