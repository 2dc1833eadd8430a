/*
 * Runs the purchase flow for one product id on a worker thread. It checks the user id, looks up
 * and checks the product, and retries any earlier purchase of a consumable. Then it fetches store
 * details, reserves the purchase with the device's country code and hands the reservation to the
 * store to launch. Any failing step throws and stops the steps after it.
 */
package com.pridalio.android.iap.amazon.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;
import com.pridalio.android.iap.util.IapHelper;

import java.util.Map;

public final class LaunchPurchaseFlowTask extends ReprocessPurchaseTask<Void> {

    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;

    @NonNull
    private final String productId;

    @Nullable
    private final String developerPayload;

    /**
     * Passed to reservePurchase, which adds an isTestPurchase entry to a non-null map in place.
     */
    @Nullable
    private final Map<String,String> extras;

    LaunchPurchaseFlowTask(@NonNull final AmazonIapClient store,
                           @Nullable final String userId,
                           @NonNull Activity activity,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        // Both constructors tag every log entry with LAUNCH_PURCHASE; the second takes the logger
        // from outside.
        super(store, "LAUNCH_PURCHASE", userId);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull final AmazonIapClient store,
                           @Nullable final String userId,
                           @NonNull final AmazonEventLogger logger,
                           @NonNull Activity activity,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(store, "LAUNCH_PURCHASE", userId, logger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @WorkerThread
    @Nullable
    public Void runPurchaseFlow() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task." +
                "\nproductId: " + productId +
                "\ndeveloperPayload: " + developerPayload);
        // Fails early with no store calls when no user id was given.
        checkUserId();
        IapProduct product = queryProduct(productId);
        checkProduct(product);
        // For a consumable, an earlier unfinished purchase of the same id is reprocessed before a
        // new one is reserved.
        consumeIfConsumable(product);

        Product productDetails = queryProductDetails(product);
        // The reservation is made while the arguments are evaluated, so if reserving throws, the
        // purchase flow is never launched.
        launchPurchaseFlow(productDetails,
                reservePurchase(product,
                        productDetails,
                        IapHelper.getCountryCode(activity.getApplicationContext()),
                        developerPayload, extras));

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    @WorkerThread
    void consumeIfConsumable(@NonNull final IapProduct product) {
        // Non-consumables are skipped.
        if (!IapHelper.isConsumable(product)) {
            return;
        }
        try {
            // Any IapException from reprocessing is swallowed, so the new purchase goes ahead
            // regardless.
            reprocessPurchase(product.getProductId());
        } catch (IapException e) {
            // Nothing to do.
        }
    }

    @Override
    @WorkerThread
    @Nullable
    public Void call() throws IapException {
        // The task result is always null; success is signalled only by the absence of an
        // exception.
        return runPurchaseFlow();
    }
}
