/*
 * Connects an IAP client to the Google Play billing wrapper and to a verification client built
 * with store code "GG". It queries product details and purchases, launches purchases, acknowledges
 * or consumes them, and passes purchase data on for verification. A launch records one pending
 * ReceiptTransaction under a lock and sets an in-progress flag. The wrapper later calls
 * onPurchasesUpdated, which pairs returned purchases with that transaction, clears the flag and
 * posts results to the listener on the UI thread. startSetup and dispose must run on the UI
 * thread; the query, launch, acknowledge and consume methods must run off it.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.AbstractIapClient;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.google.billing.BillingErrors;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.BillingResultUtil;
import com.pridalio.android.iap.google.billing.GoogleBillingClient;
import com.pridalio.android.iap.google.transaction.ReceiptTransaction;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The constructor registers this object as its own billing wrapper's PurchasesUpdatedListener, so
 * every purchase callback from Play arrives in onPurchasesUpdated below.
 */
class GoogleIapClientImpl extends AbstractIapClient implements PurchasesUpdatedListener, GoogleIapClient {

    private static final String TAG = "GoogleIapClientImpl";

    /**
     * isSupportedProductType matches entries ignoring case. getSupportedProductTypes hands out
     * this array itself, so a caller that writes into it changes what later checks accept.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = {
            "CONSUMABLE",
            "AUTO_RENEWABLE",
            "CONSUMABLE_AUTO_RENEWABLE"
    };
    @NonNull
    private final GoogleBillingClient billingClient;
    @NonNull
    private final PurchasesListener listener;

    /**
     * Guards purchaseInProgress and pendingPurchase, which launchPurchaseFlow writes on a worker
     * thread while the billing callback and dispose also read and write them.
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * Set by a successful launch and cleared by a matching purchase, a failed or empty billing
     * result, or dispose. While it is true, every further launch is rejected with
     * PURCHASE_IN_PROGRESS.
     */
    private boolean purchaseInProgress = false;

    /**
     * The transaction of the purchase currently awaited, compared against each incoming purchase;
     * null when nothing is awaited.
     */
    @Nullable
    private ReceiptTransaction pendingPurchase = null;

    /**
     * Lets callers inject both clients. The listener registration on the wrapper happens here, so
     * updates reach onPurchasesUpdated for the whole life of the object.
     */
    GoogleIapClientImpl(@NonNull Context context, @NonNull MobillClient billClient,
            @NonNull GoogleBillingClient billingClient, @NonNull PurchasesListener listener) {
        super(context, billClient);
        this.billingClient = billingClient;
        this.billingClient.setPurchasesUpdatedListener(this);
        this.listener = listener;
    }

    public GoogleIapClientImpl(@NonNull Context context, @NonNull String appKey,
            @NonNull ServiceZone serviceZone, @NonNull PurchasesListener listener) {
        // Builds the verification client from appKey and serviceZone and a default billing wrapper
        // from the context, then delegates to the injecting constructor.
        this(context, createMobillClient(context, appKey, serviceZone),
                new GoogleBillingClient.Builder(context).build(), listener);
    }

    @NonNull
    public static MobillClient createMobillClient(@NonNull Context context, @NonNull String appKey,
            @NonNull ServiceZone serviceZone) {
        MobillClient billingClient = new MobillClient.Builder()
                .setPackageName(context.getPackageName())
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setStoreCode("GG")
                .build();

        // SIM 국가 코드 또는 로케일 국가 코드 확인
        final String countryCode = getCountryCode2(context);

        // Every country except KR and JP, compared ignoring case, turns on the acceleration
        // domain, and so does the "ZZ" fallback. For example, SIM country "us" enables it, while
        // "kr" leaves it unset.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            billingClient.setEnabledAccelerationDomain(true);
        }
        return billingClient;
    }

    @NonNull
    private static String getCountryCode2(@NonNull Context context) {
        // Tries the SIM country first and the locale country if the SIM gives an empty value. If
        // both are empty it returns "ZZ", so the result is never empty.
        String countryCode2 = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(countryCode2)) {
            countryCode2 = LocaleUtil.getCountry();
        }

        return TextUtil.isEmpty(countryCode2) ? "ZZ" : countryCode2;
    }

    @Override
    @UiThread
    public void startSetup(@NonNull final IapClient.SetupFinishedListener listener) {
        Validate.runningOnUiThread();
        // The wrapper's BillingResult is converted into an IapResult before it reaches the
        // caller's listener.
        billingClient.startSetup(new GoogleBillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull BillingResult billingResult) {
                listener.onSetupFinished(GoogleResultConverter.fromBillingResult(billingResult));
            }
        });
    }

    @Override
    @UiThread
    public void dispose() {
        Validate.runningOnUiThread();

        // Resets the purchase state under the lock so a billing callback running at the same
        // moment cannot see half-cleared fields. The wrapper itself is disposed only after that.
        synchronized (lock) {
            purchaseInProgress = false;
            setPendingPurchase(null);
        }
        billingClient.dispose();
    }

    @Override
    public boolean isSupportedProductType(@NonNull String productType) {
        // Linear, case-insensitive scan. "consumable" returns true and "subs" returns false; a
        // null argument also returns false, because equalsIgnoreCase(null) is false.
        for (String supportedProductType : SUPPORTED_PRODUCT_TYPES) {
            if (supportedProductType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public String[] getSupportedProductTypes() {
        return SUPPORTED_PRODUCT_TYPES;
    }

    @Override
    public int getBillingApiVersion() {
        return billingClient.getBillingVersion();
    }

    @WorkerThread
    @NonNull
    @Override
    public List<SkuDetails> querySkuDetailsList(@NonNull String productType,
            @NonNull List<String> productIds) throws IapException {
        Validate.runningNotOnUiThread();

        // The ids and type are sent as given. A BillingException is mapped through BillingErrors
        // and an interruption is wrapped, so callers only ever see IapException.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(productType)
                .build();

        try {
            return billingClient.querySkuDetails(params);
        } catch (BillingException exception) {
            throw BillingErrors.toIapException(exception);
        } catch (InterruptedException exception) {
            throw IapExceptions.newInterruptedException(exception);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public SkuDetails querySkuDetails(@NonNull String productType,
            @NonNull String productId) throws IapException {
        Validate.runningNotOnUiThread();

        List<SkuDetails> details = querySkuDetailsList(productType,
                Collections.singletonList(productId));
        // The response is scanned for the SKU equal to productId ignoring case. If no entry
        // matches, newProductNotRegistered is thrown with the requested id.
        for (SkuDetails detail : details) {
            if (productId.equalsIgnoreCase(detail.getSku())) {
                return detail;
            }
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    @Override
    @WorkerThread
    public void launchPurchaseFlow(@NonNull Activity activity,
            @NonNull SkuDetails skuDetails,
            @NonNull ReceiptTransaction pendingPurchase) {
        Validate.runningNotOnUiThread();

        // The check and the set happen under one lock, so of two concurrent launches only one
        // proceeds. The other gets PURCHASE_IN_PROGRESS through the listener and leaves the first
        // launch's pending transaction untouched.
        synchronized (lock) {
            if (purchaseInProgress) {
                notifyPurchasesUpdated(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }
            setPendingPurchase(pendingPurchase);
            purchaseInProgress = true;
        }

        // Passes the transaction's account and profile identifiers to Play. The returned Purchase
        // then carries the profile id that matchesProfileId compares later.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(pendingPurchase.getObfuscatedAccountId())
                .setObfuscatedProfileId(pendingPurchase.getObfuscatedProfileId())
                .build();
        // The outcome does not come back here; Play reports it asynchronously through
        // onPurchasesUpdated.
        billingClient.launchPurchaseFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // The whole update is handled under the lock, so pairing and clearing the pending
        // transaction cannot interleave with a launch or with dispose.
        synchronized (lock) {
            List<PurchaseResult> purchaseResults = null;

            // Only an OK result with a non-null list produces purchase results; every other case
            // passes a null list to the listener. If an OK batch contains no matching purchase,
            // the flag and the pending transaction stay set.
            if (BillingResultUtil.isOk(result) && purchases != null) {
                purchaseResults = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    PurchaseResult purchaseResult;
                    // The pending transaction is re-read for each purchase, so once one match
                    // clears it, later purchases in the same batch get null. For example, two
                    // fresh purchases of the same SKU and profile: the first is paired and the
                    // second is not.
                    final ReceiptTransaction pendingPurchase = getPendingPurchase();
                    if (matchesPendingPurchase(purchase, pendingPurchase)) {
                        purchaseResult = new PurchaseResult(purchase, pendingPurchase);
                        purchaseInProgress = false;
                        setPendingPurchase(null);
                    } else {
                        purchaseResult = new PurchaseResult(purchase, null);
                    }

                    purchaseResults.add(purchaseResult);
                }
            } else {
                // 구매 요청 실패. 대기 중인 구매 초기화.
                purchaseInProgress = false;
                setPendingPurchase(null);
            }
            // The listener call is only posted to the UI thread from inside the lock; it runs
            // there later, outside this lock.
            notifyPurchasesUpdated(GoogleResultConverter.fromBillingResult(result), purchaseResults);
        }
    }

    /**
     * A purchase qualifies only if a transaction is pending, the purchase is unacknowledged, its
     * order id is non-empty, its SKU matches exactly (case-sensitive, unlike querySkuDetails) and
     * its profile id matches.
     */
    private static boolean matchesPendingPurchase(@NonNull Purchase purchase,
            @Nullable ReceiptTransaction pendingPurchase) {

        if (pendingPurchase == null) {
            return false;
        }

        // An already acknowledged purchase that arrives in the same update cannot claim the
        // pending transaction.
        if (purchase.isAcknowledged() || purchase.getOrderId().isEmpty()) {
            return false;
        }
        if (!purchase.getSku().equals(pendingPurchase.getSku())) {
            return false;
        }

        return matchesProfileId(purchase, pendingPurchase);
    }

    private static boolean matchesProfileId(@NonNull Purchase purchase,
            @NonNull ReceiptTransaction pendingPurchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // Without account identifiers there is no profile id to compare, so the purchase is
        // treated as unmatched. Otherwise the comparison is delegated to the transaction.
        if (accountIdentifiers == null) {
            return false;
        }
        return pendingPurchase.matchesProfileId(accountIdentifiers.getObfuscatedProfileId());
    }

    @VisibleForTesting
    void setPendingPurchase(@Nullable ReceiptTransaction pendingPurchase) {
        this.pendingPurchase = pendingPurchase;
    }

    @VisibleForTesting
    @Nullable
    ReceiptTransaction getPendingPurchase() {
        return pendingPurchase;
    }

    @NonNull
    @Override
    public IapPurchase verifyReservedPurchase(@NonNull Purchase purchase,
            @NonNull String paymentSequence) throws IapException {
        // Sends the SKU, original JSON and signature together with the payment sequence to the
        // inherited verifyPurchase. Unlike the query methods, it performs no thread check.
        return this.verifyPurchase(ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getSku())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .build());
    }

    @NonNull
    @Override
    public IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase, float price,
            @NonNull String priceCurrencyCode, @NonNull String userId) throws IapException {
        // Instead of a payment sequence, this variant carries the price, currency, user id and the
        // inherited getCountryCode value.
        return this.verifyPurchase(
                UnreservedVerificationParams.newBuilder()
                        .setProductId(purchase.getSku())
                        .setPurchaseData(purchase.getOriginalJson())
                        .setPurchaseSignature(purchase.getSignature())
                        .setPrice(price)
                        .setPriceCurrencyCode(priceCurrencyCode)
                        .setUserId(userId)
                        .setCountryCode(getCountryCode())
                        .build());
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @NonNull
    @Override
    public List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        Validate.runningNotOnUiThread();
        try {
            // Uses the same exception mapping as querySkuDetailsList.
            return billingClient.queryPurchases(productType);
        } catch (BillingException exception) {
            throw BillingErrors.toIapException(exception);
        } catch (InterruptedException exception) {
            throw IapExceptions.newInterruptedException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @NonNull
    @Override
    public List<Purchase> filterPurchases(@NonNull String productType,
            @NonNull Predicate<Purchase> predicate) throws IapException {

        Validate.runningNotOnUiThread();

        List<Purchase> filteredPurchases = new ArrayList<>();
        // Runs one query and keeps, in order, the purchases the predicate accepts. An IapException
        // from the query propagates before any filtering happens.
        for (Purchase purchase : queryPurchases(productType)) {
            if (predicate.test(purchase)) {
                filteredPurchases.add(purchase);
            }
        }
        return filteredPurchases;
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @Override
    public void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();
        // The purchase is identified to Play by its purchase token alone; consumePurchase below
        // does the same.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        try {
            billingClient.acknowledgePurchase(params);
        } catch (BillingException exception) {
            throw BillingErrors.toIapException(exception);
        } catch (InterruptedException exception) {
            throw IapExceptions.newInterruptedException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @Override
    public void consumePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        try {
            billingClient.consumePurchase(params);
        } catch (BillingException exception) {
            throw BillingErrors.toIapException(exception);
        } catch (InterruptedException exception) {
            throw IapExceptions.newInterruptedException(exception);
        }
    }

    private void notifyPurchasesUpdated(@NonNull final IapResult result,
            @Nullable final List<PurchaseResult> purchaseResults) {
        // Posting to the UI thread means the listener always runs there, whether the caller is a
        // worker thread or the billing callback.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchaseResults);
            }
        });
    }
}
