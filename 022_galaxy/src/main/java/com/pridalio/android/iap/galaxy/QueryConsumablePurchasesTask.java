package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.TextUtil;

import java.util.List;

/**
 * Settles the items left unconsumed in the Galaxy Store, then lists the user's consumable
 * purchases that the billing server holds (verified, not yet consumed by the game).
 */
class QueryConsumablePurchasesTask extends IapTask<List<IapPurchase>> {

    private static final String TAG = "QueryConsumablePurchasesTask";

    @NonNull
    private final GalaxyStoreHelper helper;
    @Nullable
    private final String userId;

    QueryConsumablePurchasesTask(@NonNull GalaxyStoreHelper helper, @Nullable String userId) {
        this.helper = helper;
        this.userId = userId;
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> query() throws IapException {
        try {
            if (TextUtil.isEmpty(userId) == true) {
                throw IapExceptions.USER_ID_NOT_REGISTERED;
            }
            try {
                new ReprocessPurchasesTask(helper, new String[]{"item"}, userId).reprocess();
            } catch (IapException ignored) {
                // The list below is answered even when the store cannot be asked.
            }
            List<IapPurchase> purchases = helper.queryConsumablePurchases(userId);
            GalaxyLogger.log(helper, "QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful("
                    + purchases.size() + " purchases).", userId);
            return purchases;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query the consumable purchases: " + e);
            GalaxyLogger.log(helper, "QUERY_CONSUMABLE_PURCHASES", e.getMessage() == null ? "" : e.getMessage(),
                    userId, e.getResult(), null);
            throw e;
        }
    }

    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        return query();
    }
}
