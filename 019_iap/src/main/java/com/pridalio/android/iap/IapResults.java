/*
 * Builds IapResult values: fixed results are shared static constants, and factory methods make
 * results that carry an ID, a type, a message or a Throwable. Results from the Mobill layer go
 * through ErrorCodeMapper to get an IapResult code, and IapResult.getResultMessages then picks the
 * message from that mapped code. Every path ends in one of the two private build helpers, which
 * call the IapResult constructors.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.iap.util.ErrorCodeMapper;

public class IapResults {
    /**
     * A single instance is shared by every caller; IapResult has only final fields and no setters,
     * so returning the same object each time does no harm.
     */
    public static final IapResult SERVICE_DISCONNECTED = build(IapResult.SERVICE_DISCONNECTED, IapResultMessages.SERVICE_DISCONNECTED);

    public static final IapResult FEATURE_NOT_SUPPORTED = build(IapResult.FEATURE_NOT_SUPPORTED, IapResultMessages.FEATURE_NOT_SUPPORTED);
    public static final IapResult SERVICE_UNAVAILABLE = build(IapResult.SERVICE_UNAVAILABLE, IapResultMessages.SERVICE_UNAVAILABLE);
    public static final IapResult PRODUCT_ALREADY_OWNED = build(IapResult.PRODUCT_ALREADY_OWNED, IapResultMessages.PRODUCT_ALREADY_OWNED);
    public static final IapResult SUCCESS = build(IapResult.OK, IapResultMessages.SUCCESS);
    public static final IapResult USER_ID_NOT_REGISTERED = build(IapResult.USER_ID_NOT_REGISTERED, IapResultMessages.USER_ID_NOT_REGISTERED);
    public static final IapResult PURCHASE_PENDING = build(IapResult.PURCHASE_PENDING, IapResultMessages.PURCHASE_PENDING);
    /**
     * No separate code exists for a purchase already in progress, so it is reported as
     * DEVELOPER_ERROR; callers that switch on the code cannot tell it apart from the NULL_
     * results.
     */
    public static final IapResult PURCHASE_IN_PROGRESS = build(IapResult.DEVELOPER_ERROR, IapResultMessages.PURCHASE_IN_PROGRESS);
    public static final IapResult PURCHASE_CANNOT_BE_PROCESSED = build(IapResult.ERROR, IapResultMessages.PURCHASE_CANNOT_BE_PROCESSED);

    /**
     * These results go with the validation messages: a missing required input is reported as
     * DEVELOPER_ERROR (5) and only the message tells the cases apart.
     */
    public static final IapResult NULL_STORE_CODE = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_STORE_CODE);
    public static final IapResult NULL_USER_ID = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_USER_ID);
    public static final IapResult NULL_PRODUCT_ID = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_ID);
    public static final IapResult NULL_PRODUCT_TYPE = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_TYPE);
    public static final IapResult NULL_PRODUCT_TITLE = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_TITLE);
    public static final IapResult NULL_PRODUCT_SEQUENCE = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRODUCT_SEQUENCE);
    public static final IapResult NULL_PRICE_CURRENCY_CODE = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PRICE_CURRENCY_CODE);
    public static final IapResult NULL_PAYMENT_SEQUENCE = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_PAYMENT_SEQUENCE);
    public static final IapResult NULL_ORDER_ID = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_ORDER_ID);
    public static final IapResult NULL_ACCESS_TOKEN = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_ACCESS_TOKEN);
    public static final IapResult NULL_UPDATE_PURCHASES = build(IapResult.DEVELOPER_ERROR, IapResultMessages.NULL_UPDATE_PURCHASES);

    /**
     * The product ID is quoted in the text; for "gem_100" the result has code PRODUCT_UNAVAILABLE
     * (4) and message "\"gem_100\" is the unregistered product ID.".
     */
    public static IapResult newProductNotRegistered(@NonNull String productId) {
        String message = "\"" + productId + "\" is the unregistered product ID.";
        return build(IapResult.PRODUCT_UNAVAILABLE, message);
    }

    public static IapResult newProductTypeNotSupported(@NonNull String productType) {
        return build(IapResult.PRODUCT_UNAVAILABLE, String.format("Product type(\"%s\") is not supported.", productType));
    }

    public static IapResult newProductNotActivated(@NonNull String productId) {
        return build(IapResult.PRODUCT_UNAVAILABLE, String.format("Product(\"%s\") is deactivated.", productId));
    }

    public static IapResult newProductAlreadyOwned(@NonNull String message) {
        return build(IapResult.PRODUCT_ALREADY_OWNED, message);
    }

    /**
     * When the cause has no message, the result's message is null and toJsonObject leaves out the
     * "message" key, because putOpt skips null values.
     */
    public static IapResult newJsonParsingError(@NonNull Throwable cause) {
        // cause 의 message 는 null 또는 empty 일수 있다.
        return build(IapResult.DEVELOPER_ERROR, cause.getMessage(), cause);
    }

    public static IapResult newInterruptedException(@NonNull Throwable cause) {
        // cause 의 message 는 null 또는 empty 일수 있다.
        return build(IapResult.ERROR, cause.getMessage(), cause);
    }

    public static IapResult newNoSuchAlgorithmException(@NonNull Throwable cause) {
        // cause 의 message 는 null 또는 empty 일수 있다.
        return build(IapResult.ERROR, cause.getMessage(), cause);
    }

    public static IapResult newDeveloperError(@NonNull String message) {
        return build(IapResult.DEVELOPER_ERROR, message);
    }

    /**
     * The result is wrapped in a new MobillException so both overloads share one mapping path;
     * that new exception becomes the cause of the IapResult.
     */
    public static IapResult newResult(@NonNull MobillResult result) {
        return newResult(new MobillException(result));
    }

    /**
     * The message comes from the mapped code, not from the Mobill result, so a mapped code with no
     * case in getResultMessages gets "Unknown error."; the exception is kept as the cause.
     */
    public static IapResult newResult(@NonNull MobillException exception) {
        int code = ErrorCodeMapper.mapErrorCode(exception.getResult().getCode());
        return build(code, IapResult.getResultMessages(code), exception);
    }

    private static IapResult build(int code, @NonNull String message) {
        return new IapResult(code, message);
    }

    /**
     * Apart from the two-argument build above, this is the only place a result is created, so a
     * change to how results are built goes here.
     */
    private static IapResult build(int code, @NonNull String message, @Nullable Throwable cause) {
        return new IapResult(code, message, cause);
    }
}
