package com.pridalio.android.iap.amazon.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;
import com.pridalio.android.iap.amazon.util.AmazonIapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Amazon SDK 를 사용하여 이전 구매 내역을 조회하는 기능을 제공하는 클래스.
 *
 * @param <T> 스레드 작업 결과의 클래스
 */
abstract class ReprocessPurchasesTask<T> extends AmazonProductTask<T> {
    private static final String TAG = "ReprocessPurchasesTask";

    /**
     * 결제 처리 모듈 객체와 작업 이름, 요청 식별자를 이용해서 비동기 구매 내역 작업 객체를 생성한다.
     *
     * @param iapHandler Amazon in-app 결제 처리 모듈 객체
     * @param taskName   작업 이름
     * @param id         요청 식별자
     */
    ReprocessPurchasesTask(@NonNull AmazonIapClient iapHandler, @NonNull String taskName, @Nullable String id) {
        super(iapHandler, taskName, id);
    }

    ReprocessPurchasesTask(@NonNull AmazonIapClient iapHandler, @NonNull String taskName, @Nullable String id,
                           @NonNull AmazonEventLogger eventLogger) {
        super(iapHandler, taskName, id, eventLogger);
    }

    /**
     * 워커 스레드에서 현재 연결된 스토어의 지난 소모성 상품 구매 내역을 재처리한다.
     * 재처리 중 발생한 에러는 무시된다.
     *
     * @return 지난 소모성 상품 구매 내역에 대한 재처리 결과
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessConsumablePurchases() {
        List<IapPurchaseResult> resultList = new ArrayList<>();
        // Only "consumable" is listed. Each type gets its own catch, so a failure for one type
        // drops just that type's results and the method never throws.
        String[] skuTypes = new String[] {
                "consumable"
        };

        for (String skuType : skuTypes) {
            try {
                resultList.addAll(reprocessPurchases(skuType));
            } catch (IapException ignored) {
                // No-op
            }
        }

        return resultList;
    }

    /**
     * 워커 스레드에서 현재 연결된 스토어의 지난 구매 내역을 조회하고, 취소되지 않은 구매를 재처리한다.
     *
     * @param skuType 구매된 상품의 종류
     * @return 지난 구매 내역에 대한 재처리 결과
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessPurchases(@NonNull String skuType) throws IapException {
        // The user check precedes the receipt query. Its failure, like a failed query, propagates,
        // since only per-receipt errors are caught below.
        checkUserId();
        Pair<UserData, List<Receipt>> data = queryPurchaseUpdates();
        UserData userData = data.first;
        List<Receipt> receipts = data.second;

        // The summary event is logged only when receipts exist. skuType appears only in this
        // message; receipts are not filtered by it. For example, 5 receipts with 2 canceled log
        // "total 5 purchases. 2 canceled purchases.)." and yield 3 results below.
        if (!receipts.isEmpty()) {
            int totalCanceledCount = 0;

            for (Receipt r : receipts) {
                if (r.isCanceled()) {
                    totalCanceledCount ++;
                }
            }

            logInfo("REPROCESS_PURCHASES", "Reprocess purchases" + "(" +
                    "skuType: " + skuType + ", " +
                    "total " + receipts.size() + " purchases." + ' ' +
                    totalCanceledCount + " canceled purchases.)" + ".");
        }

        List<IapPurchaseResult> resultList = new ArrayList<>();
        for (Receipt receipt : receipts) {
            IapLog.d(TAG, "Receipt: " + receipt);
            // Canceled receipts are counted above but produce no result entry.
            if (receipt.isCanceled()) {
                continue;
            }
            AmazonIapClient.Purchase purchase = AmazonIapUtils.createPurchase(userData.getUserId(),
                    userData.getMarketplace(), receipt.getSku(), receipt.getReceiptId(), receipt.toJSON());
            // A failing receipt becomes a failed result instead of stopping the loop, so the list
            // holds one entry per non-canceled receipt.
            try {
                final IapPurchase verifiedPurchase =
                        verifyAndConsume(purchase, toUnreservedTransaction(getProductDetails(purchase.getProductId())));
                resultList.add(new IapPurchaseResult(IapResult.newSuccess(), verifiedPurchase));
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                resultList.add(new IapPurchaseResult(e));
            }
        }

        return resultList;
    }
}
