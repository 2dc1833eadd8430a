package com.pridalio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;

import java.util.List;
import java.util.Map;

/**
 * A Toast In-App Purchase client.
 * <p>
 * To know when {@link IapClient} is ready, register a {@link SetupFinishedListener}
 * with {@link IapClient#startSetup(SetupFinishedListener)}.
 */
public interface IapClient {

    /**
     * Interface definition for a callback to be invoked when a {@link IapClient#startSetup(SetupFinishedListener)} is
     * finished.
     */
    interface SetupFinishedListener {
        /**
         * Called to notify that setup is finished.
         *
         * @param result The result of the setup process.
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * Starts the setup process asynchronously.
     * Use this to start {@link IapClient}.
     * <p>
     * This method must be run on the UI thread.
     *
     * @param listener The listener to notify when the setup process is finished.
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Disposes {@link IapClient}.
     * This allows {@link IapClient} to do cleanup tasks.
     */
    @UiThread
    void dispose();

    /**
     * Returns the value whether the given product type is supported or not.
     *
     * @param productType The product type to test for support.
     * @return {@code true} if the given product type is supported.
     */
    boolean isSupportedProductType(@NonNull String productType);

    /**
     * Returns the supported product types.
     *
     * @return The supported product types.
     */
    @NonNull
    String[] getSupportedProductTypes();

    /**
     * Queries product details from server.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @return {@link IapProduct} objects.
     *
     * @throws IapException if an error occurs while querying products.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts()
            throws IapException;

    /**
     * Queries product details from server that matches the predicate.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param predicate A predicate; cannot be {@code null}.
     * @return {@link IapProduct} objects.
     *
     * @throws IapException if an error occurs while querying products.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts(@NonNull Predicate<IapProduct> predicate)
            throws IapException;

    /**
     * Queries product details from memory cache or server.
     * <p>
     * This method must be run on a worker thread because it should access the network in a case.
     *
     * @return {@link IapProduct} objects.
     *
     * @throws IapException if an error occurs while querying products.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryCachedProducts()
            throws IapException;

    /**
     * Queries product details from memory cache or server that matches the predicate.
     * <p>
     * This method must be run on a worker thread because it should access the network in a case.
     *
     * @param predicate A predicate; cannot be {@code null}.
     * @return {@link IapProduct} objects.
     *
     * @throws IapException if an error occurs while querying products.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryCachedProducts(@NonNull Predicate<IapProduct> predicate)
            throws IapException;

    /**
     * Queries a product from memory cache or server with the product ID.
     * <p>
     * This method must be run on a worker thread because it should access the network in a case.
     *
     * @param productId Product ID; cannot be {@code null}.
     * @return An {@link IapProduct} object.
     *
     * @throws IapException if an error occurs while querying a product or product not found.
     */
    @WorkerThread
    @NonNull
    IapProduct queryCachedProduct(@NonNull String productId)
            throws IapException;

    /**
     * Requests a reservation of purchase.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param productDetails {@link IapProductDetails} object containing the product details at payment time;
     *                       cannot be {@code null}.
     * @param userId         User ID; cannot be {@code null}.
     * @param developerPayload Developer payload; can be {@code null}.
     * @param extras         Extra information; can be {@code null}.
     *
     * @return {@link IapReservation} object created from a reservation result.
     *
     * @throws IapException if an error occurs while reserving a purchase.
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProductDetails productDetails,
                                   @NonNull String userId,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras)
            throws IapException;

    /**
     * Requests a verification with a token issued in by a reservation.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param verificationParams Verification parameters; cannot be {@code null}.
     * @return {@link IapPurchase} object.
     *
     * @throws IapException if an error occurs while verifying a purchase.
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull ReservedVerificationParams verificationParams)
            throws IapException;

    /**
     * Requests a verification without a reservation.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param verificationParams Verification parameters; cannot be {@code null}.
     * @return {@link IapPurchase} object.
     *
     * @throws IapException if an error occurs while verifying a purchase.
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull UnreservedVerificationParams verificationParams)
            throws IapException;

    /**
     * Requests updating a purchase status in the purchase list.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param accessToken Access token of the purchase; cannot be {@code null}.
     * @param purchaseStatus Purchase status to change; cannot be {@code null}.
     *
     * @throws IapException if an error occurs while changing a purchase status.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken, @NonNull String purchaseStatus)
            throws IapException;

    /**
     * Returns a list of consumable {@link IapPurchase} of the given user.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param userId User ID; cannot be {@code null}.
     * @return List of consumable {@link IapPurchase}.
     *
     * @throws IapException if an error occurs while querying consumable purchases.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(@NonNull String userId)
            throws IapException;

    /**
     * Returns a list of activated {@link IapPurchase} of the given user.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param userId User ID; cannot be {@code null}.
     * @return List of activated {@link IapPurchase}.
     *
     * @throws IapException if an error occurs while querying activated purchases.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(@NonNull String userId)
            throws IapException;

    /**
     * Returns a list of subscription status of the given user.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param userId                      User ID; cannot be {@code null}.
     * @param includeExpiredSubscriptions Whether to include expired subscriptions or not.
     * @return List of {@link IapSubscriptionStatus}.
     *
     * @throws IapException if an error occurs while querying subscription status.
     */
    @WorkerThread
    @NonNull
    List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull String userId, boolean includeExpiredSubscriptions)
            throws IapException;

    /**
     * Queries product details from server with the given parameters.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param params Query parameters; cannot be {@code null}.
     * @return {@link IapProduct} objects.
     *
     * @throws IapException if an error occurs while querying products.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params)
            throws IapException;

    /**
     * Queries a product from memory cache or server with the product ID.
     * <p>
     * This method must be run on a worker thread because it should access the network in a case.
     *
     * @param params    Query parameters; cannot be {@code null}.
     * @param productId Product ID; cannot be {@code null}.
     * @return An {@link IapProduct} object.
     *
     * @throws IapException if an error occurs while querying a product or product not found.
     */
    @WorkerThread
    @NonNull
    IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params, @NonNull String productId)
            throws IapException;

    /**
     * Requests a reservation of purchase with the given parameters.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param params Reservation parameters, including the product type; cannot be {@code null}.
     * @return {@link IapReservation} object created from a reservation result.
     *
     * @throws IapException if an error occurs while reserving a purchase.
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull ReservationParams params)
            throws IapException;

    /**
     * Requests updating a purchase status with the given parameters.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param params Status change parameters; cannot be {@code null}.
     *
     * @throws IapException if an error occurs while changing a purchase status.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull ChangeStatusParams params)
            throws IapException;

    /**
     * Returns a list of consumable {@link IapPurchase} of the user the parameters name.
     * <p>
     * This method must be run on a worker thread because it should access the network.
     *
     * @param params Query parameters; cannot be {@code null}.
     * @return List of consumable {@link IapPurchase}.
     *
     * @throws IapException if an error occurs while querying consumable purchases.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params)
            throws IapException;

    /**
     * Returns the application {@link Context}.
     *
     * @return A {@link Context}; should not be {@code null}.
     */
    @NonNull
    Context getContext();

    /**
     * Returns the application key of this client.
     *
     * @return An application key; should not be {@code null}.
     */
    @NonNull
    String getAppKey();

    /**
     * Returns the store code of this client.
     *
     * @return A store code; should not be {@code null}.
     */
    @NonNull
    String getStoreCode();

    /**
     * Returns the package name of this client.
     *
     * @return A package name; should not be {@code null}.
     */
    @NonNull
    String getPackageName();

    /**
     * Returns the service zone of this client.
     *
     * @return A service zone; should not be {@code null}.
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * Returns country code.
     *
     * @return A country code; should not be {@code null}.
     */
    @NonNull
    String getCountryCode();
}
