package com.pridalio.android.iap.amazon.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;
import com.pridalio.android.iap.amazon.transaction.BaseTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Amazon SDK 를 사용하여 IAP 구매 업데이트 후 호출됨에 따라, 이를 처리하는 기능을 제공한다.
 */
public class UpdatePurchasesTask extends AmazonProductTask<List<IapPurchaseResult>> {
    private static final String TAG = "UpdatePurchasesTask";

    @NonNull
    private final IapResult result;
    @Nullable
    private final List<AmazonIapClient.UpdatedPurchase> updatedPurchases;

    /**
     * 요청 식별자, 결과 객체, 업데이트된 구매 내역을 이용해서 IAP 구매 업데이트 처리 작업 객체를 생성한다.
     *
     * @param amazon           Amazon in-app 결제 처리 모듈 객체
     * @param id               요청 식별자
     * @param result           실행 결과
     * @param updatedPurchases 업데이트된 구매 내역 정보
     */
    UpdatePurchasesTask(@NonNull AmazonIapClient amazon, @Nullable String id, @NonNull IapResult result,
                        @Nullable List<AmazonIapClient.UpdatedPurchase> updatedPurchases) {
        super(amazon, "UPDATE_PURCHASES", id);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    UpdatePurchasesTask(@NonNull AmazonIapClient amazon, @Nullable String id,
                        @NonNull AmazonEventLogger tttaEventLogger, @NonNull IapResult result,
                        @Nullable List<AmazonIapClient.UpdatedPurchase> updatedPurchases) {
        super(amazon, "UPDATE_PURCHASES", id, tttaEventLogger);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * 별도의 구매 조회 작업 없이 전달받은 업데이트 결과와 구매 내역을 처리하고 결과를 전달한다.
     * 현재 유저의 것이 아닌 구매 내역은 결과에서 제외된다.
     *
     * @return 업데이트된 구매 내역에 대한 정보
     * @throws IapException 업데이트된 구매 내역 비동기 처리 작업 도중 에러가 발생한 경우
     */
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> updatePurchases() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task." + "\n" +
                "resultCode: " + result.getCode() + "\n" +
                "resultMessage: " + result.getMessage() + "\n" +
                "updatedPurchases: " + updatedPurchases);

        // The message is built once and shared by all three log paths. A null purchase list is
        // counted as 0 purchases.
        String logMessage = "Update purchase" + "(" +
                "code: " + result.getCode() + ", " +
                "message: " + result.getMessage() + ", " +
                (updatedPurchases != null ? updatedPurchases.size() : 0) + " purchases" +
                ")" + ".";
        List<IapPurchaseResult> resultList = new ArrayList<>();
        // A failed store result short-circuits: the list holds exactly one failed result and no
        // purchase is processed, even when updatedPurchases is non-null.
        if (result.isFailure()) {
            logError("UPDATE_PURCHASES", logMessage, IapExceptions.newException(result));
            resultList.add(new IapPurchaseResult(result));
            return resultList;
        }
        // A null list is only checked after a successful result. It yields a single
        // NULL_UPDATE_PURCHASES error result.
        if (updatedPurchases == null) {
            IapException error = IapExceptions.NULL_UPDATE_PURCHASES;
            logError("UPDATE_PURCHASES", logMessage, error);
            resultList.add(new IapPurchaseResult(error));
            return resultList;
        }else {
            logInfo("UPDATE_PURCHASES", logMessage);
        }

        for (AmazonIapClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            IapLog.d(TAG, "Updated purchase: " + updatedPurchase);
            AmazonIapClient.Purchase purchase = updatedPurchase.getReceipt();
            BaseTransaction transaction = updatedPurchase.getTransaction();
            // Entries without a transaction are skipped silently and add no result entry, so the
            // returned list can be shorter than the input or empty.
            if (transaction == null) {
                continue;
            }

            IapPurchaseResult purchaseResult;
            try {
                IapPurchase verifiedPurchase = verifyAndConsume(purchase, transaction);
                // The user filter runs after verifyAndConsume, so another user's purchase is still
                // verified and consumed, only left out of the results.
                if (!verifiedPurchase.getUserId().equals(getUserId())) {
                    continue;
                }
                purchaseResult = new IapPurchaseResult(IapResults.SUCCESS, verifiedPurchase);
            } catch (IapException e) {
                // A failure here becomes a failed result for this entry only; the remaining
                // updates are still processed.
                IapLog.e(TAG, "Failed to purchase: " + e);
                purchaseResult = new IapPurchaseResult(e);
            }
            resultList.add(purchaseResult);
        }

        return resultList;
    }

    /**
     * {@code Callable} 의 요구 구현으로써, {@link #updatePurchases()} 를 호출한다.
     *
     * @return 업데이트된 구매 내역에 대한 정보
     * @throws IapException 업데이트된 구매 내역 비동기 처리 작업 도중 에러가 발생한 경우
     */
    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        return updatePurchases();
    }
}
