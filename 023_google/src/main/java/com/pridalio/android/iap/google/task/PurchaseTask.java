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
import com.pridalio.android.iap.google.IapBillingClient;
import com.pridalio.android.iap.google.PayloadData;
import com.pridalio.android.iap.google.UserSession;
import com.pridalio.android.iap.google.logging.ErrorDetails;
import com.pridalio.android.iap.google.ErrorReport;
import com.pridalio.android.iap.google.order.InAppOrder;
import com.pridalio.android.iap.google.order.InAppOrderParser;
import com.pridalio.android.iap.google.order.OrderInfo;
import com.pridalio.android.iap.google.order.SubsOrder;
import com.pridalio.android.iap.google.purchase.ProductRecord;
import com.pridalio.android.iap.google.purchase.PurchaseBuilder;
import com.pridalio.android.iap.google.purchase.PurchaseInfo;
import com.pridalio.android.iap.google.purchase.PurchaseRecord;
import com.pridalio.android.iap.google.subscription.SubscriptionOrderFactory;
import com.pridalio.android.iap.google.verify.PurchaseVerifier;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

abstract class PurchaseTask<T> extends BaseIapTask<T> {

    PurchaseTask(@NonNull IapBillingClient billingClient,
                 @NonNull String apiName,
                 @Nullable UserSession userSession) {
        super(billingClient, apiName, userSession);
    }

    @VisibleForTesting
    PurchaseTask(@NonNull IapBillingClient billingClientWrapper,
                 @NonNull String apiName,
                 @Nullable UserSession userSession,
                 @NonNull ErrorReport errorReport) {
        super(billingClientWrapper, apiName, userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull Purchase purchase,
                                @Nullable PurchaseRecord purchaseRecord) throws IapException {
        PurchaseRecord resolvedRecord = purchaseRecord != null
                ? purchaseRecord
                : resolveCategory(purchase);

        String category = resolvedRecord.getCategory();

        boolean consumable = "CONSUMABLE".equalsIgnoreCase(category);
        validatePurchaseCategory(category);
        verifyPurchaseState(purchase);

        if (!purchase.isAcknowledged()) {
            try {
                acknowledgePurchase(purchase);
            } catch (IapException ignored) {
                // Ignore acknowledgement error
            }
        }

        IapPurchase iapPurchase;

        try {
            iapPurchase = convertPurchaseInfo(purchase, resolvedRecord);
        } catch (IapException e) {
            int errorCode = e.getResult().getCode();

            // Consumable purchases failing with these result codes are still consumed
            if ((errorCode == 105 || errorCode == 106) && consumable) {
                consumePurchase(purchase);
            }

            throw e;
        }

        if (consumable) {
            reportPurchase(iapPurchase);
            consumePurchase(purchase);
        }

        return iapPurchase;
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    PurchaseRecord resolveCategory(@NonNull Purchase purchase) throws IapException {
        PurchaseRecord purchaseRecord = buildAccountIdentity(purchase);

        if (purchaseRecord == null) {
            // Fall back to the order information of the purchase
            OrderInfo orderInfo = determineCategory(purchase);
            if (orderInfo != null) {
                purchaseRecord = buildFromOrderInfo(purchase, orderInfo);
            }
        }

        if (purchaseRecord == null) {
            // Fall back to the product details
            IapProductDetails productDetail = queryProductDetails(purchase.getSku());
            purchaseRecord = buildFromProductDetails(productDetail);
        }

        return purchaseRecord;
    }

    private void verifyPurchaseState(@NonNull Purchase purchase) throws IapException {
        if (!PurchaseVerifier.isPurchased(purchase)) {
            IapException exception = IapExceptions.PURCHASE_PENDING;
            reportError(
                    "PROCESS_PURCHASE",
                    exception,
                    ErrorDetails.builder().withPurchase(purchase).build()
            );
            throw exception;
        }
    }

    @Nullable
    @VisibleForTesting
    PurchaseInfo buildAccountIdentity(@NonNull Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

        if (accountIdentifiers == null) {
            // Ignore empty account identifier
            return null;
        }

        String userId = accountIdentifiers.getObfuscatedAccountId();
        String payload = accountIdentifiers.getObfuscatedProfileId();

        if (TextUtil.isEmpty(userId) || TextUtil.isEmpty(payload)) {
            // Ignore empty account information
            return null;
        }

        PayloadData payloadData;

        try {
            payloadData = PayloadData.parse(payload);
        } catch (JSONException | IllegalArgumentException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            reportError("PROCESS_PURCHASE", exception, ErrorDetails.builder().withPurchase(purchase).build());
            return null;
        }

        return PurchaseBuilder.from(payloadData)
                .withSku(purchase.getSku())
                .withIdentifier(userId)
                .build();
    }

    @Nullable
    @VisibleForTesting
    PurchaseRecord buildFromOrderInfo(@NonNull Purchase purchase,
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

    @NonNull
    @VisibleForTesting
    PurchaseInfo buildFromOrderData(@NonNull Purchase purchase,
                                    @NonNull InAppOrder purchaseInfo) throws IapException {
        PayloadData payloadData;
        try {
            payloadData = PayloadData
                    .builder()
                    .withOrderData(purchaseInfo.getOrderData())
                    .withSignature(purchaseInfo.getSignature())
                    .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            reportError("PROCESS_PURCHASE", exception, ErrorDetails.builder().withPurchase(purchase).build());
            throw exception;
        }

        UserSession userSession = UserSession.fromString(purchaseInfo.getUserId());

        return PurchaseBuilder.from(payloadData)
                .withSku(purchase.getSku())
                .withIdentifier(userSession.getUserId())
                .build();
    }

    @VisibleForTesting
    @NonNull
    ProductRecord buildFromPurchaseDetails(@NonNull Purchase purchase,
                                           @NonNull SubsOrder purchaseInfo) throws IapException {
        UserSession userSession = UserSession.fromString(purchaseInfo.getUserId());

        return PurchaseBuilder.from(userSession)
                .withSku(purchaseInfo.getType())
                .withIdentifier(purchase.getSku())
                .withPrice(purchaseInfo.getPriceMicros())
                .withCurrency(purchaseInfo.getCurrency())
                .build();
    }

    @VisibleForTesting
    @NonNull
    ProductRecord buildFromProductDetails(@NonNull IapProductDetails productDetail)
            throws IapException {
        return PurchaseBuilder.from(getUserSession())
                .withSku(productDetail.getProductType())
                .withIdentifier(productDetail.getProductId())
                .withPrice(productDetail.getPriceAmountMicros())
                .withCurrency(productDetail.getPriceCurrencyCode())
                .build();
    }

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

        IapProductDetails productDetail = queryProductDetails(purchase.getSku());

        return SubscriptionOrderFactory.fallback(
                purchase,
                productDetail.getPriceAmountMicros(),
                productDetail.getPriceCurrencyCode()
        );
    }
}
