package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;
import com.pridalio.android.iap.galaxy.client.PurchaseItem;
import com.pridalio.android.iap.galaxy.converter.ResultConverter;
import com.pridalio.android.util.TextUtil;

/**
 * Settles a Galaxy payment: the billing server verifies it (against its reservation when the
 * pass-through parameter names one of this app's reservations, else as an unreserved purchase),
 * the purchase is marked VERIFY_COMPLETED and the item is consumed in the Galaxy Store.
 */
class UpdatePurchaseTask extends IapTask<IapPurchase> {

    private static final String TAG = "UpdatePurchaseTask";

    @NonNull
    private final GalaxyStoreHelper helper;
    @Nullable
    private final String userId;
    @NonNull
    private final GalaxyStoreResult result;
    @Nullable
    private final PurchaseItem item;

    UpdatePurchaseTask(@NonNull GalaxyStoreHelper helper, @Nullable String userId,
                       @NonNull GalaxyStoreResult result, @Nullable PurchaseItem item) {
        this.helper = helper;
        this.userId = userId;
        this.result = result;
        this.item = item;
    }

    @WorkerThread
    @NonNull
    IapPurchase update() throws IapException {
        GalaxyLogger.log(helper, "UPDATE_PURCHASES", "Update purchase(code: " + result.getCode()
                + ", message: " + result.getDescription() + ").", userId);
        // A failed or cancelled payment is the answer as it stands.
        if (result.isFailure()) {
            throw logged(ResultConverter.toIapException(new GalaxyStoreException(result)));
        }
        if (item == null) {
            throw logged(IapExceptions.NULL_UPDATE_PURCHASES);
        }

        IapPurchase purchase;
        try {
            GalaxyPayload payload = GalaxyPayload.parse(item.getPassThroughParam());
            if (payload != null && payload.matchesAppKey(helper.getAppKey())) {
                purchase = helper.verifyReservedPurchase(item, payload.getPaymentSequence());
            } else if (TextUtil.isEmpty(userId) == false) {
                purchase = helper.verifyUnreservedPurchase(item, item.getPrice(), userId);
            } else {
                throw IapExceptions.USER_ID_NOT_REGISTERED;
            }
        } catch (IapException e) {
            // A refunded purchase, or one past its limit, is never granted: it is consumed so that
            // the item can be bought again.
            int code = e.getResult().getCode();
            if (code == IapResult.PURCHASE_ALREADY_REFUNDED || code == IapResult.PURCHASE_LIMIT_EXCEEDED) {
                helper.consumePurchase(item);
            }
            throw logged(e);
        }

        try {
            helper.changePurchaseStatus(purchase.getAccessToken(), "VERIFY_COMPLETED");
        } catch (IapException e) {
            // Already completed (104) is settled too, and the item still needs consuming.
            if (e.getResult().getCode() != IapResult.PURCHASE_ALREADY_CONSUMED) {
                throw logged(e);
            }
        }
        try {
            helper.consumePurchase(item);
        } catch (IapException e) {
            throw logged(e);
        }

        GalaxyLogger.log(helper, "CONSUME_PURCHASE", "Purchase consumption was successful("
                + purchase.getProductId() + ").", userId);
        return purchase;
    }

    @NonNull
    private IapException logged(@NonNull IapException e) {
        IapLog.e(TAG, "Failed to update the purchase: " + e);
        GalaxyLogger.log(helper, "UPDATE_PURCHASES", e.getMessage() == null ? "" : e.getMessage(),
                userId, e.getResult(), null);
        return e;
    }

    @NonNull
    @Override
    public IapPurchase call() throws IapException {
        return update();
    }
}
