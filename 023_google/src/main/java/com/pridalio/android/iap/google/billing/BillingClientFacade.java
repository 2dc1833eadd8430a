package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * BillingWrapper
 * 동기적으로 명령어를 사용하기 위한 함수와 비동기적으로 명령어를 사용하기 위한 래퍼 함수를 같이 지원하기 위해 사용한다.
 */
public interface BillingClientFacade {
    int getConnectionState();

    int getLastResponseCode();

    /**
     * BillingClientFacade 생성을 위한 Builder
     */
    final class Builder {
        @NonNull
        private final Context mContext;
        @Nullable
        private PurchasesUpdatedListener mPurchasesListener;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        /**
         * Null is allowed here.
         */
        public Builder setPurchasesListener(@Nullable PurchasesUpdatedListener l) {
            mPurchasesListener = l;
            return this;
        }

        /**
         * Always builds a GoogleBillingWrapper, and the listener may still be null at this point.
         */
        public BillingClientFacade build() {
            return new GoogleBillingWrapper(mContext, mPurchasesListener);
        }
    }

    /**
     * 연결 상태를 나타내는 어노테이션.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ConnectionState.STATE_DISCONNECTED, ConnectionState.STATE_CONNECTING, ConnectionState.STATE_CONNECTED, ConnectionState.STATE_CLOSED})
    @interface ConnectionState {
        // With SOURCE retention only lint checks these values, and nothing enforces them at
        // runtime.
        int STATE_DISCONNECTED = 0;
        int STATE_CONNECTING = 1;
        int STATE_CONNECTED = 2;
        int STATE_CLOSED = 3;
    }

    /**
     * 연결 설정 완료 이벤트를 받기 위한 리스너 클래스
     */
    interface SetupFinishedListener {
        /**
         * 연결 설정이 끝났을때 실행되는 함수
         *
         * @param result 설정 결과
         */
        void onSetupFinished(@NonNull BillingResult result);
    }

    /**
     * 구매 내역 조회 결과를 반환 받기 위한 리스너 클래스
     */
    interface PurchasesResponseListener {
        /**
         * 구매 내역 조회 시 결과값이 나왔을때 호출되는 함수
         * @param result 요청 결과
         * @param purchaseList 구매 리스트
         */
        void onPurchasesResponse(@NonNull BillingResult result, @Nullable List<Purchase> purchaseList);
    }

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#startConnection(BillingClientStateListener)}를 참조하면 된다.
     * 비동기적으로 연결을 시작하고, 완료시 listener를 이용해 알려준다.
     * @param listener 서버 연결 이벤트를 리스닝하기 위한 리스너 객체.
     */
    @UiThread
    void startConnection(@NonNull final SetupFinishedListener listener);

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#endConnection()}를 참조하면 된다.
     * BillingService 와의 연결을 종료한다.
     * BillingClient 사용이 완료된 후 호출하도록 한다.
     */
    @UiThread
    void endConnection();

    /**
     * 결제 관련 이벤트를 받을 리스너 객체를 등록한다.
     */
    void setPurchasesListener(@Nullable PurchasesUpdatedListener listener);

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#launchBillingFlow(Activity, BillingFlowParams)}를 참조하면 된다.
     * 결제 진행을 위해 GoogleBilling 결제창을 실행한다.
     */
    void launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params);

    // sync methods

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#querySkuDetailsAsync(SkuDetailsParams, SkuDetailsResponseListener)}를 참조하면 된다.
     * SkuDetails 조회 함수로 동기방식으로 구현되어 있다.
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params) throws BillingException, InterruptedException;

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#querySkuDetailsAsync(SkuDetailsParams, SkuDetailsResponseListener)}를 참조하면 된다.
     * SkuDetails 조회 함수를 비동기방식으로 사용하기 위한 wrapper 함수로 listener를 이용해서 결과를 전달한다.
     */
    void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener);

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#queryPurchases(String)}를 참조하면 된다.
     * 구매 내역 조회하기 위한 함수로 동기방식으로 구현되어 있다.
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull final String skuType) throws BillingException, InterruptedException;

    /**
     * 구매 내역 조회하기 위한 함수를 비동기방식으로 사용하기 위한 wrapper 함수로 listener를 이용해서 결과를 전달한다.
     */
    void queryPurchasesAsync(@NonNull final String skuType, @NonNull PurchasesResponseListener listener);

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#consumeAsync(ConsumeParams, ConsumeResponseListener)}를 참조하면 된다.
     * 구매 아이템을 소비하기 위한 함수로 동기방식으로 구현되어 있다.
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException;

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#consumeAsync(ConsumeParams, ConsumeResponseListener)}를 참조하면 된다.
     * 구매 아이템을 소비하기 위한 함수를 비동기방식으로 사용하기 위한 wrapper 함수로 listener를 이용해서 결과를 전달한다.
     */
    void consumePurchaseAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener);

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#acknowledgePurchase(AcknowledgePurchaseParams, AcknowledgePurchaseResponseListener)} 를 참조하면 된다.
     * 구매를 확인(acknowledge)하기 위한 함수로 동기방식으로 구현되어 있다.
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    /**
     * 함수 상세에 대한 내용은 {@link BillingClient#acknowledgePurchase(AcknowledgePurchaseParams, AcknowledgePurchaseResponseListener)} 를 참조하면 된다.
     * 구매를 확인(acknowledge)하기 위한 함수를 비동기방식으로 사용하기 위한 wrapper 함수로 listener를 이용해서 결과를 전달한다.
     */
    void acknowledgePurchaseAsync(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener listener);
}
