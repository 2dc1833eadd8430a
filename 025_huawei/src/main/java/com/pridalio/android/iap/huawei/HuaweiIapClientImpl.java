/*
 * Adapts the Huawei billing client to the shared IAP client contract. Setup, dispose, product
 * queries, purchase queries and consumption are forwarded to the billing client, and
 * BillingException or InterruptedException is turned into IapException. A purchase takes two
 * steps. First, purchase() records the request under purchaseLock and launches the flow. Later,
 * the billing client calls onPurchaseUpdated, which matches the returned purchase to the recorded
 * request by payment sequence, clears the in-progress state and posts the result to the
 * UpdatedPurchaseListener on the UI thread. Query and consume methods must run off the UI thread,
 * while startSetup and dispose must run on it.
 */
package com.pridalio.android.iap.huawei;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.AbstractIapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.huawei.billing.BillingClient;
import com.pridalio.android.iap.huawei.billing.BillingException;
import com.pridalio.android.iap.huawei.billing.BillingResult;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.huawei.payload.DeveloperPayload;
import com.pridalio.android.iap.huawei.model.PaymentProduct;
import com.pridalio.android.iap.huawei.util.DeveloperPayloadUtil;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * HuaweiIapClient의 구현
 *
 * @see HuaweiIapClient
 */
public final class HuaweiIapClientImpl extends AbstractIapClient
        implements BillingClient.PurchaseListener, HuaweiIapClient {

    private static final String TAG = "HuaweiIapClientImpl";

    /**
     * Only "CONSUMABLE" is listed, and isSupportedProductType compares ignoring case, so
     * "consumable" is accepted too.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = new String[] {
            "CONSUMABLE"
    };

    @NonNull
    private final BillingClient billingClient;

    @NonNull
    private final UpdatedPurchaseListener listener;

    /**
     * Guards purchaseInProgress and pendingCallback, which both purchase() and onPurchaseUpdated
     * read and write.
     */
    @NonNull
    private final Object purchaseLock = new Object();

    /**
     * True from an accepted purchase() call until the next onPurchaseUpdated. While true, further
     * purchase() calls are answered with PURCHASE_IN_PROGRESS instead of launching a second flow.
     */
    private boolean purchaseInProgress = false;

    /**
     * Request of the flow in progress, kept so onPurchaseUpdated can attach it to the matching
     * purchase. It is null when no flow is pending.
     */
    @Nullable
    private PaymentProduct pendingCallback = null;

    @VisibleForTesting
    /*package*/ HuaweiIapClientImpl(@NonNull Context context, @NonNull MobillClient mobillClient,
                                    @NonNull BillingClient billingClient,
                                    @NonNull UpdatedPurchaseListener listener) {
        super(context, mobillClient);
        this.billingClient = billingClient;
        // Registers this instance so purchase results from the billing client arrive in
        // onPurchaseUpdated.
        this.billingClient.setPurchaseListener(this);
        this.listener = listener;
    }

    /*package*/ HuaweiIapClientImpl(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
                                    @NonNull UpdatedPurchaseListener listener) {
        // Builds its own Mobill and billing clients and passes them to the constructor above,
        // which takes them as arguments.
        this(context, createMobillClient(context, appKey, serviceZone),
                new BillingClient.Factory(context).create(),
                listener);
    }

    @NonNull
    private static MobillClient createMobillClient(@NonNull Context context, @NonNull String appKey,
                                                   @NonNull ServiceZone serviceZone) {
        // The Mobill client is tagged with store code "HUAWEI" and the app's own package name.
        final MobillClient.Builder builder = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("HUAWEI")
                .setServiceZone(serviceZone);
        MobillClient mobillClient = builder.build();

        String countryCode = getCountryCode(context);
        // The acceleration domain is enabled for every country except KR and JP, compared ignoring
        // case. This includes the fallback "ZZ". For example, a SIM country "us" enables it and
        // "kr" does not.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    @NonNull
    private static String getCountryCode(@NonNull Context context) {
        // The SIM country takes priority, and the locale's country is used only when the SIM
        // yields an empty value.
        String country = TelephonyInfo.getSimCountryIso(context);
        if (TextUtils.isEmpty(country)) {
            country = LocaleUtil.getCountry();
        }

        // Returns "ZZ" when neither source gives a country, so callers never get null or empty.
        return TextUtil.isEmpty(country) ? "ZZ" : country;
    }

    @Override
    @UiThread
    public void startSetup(@NonNull final SetupFinishedListener listener) {
        IapLog.d(TAG, "startSetup()");
        // Setup has to start on the UI thread, and this is checked before the billing client is
        // touched.
        Validate.runningOnUiThread();

        billingClient.startSetup(new BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull BillingResult result) {
                IapLog.d(TAG, "onSetupFinished() result = " + result);
                // The billing result passes through IapResultMapper, so the caller's listener sees
                // shared result codes, not billing codes.
                listener.onSetupFinished(IapResultMapper.toIapResult(result));
            }
        });
    }

    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose()");
        // dispose is held to the UI thread, like startSetup.
        Validate.runningOnUiThread();

        billingClient.dispose();
    }

    @Override
    public boolean isSupportedProductType(@NonNull String productType) {
        IapLog.d(TAG, "isSupportedProductType() productType = " + productType);
        for (String supportedType : SUPPORTED_PRODUCT_TYPES) {
            if (supportedType.equalsIgnoreCase(productType)) {
                return true;
            }
        }

        return false;
    }

    @NonNull
    @Override
    public String[] getSupportedProductTypes() {
        IapLog.d(TAG, "getSupportedProductTypes()");
        return SUPPORTED_PRODUCT_TYPES;
    }

    @Override
    public int getBillingApiVersion() {
        return billingClient.getBillingApiVersion();
    }

    @WorkerThread
    @NonNull
    @Override
    public List<ProductInfo> queryProducts(int priceType, @NonNull List<String> productIds)
            throws IapException {
        // This call blocks on the billing client. An interruption while waiting is rethrown as an
        // IapException.
        assertNotOnUiThread();

        try {
            return billingClient.queryProducts(priceType, productIds);
        } catch (BillingException ex) {
            throw IapExceptionMapper.toIapException(ex);
        } catch (InterruptedException ex) {
            throw IapExceptions.newInterruptedException(ex);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public ProductInfo queryProduct(int priceType, @NonNull String productId) throws IapException {
        assertNotOnUiThread();

        // Queries a one-element list and returns the entry whose id equals productId exactly,
        // case-sensitive. If the response lacks that id, even when other products came back, it
        // throws product-not-registered.
        List<ProductInfo> products = queryProducts(priceType, Collections.singletonList(productId));
        for (ProductInfo product : products) {
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    @Override
    public void purchase(@NonNull Activity activity, @NonNull ProductInfo product,
                         @NonNull PaymentProduct purchaseRequest) throws IapException {
        // The check and the set happen in one synchronized block, so two concurrent calls cannot
        // both see false and launch two flows.
        synchronized(purchaseLock) {
            if (purchaseInProgress) {
                // The rejection goes to the listener on the UI thread rather than being thrown.
                // pendingCallback keeps the request of the flow already running.
                notifyListener(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            pendingCallback = purchaseRequest;
            purchaseInProgress = true;
        }

        try {
            // Runs outside the lock. The developer payload carries the request's payment sequence
            // and the app key; onPurchaseUpdated later decodes this payload to link the purchase
            // back to the request.
            billingClient.launchPurchaseFlow(activity, product.getPriceType(),
                    product.getProductId(),
                    DeveloperPayloadUtil.createDeveloperPayload(purchaseRequest.getPaymentSequence(), getAppKey()));
        } catch (JSONException ex) {
            // Errors while building the payload reach the caller as IapException.
            throw IapExceptions.newJsonParsingError(ex);
        } catch (NoSuchAlgorithmException ex) {
            throw IapExceptions.newNoSuchAlgorithmException(ex);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public List<Purchase> queryPurchases(int priceType) throws IapException {
        assertNotOnUiThread();

        try {
            return billingClient.queryPurchases(priceType);
        } catch (BillingException ex) {
            throw IapExceptionMapper.toIapException(ex);
        } catch (InterruptedException ex) {
            throw IapExceptions.newInterruptedException(ex);
        }
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull Purchase purchase) throws IapException {
        assertNotOnUiThread();

        try {
            // Consumption is identified only by the purchase token.
            billingClient.consumePurchase(purchase.getPurchaseToken());
        } catch (BillingException ex) {
            throw IapExceptionMapper.toIapException(ex);
        } catch (InterruptedException ex) {
            throw IapExceptions.newInterruptedException(ex);
        }
    }


    // BillingClient.PurchaseListener implementation
    @Override
    public void onPurchaseUpdated(@NonNull BillingResult result, @Nullable Purchase purchase) {
        // The whole update runs under the lock, so purchase() cannot replace the pending request
        // while it is being matched and cleared.
        synchronized(purchaseLock) {
            final IapResult iapResult = IapResultMapper.toIapResult(result);
            final UpdatedPurchase updatedPurchase;
            // A failed result or a missing purchase yields a null UpdatedPurchase; iapResult still
            // carries the outcome.
            if (!result.isSuccess() || purchase == null) {
                updatedPurchase = null;
            } else {
                PaymentProduct purchaseRequest = null;
                // A purchase that does not carry the pending request's sequence is still
                // delivered, but with a null transaction.
                if (isPurchaseForRequest(purchase, pendingCallback)) {
                    purchaseRequest = pendingCallback;
                }

                updatedPurchase = new UpdatedPurchase(purchase, purchaseRequest);
            }

            // State is cleared on every update, success or failure, so the next purchase() can
            // start.
            pendingCallback = null;
            purchaseInProgress = false;

            // Only posts to the UI thread. The listener runs after this method has released the
            // lock.
            notifyListener(iapResult, updatedPurchase);
        }
    }

    /**
     * Returns true only when a request is pending and the purchase's decoded payload has the same
     * payment sequence. For example, request sequence "A1" with a payload decoding to "A1" gives
     * true. A payload that fails JSON or Base64 decoding gives false.
     */
    private static boolean isPurchaseForRequest(@NonNull Purchase purchase,
                                                @Nullable PaymentProduct purchaseRequest) {
        boolean forRequest;
        if (purchaseRequest == null) {
            forRequest = false;
        } else {
            try {
                String developerPayload = purchase.getDeveloperPayload();
                DeveloperPayload payload = DeveloperPayloadUtil.parseDeveloperPayload(developerPayload);

                // Decodes the purchase's payload and compares its payment sequence with the
                // request's. A decode failure counts as no match.
                forRequest = purchaseRequest.getPaymentSequence().equals(payload.getPaymentSeq());
            } catch (JSONException | DeveloperPayloadUtil.BadBase64Exception e) {
                forRequest = false;
            }
        }

        return forRequest;
    }

    private void notifyListener(@NonNull final IapResult result,
                                @Nullable final UpdatedPurchase updatedPurchase) {
        // The listener is invoked on the UI thread whichever thread reported the update.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdated(result, updatedPurchase);
            }
        });
    }

    /*package*/ @VisibleForTesting void assertNotOnUiThread() {
        // Shared precondition for the blocking query and consume methods, which must not run on
        // the UI thread.
        Validate.runningNotOnUiThread();
    }

}
