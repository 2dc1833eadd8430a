package com.pridalio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.util.TextUtil;

import java.nio.charset.Charset;

/**
 * The user of the IAP service. Google Play keeps the user with each purchase as its obfuscated account ID, which is
 * the user ID's transaction form here ({@link #getTransactionUserId()}, URL-safe Base64), so a purchase found later
 * in the store tells whose it is ({@link #fromString(String)}).
 */
public final class GoogleIapUser {

    /** Google Play keeps at most 64 characters of an obfuscated account ID. */
    private static final int MAX_TRANSACTION_USER_ID_LENGTH = 64;

    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @NonNull
    private final String userId;
    @NonNull
    private final String transactionUserId;

    private GoogleIapUser(@NonNull String userId, @NonNull String transactionUserId) {
        this.userId = userId;
        this.transactionUserId = transactionUserId;
    }

    /**
     * Creates the user of a user ID.
     *
     * @throws IapException if the user ID is empty or too long to be kept with a Google Play purchase.
     */
    @NonNull
    public static GoogleIapUser create(@Nullable String userId) throws IapException {
        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.USER_ID_NOT_REGISTERED;
        }
        String transactionUserId = Base64.encodeToString(userId.getBytes(UTF_8), BASE64_FLAGS);
        if (transactionUserId.length() > MAX_TRANSACTION_USER_ID_LENGTH) {
            throw IapExceptions.newDeveloperError("User ID is too long: " + userId);
        }
        return new GoogleIapUser(userId, transactionUserId);
    }

    /**
     * Returns the user whose transaction user ID (a purchase's obfuscated account ID) is given.
     *
     * @throws IapException if it is empty or not a transaction user ID.
     */
    @NonNull
    public static GoogleIapUser fromString(@Nullable String transactionUserId) throws IapException {
        if (TextUtil.isEmpty(transactionUserId)) {
            throw IapExceptions.USER_ID_NOT_REGISTERED;
        }
        try {
            return create(new String(Base64.decode(transactionUserId, BASE64_FLAGS), UTF_8));
        } catch (IllegalArgumentException e) {
            throw IapExceptions.newDeveloperError("Invalid transaction user ID: " + transactionUserId);
        }
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getTransactionUserId() {
        return transactionUserId;
    }

    @NonNull
    @Override
    public String toString() {
        return "GoogleIapUser{userId='" + userId + "', transactionUserId='" + transactionUserId + "'}";
    }
}
