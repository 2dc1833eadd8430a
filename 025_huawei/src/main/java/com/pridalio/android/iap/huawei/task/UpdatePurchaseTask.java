package com.pridalio.android.iap.huawei.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.log.IapLogger;

/**
 * Processes the purchase information.
 */
class UpdatePurchaseTask extends PurchaseTask<IapPurchase> {

    private static final String TAG = "UpdatePurchaseTask";

    @NonNull
    private final IapResult result;

    /**
     * When null, the task throws NULL_UPDATE_PURCHASES and nothing is processed.
     */
    @Nullable
    private final HuaweiIapClient.UpdatedPurchase updatedPurchase;

    /**
     * Creates a new task that can be executed to process the purchases.
     *
     * @param client           The {@link HuaweiIapClient} object that runs billing APIs.
     * @param iapResult         The result of a purchase.
     * @param updatedPurchaseInfo You can get the purchase information here.
     * @param userId           The unique identifier of the user who is doing the purchase.
     */
    UpdatePurchaseTask(
        @NonNull HuaweiIapClient client,
        @NonNull IapResult iapResult,
        @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchaseInfo,
        @Nullable String userId
    ) {
        super(client, "UPDATE_PURCHASES", userId);
        result = iapResult;
        updatedPurchase = updatedPurchaseInfo;
    }

    /**
     * Creates a new task that can be executed to process the purchases.
     *
     * @param client           The {@link HuaweiIapClient} object that runs billing APIs.
     * @param logger           The {@link IapLogger} logger object.
     * @param iapResult         The result of a purchase.
     * @param updatedPurchaseInfo You can get the purchase information here.
     * @param userId           The unique identifier of the user who is doing the purchase.
     */
    @VisibleForTesting
    UpdatePurchaseTask(
        @NonNull HuaweiIapClient client,
        @NonNull IapLogger logger,
        @NonNull IapResult iapResult,
        @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchaseInfo,
        @Nullable String userId
    ) {
        super(client, logger, "UPDATE_PURCHASES", userId);
        result = iapResult;
        updatedPurchase = updatedPurchaseInfo;
    }

    /**
     * Order matters: a failed result is rejected first, then a missing purchase, and only then is
     * the purchase processed. Both rejections log the code and message under UPDATE_PURCHASES
     * before throwing.
     */
    @NonNull
    public IapPurchase execute() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task."
                + "\nresultCode: " + result.getCode()
                + "\nresultMessage: " + result.getMessage()
                + "\nupdatedPurchase: " + updatedPurchase);
        String message = "Update purchase(code: " + result.getCode()
                + ", message: " + result.getMessage() + ")";
        // A failed result wins even when updatedPurchase is set, and the purchase is not
        // processed.
        if (result.isFailure()) {
            IapException e = IapExceptions.newException(result);
            logError("UPDATE_PURCHASES", message, e);
            throw e;
        }
        if (updatedPurchase == null) {
            // This is a shared exception instance from IapExceptions, thrown as is.
            IapException e = IapExceptions.NULL_UPDATE_PURCHASES;
            logError("UPDATE_PURCHASES", message, e);
            throw e;
        }
        logEvent("UPDATE_PURCHASES", message);
        // Process the result of the purchase or transaction.
        IapPurchase purchase = processPurchase(
            updatedPurchase.getPurchase(),
            updatedPurchase.getTransaction()
        );
        IapLog.d(TAG, "Purchases updating task finished: " + purchase);
        return purchase;
    }

    @NonNull
    @Override
    public IapPurchase call() throws IapException {
        return execute();
    }
}
