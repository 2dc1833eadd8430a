/*
 * Adapts a MobillClient to the IapClient interface: each network method rejects the UI thread,
 * calls the matching MobillClient method, converts each Mobill result through a factory
 * (IapProductFactory, IapPurchaseFactory, IapSubscriptionStatusFactory) and rethrows any
 * MobillException as an IapException. The one shared state is cachedProducts, guarded by
 * synchronizing on the list itself; the full product query refills it, and the cached queries read
 * it, fetching first when it is empty. Being abstract, it leaves setup, dispose and the supported
 * product types to subclasses.
 */
package com.pridalio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.MobillSubscriptionStatus;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An abstract implementation of {@link IapClient}.
 */
public abstract class AbstractIapClient implements IapClient {

    /** Application {@link Context}. */
    @NonNull
    private final Context context;

    /** A Toast In-App Purchase Mobill Store client. */
    @NonNull
    private final MobillClient mobillClient;

    /** List of cached {@link IapProduct}s. */
    @NonNull
    private final List<IapProduct> cachedProducts = new ArrayList<>();

    /**
     * Constructs an {@link AbstractIapClient} with the given Application {@link Context} and
     * {@link MobillClient}.
     *
     * @param context      Application {@link Context}; cannot be {@code null}.
     * @param mobillClient A Toast In-App Purchase Mobill Store client; cannot be {@code null}.
     */
    protected AbstractIapClient(@NonNull final Context context,
                                @NonNull final MobillClient mobillClient) {
        // Keeps the application context rather than the one passed in, so the client never holds a
        // shorter-lived context such as an Activity; getCountryCode reads from this stored
        // context.
        this.context = context.getApplicationContext();
        this.mobillClient = mobillClient;
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapProduct> queryProducts()
            throws IapException {
        // Every worker-thread method starts with this check before touching the network, matching
        // the @WorkerThread contract of IapClient.
        Validate.runningNotOnUiThread();

        // Products are collected in a local list first, and the cache is cleared and refilled only
        // after the whole loop finishes. A MobillException or a failing factory call therefore
        // leaves the previous cache as it was.
        List<IapProduct> products = new ArrayList<>();
        // The lock is held across the network call, so concurrent calls to this method or
        // queryCachedProducts wait, rather than fetching in parallel or reading a half-replaced
        // list.
        synchronized (cachedProducts) {
            try {
                // false requests the full product list; the activated-only request (true) is made
                // by queryProducts(QueryProductDetailsParams) and never reaches the cache.
                for (MobillProductDetails productDetails : mobillClient.queryProductDetails(false)) {
                    IapProduct product = IapProductFactory.newProduct(productDetails);
                    products.add(product);
                }
                cachedProducts.clear();
                cachedProducts.addAll(products);
            } catch (MobillException e) {
                throw IapExceptions.newException(e);
            }
        }
        // Returns the local list, not the cache, so a caller can modify the result without
        // affecting cachedProducts.
        return products;
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapProduct> queryProducts(@NonNull Predicate<IapProduct> predicate)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> products = new ArrayList<>();
        // Filters a fresh server query, so this call also refreshes the cache; if nothing matches,
        // the result is an empty list.
        for (IapProduct product : queryProducts()) {
            if (predicate.test(product)) {
                products.add(product);
            }
        }
        return products;
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapProduct> queryCachedProducts()
            throws IapException {
        Validate.runningNotOnUiThread();

        synchronized (cachedProducts) {
            // Java monitors are reentrant, so calling queryProducts() here while holding the same
            // lock does not deadlock. An empty cache always triggers a fetch, so if the server
            // returns zero products, every call goes back to the network. Otherwise a copy is
            // returned so callers cannot change the cache.
            return cachedProducts.isEmpty()
                    ? queryProducts() : new ArrayList<>(cachedProducts);
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapProduct> queryCachedProducts(@NonNull Predicate<IapProduct> predicate)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> products = new ArrayList<>();
        for (IapProduct product : queryCachedProducts()) {
            if (predicate.test(product)) {
                products.add(product);
            }
        }
        return products;
    }

    @WorkerThread
    @NonNull
    @Override
    public IapProduct queryCachedProduct(@NonNull final String productId)
            throws IapException {
        Validate.runningNotOnUiThread();

        // Matching is an exact, case-sensitive String.equals against the given ID, applied to the
        // cached list, or to a fresh fetch when the cache is empty.
        List<IapProduct> products = queryCachedProducts(new Predicate<IapProduct>() {

            private boolean matchesProductId(@NonNull IapProduct product) {
                return productId.equals(product.getProductId());
            }

            @Override
            public boolean test(IapProduct product) {
                return matchesProductId(product);
            }
        });
        // No match gives a product-not-registered exception carrying the requested ID; when
        // several products share the ID, the first in server order is returned.
        if (products.isEmpty()) {
            throw IapExceptions.newProductNotRegistered(productId);
        }
        return products.get(0);
    }

    @WorkerThread
    @NonNull
    @Override
    public IapReservation reservePurchase(@NonNull IapProductDetails productDetails,
                                          @NonNull String userId,
                                          @Nullable String developerPayload,
                                          @Nullable Map<String, String> extras)
            throws IapException {
        Validate.runningNotOnUiThread();

        // Builds the request from the product details: the micro-unit price goes through
        // IapHelper, and the country code comes from the device context. The build is then handed
        // to the params overload, so both reservation paths share the same reply checks.
        ReservationParams reservationParams = ReservationParams.newBuilder()
                .setProductId(productDetails.getProductId())
                .setProductType(productDetails.getProductType())
                .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .setDeveloperPayload(developerPayload)
                .setExtras(extras)
                .build();

        return reservePurchase(reservationParams);
    }

    @WorkerThread
    @NonNull
    @Override
    public IapReservation reservePurchase(@NonNull ReservationParams params)
            throws IapException {
        Validate.runningNotOnUiThread();

        MobillReservation mobillReservation;
        try {
            // A MobillException from the reservation call is rethrown as an IapException before
            // any reply field is read.
            mobillReservation = mobillClient.reservePurchase(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        // The reservation carries the server's product ID, not the one sent. The product type
        // comes from the given parameters.
        final String productId = mobillReservation.getProductId();
        final String paymentSequence = mobillReservation.getPaymentSequence();
        final String accessToken = mobillReservation.getAccessToken();

        // The reply fields are checked in this order, so a reply missing both the product ID and
        // the access token reports only NULL_PRODUCT_ID. These are shared static instances, so
        // their stack traces reflect IapExceptions class initialization, not this call.
        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }
        if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }
        if (TextUtil.isEmpty(accessToken)) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // Product type and user ID come from the request, while product ID, payment sequence and
        // access token come from the server reply.
        return IapReservation.newBuilder()
                .setProductType(params.getProductType())
                .setProductId(productId)
                .setPaymentSequence(paymentSequence)
                .setAccessToken(accessToken)
                .setUserId(params.getUserId())
                .build();
    }

    @WorkerThread
    @NonNull
    @Override
    public IapPurchase verifyPurchase(@NonNull ReservedVerificationParams verificationParams)
            throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Reserved verification goes through its own MobillClient call, but the reply is
            // converted by the same factory as the unreserved path below.
            MobillPurchase mobillPurchase = mobillClient.verifyReservedPurchase(verificationParams);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public IapPurchase verifyPurchase(@NonNull UnreservedVerificationParams verificationParams)
            throws IapException {
        Validate.runningNotOnUiThread();

        try {
            MobillPurchase mobillPurchase = mobillClient.verifyUnreservedPurchase(verificationParams);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull String accessToken, @NonNull String purchaseStatus)
            throws IapException {
        Validate.runningNotOnUiThread();

        // Wraps the two strings in ChangeStatusParams and makes the same MobillClient call as
        // changePurchaseStatus(ChangeStatusParams).
        ChangeStatusParams statusParams = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(purchaseStatus)
                .build();
        try {
            mobillClient.changePurchaseStatus(statusParams);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchase> queryConsumablePurchases(@NonNull String userId)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapPurchase> purchases = new ArrayList<>();
        try {
            // Purchases are converted in the order the server returns them; a MobillException
            // partway through discards the partial list.
            for (MobillPurchase mobillPurchase : mobillClient.queryConsumablePurchases(userId)) {
                purchases.add(IapPurchaseFactory.newPurchase(mobillPurchase));
            }
            return purchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchase> queryActivatedPurchases(@NonNull String userId)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapPurchase> purchases = new ArrayList<>();
        try {
            // Same shape as queryConsumablePurchases, but backed by the activated-purchase query.
            for (MobillPurchase mobillPurchase : mobillClient.queryActivatedPurchases(userId)) {
                purchases.add(IapPurchaseFactory.newPurchase(mobillPurchase));
            }
            return purchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull String userId,
                                                                boolean includeExpiredSubscriptions)
            throws IapException {
        Validate.runningNotOnUiThread();

        List<IapSubscriptionStatus> subscriptionStatuses = new ArrayList<>();
        try {
            // includeExpiredSubscriptions is passed through unchanged; filtering of expired
            // entries happens in MobillClient, not here.
            for (MobillSubscriptionStatus mobillSubscriptionStatus : mobillClient.querySubscriptionsStatus(userId, includeExpiredSubscriptions)) {
                subscriptionStatuses.add(IapSubscriptionStatusFactory.newSubscriptionStatus(mobillSubscriptionStatus));
            }
            return subscriptionStatuses;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params)
            throws IapException {
        Validate.runningNotOnUiThread();

        // The full list also refreshes the cache; an activated-only list is not cached.
        if (!params.isActivated()) {
            return queryProducts();
        }
        List<IapProduct> products = new ArrayList<>();
        try {
            // true requests activated products only; this list is built fresh on each call and
            // never stored in cachedProducts.
            for (MobillProductDetails productDetails : mobillClient.queryProductDetails(true)) {
                products.add(IapProductFactory.newProduct(productDetails));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
        return products;
    }

    @WorkerThread
    @NonNull
    @Override
    public IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params,
                                         @NonNull String productId)
            throws IapException {
        // The cache holds the full product list, so the ID is looked up there as for the plain form.
        return queryCachedProduct(productId);
    }

    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params)
            throws IapException {
        Validate.runningNotOnUiThread();

        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params)
            throws IapException {
        // Only the user ID is read from params, so this returns exactly what the String overload
        // returns.
        return queryConsumablePurchases(params.getUserId());
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public String getAppKey() {
        // The app key, store code, package name and service zone all come from the MobillClient
        // given at construction, not from separate fields.
        return mobillClient.getAppKey();
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @NonNull
    @Override
    public String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    @NonNull
    @Override
    public String getCountryCode() {
        // Computed from the context on every call rather than stored, so each reservation uses the
        // value current at that time.
        return IapHelper.getCountryCode(context);
    }
}
