/*
 * Connects the app's in-app purchase layer to the ONE store client and to the Mobill billing
 * server. Server-side steps (reserving a payment, listing registered products, verifying
 * purchases, changing purchase status) go through MobillClient. Device-side steps (setup, login,
 * store product details, launching the purchase flow, querying and consuming purchases) go through
 * OneStoreClient. Each client's checked exception is turned into an IapException at the boundary.
 * Prices are always handled as KRW. The product list from Mobill is cached in one shared list that
 * every product lookup reads.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapProductFactory;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFactory;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.iap.onestore.client.OneStoreClient;
import com.pridalio.android.iap.onestore.client.ProductDetailsParams;
import com.pridalio.android.iap.onestore.client.PurchaseFlowParams;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.client.api.ProductDetail;
import com.pridalio.android.iap.onestore.client.api.PurchaseData;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.Validate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * package local service implementations
 *
 */
class OneStoreIapWrapper {
    
    /**
     * Sentinel price used for empty or unparseable price strings, and the threshold that
     * toProductDetails rejects prices at or below.
     */
    private static final float zeroPrice = (float) 0.0;
    /**
     * Micro-units per whole currency unit, used to turn a float price into an integer micros
     * amount.
     */
    private static final long microsPerUnit = 1000_000L;
    /**
     * Fixed currency for reservations, unreserved verification and product details, whatever the
     * device's country or locale.
     */
    private static final String currencyCode = "KRW";
    /**
     * Product types this wrapper treats as consumable; it is also the array that getProductTypes
     * hands out.
     */
    private static final String[] productTypes = new String[]{
            "CONSUMABLE" // 소모성 상품
    };
    
    /**
     * Cache of Mobill products, shared across threads. getProducts also locks on this list so that
     * clearing it and refilling it happen as one step.
     */
    private final List<IapProduct> productCache = new CopyOnWriteArrayList<>();
    private final Context appContext;
    private final MobillClient mobillClient;
    private final String appKey;
    private final OneStoreClient oneStoreClient;
    
    /**
     * Builds the Mobill client with the ONE store store code and the app's package name, then the
     * ONE store client.
     */
    OneStoreIapWrapper(
            @NonNull Context context,
            @NonNull String appKey,
            @NonNull ServiceZone serviceZone,
            @NonNull OneStoreClient.Configuration configuration) {
        // This must be assigned before getCountryCode runs below, because that method reads
        // appContext.
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.mobillClient = new MobillClient.Builder()
                .setAppKey(this.appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("ONESTORE")
                .setServiceZone(serviceZone)
                .build();
        // For example, a SIM or locale country of "US", or the "ZZ" fallback, turns the
        // acceleration domain on; "KR" or "jp" leaves it off, since the check ignores case.
        final String countryCode = getCountryCode();
        if (!("KR".equalsIgnoreCase(countryCode) || "JP".equalsIgnoreCase(countryCode))) {
            this.mobillClient.setEnabledAccelerationDomain(true);
        }
        this.oneStoreClient = new OneStoreClient(context, configuration);
    }
    
    /**
     * 일회성 구매 요청을 위한 예약
     *
     * @param productType 상품타입
     * @param productId 상품아이디
     * @param priceAmount 가격(원화기준)
     * @param userId 사용자 아이디
     * @param developerPayload 개발사 결제정보
     * @param extras 결제정보 추가 데이터
     * @return IapReservation 객체
     * @throws IapException 예약처리과정에서 에러가 발생한 경우
     */
    @NonNull
    @WorkerThread
    IapReservation createReservation(
            @NonNull String productType,
            @NonNull String productId,
            float priceAmount,
            @NonNull String userId,
            @Nullable String developerPayload,
            @Nullable Map<String, String> extras) throws IapException {
        try {
            // The reservation carries the price in KRW and the country found at call time;
            // developerPayload and extras may be null.
            final ReservationParams reservationParams = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setPrice(priceAmount)
                    .setPriceCurrencyCode(currencyCode)
                    .setUserId(userId)
                    .setCountryCode(getCountryCode())
                    .setDeveloperPayload(developerPayload)
                    .setExtras(extras)
                    .build();
            final MobillReservation reservation = mobillClient.reservePurchase(reservationParams);
            final String paymentSequence = reservation.getPaymentSequence();
            final String accessToken = reservation.getAccessToken();
            // A reservation is rejected unless the server returned both a non-empty payment
            // sequence and a non-empty access token.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw IapExceptions.NULL_PAYMENT_SEQUENCE;
            }
            if (TextUtil.isEmpty(accessToken)) {
                throw IapExceptions.NULL_ACCESS_TOKEN;
            }
            
            // The product type is not sent to Mobill. It is only copied from the caller into the
            // returned reservation, together with the server's sequence and token.
            return IapReservation.newBuilder()
                    .setProductType(productType)
                    .setProductId(productId)
                    .setPaymentSequence(paymentSequence)
                    .setAccessToken(accessToken)
                    .setUserId(userId)
                    .build();
        } catch (MobillException e) {
            // Only Mobill failures are converted here; the IapExceptions thrown just above leave
            // the method directly.
            throw IapExceptions.newException(e);
        }
    }
    
    /**
     * ONE store Client 초기화
     *
     * @param setupFinishedListener 초기화 결과를 전달받기 위한 콜백
     */
    @UiThread
    void initialize(final @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        Validate.runningOnUiThread();
        // The listener gets the setup result from OneStoreClient's callback after it is converted
        // to an IapResult, whether setup succeeded or failed.
        oneStoreClient.startSetup(new OneStoreClient.SetupListener() {
            @Override
            public void onSetupFinished(@NonNull OneStoreResult result) {
                IapResult iapResult = OneStoreResultUtils.Converter.toIapResult(result);
                setupFinishedListener.onSetupFinished(iapResult);
            }
        });
    }
    
    /**
     * ONE store Client 초기화 해제
     */
    @UiThread
    void disconnect() {
        Validate.runningOnUiThread();
        // Releases the ONE store client. A new initialize call is needed before using ONE store
        // features again.
        oneStoreClient.dispose();
    }
    
    /**
     * 상품 정보를 조회한다.
     *
     * @param useCache 캐시된 상품 목록이 있으면 서버에 다시 요청하지 않음
     * @param activatedOnly 활성화된 상품 여부
     * @return 상품 목록
     * @throws IapException 조회에 실패한 경우
     */
    @NonNull
    @WorkerThread
    List<IapProduct> getProducts(boolean useCache, boolean activatedOnly) throws IapException {
        final List<IapProduct> localProducts = this.productCache;
        final List<IapProduct> snapshot;
        // Holding the lock while checking, refreshing and copying keeps concurrent callers from
        // seeing a half-refilled cache.
        synchronized (localProducts) {
            // The server is skipped only when the cache is both wanted and non-empty. An empty
            // cache is fetched again even if useCache is true.
            if (useCache && !localProducts.isEmpty()) {
                ;
            } else {
                try {
                    // The query runs before clear(), so if it throws, the previous cache contents
                    // stay in place.
                    final List<MobillProductDetails> mobillProductDetails = mobillClient.queryProductDetails(false);
                    localProducts.clear();
                    for (MobillProductDetails mobillProductDetail : mobillProductDetails) {
                        localProducts.add(IapProductFactory.newProduct(mobillProductDetail));
                    }
                } catch (MobillException e) {
                    throw IapExceptions.newException(e);
                }
            }
            // The copy is taken inside the lock, so the filtering below runs on a stable list
            // after the lock is released.
            snapshot = new ArrayList<>(localProducts);
        }
        // With activatedOnly, inactive products are left out of the result but stay in the cache.
        // A later call with activatedOnly false still returns them.
        final List<IapProduct> products = new ArrayList<>();
        for (IapProduct product : snapshot) {
            if (activatedOnly && !product.isActivated()) {
                continue;
            }
            products.add(product);
        }
        return products;
    }
    
    /**
     * 상품 정보를 조회한다.
     *
     * @param activatedOnly 활성화된 상품 여부
     * @return 상품 목록
     * @throws IapException 조회에 실패한 경우
     */
    @NonNull
    @WorkerThread
    private List<IapProduct> loadProducts(boolean activatedOnly) throws IapException {
        // Always prefers the cache, so the server is contacted only when nothing is cached yet.
        return getProducts(true, activatedOnly);
    }
    
    /**
     * 상품 정보를 조회한다.
     *
     * @param productId 상품 식별자
     * @param activatedOnly 활성화된 아이템만 조회하는 경우 {@code true}
     * @return 상품 정보
     * @throws IapException 조회를 하지 못한 경우 또는 식별자에 해당하는
     * 상품이 없는 경우
     */
    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull String productId, boolean activatedOnly) throws IapException {
        // Matching ignores case: "Gem_100" finds a cached "gem_100".
        for (IapProduct product : loadProducts(activatedOnly)) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }
        // This is also thrown when the product exists but is inactive and activatedOnly is true.
        throw IapExceptions.newProductNotRegistered(productId);
    }
    
    /**
     * 상품내부식별자 목록에 해당하는 스토어의 상품 정보를 조회
     *
     * @param productType 상품타입
     * @param internalProductIds 상품내부식별자 목록
     * @return 스토어 상품 목록
     * @throws IapException 조회에 실패한 경우
     */
    @NonNull
    @WorkerThread
    List<ProductDetail> queryProductDetails(
            @NonNull String productType,
            @NonNull List<String> internalProductIds) throws IapException {
        final ProductDetailsParams queryRequest = ProductDetailsParams.newBuilder()
                .setProductIdList(internalProductIds)
                .setProductType(productType)
                .build();
        try {
            return oneStoreClient.queryProductDetails(queryRequest);
        } catch (OneStoreException e) {
            throw OneStoreResultUtils.Converter.toIapException(e);
        }
    }
    
    @NonNull
    @WorkerThread
    ProductDetail getProductDetails(@NonNull String productType, @NonNull String internalProductId) throws IapException {
        // Queries ONE store for a single id, then matches the returned ids ignoring case. If the
        // store returns nothing matching, the product counts as not registered.
        final List<ProductDetail> detailList = queryProductDetails(productType, Collections.singletonList(internalProductId));
        for (ProductDetail productDetail : detailList) {
            if (internalProductId.equalsIgnoreCase(productDetail.getProductId())) {
                return productDetail;
            }
        }
        throw IapExceptions.newProductNotRegistered(internalProductId);
    }
    
    /**
     * 결제가 가능한 단말인지 체크
     *
     * @throws IapException 결제가 불가능한 단말일 경우
     */
    @WorkerThread
    void checkBillingSupport() throws IapException {
        try {
            // Returning normally means billing is supported; any failure arrives as a
            // OneStoreException.
            oneStoreClient.checkBillingSupported();
        } catch (OneStoreException e) {
            throw OneStoreResultUtils.Converter.toIapException(e);
        }
    }
    
    /**
     * ONE store 로그인 수행
     *
     * @param activity 로그인 과정에서 필요한 정보를 제공하는 액티비티
     * @param callback 로그인 결과를 전달받기 위한 콜백
     */
    public void login(@NonNull Activity activity, @NonNull final ResultCallback callback) {
        oneStoreClient.launchLoginFlow(activity, new OneStoreClient.LoginListener() {
            @Override
            public void onLoginFinished(@NonNull OneStoreResult result) {
                // On success a fresh success result is reported instead of converting the store
                // result; failures keep the store's converted code.
                if (result.isSuccess()) {
                    callback.onResult(IapResult.newSuccess());
                } else {
                    IapResult iapResult = OneStoreResultUtils.Converter.toIapResult(result);
                    callback.onResult(iapResult);
                }
            }
            
        });
    }
    
    /**
     * 구매를 요청하기 위한 작업을 실행한다.
     *
     * @param activity 결제과정에서 필요한 정보를 제공하는 액티비티
     * @param productDetails 결제과정에서 필요한 상품정보
     * @param userId 사용자아이디
     * @param developerPayload 결제과정 중간에 참고할 개발사 정보
     * @throws IapException 결제 과정 중간에 에러가 발생한 경우
     */
    void purchaseProduct(@NonNull Activity activity, @NonNull IapProductDetails productDetails, @NonNull String userId,
            @NonNull String developerPayload) throws IapException {
        // A null title becomes an empty name for the purchase flow.
        final String title = ((productDetails.getProductTitle() != null) ? productDetails.getProductTitle() : "");
        
        // The developer payload sent to ONE store is not the caller's string alone: it is built
        // from the app key, product type, user id and that payload together.
        PurchasePayload srv = PurchasePayloads.create(appKey, productDetails.getProductType(), userId, developerPayload);
        try {
            PurchaseFlowParams purchaseRequest = PurchaseFlowParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductName(title)
                    .setProductType(toMobillProductType(productDetails.getProductType()))
                    .setDeveloperPayload(srv.getPayload())
                    .build();
            
            oneStoreClient.launchPurchaseFlow(activity, purchaseRequest);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }
    
    /**
     * OneStore 스토어를 통해 구매 이력을 취득하는 함수(서버검증을 수행하기 위한 데이터를 수신)
     *
     * @param productType 상품타입
     * @return 구매이력 리스트
     * @throws IapException 결제과정에서 발생한 에러
     */
    @NonNull
    @WorkerThread
    List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return oneStoreClient.queryPurchases(productType);
        } catch (OneStoreException e) {
            throw OneStoreResultUtils.Converter.toIapException(e);
        }
    }
    
    /**
     * Mobill 을 통해 소비성 상품의 구매이력을 취득
     *
     * @param productType 상품타입
     * @return 구매이력 리스트
     * @throws IapException 구매이력조회 과정에서 오류가 발생한 경우 발생
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull String productType) throws IapException {
        try {
            List<IapPurchase> iapPurchases = new ArrayList<>();
            // Each Mobill record is converted one by one. An empty server list gives an empty
            // result, not an error.
            for (MobillPurchase purchase : mobillClient.queryConsumablePurchases(productType)) {
                iapPurchases.add(IapPurchaseFactory.newPurchase(purchase));
            }
            return iapPurchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }
    
    /**
     * 구매한 상품에 대한 유효성 검증(사전예약된 결제정보 포함)
     *
     * @param purchase 해당 결제 데이터
     * @param paymentSequence 사전예약된 결제의 예약 고유번호
     * @return 검증된 구매정보
     * @throws IapException 검증과정에서 예외가 발생한 경우
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyReservedPurchase(@NonNull PurchaseData purchase, @NonNull String paymentSequence)
            throws IapException {
        // Reserved verification ties the store's signed purchase data to the payment sequence from
        // createReservation, so it needs no price, user or country.
        final ReservedVerificationParams verificationParams = ReservedVerificationParams
                .newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.getPurchaseData())
                .setPurchaseSignature(purchase.getSignature())
                .build();
        try {
            final MobillPurchase mobillPurchase = mobillClient.verifyReservedPurchase(verificationParams);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }
    
    /**
     * 구매한 상품에 대한 유효성 검증(사전예약되지 않은 결제정보 포함)
     *
     * @param purchase 해당 결제 데이터
     * @param priceAmount 가격
     * @param userId 사용자아이디
     * @return 검증된 구매정보
     * @throws IapException 검증과정에서 예외가 발생한 경우
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyUnreservedPurchase(@NonNull PurchaseData purchase, float priceAmount,
            @NonNull String userId) throws IapException {
        // Without a reservation, the price (in KRW), user and current country are sent together
        // with the signed purchase data.
        final UnreservedVerificationParams verificationParams = UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPurchaseData(purchase.getPurchaseData())
                .setPurchaseSignature(purchase.getSignature())
                .setPrice(priceAmount)
                .setPriceCurrencyCode(currencyCode) // currencyCode as KRW
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();
        try {
            final MobillPurchase mobillPurchase = mobillClient.verifyUnreservedPurchase(verificationParams);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }
    
    /**
     * ONE store 상품의 구매한 정보를 소비 처리합니다.(ONE store 기반 소비 처리)
     *
     * @param purchase 소비할 결제 정보
     * @throws IapException OneStore 서비스 호출 결과가 정상적이지 않은 경우
     */
    @WorkerThread
    void consumePurchase(@NonNull PurchaseData purchase) throws IapException {
        try {
            // Consumption is done through ONE store only; the Mobill server is not told here.
            oneStoreClient.consumePurchase(purchase); // ONE Store 상품 소비 처리 (ONE Store 기반)
        } catch (OneStoreException e) {
            throw OneStoreResultUtils.Converter.toIapException(e);
        }
    }
    
    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken, @NonNull String purchaseStatus) throws IapException {
        // The access token identifies the server-side purchase, as returned in an IapReservation
        // by createReservation.
        final ChangeStatusParams statusParams = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(purchaseStatus)
                .build();
        try {
            mobillClient.changePurchaseStatus(statusParams);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }
    
    // ------------------------------------------
    // # Getter
    // ------------------------------------------
    /**
     * ApplicationContext
     *
     * @return application context
     */
    @NonNull
    Context getContext() {
        return appContext;
    }
    
    /**
     * Mobill app-key
     *
     * @return Mobill app-key
     */
    @NonNull
    String getAppKey() {
        // Reads the value back from the Mobill client instead of the appKey field; both were set
        // from the same constructor argument.
        return mobillClient.getAppKey();
    }
    
    /**
     * ONE store store-code
     *
     * @return ONE store store-code
     */
    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }
    
    /**
     * Application package-name
     *
     * @return application package-name
     */
    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }
    
    /**
     * ServiceZone
     *
     * @return ServiceZone
     */
    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }
    
    @NonNull
    private String getCountryCode() {
        // Looks up the country in order: SIM country, then the default locale's country, then
        // "ZZ". Anything returned is therefore non-empty.
        String countryCode = TelephonyInfo.getSimCountryIso(appContext);
        if (TextUtils.isEmpty(countryCode)) countryCode = LocaleUtil.getCountry();
        if (TextUtil.isEmpty(countryCode)) countryCode = "ZZ";
        return countryCode;
    }
    
    // ---------------------------------------------------------
    
    // ------------------------------------------
    // # Static
    // ------------------------------------------
    static String[] getProductTypes() {
        // Returns the shared array itself, so a caller that changes it also changes what
        // isConsumable accepts.
        return productTypes;
    }
    
    static boolean isConsumable(@NonNull String productType) {
        // The comparison ignores case, so "consumable" counts as consumable here. Only
        // "CONSUMABLE" is listed, so "NON_CONSUMABLE" returns false.
        for (String pType : productTypes) {
            if (pType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }
    
    @NonNull
    static IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull ProductDetail productDetail) throws IapException {
        // The title comes from the store detail first, then from the registered product, then an
        // empty string.
        final String productTitle = ((productDetail.getTitle() != null)
                ? productDetail.getTitle() : ((product.getProductTitle() != null) ? product.getProductTitle() : ""));
        final float price = parsePrice(productDetail.getPrice());
        // Empty or unparseable store prices parse to 0 and so also fail this check, with error
        // code 5.
        if (price <= zeroPrice) {
            throw new IapException(5, "Price can not be less than zero.");
        }
        return new IapProductDetails.Builder(product)
                .setProductId(productDetail.getProductId())
                .setProductTitle(productTitle)
                .setPrice(price)
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(currencyCode)
                .setLocalizedPrice(formatPrice(price))
                .build();
    }
    
    @NonNull
    static String toMobillProductType(@NonNull String productType) {
        // The match is case-sensitive, unlike isConsumable: "consumable" falls through to the
        // exception. Three one-time types map to "inapp" and the auto-renewing type maps to
        // "auto".
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";
            case "AUTO_RENEWABLE":
                return "auto";
            // Any other string, including a lowercase spelling of a listed type, is rejected here.
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }
    
    static float parsePrice(@Nullable String priceString) {
        // Never throws: null, empty or malformed input all give 0. For example, "1200" gives
        // 1200.0, while "1,200" gives 0 because the comma cannot be parsed.
        if (TextUtil.isEmpty(priceString)) {
            return zeroPrice;
        }
        try {
            return Float.parseFloat(priceString);
        } catch (NumberFormatException e) {
            return zeroPrice;
        }
    }
    
    // ---------------------------------------------------------
    
    // ------------------------------------------
    // # Private
    // ------------------------------------------
    @NonNull
    private static String formatPrice(float price) {
        // The currency is always KRW, whatever price or locale.
        final Currency currency = Currency.getInstance(currencyCode); //"KRW"
        
        if (currency == null) return String.valueOf(price);
        
        // Uses the default locale's currency layout with the KRW symbol and up to five fraction
        // digits, so the text shown depends on the device locale.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(5);
        format.setCurrency(currency);
        
        return format.format(price);
    }
    
    private static long toMicros(float price) {
        // The float product is cut toward zero when cast to long, so any fraction of a micro-unit
        // is dropped.
        return (long) (price * microsPerUnit);
    }
    
    // ---------------------------------------------------------
    
    // ------------------------------------------
    // # Callback
    // ------------------------------------------
    public interface ResultCallback {
        /**
         * Called once for each login attempt, with a success result or the converted ONE store
         * failure.
         */
        void onResult(@NonNull IapResult result);
    }
    
    // ---------------------------------------------------------
}
