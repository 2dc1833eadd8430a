package com.pridalio.android.iap.google.task;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;

import java.util.List;

/**
 * Makes the tasks of the Google store service for one client.
 */
public final class GoogleIapTasks {

    @NonNull
    private final GoogleIapClient client;

    private GoogleIapTasks(@NonNull GoogleIapClient client) {
        this.client = client;
    }

    @NonNull
    public static GoogleIapTasks forClient(@NonNull GoogleIapClient client) {
        return new GoogleIapTasks(client);
    }

    /** Connects to Google Play; the listener hears the result. */
    @NonNull
    public IapTask<Void> startSetup(@Nullable GoogleIapUser user, @NonNull IapService.SetupFinishedListener listener) {
        return new SetupTask(client, user, listener);
    }

    /** Reprocesses the user's open purchases. */
    @NonNull
    public IapTask<Void> login(@NonNull GoogleIapUser user) {
        return new LoginTask(client, user);
    }

    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> queryProductDetails(@Nullable GoogleIapUser user) {
        return new ProductDetailsTask(client, user);
    }

    @NonNull
    public IapTask<Void> launchPurchaseFlow(@NonNull Activity activity, @Nullable GoogleIapUser user,
                                           @NonNull IapPurchaseFlowParams params) {
        return new LaunchPurchaseTask(client, activity, user, params.getProductId(), params.getDeveloperPayload(),
                params.getExtras());
    }

    @NonNull
    public IapTask<List<IapPurchase>> queryConsumablePurchases(@Nullable GoogleIapUser user) {
        return new ConsumablePurchasesTask(client, user);
    }

    @NonNull
    public IapTask<List<IapPurchase>> queryActivatedPurchases(@Nullable GoogleIapUser user) {
        return new QueryActivatedPurchasesTask(client, user);
    }

    @NonNull
    public IapTask<List<IapSubscriptionStatus>> querySubscriptionsStatus(@Nullable GoogleIapUser user,
                                                                         boolean includeExpiredSubscriptions) {
        return new SubscriptionStatusTask(client, user, includeExpiredSubscriptions);
    }

    /** Processes the purchases that Google Play reported. */
    @NonNull
    public IapTask<List<IapPurchaseResult>> purchasesUpdated(@Nullable GoogleIapUser user, @NonNull IapResult result,
                                                             @Nullable List<GoogleIapClient.PurchaseResult> purchases) {
        return new UpdatePurchasesTask(client, user, result, purchases);
    }
}
