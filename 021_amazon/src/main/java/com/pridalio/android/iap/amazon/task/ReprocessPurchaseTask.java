package com.pridalio.android.iap.amazon.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;
import com.pridalio.android.iap.amazon.util.AmazonIapUtils;

import java.util.List;

/**
 * Amazon SDK 를 사용하여 이전 구매 내역을 조회하는 기능을 제공하는 클래스.
 *
 * @param <T> 스레드 작업 결과의 클래스
 */
abstract class ReprocessPurchaseTask<T> extends AmazonProductTask<T> {
    private static final String TAG = "ReprocessPurchaseTask";

    /**
     * 결제 처리 모듈 객체와 작업 이름, 요청 식별자를 이용해서 비동기 구매 내역 작업 객체를 생성한다.
     *
     * @param iapHandler Amazon in-app 결제 처리 모듈 객체
     * @param taskName   작업 이름
     * @param id         요청 식별자
     */
    ReprocessPurchaseTask(@NonNull AmazonIapClient iapHandler, @NonNull String taskName, @Nullable String id) {
        super(iapHandler, taskName, id);
    }

    ReprocessPurchaseTask(@NonNull AmazonIapClient iapHandler, @NonNull String taskName, @Nullable String id,
                          @NonNull AmazonEventLogger eventLogger) {
        super(iapHandler, taskName, id, eventLogger);
    }

    /**
     * 워커 스레드에서 전달된 SKU 로 지난 구매 내역을 조회하고, 취소되지 않은 구매를 재처리한다.
     *
     * @param sku 구매 내역을 조회하고자 하는 상품의 SKU
     * @return 재처리된 구매 내역, 해당 SKU 의 취소되지 않은 구매가 없으면 null
     * @throws IapException SKU 에 대한 상품 상세 정보가 없거나 이전 구매 내역 조회 중 에러가 발생한 경우
     */
    @WorkerThread
    @Nullable
    IapPurchase reprocessPurchase(@NonNull String sku) throws IapException {
        // All receipts are fetched; only those whose SKU equals the given sku are used.
        Pair<UserData, List<Receipt>> receiptsInfo = queryPurchaseUpdates();
        UserData userData = receiptsInfo.first;

        // Only the first non-canceled receipt with a matching SKU is reprocessed and returned;
        // later matches are ignored. Every matching receipt, canceled or not, is logged before the
        // cancel check.
        for (Receipt receipt : receiptsInfo.second) {
            if (sku.equals(receipt.getSku())) {
                logInfo("REPROCESS_PURCHASE", "Reprocess purchases" + "(" +
                        "skuType: " + receipt.getProductType() + ", " +
                        "isCanceled: " + receipt.isCanceled() + ")" + ".");
                if (receipt.isCanceled()) {
                    continue;
                }
                AmazonIapClient.Purchase purchase = AmazonIapUtils.createPurchase(userData.getUserId(),
                        userData.getMarketplace(), receipt.getSku(), receipt.getReceiptId(), receipt.toJSON());

                // Errors from the product lookup or verification propagate to the caller, unlike
                // the bulk reprocess which turns them into results.
                return verifyAndConsume(purchase, toUnreservedTransaction(getProductDetails(purchase.getProductId())));
            }
        }
        // Reached when no receipt matches the sku or all matches are canceled.
        return null;
    }
}
