/*
 * Shared base for tasks that turn a store purchase into a recorded IapPurchase. processPurchase
 * takes a transaction record, or gets one from resolveCategory, which tries in turn the account
 * identifiers stored with the purchase, the order info parsed from it, and the store's product
 * details. Using the record's category, it checks the product type, requires the purchased state,
 * acknowledges the purchase if needed and verifies it. For consumables it also changes the
 * purchase status and consumes the purchase. Each build method turns one source into a
 * Transaction, and determineCategory picks which order info applies.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.PurchaseParams;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.LogData;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.iap.google.order.InAppOrder;
import com.pridalio.android.iap.google.order.InAppOrderParser;
import com.pridalio.android.iap.google.order.OrderInfo;
import com.pridalio.android.iap.google.order.SubsOrder;
import com.pridalio.android.iap.google.transaction.PriceTransaction;
import com.pridalio.android.iap.google.transaction.TransactionBuilder;
import com.pridalio.android.iap.google.transaction.ReceiptTransaction;
import com.pridalio.android.iap.google.transaction.Transaction;
import com.pridalio.android.iap.google.subscription.SubscriptionOrderFactory;
import com.pridalio.android.iap.google.converter.ProductConverter;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

abstract class PurchaseTask<T> extends GoogleIapBaseTask<T> {

    PurchaseTask(@NonNull GoogleIapClient billingClient,
                 @NonNull String apiName,
                 @Nullable GoogleIapUser userSession) {
        super(billingClient, apiName, userSession);
    }

    @VisibleForTesting
    PurchaseTask(@NonNull GoogleIapClient billingClientWrapper,
                 @NonNull String apiName,
                 @Nullable GoogleIapUser userSession,
                 @NonNull GoogleLogger errorReport) {
        super(billingClientWrapper, apiName, userSession, errorReport);
    }

    /**
     * The steps run in a fixed order, so a purchase that is not yet purchased fails at
     * verifyPurchaseState before any acknowledge, verify or consume call.
     */
    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull Purchase purchase,
                                @Nullable Transaction purchaseRecord) throws IapException {
        // A record supplied by the caller skips all category resolution.
        Transaction resolvedRecord = purchaseRecord != null
                ? purchaseRecord
                : resolveCategory(purchase);

        String category = resolvedRecord.getCategory();

        // The category match ignores case, so Consumable and consumable both count.
        boolean consumable = "CONSUMABLE".equalsIgnoreCase(category);
        checkProductType(category);
        verifyPurchaseState(purchase);

        // Purchases already acknowledged skip the call. An acknowledgement failure is swallowed so
        // verification still runs.
        if (!purchase.isAcknowledged()) {
            try {
                acknowledgePurchase(purchase);
            } catch (IapException ignored) {
                // Ignore acknowledgement error
            }
        }

        IapPurchase iapPurchase;

        try {
            iapPurchase = verifyPurchase(purchase, resolvedRecord);
        } catch (IapException e) {
            int errorCode = e.getResult().getCode();

            // Consumable purchases failing with these result codes are still consumed
            if ((errorCode == 105 || errorCode == 106) && consumable) {
                // If consumePurchase itself throws, its exception propagates in place of e,
                // because the rethrow below is then never reached.
                consumePurchase(purchase);
            }

            throw e;
        }

        // The status change runs before consuming, so if it throws, the purchase stays unconsumed.
        if (consumable) {
            changePurchaseStatus(iapPurchase);
            consumePurchase(purchase);
        }

        return iapPurchase;
    }

    /**
     * Tries three sources in order, each only when the previous one gave null. The product details
     * step is the last fallback, and getProductDetails may throw.
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    Transaction resolveCategory(@NonNull Purchase purchase) throws IapException {
        Transaction purchaseRecord = buildAccountIdentity(purchase);

        if (purchaseRecord == null) {
            // Fall back to the order information of the purchase
            OrderInfo orderInfo = determineCategory(purchase);
            if (orderInfo != null) {
                purchaseRecord = buildFromOrderInfo(purchase, orderInfo);
            }
        }

        // This step is also reached when order info exists but buildFromOrderInfo returned null
        // for an unrecognised order type.
        if (purchaseRecord == null) {
            // Fall back to the product details
            IapProductDetails productDetail = getProductDetails(purchase.getSku());
            purchaseRecord = buildFromProductDetails(productDetail);
        }

        return purchaseRecord;
    }

    /**
     * Any purchase that ProductConverter does not report as purchased is treated as pending. The
     * error is logged with the purchase attached and then thrown.
     */
    private void verifyPurchaseState(@NonNull Purchase purchase) throws IapException {
        if (!ProductConverter.isPurchased(purchase)) {
            IapException exception = IapExceptions.PURCHASE_PENDING;
            logErrorWithResult(
                    "PROCESS_PURCHASE",
                    exception,
                    LogData.builder().withPurchase(purchase).build()
            );
            throw exception;
        }
    }

    /**
     * Returns null, so the caller falls back, when the identifiers are missing, when either string
     * is empty, or when the profile id does not parse as PurchaseParams. Only the parse failure is
     * logged.
     */
    @Nullable
    @VisibleForTesting
    ReceiptTransaction buildAccountIdentity(@NonNull Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

        if (accountIdentifiers == null) {
            // Ignore empty account identifier
            return null;
        }

        // The account id becomes the transaction's user id, and the profile id carries the
        // serialized PurchaseParams.
        String userId = accountIdentifiers.getObfuscatedAccountId();
        String payload = accountIdentifiers.getObfuscatedProfileId();

        if (TextUtil.isEmpty(userId) || TextUtil.isEmpty(payload)) {
            // Ignore empty account information
            return null;
        }

        PurchaseParams payloadData;

        try {
            payloadData = PurchaseParams.parse(payload);
        } catch (JSONException | IllegalArgumentException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            logErrorWithResult("PROCESS_PURCHASE", exception, LogData.builder().withPurchase(purchase).build());
            return null;
        }

        // The product id always comes from the purchase SKU, never from the parsed params.
        return TransactionBuilder.fromParams(payloadData)
                .productId(purchase.getSku())
                .userId(userId)
                .build();
    }

    /**
     * Dispatches on the concrete order type. Any other OrderInfo subtype yields null, so
     * resolveCategory moves on to product details.
     */
    @Nullable
    @VisibleForTesting
    Transaction buildFromOrderInfo(@NonNull Purchase purchase,
                                      @NonNull OrderInfo orderInfo) throws IapException {
        if (orderInfo instanceof InAppOrder) {
            return buildFromOrderData(purchase, (InAppOrder) orderInfo);
        } else if (orderInfo instanceof SubsOrder) {
            return buildFromPurchaseDetails(purchase, (SubsOrder) orderInfo);
        } else {
            // Unknown order type
            return null;
        }
    }

    /**
     * Unlike buildAccountIdentity, a JSON error here is logged and thrown, which ends resolution
     * instead of falling back.
     */
    @NonNull
    @VisibleForTesting
    ReceiptTransaction buildFromOrderData(@NonNull Purchase purchase,
                                    @NonNull InAppOrder purchaseInfo) throws IapException {
        PurchaseParams payloadData;
        try {
            payloadData = PurchaseParams
                    .builder()
                    .withOrderData(purchaseInfo.getOrderData())
                    .withSignature(purchaseInfo.getSignature())
                    .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            logErrorWithResult("PROCESS_PURCHASE", exception, LogData.builder().withPurchase(purchase).build());
            throw exception;
        }

        // The order's user id string is parsed into a user session, whose transaction user id goes
        // into the record.
        GoogleIapUser userSession = GoogleIapUser.fromString(purchaseInfo.getUserId());

        return TransactionBuilder.fromParams(payloadData)
                .productId(purchase.getSku())
                .userId(userSession.getTransactionUserId())
                .build();
    }

    /**
     * Builds a price-based record from subscription order data: the order type as the SKU type,
     * the purchase SKU as the identifier, and the order's price in micros and currency.
     */
    @VisibleForTesting
    @NonNull
    PriceTransaction buildFromPurchaseDetails(@NonNull Purchase purchase,
                                           @NonNull SubsOrder purchaseInfo) throws IapException {
        GoogleIapUser userSession = GoogleIapUser.fromString(purchaseInfo.getUserId());

        return TransactionBuilder.from(userSession)
                .withSku(purchaseInfo.getType())
                .withIdentifier(purchase.getSku())
                .withPrice(purchaseInfo.getPriceMicros())
                .withCurrency(purchaseInfo.getCurrency())
                .build();
    }

    /**
     * Takes the user from requireUserInfo, so this last fallback needs a current user. The price
     * and currency come from the store's product details.
     */
    @VisibleForTesting
    @NonNull
    PriceTransaction buildFromProductDetails(@NonNull IapProductDetails productDetail)
            throws IapException {
        return TransactionBuilder.from(requireUserInfo())
                .withSku(productDetail.getProductType())
                .withIdentifier(productDetail.getProductId())
                .withPrice(productDetail.getPriceAmountMicros())
                .withCurrency(productDetail.getPriceCurrencyCode())
                .build();
    }

    /**
     * Tries the in-app parser, then the subscription parser. If both return null, it builds a
     * fallback subscription order from the product's price and currency, and returns null only if
     * that fallback does.
     */
    @VisibleForTesting
    @WorkerThread
    @Nullable
    OrderInfo determineCategory(@NonNull Purchase purchase) throws IapException {
        OrderInfo inAppOrder = InAppOrderParser.parse(purchase);
        if (inAppOrder != null) {
            return inAppOrder;
        }

        OrderInfo subsOrder = SubscriptionOrderFactory.parse(purchase);
        if (subsOrder != null) {
            return subsOrder;
        }

        // Product details are fetched only when neither parser recognised the purchase, and this
        // call may throw.
        IapProductDetails productDetail = getProductDetails(purchase.getSku());

        return SubscriptionOrderFactory.fallback(
                purchase,
                productDetail.getPriceAmountMicros(),
                productDetail.getPriceCurrencyCode()
        );
    }
}
