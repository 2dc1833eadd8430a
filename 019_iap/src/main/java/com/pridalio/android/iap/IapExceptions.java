package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillException;

/**
 * Defines predefined exceptions.
 */
public class IapExceptions {

    /** The service is unavailable. */
    public static final IapException SERVICE_UNAVAILABLE = newException(IapResults.SERVICE_UNAVAILABLE);

    /**
     * An already owned product cannot be repurchased.
     */
    public static final IapException PRODUCT_ALREADY_OWNED = newException(IapResults.PRODUCT_ALREADY_OWNED);

    /**
     * The user ID is not registered.
     */
    public static final IapException USER_ID_NOT_REGISTERED = newException(IapResults.USER_ID_NOT_REGISTERED);

    /** The requested purchase is pending. */
    public static final IapException PURCHASE_PENDING = newException(IapResults.PURCHASE_PENDING);

    /** The requested purchase cannot be processed. */
    public static final IapException PURCHASE_CANNOT_BE_PROCESSED = newException(IapResults.PURCHASE_CANNOT_BE_PROCESSED);

    /** Store code is null or empty. */
    public static final IapException NULL_STORE_CODE = newException(IapResults.NULL_STORE_CODE);

    /** User ID is null or empty. */
    public static final IapException NULL_USER_ID = newException(IapResults.NULL_USER_ID);

    /** Product ID is null or empty. */
    public static final IapException NULL_PRODUCT_ID = newException(IapResults.NULL_PRODUCT_ID);

    /** Product type is null or empty. */
    public static final IapException NULL_PRODUCT_TYPE = newException(IapResults.NULL_PRODUCT_TYPE);

    /** Product title is null or empty. */
    public static final IapException NULL_PRODUCT_TITLE = newException(IapResults.NULL_PRODUCT_TITLE);

    /** Product sequence is null or empty. */
    public static final IapException NULL_PRODUCT_SEQUENCE = newException(IapResults.NULL_PRODUCT_SEQUENCE);

    /** Price currency code is null or empty. */
    public static final IapException NULL_PRICE_CURRENCY_CODE = newException(IapResults.NULL_PRICE_CURRENCY_CODE);

    /** Payment sequence is null or empty. */
    public static final IapException NULL_PAYMENT_SEQUENCE = newException(IapResults.NULL_PAYMENT_SEQUENCE);

    /** Order ID is null or empty. */
    public static final IapException NULL_ORDER_ID = newException(IapResults.NULL_ORDER_ID);

    /** Access token is null or empty. */
    public static final IapException NULL_ACCESS_TOKEN = newException(IapResults.NULL_ACCESS_TOKEN);

    /** Updated purchases are {@code null}. */
    public static final IapException NULL_UPDATE_PURCHASES = newException(IapResults.NULL_UPDATE_PURCHASES);

    /**
     * Creates a new {@link IapException} for a given unregistered product ID.
     *
     * @param productId An unregistered product ID; cannot be {@code null}.
     * @return A new {@link IapException} for a given unregistered product ID.
     */
    public static IapException newProductNotRegistered(@NonNull final String productId) {
        // Thrown by queryCachedProduct when no product matches the ID; the ID is handed to
        // IapResults for the result.
        return newException(IapResults.newProductNotRegistered(productId));
    }

    /**
     * Creates a new {@link IapException} for a given product type that is not supported.
     *
     * @param productType A product type that is not supported; cannot be {@code null}.
     * @return A new {@link IapException} for a given product type that is not supported.
     */
    public static IapException newProductTypeNotSupported(@NonNull final String productType) {
        return newException(IapResults.newProductTypeNotSupported(productType));
    }

    /**
     * Creates a new {@link IapException} for a given not activated product ID.
     *
     * @param productId A not activated product ID; cannot be {@code null}.
     * @return A new {@link IapException} for a given not activated product ID.
     */
    public static IapException newProductNotActivated(@NonNull final String productId) {
        return newException(IapResults.newProductNotActivated(productId));
    }

    /**
     * Creates a new {@link IapException} for an already owned product.
     *
     * @param message Detail message; cannot be {@code null}.
     * @return A new {@link IapException} for an already owned product.
     */
    public static IapException newProductAlreadyOwned(@NonNull final String message) {
        // Unlike the PRODUCT_ALREADY_OWNED constant, this carries a caller-supplied detail
        // message.
        return newException(IapResults.newProductAlreadyOwned(message));
    }

    /**
     * Creates a new {@link IapException} for a given JSON parsing error
     *
     * @param cause A cause of the JSON parsing error; cannot be {@code null}.
     * @return A new {@link IapException} for a given JSON parsing error
     */
    public static IapException newJsonParsingError(@NonNull final Throwable cause) {
        // The original cause is handed to IapResults rather than being thrown directly.
        return newException(IapResults.newJsonParsingError(cause));
    }

    /**
     * Creates a new {@link IapException} for a given interrupted exception.
     *
     * @param cause A cause of the interrupted exception; cannot be {@code null}.
     * @return A new {@link IapException} for a given interrupted exception.
     */
    public static IapException newInterruptedException(@NonNull Throwable cause) {
        // The interrupted cause is wrapped the same way, so callers only ever catch IapException.
        return newException(IapResults.newInterruptedException(cause));
    }

    /**
     * Creates a new {@link IapException} for a given no such algorithm exception.
     *
     * @param cause A cause of the algorithm exception; cannot be {@code null}.
     * @return A new {@link IapException} for a given no such algorithm exception.
     */
    public static IapException newNoSuchAlgorithmException(@NonNull Throwable cause) {
        return newException(IapResults.newNoSuchAlgorithmException(cause));
    }

    /**
     * Creates a new {@link IapException} for a developer error with a detailed message.
     *
     * @param message Detail error message; cannot be {@code null}.
     * @return A new {@link IapException} for a developer error.
     */
    public static IapException newError(@NonNull final String message) {
        return newException(new IapResult(IapResult.ERROR, message));
    }

    public static IapException newDeveloperError(@NonNull final String message) {
        // For misuse by the calling app; the message is passed through unchanged.
        return newException(IapResults.newDeveloperError(message));
    }

    /**
     * Creates a new {@link IapException} from a given {@link MobillException}.
     *
     * @param exception A {@link MobillException}; cannot be {@code null}.
     * @return A new {@link IapException} containing a result create from a given {@link MobillException}.
     */
    public static IapException newException(@NonNull final MobillException exception) {
        // Turns a Mobill-layer error into an IapResult, letting AbstractIapClient expose only
        // IapException to its callers.
        return newException(IapResults.newResult(exception));
    }

    /**
     * Creates a new {@link IapException} from a given {@link IapResult}.
     *
     * @param iapResult An {@link IapResult}; cannot be {@code null}.
     * @return A new {@link IapException} containing a given {@link IapResult}.
     */
    public static IapException newException(@NonNull final IapResult iapResult) {
        // Every factory here ends in this call, so each returns a new exception with its own stack
        // trace. The public constants above, by contrast, are created once when the class loads,
        // and the same object is rethrown each time.
        return new IapException(iapResult);
    }
}
