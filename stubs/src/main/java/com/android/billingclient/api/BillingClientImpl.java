// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientImpl: answers from the PlayStore
// stand-in, on the main thread as the library does. The private int field zzk holds the billing API version that
// the connection agreed on (0 until connected); the SDK reads it by reflection.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

final class BillingClientImpl extends BillingClient {

    /** Billing API version of the Play Store app that this stand-in plays. */
    private static final int BILLING_API_VERSION = 9;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;
    private int zzk;

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult ok() {
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                zzk = BILLING_API_VERSION;
                stateListener.onBillingSetupFinished(ok());
            }
        });
    }

    @Override
    public void endConnection() {
        connected = false;
        zzk = 0;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!connected) {
            return refused(disconnected());
        }
        final String sku = params.getSkuDetails().getSku();
        final String type = params.getSkuDetails().getType();
        if (!PlayStore.hasSku(type, sku)) {
            return refused(result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase."));
        }
        if (PlayStore.owns(sku)) {
            return refused(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."));
        }
        // The purchase screen: pays only if a test asked for it, otherwise the user cancels.
        final Purchase paid = PlayStore.takePayment(activity.getPackageName(), type, sku,
                params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (paid != null) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(paid);
                    listener.onPurchasesUpdated(ok(), purchases);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                }
            }
        });
        return ok();
    }

    /** A launch refused at once: as the library does, the purchases listener gets the result too (no purchases). */
    private BillingResult refused(final BillingResult result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, null);
            }
        });
        return result;
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final boolean wasConnected = connected;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!wasConnected) {
                    responseListener.onSkuDetailsResponse(disconnected(), null);
                } else {
                    responseListener.onSkuDetailsResponse(ok(),
                            PlayStore.skuDetails(params.getSkuType(), params.getSkusList()));
                }
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(ok(), PlayStore.purchases(skuType));
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean wasConnected = connected;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!wasConnected) {
                    responseListener.onConsumeResponse(disconnected(), params.getPurchaseToken());
                } else if (PlayStore.consume(params.getPurchaseToken())) {
                    responseListener.onConsumeResponse(ok(), params.getPurchaseToken());
                } else {
                    responseListener.onConsumeResponse(
                            result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."), params.getPurchaseToken());
                }
            }
        });
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        final boolean wasConnected = connected;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!wasConnected) {
                    responseListener.onAcknowledgePurchaseResponse(disconnected());
                } else if (PlayStore.acknowledge(params.getPurchaseToken())) {
                    responseListener.onAcknowledgePurchaseResponse(ok());
                } else {
                    responseListener.onAcknowledgePurchaseResponse(
                            result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."));
                }
            }
        });
    }
}
