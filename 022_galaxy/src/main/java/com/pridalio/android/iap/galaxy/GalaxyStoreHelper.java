package com.pridalio.android.iap.galaxy;

import android.content.Context;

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
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;
import com.pridalio.android.iap.galaxy.client.PurchaseClientHelper;
import com.pridalio.android.iap.galaxy.client.PurchaseItem;
import com.pridalio.android.iap.galaxy.client.PurchaseParams;
import com.pridalio.android.iap.galaxy.converter.ResultConverter;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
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
 * This class helps the {@link GalaxyStoreService} to interact with the {@link MobillClient} object for payment
 * processing and with the Galaxy SDK for product information and transaction processing.
 */
public class GalaxyStoreHelper {
    /**
     * The product type list for Galaxy
     */
    private static final String[] PRODUCT_TYPES = { "CONSUMABLE" };

    /**
     * The multiplier used when converting the price unit to micros.
     */
    private static final long MICROS_PER_UNIT = 1000000L;

    /**
     * The Android application context
     */
    @NonNull
    private final Context context;

    /**
     * The Android application key
     */
    @NonNull
    private final String appKey;

    /**
     * The {@link MobillClient} object
     */
    @NonNull
    private final MobillClient mobillClient;

    /**
     * The Galaxy billing client
     */
    @NonNull
    private final PurchaseClientHelper galaxyClient;

    /**
     * The cached products
     */
    @NonNull
    private final List<IapProduct> cachedProducts = new CopyOnWriteArrayList<>();

    /**
     * 새로운 {@code GalaxyStoreHelper} object를 만든다.
     *
     * @param context Android context
     * @param appKey Toast AppKey
     * @param zone 서비스 존
     * @param listener Galaxy 구매 결과를 전달받을 listener
     */
    GalaxyStoreHelper(@NonNull Context context,
                      @NonNull String appKey,
                      @NonNull ServiceZone zone,
                      @NonNull PurchaseClientHelper.PaymentResultListener listener) {
        // Must be assigned before resolveCountryCode() below, which reads this field. The Galaxy
        // client further down still receives the caller's original context.
        this.context = context.getApplicationContext();

        // Store code and package name are fixed for this client's lifetime; the getters at the
        // bottom read them back from the client.
        mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("GALAXY")
                .setServiceZone(zone)
                .build();

        // Kept because startPurchase puts the app key into the purchase payload.
        this.appKey = appKey;

        // 한국, 일본 이외의 국가에서는 가속 도메인을 사용한다.
        String countryCode = resolveCountryCode();
        // The comparison ignores case, so a lower-case SIM ISO such as "kr" also counts. Any other
        // code, including the "ZZ" fallback, turns on the acceleration domain.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // Galaxy 결제 연동 SDK 초기화.
        galaxyClient = new PurchaseClientHelper(context, listener);
    }

    @UiThread
    void initialize(@NonNull IapService.SetupFinishedListener listener) {
        // initialize does no setup work.
        Validate.runningOnUiThread();

        // Reports success at once with code 0 on the calling UI thread, so the listener runs
        // before initialize returns.
        listener.onSetupFinished(new IapResult(0, "initialize succeed."));
    }

    /**
     * Galaxy billing client를 해지한다.
     */
    void dispose() {
        galaxyClient.dispose();
    }

    /**
     * 상품 리스트를 조회한다.
     *
     * @param useCache 캐시 데이터 사용 여부
     * @param activatedOnly 활성화된 상품의 정보만 조회할 것인지에 대한 여부
     *
     * @return 조회된 {@link IapProduct} 리스트
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts(boolean useCache, boolean activatedOnly) throws IapException {
        // Locking serializes refreshes so two threads never clear and refill the cache at the same
        // time. The read loop below runs outside the lock, over a copy taken inside it.
        final List<IapProduct> snapshot;
        synchronized (cachedProducts) {
            // Refetches when the cache is bypassed or empty. An empty server result leaves the
            // cache empty, so every cached call then refetches.
            if (useCache == false || cachedProducts.isEmpty()) {
                try {
                    List<MobillProductDetails> productDetails = mobillClient.queryProductDetails(false);
                    // Cleared only after the query succeeded; a MobillException leaves the
                    // previous cache untouched.
                    cachedProducts.clear();
                    for (MobillProductDetails details : productDetails) {
                        cachedProducts.add(IapProductFactory.newProduct(details));
                    }
                } catch (MobillException e) {
                    throw IapExceptions.newException(e);
                }
            }
            snapshot = new ArrayList<>(cachedProducts);
        }

        // A new list is returned, so callers can modify it without touching the cache.
        List<IapProduct> products = new ArrayList<>();
        for (IapProduct product : snapshot) {
            // With activatedOnly false, every cached product is returned, inactive ones included.
            if (activatedOnly && product.isActivated() == false) {
                continue;
            }

            products.add(product);
        }

        return products;
    }

    /**
     * 캐시를 사용하여 상품 리스트를 조회한다.
     *
     * @param activatedOnly 활성화된 상품의 정보만 조회할 것인지에 대한 여부
     *
     * @return 조회된 {@link IapProduct} 리스트
     */
    @WorkerThread
    @NonNull
    private List<IapProduct> queryProducts(boolean activatedOnly) throws IapException {
        // Always serves from the cache when it is non-empty.
        return queryProducts(true, activatedOnly);
    }

    /**
     * 등록된 상품의 상세정보를 조회한다.
     *
     * @param productId 조회 대상 상품의 ID
     * @param activatedOnly 활성화된 상품의 정보만 조회할 것인지에 대한 여부
     *
     * @return 등록된 상품의 정보가 포함된 {@link IapProduct} 객체
     */
    @WorkerThread
    @NonNull
    IapProduct getProduct(@NonNull String productId, boolean activatedOnly) throws IapException {
        List<IapProduct> products = queryProducts(activatedOnly);

        for (IapProduct product : products) {
            // Product IDs match ignoring case, and the first match wins.
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        // Also thrown when the product exists but is inactive and activatedOnly is true.
        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * Galaxy 결제 연동 SDK에 구매를 요청할 아이템 리스트를 조회한다.
     *
     * @param productType 조회 대상 상품의 상품 타입
     * @param productIds 조회 대상 상품의 상품 ID 리스트
     *
     * @return 등록된 상품의 상세정보 리스트
     */
    @WorkerThread
    @NonNull
    List<GalaxyProduct> queryGalaxyProducts(@NonNull String productType,
                                                   @NonNull List<String> productIds) throws IapException {
        try {
            return galaxyClient.getProducts(productType, productIds);
        } catch (GalaxyStoreException e) {
            throw ResultConverter.toIapException(e);
        }
    }

    /**
     * Galaxy 결제 연동 SDK에 구매를 요청할 아이템 정보를 반환한다.
     *
     * @param productType 조회 대상 상품의 상품 타입
     * @param productId 조회 대상 상품의 상품 ID
     *
     * @return 등록된 상품의 상세정보
     */
    @WorkerThread
    @NonNull
    GalaxyProduct getGalaxyProduct(@NonNull String productType,
                                                              @NonNull String productId) throws IapException {
        // Galaxy 측에 아이템 정보를 조회한다.
        List<GalaxyProduct> galaxyProducts = queryGalaxyProducts(productType,
                Collections.singletonList(productId));

        for (GalaxyProduct galaxyProduct : galaxyProducts) {
            // Only one ID is requested, but the returned list is still filtered by ID, ignoring
            // case. An empty list falls through to the exception.
            if (productId.equalsIgnoreCase(galaxyProduct.getProductId())) {
                return galaxyProduct;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * 결제 완료되었지만 아직 발행되지 않은 상품 정보를 조회하는 메소드
     *
     * @param userId 사용자 식별자
     *
     * @return 조회된 {@link IapPurchase} 리스트
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(@NonNull String userId) throws IapException {
        try {
            List<IapPurchase> purchases = new ArrayList<>();

            List<MobillPurchase> mobillPurchases = mobillClient.queryConsumablePurchases(userId);
            for (MobillPurchase mobillPurchase : mobillPurchases) {
                // Keeps the server's order; each purchase is converted one to one.
                purchases.add(IapPurchaseFactory.newPurchase(mobillPurchase));
            }

            return purchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * 구매 요청을 예약한다.
     *
     * @param productType 상품 타입
     * @param productId 상품 ID
     * @param price 아이템의 구매 가격 정보
     * @param currency 아이템의 구매 화폐 정보
     * @param userId 사용자 식별자
     * @param developerPayload 개발사가 임의로 추가하고자 하는 정보
     * @param extras 추가적으로 필요한 데이터가 있을 경우 사용하는 {@link Map} 객체
     *
     * @return 예약 결과를 포함하는 {@link IapReservation} 객체
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull String productType,
                                   @NonNull String productId,
                                   float price,
                                   @NonNull String currency,
                                   @NonNull String userId,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        try {
            // Request purchase and get the access token.
            ReservationParams reservationParams = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setPrice(price)
                    .setPriceCurrencyCode(currency)
                    .setUserId(userId)
                    .setCountryCode(resolveCountryCode())
                    .setDeveloperPayload(developerPayload)
                    .setExtras(extras)
                    .build();

            MobillReservation reservation = mobillClient.reservePurchase(reservationParams);
            String paymentSeq = reservation.getPaymentSequence();
            String accessToken = reservation.getAccessToken();

            // Both values are required. The payment sequence is checked first, so when both are
            // empty NULL_PAYMENT_SEQUENCE is thrown. These are IapExceptions and pass straight
            // through the catch below.
            if (TextUtil.isEmpty(paymentSeq) == true) {
                throw IapExceptions.NULL_PAYMENT_SEQUENCE;
            } else if (TextUtil.isEmpty(accessToken) == true) {
                throw IapExceptions.NULL_ACCESS_TOKEN;
            }

            // productType is taken from the caller, not from the reservation response.
            return IapReservation.newBuilder()
                    .setProductType(productType)
                    .setProductId(productId)
                    .setPaymentSequence(paymentSeq)
                    .setAccessToken(accessToken)
                    .setUserId(userId)
                    .build();
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * 구매 완료된 상품 정보를 조회한다.
     *
     * @param itemType Galaxy 아이템 타입 ("item")
     *
     * @return Galaxy 구매 정보 리스트
     */
    @WorkerThread
    @NonNull
    List<PurchaseItem> queryGalaxyPurchases(@NonNull String itemType) throws IapException {
        try {
            return galaxyClient.getOwnedItems(itemType);
        } catch (GalaxyStoreException e) {
            throw ResultConverter.toIapException(e);
        }
    }

    /**
     * Galaxy의 구매 연동 SDK를 호출하기 위한 파라미터를 설정하고 구매 연동 SDK를 실행한다.
     *
     * @param productDetails 구매를 요청할 상품의 상세정보
     * @param paymentSeq 결제 순번
     * @param userId 사용자 식별자
     */
    void startPurchase(@NonNull IapProductDetails productDetails,
                       @NonNull String paymentSeq,
                       @NonNull String userId) throws IapException {
        // 게임 서버와 커뮤니케이션을 위해 사용할 payload 파라미터를 설정한다.
        GalaxyPayload payload = GalaxyPayload.create(appKey, productDetails.getProductType(),
                paymentSeq, userId);

        // Galaxy SDK를 이용해 구매를 요청한다.
        try {
          // The product ID and the payload built above make up the Galaxy purchase request.
          PurchaseParams purchaseParams = new PurchaseParams.Builder()
                  .productId(productDetails.getProductId())
                  .developerPayload(payload.encode())
                  .build();
            galaxyClient.startPayment(purchaseParams);
        } catch (JSONException e) {
            // A JSONException raised while preparing the request surfaces as a JSON parsing error.
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * 게임 내 서비스 활성화를 위해 상품을 발행 처리한다.
     *
     * @param galaxyPurchase 발행하려는 상품의 구매 데이터
     */
    @WorkerThread
    void consumePurchase(@NonNull PurchaseItem galaxyPurchase) throws IapException {
        try {
            galaxyClient.consumePurchase(galaxyPurchase);
        } catch (GalaxyStoreException e) {
            throw ResultConverter.toIapException(e);
        }
    }

    /**
     * 결제 완료된 상품 또는 발행 처리된 상품 상태를 변경한다.
     *
     * @param accessToken 상태를 변경할 상품에 대한 accessToken
     * @param status 변경할 구매 상태
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken,
                              @NonNull String status) throws IapException {
        ChangeStatusParams changeStatusParams = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(status)
                .build();
        try {
            mobillClient.changePurchaseStatus(changeStatusParams);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * {@link MobillClient#verifyReservedPurchase(ReservedVerificationParams)} 을 사용하여
     * 결제된 상품 구매 데이터를 서버로 전달하고 결과값을 얻어온다.
     *
     * @param purchase 서버로 전송될 구매 데이터
     * @param paymentSequence 결제 순번
     *
     * @return 검증 결과를 포함하는 {@link IapPurchase} 객체
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull PurchaseItem purchase,
                                       @NonNull String paymentSequence) throws IapException {

        // The Galaxy purchase data is sent as is, together with the payment sequence from the
        // reservation.
        ReservedVerificationParams verificationParams = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.getJsonString())
                .build();
        try {
            MobillPurchase mobillPurchase = mobillClient.verifyReservedPurchase(verificationParams);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * {@link MobillClient#verifyUnreservedPurchase(UnreservedVerificationParams)} 을 사용하여
     * 결제된 상품 구매 데이터를 서버로 전달하고 결과값을 얻어온다.
     *
     * @param purchase 구매 데이터
     * @param price 구매 가격
     * @param userId 사용자 식별자
     *
     * @return 검증 결과를 포함하는 {@link IapPurchase} 객체
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull PurchaseItem purchase,
                                         Double price,
                                         @NonNull String userId) throws IapException {
        // Currency comes from the Galaxy purchase, not from the caller. Country is resolved again
        // at call time.
        UnreservedVerificationParams verificationParams = UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPurchaseData(purchase.getJsonString())
                .setPrice(price.floatValue())
                .setPriceCurrencyCode(purchase.getCurrencyCode())
                .setUserId(userId)
                .setCountryCode(resolveCountryCode())
                .build();

        try {
            MobillPurchase mobillPurchase = mobillClient.verifyUnreservedPurchase(verificationParams);
            return IapPurchaseFactory.newPurchase(mobillPurchase);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * The Android application context getter
     *
     * @return The Android application context
     */
    @NonNull
    Context getContext() {
        return context;
    }

    // Getters
    @NonNull
    String getAppKey() {
        // Same value as the constructor's appKey, read back from the client.
        return mobillClient.getAppKey();
    }

    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    /**
     * Resolves the country code of the current user.
     *
     * <p>Attempts to resolve the country code using the SIM country ISO,
     * If the resolution fails, fall back to the country code of the locale.</p>
     *
     * @return The country code of the current user
     */
    @NonNull
    private String resolveCountryCode() {
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtil.isEmpty(countryCode) == true) {
            // If the country could not be resolved using the telephony manager,
            // it will be replaced with the country of the locale.
            countryCode = LocaleUtil.getCountry();
        }

        // If the country could not be resolved using TelephonyManager and default locale,
        // it will be treated as UNKNOWN('ZZ').
        countryCode = (TextUtil.isEmpty(countryCode) == true ? "ZZ" : countryCode);

        // Never empty: SIM ISO first, then locale, then "ZZ". Case is left as the source gives it.
        return countryCode;
    }

    //
    // Converters
    //

    /**
     * {@link IapProduct} 객체와 Galaxy 상품 정보를 이용해
     * {@link IapProductDetails} 객체를 생성하는 메소드
     *
     * @param product Toast 결제 연동 서버에 등록된 상품 정보가 담긴 {@link IapProduct} 객체
     * @param galaxyProduct Galaxy로 부터 받아온 상품 정보
     *
     * @return {@link IapProductDetails} 객체
     */
    @NonNull
    static IapProductDetails toProductDetails(@NonNull IapProduct product,
                                              @NonNull GalaxyProduct galaxyProduct) {
        // Price is narrowed to float before the micros, display price and stored price are all
        // derived from it.
        float price = galaxyProduct.getPrice().floatValue();
        String currency = galaxyProduct.getCurrencyCode();

        IapProductDetails.Builder builder = new IapProductDetails.Builder(product)
                .setProductId(galaxyProduct.getProductId())
                .setProductTitle(galaxyProduct.getProductName())
                .setPrice(price)
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(currency)
                .setLocalizedPrice(formatPrice(price, currency));

        // Set only when Galaxy gives a non-empty description; otherwise the builder's value is
        // left as is.
        String description = galaxyProduct.getItemDesc();
        if (TextUtil.isEmpty(description) == false) {
            builder.setProductDescription(description);
        }

        return builder.build();
    }

    /**
     * 가격 정보를 현재 지역의 통화 형태로 변환하는 메소드
     *
     * @param price 가격에 대한 정보
     * @param currency 화폐 정보
     *
     * @return 현재 기기의 지역 화폐 형태로 가격 정보를 갖고 있는 문자열
     */
    @NonNull
    private static String formatPrice(float price,
                                      @NonNull String currency) {
        // currency must be an ISO 4217 code known to java.util.Currency. An unknown code throws
        // IllegalArgumentException here.
        Currency CurrencyFormatter = Currency.getInstance(currency);
        if (CurrencyFormatter == null) {
            return String.valueOf(price);
        }

        // Uses the device's default locale for symbol position and grouping, while the currency
        // itself comes from the code passed in.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setMaximumFractionDigits(5);
        numberFormat.setCurrency(CurrencyFormatter);

        return numberFormat.format(price);
    }

    /**
     * The price unit to be converted to micros.
     *
     * @param price The price unit
     *
     * @return Price unit converted to micros.
     */
    private static long toMicros(double price) {
        // Same as a cast to long: the fraction is dropped, for example 1.5 becomes 1500000.
        return Double.valueOf(price * MICROS_PER_UNIT).longValue();
    }

    /**
     * 요청 가능한 상품 타입 리스트를 반환하는 메소드.
     *
     * @return 상품 타입 리스트
     */
    static String[] getProductTypes() {
        // Returns the shared array itself; writing into it would change what isConsumable accepts.
        return PRODUCT_TYPES;
    }

    /**
     * 해당 상품의 상품 타입이 Consumable 타입인지 판별하는 메소드.
     *
     * @param productType 판별하고자 하는 상품 타입
     *
     * @return 판별 결과
     */
    static boolean isConsumable(@NonNull String productType) {
        for (String type : getProductTypes()) {
            // Case is ignored, so "consumable" is true and "item" is false.
            if (type.equalsIgnoreCase(productType) == true) {
                return true;
            }
        }

        return false;
    }
}
