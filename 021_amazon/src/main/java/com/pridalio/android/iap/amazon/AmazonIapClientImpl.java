/*
 * Implements the Amazon client on top of a BillingClient wrapper, and passes a MobillClient to the
 * base class. Product, history, user and fulfillment queries are blocking calls that turn
 * BillingException into IapException. Purchases are asynchronous. purchase() records a pending
 * transaction and launches the billing flow. The BillingClient then calls onResponse, which pairs
 * the receipt with that transaction, clears the purchase state and posts the result to the
 * listener on the UI thread. Only one purchase may run at a time, and state shared across threads
 * is guarded by a single lock.
 */
package com.pridalio.android.iap.amazon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.AbstractIapClient;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.amazon.billing.BillingClient;
import com.pridalio.android.iap.amazon.billing.BillingException;
import com.pridalio.android.iap.amazon.billing.BillingResponse;
import com.pridalio.android.iap.amazon.billing.BillingResponseUtil;
import com.pridalio.android.iap.amazon.billing.BillingResults;
import com.pridalio.android.iap.amazon.transaction.BaseTransaction;
import com.pridalio.android.iap.amazon.transaction.ReservedTransaction;
import com.pridalio.android.iap.amazon.util.AmazonIapUtils;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AmazonIapClientImpl extends AbstractIapClient
    implements BillingClient.PurchaseCallback, AmazonIapClient {

    private static final String TAG = "AmazonIapClientImpl";
    /** Product type supported by Amazon BillingClient.  */
    private static final String[] SUPPORTED_PRODUCT_TYPES = new String[]{"CONSUMABLE"};

    /**
     * The billing client to operate purchase.
     */
    @NonNull
    private final BillingClient billingClient;
    /**
     * The billing client listener which will be called when purchases updated.
     */
    @NonNull
    private final UpdatedPurchasesListener listener;
    /**
     * Guards purchaseInProgress and pendingPurchase, which are touched from purchase() on a worker
     * thread, dispose() on the UI thread and onResponse() from the billing callback.
     */
    @NonNull
    private final Object lock = new Object();
    /**
     * True if a purchase is in progress, false otherwise.
     * Must read and modify this only while holding {@link #lock}.
     */
    private boolean purchaseInProgress = false;
    /**
     * The current transaction for purchase.
     * Must read and modify this only while holding {@link #lock}.
     */
    @Nullable
    private BaseTransaction pendingPurchase = null;

    /**
     * Both clients are injected here, so tests can supply fakes.
     */
    @VisibleForTesting
    AmazonIapClientImpl(@NonNull final Context context,
                        @NonNull final MobillClient mobillClient,
                        @NonNull final BillingClient billingClient,
                        @NonNull final UpdatedPurchasesListener listener) {
        super(context, mobillClient);
        this.billingClient = billingClient;
        // Registers this object to receive purchase results through onResponse; without it,
        // launched billing flows would never report back or reset purchaseInProgress.
        this.billingClient.setPurchaseCallback(this);
        this.listener = listener;
    }

    AmazonIapClientImpl(@NonNull final Context context, @NonNull final String appKey,
                        @NonNull final ServiceZone serviceZone,
                        @NonNull final UpdatedPurchasesListener listener) {
        // Production path: creates the MobillClient for the Amazon store and a real BillingClient
        // from the factory.
        this(context, createMobillClient(context, appKey, serviceZone),
            new BillingClient.BillingClientFactory(context).create(), listener);
    }

    private static MobillClient createMobillClient(@NonNull final Context context,
                                                   @NonNull final String appKey,
                                                   @NonNull final ServiceZone serviceZone) {
        final MobillClient mobillClient = new MobillClient.Builder()
            .setAppKey(appKey)
            .setPackageName(context.getPackageName())
            .setStoreCode("AMAZON")
            .setServiceZone(serviceZone)
            .build();

        // The acceleration domain is enabled for all users except KR/JP.
        final String countryISO = getCountryCode(context);
        // The comparison ignores case, so a SIM country of "kr" or "jp" leaves acceleration off,
        // while "US" or the fallback "ZZ" turns it on.
        if (!"KR".equalsIgnoreCase(countryISO) && !"JP".equalsIgnoreCase(countryISO)) {
            // Set acceleration domain for other regions except KR or JP.
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    /**
     * Get the country code of the SIM card or the default locale, or "ZZ" if neither is known.
     *
     * @param context the context
     * @return the country code
     */
    @NonNull
    private static String getCountryCode(@NonNull final Context context) {
        // Tries the SIM country first and falls back to the default locale's country when the SIM
        // reports nothing.
        String iso = TelephonyInfo.getSimCountryIso(context);
        // Fall back to the country of the default locale.
        if (TextUtils.isEmpty(iso)) {
            iso = LocaleUtil.getCountry();
        }
        // If both sources are empty, "ZZ" is returned, so callers never get null or an empty
        // string.
        return TextUtil.isEmpty(iso) ? "ZZ" : iso;
    }

    @UiThread
    @Override
    public void startSetup(@NonNull final IapClient.SetupFinishedListener setupListener) {
        IapLog.d(TAG, "startSetup()");
        // Setup is only allowed on the UI thread; Validate enforces this before the billing client
        // is touched.
        Validate.runningOnUiThread();

        billingClient.startSetup(new BillingClient.SetupCallback() {
            @Override
            public void onSetupFinished(@NonNull final IapResult result) {
                IapLog.d(TAG, "onSetupFinished() result = " + result);
                // The billing setup result is forwarded unchanged to the caller's listener.
                setupListener.onSetupFinished(result);
            }
        });
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose()");
        Validate.runningOnUiThread();

        // Clearing the flag and pending transaction under the lock lets a purchase started after
        // dispose proceed instead of being rejected as in progress.
        synchronized (lock) {
            purchaseInProgress = false;
            setPendingPurchase(null);
        }
        billingClient.dispose();
    }

    @Override
    public boolean isSupportedProductType(@NonNull final String productType) {
        IapLog.d(TAG, "isSupportedProductType() productType = " + productType);
        for (String supportedType : SUPPORTED_PRODUCT_TYPES) {
            // Matching ignores case, so "consumable" is accepted as well as "CONSUMABLE".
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

    @NonNull
    @Override
    public String getBillingApiVersion() {
        return billingClient.getBillingApiVersion();
    }

    @WorkerThread
    @NonNull
    @Override
    public List<Product> getProducts(@NonNull final String productType, @NonNull final List<String> skus)
        throws IapException {
        Validate.runningNotOnUiThread();

        List<Product> productList;
        try {
            // All requested SKUs are fetched in one blocking call; filtering by type happens
            // afterwards.
            productList = billingClient.queryProductData(skus);
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }

        // Keep only the products of the requested type.
        final List<Product> products = new ArrayList<>();
        for (Product product : productList) {
            final ProductType type = product.getProductType();
            // A product with a null type is dropped. For a request of "CONSUMABLE", a product of
            // type CONSUMABLE is kept and one of type ENTITLED is skipped, because the enum name
            // is compared ignoring case.
            if (type != null && productType.equalsIgnoreCase(type.name())) {
                products.add(product);
            }
        }

        return products;
    }

    @WorkerThread
    @NonNull
    @Override
    public Product getProduct(@NonNull final String productType, @NonNull final String sku)
        throws IapException {
        Validate.runningNotOnUiThread();

        // Reuses the list query with one SKU. A SKU that Amazon does not return, or returns with a
        // different type, ends in the not-registered exception below.
        final List<Product> products = getProducts(productType, Collections.singletonList(sku));
        for (Product product : products) {
            if (sku.equals(product.getSku())) {
                return product;
            }
        }
        throw IapExceptions.newProductNotRegistered(sku);
    }

    @WorkerThread
    @Override
    public void purchase(@NonNull final IapReservation reservation) {
        Validate.runningNotOnUiThread();

        synchronized (lock) {
            // A second purchase is refused without touching the existing pending transaction. The
            // listener gets PURCHASE_IN_PROGRESS and a null list.
            if (purchaseInProgress) {
                notifyListener(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            // Records the reservation's product, type and payment sequence so onResponse can
            // attach this transaction to the matching receipt.
            final BaseTransaction transaction = ReservedTransaction.builder()
                .setProductId(reservation.getProductId())
                .setProductType(reservation.getProductType())
                .setPaymentSequence(reservation.getPaymentSeq())
                .build();
            setPendingPurchase(transaction);
            billingClient.launchBillingFlow(reservation.getProductId());
            // This runs inside the same lock that onResponse takes. A callback arriving on another
            // thread therefore waits until the flag is set and then clears it.
            purchaseInProgress = true;
        }
    }

    @WorkerThread
    @Override
    public void fulfill(@NonNull final Purchase purchase)
        throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Fulfillment is reported by receipt ID alone. The other purchase fields are not sent
            // to the billing client.
            billingClient.notifyFulfillment(purchase.getReceiptId());
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public Pair<UserData, List<Receipt>> getPurchaseHistory()
        throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Returns the user data and receipts exactly as the billing client produced them, with
            // only exception mapping added.
            return billingClient.queryPurchaseUpdates();
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @NonNull
    @Override
    public String getUserId() throws IapException {
        // Unlike the other queries, this and getMarketplace have no thread check and no interrupt
        // handling, so they only map BillingException.
        try {
            return billingClient.getUserId();
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        }
    }

    @NonNull
    @Override
    public String getMarketplace() throws IapException {
        try {
            return billingClient.getMarketplace();
        } catch (BillingException e) {
            throw AmazonIapExceptions.toIapException(e);
        }
    }

    @Override
    public void onResponse(@NonNull BillingResponse.PurchaseBillingResponse response) {
        synchronized (lock) {
            // The result is derived from the response whether or not a purchase list can be built,
            // so failures still reach the listener.
            final IapResult result = BillingResults.fromResponse(response);
            final UserData userData = response.getUserData();
            final Receipt receipt = response.getReceipt();

            final List<UpdatedPurchase> purchases;
            // A purchase list is built only for a non-failure response that carries both user data
            // and a receipt. In any other case the listener receives the result with a null list.
            if (!BillingResponseUtil.isFailure(response) && userData != null && receipt != null) {
                purchases = new ArrayList<>();
                final BaseTransaction pendingPurchase = getPendingPurchase();
                final Purchase purchase = AmazonIapUtils.createPurchase(userData.getUserId(),
                    userData.getMarketplace(), receipt.getSku(), receipt.getReceiptId(), receipt.toJSON());

                final UpdatedPurchase updatedPurchase;
                // The pending transaction is attached only when it belongs to this receipt.
                // Otherwise the receipt is reported without a transaction.
                if (matchesReceipt(receipt, pendingPurchase)) {
                    updatedPurchase = UpdatedPurchase.newBuilder()
                        .setReceipt(purchase)
                        .setTransaction(pendingPurchase)
                        .build();
                } else {
                    updatedPurchase = UpdatedPurchase.
                        newBuilder()
                        .setReceipt(purchase)
                        .build();
                }
                purchases.add(updatedPurchase);
            } else {
                purchases = null;
            }
            // State is reset on every response, success or failure, so the next purchase() call is
            // accepted.
            setPendingPurchase(null);
            purchaseInProgress = false;

            notifyListener(result, purchases);
        }
    }

    private static boolean matchesReceipt(@NonNull final Receipt receipt,
                                          @Nullable final BaseTransaction transaction) {
        // For example, a pending transaction for "gem_100" matches a receipt with SKU "gem_100". A
        // canceled receipt never matches, even with the same SKU.
        if (transaction == null || receipt.isCanceled()) {
            return false;
        }
        return transaction.getProductId().equals(receipt.getSku());
    }

    /**
     * Callers must hold lock, as the field's own comment requires; purchase, dispose and
     * onResponse all call this inside synchronized blocks.
     */
    void setPendingPurchase(@Nullable final BaseTransaction transaction) {
        pendingPurchase = transaction;
    }

    @Nullable
    BaseTransaction getPendingPurchase() {
        return pendingPurchase;
    }

    private void notifyListener(@NonNull final IapResult result,
                                @Nullable final List<UpdatedPurchase> purchases) {
        // The listener is always invoked through UiThreadHelper, so callers on worker or billing
        // threads never call it directly.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
    }
}
