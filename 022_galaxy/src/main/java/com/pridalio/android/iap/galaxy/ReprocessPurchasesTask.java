package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;
import com.pridalio.android.iap.galaxy.client.PurchaseItem;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Settles the consumable items the user owns in the Galaxy Store but that were never consumed
 * (a payment whose result was lost): each is verified, completed and consumed as a new payment is.
 */
class ReprocessPurchasesTask extends IapTask<List<IapPurchaseResult>> {

    private static final String TAG = "ReprocessPurchasesTask";

    @NonNull
    private final GalaxyStoreHelper helper;
    @NonNull
    private final String[] itemTypes;
    @Nullable
    private final String userId;

    ReprocessPurchasesTask(@NonNull GalaxyStoreHelper helper, @NonNull String[] itemTypes, @Nullable String userId) {
        this.helper = helper;
        this.itemTypes = itemTypes;
        this.userId = userId;
    }

    /**
     * One result per consumable item; a failure of one item does not stop the others.
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocess() throws IapException {
        if (TextUtil.isEmpty(userId) == true) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            GalaxyLogger.log(helper, "REPROCESS_PURCHASES", e.getMessage() == null ? "" : e.getMessage(),
                    userId, e.getResult(), null);
            throw e;
        }

        List<IapPurchaseResult> results = new ArrayList<>();
        for (String itemType : itemTypes) {
            List<PurchaseItem> items = helper.queryGalaxyPurchases(itemType);
            if (items.isEmpty() == false) {
                GalaxyLogger.log(helper, "REPROCESS_PURCHASES", "Reprocess purchases(itemType: " + itemType
                        + ", total " + items.size() + " purchases).", userId);
            }
            for (PurchaseItem item : items) {
                if (item.isConsumable() == false) {
                    continue;
                }
                try {
                    IapPurchase purchase = new UpdatePurchaseTask(helper, userId,
                            new GalaxyStoreResult(GalaxyStoreResult.SUCCESS, "Owned item."), item).update();
                    results.add(new IapPurchaseResult(IapResults.SUCCESS, purchase));
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to reprocess the purchase: " + e);
                    results.add(new IapPurchaseResult(e));
                }
            }
        }
        return results;
    }

    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        return reprocess();
    }
}
