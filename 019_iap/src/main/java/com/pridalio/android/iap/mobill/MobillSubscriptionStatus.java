package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 정기 결제에 대한 결제 상태 정보를 나타낸다.
 *
 */
public class MobillSubscriptionStatus {

    private static final String CHANNEL = "channel";
    private static final String MARKET_ID = "marketId";
    private static final String USER_ID = "userId";
    private static final String PAYMENT_SEQ = "paymentSeq";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_SEQ = "productSeq";
    private static final String PRODUCT_TYPE = "productType";
    private static final String PAYMENT_ID = "paymentId";
    private static final String ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String PRICE = "price";
    private static final String CURRENCY = "currency";
    private static final String SPECIAL_PURCHASE_TYPE = "specialPurchaseType";
    private static final String PURCHASE_TIME_MILLIS = "purchaseTimeMillis";
    private static final String EXPIRY_TIME_MILLIS = "expiryTimeMillis";
    private static final String DEVELOPER_PAYLOAD = "developerPayload";
    private static final String REFERENCE_STATUS = "referenceStatus";

    /**
     * These are the field names treated as known. getExtras reports only the other keys, so adding
     * a name here removes it from extras.
     */
    private static final List<String> KEYS = Arrays.asList(new String[]{
        CHANNEL, MARKET_ID, USER_ID, PAYMENT_SEQ, PRODUCT_ID, PRODUCT_SEQ,
        PRODUCT_TYPE, PAYMENT_ID, ORIGINAL_PAYMENT_ID, ACCESS_TOKEN, PRICE,
        CURRENCY, SPECIAL_PURCHASE_TYPE, PURCHASE_TIME_MILLIS, EXPIRY_TIME_MILLIS,
        DEVELOPER_PAYLOAD, REFERENCE_STATUS});


    @NonNull
    private final String rawJson;
    @NonNull
    private final JSONObject json;


    MobillSubscriptionStatus(@NonNull JSONObject jsonPurchaseInfo) {
        // The text is captured once, here. json holds the caller's object by reference, so later
        // edits to it change the getters but not rawJson, equals or hashCode.
        this.rawJson = jsonPurchaseInfo.toString();
        this.json = jsonPurchaseInfo;
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    MobillSubscriptionStatus(@NonNull String jsonPurchaseInfo) throws JSONException {
        this(new JSONObject(jsonPurchaseInfo));
    }

    /**
     * 결제가 완료된 상점 정보를 반환한다.
     *
     * @return 상점 코드
     */
    @Nullable
    public String getStoreCode() {
        // isNull is true for both a missing key and a JSON null, so both return null. This avoids
        // optString handing back the text "null". The other string getters follow the same rule.
        return json.isNull(MARKET_ID) ? null : json.optString(MARKET_ID, null);
    }

    /**
     * 결제에 대한 사용자 고유 ID를 반환한다.
     *
     * @return 구매자의 고유 ID
     */
    @Nullable
    public String getUserId() {
        return json.isNull(USER_ID) ? null : json.optString(USER_ID, null);
    }

    /**
     * 결제 고유 번호를 반환한다.
     *
     * @return 결제 고유 번호
     */
    @Nullable
    public String getPaymentSequence() {
        return json.isNull(PAYMENT_SEQ) ? null : json.optString(PAYMENT_SEQ, null);
    }

    /**
     * 상품 ID를 반환한다.
     *
     * @return 상품 ID
     */
    @Nullable
    public String getProductId() {
        return json.isNull(PRODUCT_ID) ? null : json.optString(PRODUCT_ID, null);
    }

    /**
     * 상품 고유 번호를 반환한다.
     *
     * @return 상품 고유 번호
     */
    @Nullable
    public String getProductSeq() {
        return json.isNull(PRODUCT_SEQ) ? null : json.optString(PRODUCT_SEQ, null);
    }

    /**
     * 상품 종류를 반환한다.
     *
     * @return 상품 종류
     */
    @Nullable
    public String getProductType() {
        return json.isNull(PRODUCT_TYPE) ? null : json.optString(PRODUCT_TYPE, null);
    }

    /**
     * 결제 ID를 반환한다.
     *
     * @return 결제 ID
     */
    @Nullable
    public String getPaymentId() {
        return json.isNull(PAYMENT_ID) ? null : json.optString(PAYMENT_ID, null);
    }

    /**
     * 처음 요청했던 결제 ID를 반환한다.
     *
     * @return 처음 결제 ID
     */
    @Nullable
    public String getOriginalPaymentId() {
        return json.isNull(ORIGINAL_PAYMENT_ID) ? null : json.optString(ORIGINAL_PAYMENT_ID, null);
    }

    /**
     * 결제에 대한 액세스 토큰을 반환한다.
     *
     * @return 액세스 토큰
     */
    @Nullable
    public String getAccessToken() {
        return json.isNull(ACCESS_TOKEN) ? null : json.optString(ACCESS_TOKEN, null);
    }

    /**
     * 구매 금액을 반환한다.
     *
     * @return 구매 금액
     */
    public float getPrice() {
        // A missing, null or non-numeric price gives 0. Narrowing the double to float loses
        // precision: 1234567.89 becomes 1234567.875.
        return json.isNull(PRICE) ? 0 : (float) json.optDouble(PRICE, 0);
    }

    /**
     * 구매 금액의 통화 코드를 반환한다.
     *
     * @return 구매 금액의 통화 코드 (예: KRW)
     */
    @Nullable
    public String getPriceCurrencyCode() {
        return json.isNull(CURRENCY) ? null : json.optString(CURRENCY, null);
    }

    /**
     * 결제 유형을 반환한다.
     *
     * @return 결제 유형
     */
    @Nullable
    public String getPurchaseType() {
        return json.isNull(SPECIAL_PURCHASE_TYPE) ? null : json.optString(SPECIAL_PURCHASE_TYPE, null);
    }

    /**
     * 결제 일시를 반환한다.
     *
     * @return 결제 일시
     */
    public long getPurchaseTime() {
        // 0 means missing, null or non-numeric, and cannot be told apart from a real zero
        // timestamp. getExpiryTime uses the same rule.
        return json.isNull(PURCHASE_TIME_MILLIS) ? 0 : json.optLong(PURCHASE_TIME_MILLIS, 0);
    }

    /**
     * 결제 유효 기간을 반환한다.
     *
     * @return 결제 유효 기간
     */
    public long getExpiryTime() {
        return json.isNull(EXPIRY_TIME_MILLIS) ? 0 : json.optLong(EXPIRY_TIME_MILLIS, 0);
    }

    /**
     * 개발자 정의 데이터를 반환한다.
     *
     * @return 개발자 정의 데이터
     */
    @Nullable
    public String getDeveloperPayload() {
        return json.isNull(DEVELOPER_PAYLOAD) ? null : json.optString(DEVELOPER_PAYLOAD, null);
    }

    /**
     * 정기 구독 상태를 반환한다.
     *
     * @return 정기 결제 상태.
     */
    @Nullable
    public String getSubscriptionStatus() {
        return json.isNull(REFERENCE_STATUS) ? null : json.optString(REFERENCE_STATUS, null);
    }

    /**
     * 정의된 항목 외의 추가 정보를 반환한다.
     *
     * @return 추가 정보. 없으면 {@code null}
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Returns null, not an empty map, when every key is a known one. A JSONException from
        // getString aborts the whole call, so no partial map is returned.
        Map<String, String> extras = null;
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
                extras.put(key, json.getString(key));
            }
        }
        return extras;
    }

    /**
     * 결제에 대한 정보를 JSON 문자열로 반환한다.
     *
     * @param tabSpaces 들여쓰기에 사용할 공백 수
     * @return 들여쓰기가 적용된 JSON 문자열
     * @see MobillResponse#toJsonString(int)
     */
    @Nullable
    public String toJsonString(int tabSpaces) {
        try {
            // Returns null instead of throwing when serialization fails.
            return json.toString(tabSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int hashCode() {
        // hashCode and equals both use rawJson, which keeps them consistent. Objects with the same
        // fields in a different key order may not be equal.
        return rawJson.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MobillSubscriptionStatus other = (MobillSubscriptionStatus) obj;
        return TextUtils.equals(rawJson, other.rawJson);
    }

    /**
     * 정기 결제 상태 정보를 문자열로 반환한다.
     *
     * @return 원본 JSON 문자열을 포함한 문자열
     */
    @NonNull
    @Override
    public String toString() {
        return "MobillSubscriptionStatus: " + rawJson;
    }

}
