/*
 * Starts the store's purchase screen for one product once the product is known to be purchasable.
 * execute checks the user, validates the product id into an IapProduct and checks that it is
 * purchasable. It then reprocesses any earlier purchase of the same product and loads its SKU
 * details. Next it builds a reservation from the product, the SKU details, the device country
 * code, the payload and the extras, and finally launches the billing flow on the given activity.
 * Any step that throws stops the launch, and on success the task yields null.
 */
package com.pridalio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.iap.util.IapHelper;

import java.util.Map;

class LaunchPurchaseFlowTask extends ReprocessSkuTask<Void> {
    private static final String TAG = "LaunchPurchaseFlowTask";

    /**
     * The billing flow is launched from this activity, and its application context also supplies
     * the country code.
     */
    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    /**
     * The optional payload and extras are passed unchanged into the reservation.
     */
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(@NonNull GoogleIapClient billingClient,
                           @NonNull Activity activity,
                           @Nullable GoogleIapUser userSession,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(billingClient, "LAUNCH_PURCHASE", userSession);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull GoogleIapClient billingClientWrapper,
                           @NonNull GoogleLogger errorReport,
                           @NonNull Activity activity,
                           @Nullable GoogleIapUser userSession,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(billingClientWrapper, "LAUNCH_PURCHASE", userSession, errorReport);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @WorkerThread
    @NonNull
    public Void execute() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task."
                + "\nproductId: " + productId
                + "\ndeveloperPayload: " + developerPayload);

        // The user check comes first, so a missing user fails before the product is validated.
        checkUserId();

        IapProduct iapProduct = validateProduct(productId);

        // The purchasable check runs before clearPendingPurchase, so an unpurchasable product
        // never triggers reprocessing.
        checkPurchasable(iapProduct);

        // Reprocess pending purchase before launching new purchase flow
        clearPendingPurchase(iapProduct);

        // SKU details are fetched after the clearing step, and the same object feeds both the
        // reservation and the launch.
        SkuDetails skuDetails = getSkuDetails(iapProduct);

        // The country code is read from the application context of the activity.
        final String countryCode = IapHelper.getCountryCode(activity.getApplicationContext());
        final IapReservation reservation = createReservation(
                iapProduct,
                skuDetails,
                countryCode,
                developerPayload,
                extras
        );

        // The reservation is created before launching, so a failure to create it means the billing
        // flow is never shown.
        launchBillingFlow(activity, skuDetails, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        // Null is the only value returned on success.
        return null;
    }

    /**
     * Picks the SKU type by product kind. Consumables are reprocessed as in-app SKUs and their
     * errors are ignored. Auto-renewable and consumable auto-renewable products are reprocessed as
     * subscriptions, and their errors propagate and abort the launch. Any other kind does nothing.
     */
    @VisibleForTesting
    @WorkerThread
    void clearPendingPurchase(@NonNull IapProduct iapProduct) throws IapException {
        if (IapHelper.isConsumable(iapProduct)) {
            try {
                reprocessPurchase(SkuType.INAPP, iapProduct.getProductId());
            } catch (IapException ignored) {
                // Ignored so that the purchase flow goes on
            }
        } else if (IapHelper.isAutoRenewable(iapProduct)
                || IapHelper.isConsumableAutoRenewable(iapProduct)) {
            reprocessPurchase(SkuType.SUBS, iapProduct.getProductId());
        }
    }

    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        // Both entry points run the same path.
        return execute();
    }
}
