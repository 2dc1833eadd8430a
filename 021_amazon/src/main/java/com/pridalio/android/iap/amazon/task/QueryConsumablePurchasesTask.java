package com.pridalio.android.iap.amazon.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;
import com.pridalio.android.iap.amazon.log.AmazonLogEvent;

import java.util.List;

/**
 * Amazon SDK 를 사용하여 소모성 상품 구매 내역을 비동기로 조회할 수 있는 기능을 제공한다.
 */
public class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {
    private static final String TAG = "QueryConsumablePurchasesTask";

    /**
     * 결제 처리 모듈 객체와 요청 식별자를 이용해서 소모성 상품 비동기 조회 작업 객체를 생성한다.
     *
     * @param amazon Amazon in-app 결제 처리 모듈 객체
     * @param id     요청 식별자
     */
    QueryConsumablePurchasesTask(@NonNull AmazonIapClient amazon, @Nullable String id) {
        super(amazon, "QUERY_CONSUMABLE_PURCHASES", id);
    }

    QueryConsumablePurchasesTask(@NonNull AmazonIapClient amazon, @Nullable String id,
                                 @NonNull AmazonEventLogger tttaEventLogger) {
        super(amazon, "QUERY_CONSUMABLE_PURCHASES", id, tttaEventLogger);
    }

    /**
     * 워커 스레드에서 소모성 상품의 구매 내역을 재처리한 뒤 구매 내역을 조회하고 결과를 전달한다.
     *
     * @return 소모성 상품에 대한 구매 내역 상세 정보
     * @throws IapException 소모성 상품 조회 처리 과정에서 오류가 발생한 경우
     */
    @WorkerThread
    @NonNull
    public List<IapPurchase> queryConsumablePurchases() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        // The user check runs before any store query, so reprocessing and collecting both act for
        // the checked user.
        checkUserId();

        // The reprocess results are dropped here. Per-receipt failures are caught inside
        // reprocessPurchases, so only errors from the user check or the receipt query reach the
        // caller. Reprocessing runs first so the collected list already reflects purchases just
        // verified and consumed.
        reprocessPurchases("consumable");
        List<IapPurchase> data = super.queryConsumablePurchases();

        IapLog.d(TAG, "Consumable purchases query was successful: " + data);

        // An event is logged only when at least one purchase was found. An empty list returns
        // without one.
        if (!data.isEmpty()) {
            AmazonLogEvent amazonLogEvent = AmazonLogEvent.newBuilder()
                    .setPurchases(data)
                    .build();
            logInfo("QUERY_CONSUMABLE_PURCHASES",
                    "Consumable purchases query was successful(" + data.size() + " purchases).",
                    amazonLogEvent);
        }
        return data;
    }

    /**
     * {@code Callable} 의 요구 구현으로써, {@link #queryConsumablePurchases()} 를 호출한다.
     *
     * @return 소모성 상품에 대한 구매 내역 상세 정보
     * @throws IapException 소모성 상품 조회 처리 과정에서 오류가 발생한 경우
     */
    @WorkerThread
    @Override
    @NonNull
    public List<IapPurchase> call() throws IapException {
        return queryConsumablePurchases();
    }
}
