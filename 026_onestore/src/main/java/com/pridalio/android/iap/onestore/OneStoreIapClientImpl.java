package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.AbstractIapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.onestore.v16.billing.BillingException;
import com.pridalio.android.iap.onestore.v16.billing.PurchaseClient;
import com.pridalio.android.iap.onestore.v16.billing.ResponseHelper;
import com.pridalio.android.iap.onestore.v16.database.PurchaseDao;
import com.pridalio.android.iap.onestore.v16.helper.IapHelper2;
import com.pridalio.android.iap.onestore.v16.helper.ResponseJsonConverter;
import com.pridalio.android.iap.onestore.v16.ProductType;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IAP SDK의 주요 기능을 정의한 OneStoreClient 인터페이스의 구현체.
 */
public final class OneStoreIapClientImpl extends AbstractIapClient implements OneStoreClient,
    PurchaseClient.Listener {

    private static final String TAG = "OneStoreIapClientImpl";

    /**
     * Only consumable products are supported. isSupportedProductType compares against this list
     * case-insensitively.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES = {"CONSUMABLE"};

    @NonNull
    private final PurchaseClient billingClient;

    @NonNull
    private final PurchaseDao purchaseVerifier;

    @NonNull
    private final PurchasesResultListener listener;

    /**
     * Guards purchasing and pendingTransaction. launchPurchaseFlow, onResponse and dispose all
     * change these two together.
     */
    @NonNull
    private final Object lock = new Object();

    // 결제가 진행 중인지 나타내는 플래그
    private boolean purchasing = false;

    // 진행 중인 트랜잭션을 하나만 저장함.
    @Nullable
    private Transaction pendingTransaction = null;

    /**
     * 속성값을 명시적으로 지정하여 OneStoreIapClientImpl 객체를 생성.
     *
     * @param context          Context 객체
     * @param mobillClient     Mobill IAP SDK에 대한 클라이언트 객체
     * @param billingClient    원스토어 결제 API를 제공하는 클라이언트 객체
     * @param purchaseVerifier 결제 정보를 저장하고 조회하기 위한 객체
     * @param listener          구매 결과 정보를 전달받기 위한 객체
     */
    @VisibleForTesting
    public  OneStoreIapClientImpl(@NonNull Context context,
                                  @NonNull MobillClient mobillClient,
                                  @NonNull PurchaseClient billingClient,
                                  @NonNull PurchaseDao purchaseVerifier,
                                  @NonNull OneStoreClient.PurchasesResultListener listener) {
        super(context, mobillClient);

        this.billingClient = billingClient;
        // Registers this object so that purchase responses arrive in onResponse.
        this.billingClient.setListener(this);

        this.listener = listener;

        this.purchaseVerifier = purchaseVerifier;
    }

    /**
     * 인자를 통해 전달받은 값을 기반으로 OneStoreIapClientImpl 객체를 생성.
     * <p>
     * Mobill 서비스에서 사용하는 Mobill 클라이언트와 원스토어 결제 클라이언트를 생성하도록 함.
     *
     * @param context   Context 객체
     * @param appKey    앱 키
     * @param serviceZone 서비스 존 유형
     * @param appId     앱 아이디
     * @param listener  인앱 상품의 결제 정보를 전달하기 위한 listener 객체
     */
    public OneStoreIapClientImpl(@NonNull Context context,
                                 @NonNull String appKey,
                                 @NonNull ServiceZone serviceZone,
                                 @NonNull String appId,
                                 @NonNull OneStoreClient.PurchasesResultListener listener) {
        // The same appId serves as the Mobill package name and as the OneStore billing app ID.
        this(context, createMobillClient(context, appKey, serviceZone, appId),
            new PurchaseClient.Builder(context).setAppId(appId).build(),
            new PurchaseDao(context), listener);
    }

    /**
     * 입력받은 값을 기반으로 Mobill 클라이언트 생성.
     * <p>
     * 국가가 KR 또는 JP가 아니면 가속 도메인을 사용하도록 함.
     *
     * @param context     Context 객체
     * @param appKey      앱 키
     * @param serviceZone 서비스 존 유형
     * @param appId       앱 아이디
     * @return Mobill 클라이언트 객체
     */
    private static MobillClient createMobillClient(@NonNull Context context,
                                                   @NonNull String appKey,
                                                   @NonNull ServiceZone serviceZone,
                                                   @NonNull String appId) {
        MobillClient mobillClient = new MobillClient.Builder()
            .setAppKey(appKey).setPackageName(appId)
            .setStoreCode("ONESTORE")
            .setServiceZone(serviceZone).build();

        // Any country other than KR or JP turns on the acceleration domain. This includes the "ZZ"
        // fallback, so an unknown country also uses it.
        final String countryCode = getCountryCode(context);
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        return mobillClient;
    }

    /**
     * 세팅된 국가값을 반환.
     * Sim 카드에 지정된 국가 값을 1순위, 로케일의 국가 값을 2순위, 해당 국가값을 찾지 못할 경우
     * 정보 없음을 뜻하는 ZZ를 반환
     *
     * @param context Context 객체
     * @return 국가값
     */
    @NonNull
    private static String getCountryCode(@NonNull final Context context) {
        // The SIM country comes first, then the locale country, then "ZZ", so the result is never
        // empty.
        String country = TelephonyInfo.getSimCountryIso(context);

        if (TextUtils.isEmpty(country)) {
            country = LocaleUtil.getCountry();
        }

        if (TextUtil.isEmpty(country)) {
            country = "ZZ";
        }

        return country;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 원스토어 결제 클라이언트의 설정 결과를 사용자가 등록한 listener로 전달함.
     * UI 스레드에서 수행해야 함.
     *
     * @param listener 사용자가 등록한 listener 객체
     * @see PurchaseClient#startSetup(PurchaseClient.SetupListener)
     */
    @UiThread
    @Override
    public void startSetup(@NonNull final SetupFinishedListener listener) {
        IapLog.d(TAG, "startSetup()");
        // Fails when called off the UI thread.
        Validate.runningOnUiThread();

        billingClient.startSetup(new PurchaseClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * {@inheritDoc}
     * <p>
     * 결제 진행 플래그 및 진행 중인 트랜잭션을 초기화하고 원스토어 결제 클라이언트를 해제함.
     * UI 스레드에서 수행해야 함.
     *
     * @see PurchaseClient#dispose()
     */
    @UiThread
    @Override
    public void dispose() {
        Validate.runningOnUiThread();
        // The state is reset under the lock so that a later onResponse or launchPurchaseFlow sees
        // it cleared. The billing client is disposed afterwards, outside the lock.
        synchronized (lock) {
            purchasing = false;
            setPendingTransaction((Transaction) null);
        }

        billingClient.dispose();
    }

    @Override
    public boolean isSupportedProductType(@NonNull String productType) {
        for (String type : SUPPORTED_PRODUCT_TYPES) {
            if (type.equalsIgnoreCase(productType)) {
                return true;
            }
        }

        return false;
    }

    @NonNull
    @Override
    public String[] getSupportedProductTypes() {
        return SUPPORTED_PRODUCT_TYPES;
    }

    @Override
    public String getStoreVersion() {
        return billingClient.getApiVersion();
    }

    /**
     * 원스토어의 전체 상품 목록 중 지정한 상품 종류이면서 전달한 아이디에 해당하는 상품만
     * 요청한 아이디 순서대로 반환함.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<Response.Product> getProducts(
        @NonNull String productType, @NonNull List<String> productIds) throws IapException {
        Validate.runningNotOnUiThread();

        List<Response.Product> products;
        try {
            // Fetches every product and filters here. productIds is never sent to the store.
            products = billingClient.getProductInfo();
        } catch (BillingException e) {
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }

        Map<String, Response.Product> productMap = new HashMap<>();
        for (Response.Product product : products) {
            // Types are compared case-insensitively. If two products share an id, the later one
            // replaces the earlier.
            if (!productType.equalsIgnoreCase(product.type)) {
                continue;
            }

            productMap.put(product.id, product);
        }

        List<Response.Product> productList = new ArrayList<>();
        // The result follows the order of productIds. Unknown ids are skipped, so the list may be
        // shorter than the request or empty.
        for (String productId : productIds) {
            Response.Product product = productMap.get(productId);
            if (product == null) {
                continue;
            }

            // Removing the entry means a repeated id is returned once; for example, ids [a, a]
            // yield one product.
            productMap.remove(productId);
            productList.add(product);
        }

        return productList;
    }

    /**
     * 지정한 상품 종류와 아이디에 해당하는 상품을 반환함.
     * 해당 상품이 없으면 예외를 발생시킴.
     */
    @WorkerThread
    @NonNull
    @Override
    public Response.Product getProduct(@NonNull String productType, @NonNull String productId)
        throws IapException {
        Validate.runningNotOnUiThread();

        List<String> productIds = Collections.singletonList(productId);
        for (Response.Product product : getProducts(productType, productIds)) {
            // An empty result, meaning the id is unknown or belongs to another type, falls through
            // to newProductNotRegistered.
            if (productId.equals(product.id)) {
                return product;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * 결제를 요청함.
     * <p>
     * 이미 결제가 진행 중이면 {@link IapResults#PURCHASE_IN_PROGRESS} 결과를 전달하고,
     * 그렇지 않으면 진행 중인 트랜잭션을 저장한 후 결제 화면을 실행함.
     */
    @WorkerThread
    @Override
    public void launchPurchaseFlow(
        @NonNull Activity activity, @NonNull IapReservation reservation) {
        Validate.runningNotOnUiThread();

        synchronized (lock) {
            // A second launch while a purchase is in progress only reports PURCHASE_IN_PROGRESS on
            // the UI thread. The existing pending transaction is kept.
            if (purchasing) {
                notifyListener(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            // The pending transaction is stored before launching, and onResponse waits on the same
            // lock, so a fast response can still be matched against it.
            setPendingTransaction(Transaction.builder()
                .setProductId(reservation.getProductId())
                .setProductType(reservation.getProductType())
                .setPaymentSeq(reservation.getPaymentSeq())
                .build());

            billingClient.launchPurchaseFlow(
                activity, reservation.getProductId(), reservation.getPaymentSeq());

            // Set last, only after the launch call has returned without throwing.
            purchasing = true;
        }
    }

    /**
     * 결제 상품의 TX 아이디와 영수증으로 상품을 소비 처리함.
     *
     * @param purchase 상품 처리할 Purchase 객체
     * @throws IapException 소비 처리 중 발생한 예외
     */
    @WorkerThread
    @Override
    public void consumePurchase(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Consumes by transaction ID and receipt; the product ID is not used.
            billingClient.consumePurchase(purchase.getTransactionId());
        } catch (BillingException e) {
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * 결제 상품의 아이디로 결제를 취소함.
     *
     * @param purchase 상품 처리할 Purchase 객체
     * @throws IapException 취소 처리 중 발생한 예외
     */
    @WorkerThread
    @Override
    public void cancelPurchase(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // The plug-in has no cancel command, so cancelling is not supported.
        throw new IapException(IapResults.FEATURE_NOT_SUPPORTED);
    }

    /**
     * 원스토어 클라이언트에서 상품의 상세 정보를 조회함.
     *
     * @param productIds 조회할 상품의 아이디 목록
     * @return 클라이언트로부터 조회한 상품의 상세 정보
     * @throws IapException 조회 중 발생한 예외
     */
    @WorkerThread
    @Override
    public void verifyReceipt(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // The receipt is the signed data the store returned with the payment.
            billingClient.verifyReceipt(purchase.getReceipt(), ProductType.ONE_TIME);
        } catch (BillingException e) {
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @WorkerThread
    @Override
    public List<Response.Product> getProductDetails(@Nullable List<String> productIds) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // productIds may be null and is passed on unchanged.
            return billingClient.queryPurchaseHistory(productIds);
        } catch (BillingException e) {
            throw OneStoreIapExceptions.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    @Override
    public boolean addUpdatedPurchase(@NonNull String userId,
                                      @NonNull Purchase purchase, @NonNull Transaction transaction) {
        // Reports a failed save through the return value rather than an exception.
        return purchaseVerifier.savePurchase(userId, purchase, transaction);
    }

    @Nullable
    @Override
    public List<OneStoreClient.UpdatedPurchase> getUpdatedPurchases(@NonNull String purchaseType) {
        return purchaseVerifier.queryPurchases(purchaseType);
    }

    @Override
    public void removeUpdatedPurchases(@NonNull String purchaseType) {
        purchaseVerifier.deletePurchase(purchaseType);
    }

    /**
     * 원스토어 결제 응답을 결제 결과로 변환하여 listener로 전달함.
     * 진행 중인 트랜잭션과 일치하는 상품이 있거나 응답이 실패이면 결제 진행 상태를 초기화함.
     */
    @Override
    public void onResponse(@NonNull Response response) {
        synchronized (lock) {
            List<OneStoreClient.UpdatedPurchase> list = null;

            // Converted before branching, so the listener gets a result for both success and
            // failure.
            IapResult iapResult = OneStoreResultConverter.toIapResult(response);
            Response.Result result = response.result;
            // A missing result, an empty product list or an error result ends the purchase in
            // progress. In that case the listener receives a null list.
            if (result == null || isNullOrEmpty(result.product)
                || ResponseHelper.isError(result)) {
                purchasing = false;
                setPendingTransaction((Transaction) null);
            } else {
                list = new ArrayList<>();
                for (Response.Product product : result.product) {
                    // Read again for each product because a match clears it. Later products in the
                    // same response then get no transaction.
                    Transaction transaction = getPendingTransaction();

                    OneStoreClient.UpdatedPurchase update;
                    // Every product in one response shares the response-level txid and receipt.
                    OneStoreClient.Purchase verifier = IapHelper2.newRequestBuilder(
                        product.id, result.txid, result.receipt, ResponseJsonConverter.responseToJson(response));

                    // Only a product whose id equals the pending transaction's product ID carries
                    // that transaction and ends the purchase. Others are reported without one.
                    if (isMatchingTransaction(product, transaction)) {
                        update = OneStoreClient.UpdatedPurchase.builder()
                            .setPurchase(verifier)
                            .setTransaction(transaction)
                            .build();

                        purchasing = false;
                        setPendingTransaction((Transaction) null);
                    } else {
                        update = OneStoreClient.UpdatedPurchase.builder()
                            .setPurchase(verifier)
                            .build();
                    }

                    list.add(update);
                }
            }

            // Called inside the lock, but the listener itself runs later on the UI thread.
            notifyListener(iapResult, list);
        }
    }

    private static boolean isMatchingTransaction(
        @NonNull Response.Product product, @Nullable Transaction transaction) {
        if (transaction == null) {
            return false;
        }

        // The comparison is exact and case-sensitive, unlike the product type checks.
        return transaction.getProductId().equals(product.id);
    }

    /**
     * Not synchronized itself. The callers in this class hold lock when they call it.
     */
    void setPendingTransaction(@Nullable Transaction transaction) {
        pendingTransaction = transaction;
    }

    @Nullable
    Transaction getPendingTransaction() {
        return pendingTransaction;
    }

    private <T> boolean isNullOrEmpty(@Nullable Collection<T> list) {
        return list == null || list.isEmpty();
    }

    private void notifyListener(
        @NonNull final IapResult result,
        @Nullable final List<OneStoreClient.UpdatedPurchase> list) {
        // Posts to the UI thread, so the listener always runs there whatever thread calls this.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, list);
            }
        });
    }
}
