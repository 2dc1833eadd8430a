package com.pridalio.android.iap.amazon.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Product;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;
import com.pridalio.android.iap.amazon.log.AmazonLogEvent;
import com.pridalio.android.iap.amazon.util.AmazonIapUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Amazon SDK 를 사용하여 상품 목록 상세 조회를 위한 기능을 제공한다.
 */
public final class QueryProductDetailsTask extends AmazonIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductDetailsTask";

    /**
     * {@link IapProduct} 들에 포함된 제품 아이디 값들로 각 마켓플레이스에서 상품 정보를 조회한다.
     * <p>
     * 조회된 상품이 있고 상품 타입이 지원되며 활성화된 상품이면 해당 {@link IapProductDetails} 가 추가되고,
     * 그렇지 않다면 invalidProductList 에 추가된다.
     *
     * @return 유저가 구매 가능한 상품의 상세 정보들과 유효하지 않은 상품들
     * @throws IapException 상품의 상세 정보를 조회하는 작업 도중 에러가 발생했을 경우
     */
    @NonNull
    public Pair<List<IapProductDetails>, List<IapProduct>> queryProductDetails() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        List<IapProduct> productList = queryProducts();

        Map<String, Product> allProducts = new HashMap<>();

        // Every marketplace is asked for every product id. Results merge into one map keyed by
        // SKU, so when two marketplaces return the same SKU, the later marketplace's Product
        // replaces the earlier one.
        for (String m : getMarketplaces()) {
            List<String> productSkus = new ArrayList<>();
            for (IapProduct iapProduct : productList) {
                productSkus.add(iapProduct.getProductId());
            }

            // This is not caught here, so a failure for any one marketplace ends the whole query
            // with no partial result.
            Collection<Product> products = requestProducts(AmazonIapUtils.toMarketplace(m), productSkus);

            for (Product p : products) {
                allProducts.put(p.getSku(), p);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        // Each input product lands in exactly one of the two lists. For example, 5 products with 3
        // valid give 3 details and 2 invalid. A product id listed twice maps to the same Product
        // both times.
        for (IapProduct iapProduct : productList) {
            Product product = allProducts.get(iapProduct.getProductId());

            // A product is invalid when no marketplace returned its SKU, its type is not
            // supported, or it is deactivated. A store match alone is not enough.
            if (product == null || !isSupportedProductType(iapProduct.getProductType()) || !iapProduct.isActivated()) {
                invalidProductList.add(iapProduct);
            } else {
                productDetailsList.add(toProductDetails(iapProduct, product));
            }
        }

        // The result is logged even when both lists are empty.
        logQueryResult(productDetailsList, invalidProductList);

        return new Pair<List<IapProductDetails>, List<IapProduct>>(productDetailsList, invalidProductList);
    }

    private void logQueryResult(@NonNull List<IapProductDetails> productDetailsList,
                                @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful." + "\n" +
                "productDetailsList: " + productDetailsList + "\n" +
                "invalidProductList: " + invalidProductList);

        AmazonLogEvent amazonLogEvent = AmazonLogEvent.newBuilder()
                .setProductDetails(productDetailsList)
                .setInvalidProducts(invalidProductList)
                .build();
        logInfo("QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).",
                amazonLogEvent);
    }

    /**
     * {@code Callable} 의 요구 구현으로써, {@link #queryProductDetails()} 를 호출한다.
     *
     * @return 유저가 구매 가능한 상품의 상세 정보들과 유효하지 않은 상품들
     * @throws IapException 상품의 상세 정보를 조회하는 작업 도중 에러가 발생했을 경우
     */
    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        return queryProductDetails();
    }

    /**
     * 결제 처리 모듈 객체와 요청 식별자를 이용해서 IAP 상품의 상세 정보 조회 작업 객체를 생성한다.
     *
     * @param amazon Amazon in-app 결제 처리 모듈 객체
     * @param id     요청 식별자
     */
    QueryProductDetailsTask(@NonNull AmazonIapClient amazon, @Nullable String id) {
        super(amazon, "QUERY_PRODUCTS", id);
    }

    QueryProductDetailsTask(@NonNull AmazonIapClient amazon, @Nullable String id,
                            @NonNull AmazonEventLogger tttaEventLogger) {
        super(amazon, "QUERY_PRODUCTS", id, tttaEventLogger);
    }

}
