package com.pridalio.android.iap.onestore.v16.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.service.OneStoreService;
import com.pridalio.android.iap.onestore.v16.util.TestPurchaseUtil;
import com.pridalio.android.iap.util.IapHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>원스토어 상품 결제 요청을 시작하는 작업입니다.
 * {@link PurchaseTask}를 참고해 주세요.</p>
 */
public final class LaunchPurchaseFlowTask extends PurchaseTask<Void> {

    private static final String TAG = "LaunchPurchaseFlowTask";

    /**
     * 상품 결제 요청을 시작하는 {@link Activity}.
     */
    @NonNull
    private final Activity activity;

    /**
     * 구매하려는 상품의 ID.
     */
    @NonNull
    private final String productId;

    /**
     * 개발사에서 제공하는 Payload.
     */
    @Nullable
    private final String developerPayload;

    /**
     * 추가적인 확장 파라미터.
     */
    @NonNull
    private final Map<String, String> extraParams;

    /**
     * 원스토어 상품 결제 요청 작업을 생성합니다.
     *
     * @param client            {@link OneStoreClient}
     * @param userId            유저 ID
     * @param activity          구매를 시작하는 {@link Activity}
     * @param productId         구매하려는 상품의 ID
     * @param developerPayload  개발사에서 제공하는 Payload ID
     * @param extraParams       추가적인 확장 파라미터
     */
    LaunchPurchaseFlowTask(@NonNull OneStoreClient client,
                           @Nullable String userId,
                           @NonNull Activity activity,
                           @NonNull String productId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extraParams) {
        super(client, "LAUNCH_PURCHASE", userId);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;

        // This must stay after the activity assignment, because prepareExtraParams reads the
        // activity field to get the test-purchase flag.
        this.extraParams = prepareExtraParams(extraParams);
    }

    /**
     * 원스토어 상품 결제 요청 작업을 생성합니다.
     *
     * @param client            {@link OneStoreClient}
     * @param userId            유저 ID
     * @param service           테스트에서 주입하는 {@link OneStoreService}
     * @param activity          구매를 시작하는 {@link Activity}
     * @param productId         구매하려는 상품의 ID
     * @param developerPayload  개발사에서 제공하는 Payload ID
     * @param extraParams       추가적인 확장 파라미터
     */
    @VisibleForTesting
    /* package */ LaunchPurchaseFlowTask(@NonNull OneStoreClient client,
                                         @Nullable String userId,
                                         @NonNull OneStoreService service,
                                         @NonNull Activity activity,
                                         @NonNull String productId,
                                         @Nullable String developerPayload,
                                         @Nullable Map<String, String> extraParams) {
        super(client, "LAUNCH_PURCHASE", userId, service);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;

        this.extraParams = prepareExtraParams(extraParams);
    }

    @NonNull
    private Map<String, String> prepareExtraParams(@Nullable Map<String, String> extraParams) {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        // This writes into the caller's map when one is given, replacing any caller value under
        // "isTestPurchase" with "true" or "false".
        extraParams.put("isTestPurchase", Boolean.toString(TestPurchaseUtil.isTestPurchase(activity)));

        return extraParams;
    }

    @WorkerThread
    @NonNull
    public Void execute() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task."
                + "\nproductId: " + productId
                + "\ndeveloperPayload: " + developerPayload);

        // The preconditions are checked before any product lookup, so a failing check throws
        // without touching the store.
        checkPreconditions();

        IapProduct product = findProduct(productId);
        validateProduct(product);

        // A consumable is consumed before the product is requested or reserved. If consumption
        // fails, the exception ends the task before any reservation exists.
        consumeIfConsumable(product);

        Response.Product result = requestProduct(product);

        // The country code comes from the application context, and the extra params carry the
        // isTestPurchase flag set in the constructor.
        IapReservation reservation = reserve(product, result, IapHelper.getCountryCode(activity.getApplicationContext()), developerPayload, extraParams);

        launchPurchaseFlow(activity, result, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        // Success yields null because the type is Void. Every failure surfaces as an IapException
        // thrown from one of the steps above.
        return null;
    }

    /**
     * 소비성 상품인 경우 해당 상품의 결제 내역을 먼저 소비합니다.
     *
     * @param product 아이템 상품 객체
     * @throws IapException 소비에 실패한 경우
     */
    @WorkerThread
    /* package */ void consumeIfConsumable(@NonNull IapProduct product) throws IapException {
        if (IapHelper.isConsumable(product)) {
            consume(product.getProductId(), true);
        }
    }

    @WorkerThread
    @NonNull
    public Void call() throws IapException {
        // This delegates so that running the task as a Callable performs exactly the same steps as
        // execute().
        return execute();
    }
}
