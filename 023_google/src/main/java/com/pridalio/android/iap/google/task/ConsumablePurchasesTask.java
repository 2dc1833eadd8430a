package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient.SkuType;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.IapBillingClient;
import com.pridalio.android.iap.google.UserSession;
import com.pridalio.android.iap.google.logging.ErrorDetails;
import com.pridalio.android.iap.google.ErrorReport;

import java.util.List;

class ConsumablePurchasesTask extends StoreTask<List<IapPurchase>> {

    ConsumablePurchasesTask(@NonNull IapBillingClient billingClient,
                            @Nullable UserSession userSession) {
        super(billingClient, "QUERY_CONSUMABLE_PURCHASES", userSession);
    }

    @VisibleForTesting
    ConsumablePurchasesTask(@NonNull IapBillingClient billingClientWrapper,
                            @Nullable UserSession userSession,
                            @NonNull ErrorReport errorReport) {
        super(billingClientWrapper, "QUERY_CONSUMABLE_PURCHASES", userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    public List<IapPurchase> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the consumable purchases query task.");

        ensureConnected();

        refreshPurchases(SkuType.INAPP);

        List<IapPurchase> result = queryConsumables();

        IapLog.d("GoogleIapTask", "Consumable purchases query was successful: " + result);

        if (!result.isEmpty()) {
            ErrorDetails errorDetails = ErrorDetails.builder().withPurchases(result).build();
            String notice = "Consumable purchases query was successful("
                    + result.size() + " purchases).";
            reportSuccess("QUERY_CONSUMABLE_PURCHASES", notice, errorDetails);
        }

        return result;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        return execute();
    }
}
