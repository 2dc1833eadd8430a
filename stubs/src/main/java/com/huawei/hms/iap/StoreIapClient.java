// Stand-in for the IapClient that Huawei HMS IAP's Iap.getIapClient returns: answers from the store state kept
// in Iap.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

final class StoreIapClient extends HuaweiApi implements IapClient {

    /** Owned purchases per page of obtainOwnedPurchases. */
    private static final int PAGE_SIZE = 2;

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.succeeded(new IsEnvReadyResult());
    }

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        synchronized (Iap.class) {
            for (String id : req.getProductIds()) {
                ProductInfo product = Iap.products.get(id);
                if (product != null && product.getPriceType() == req.getPriceType()) {
                    found.add(product);
                }
            }
        }
        ProductInfoResult result = new ProductInfoResult();
        result.setProductInfoList(found);
        return Task.succeeded(result);
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        int start = req.getContinuationToken() == null ? 0 : Integer.parseInt(req.getContinuationToken());
        int index = 0;
        String next = null;
        synchronized (Iap.class) {
            for (Iap.Owned purchase : Iap.owned.values()) {
                if (purchase.priceType != req.getPriceType()) {
                    continue;
                }
                if (index >= start + PAGE_SIZE) {
                    next = String.valueOf(start + PAGE_SIZE);
                    break;
                }
                if (index >= start) {
                    data.add(purchase.data);
                    signatures.add(purchase.signature);
                }
                index++;
            }
        }
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        result.setPage(data, signatures, next);
        return Task.succeeded(result);
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (Iap.class) {
            if (Iap.owned.remove(req.getPurchaseToken()) == null) {
                return Task.failed(new IapApiException(new Status(60052, "The user does not own the product.")));
            }
        }
        return Task.succeeded(new ConsumeOwnedPurchaseResult());
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (Iap.class) {
            ProductInfo product = Iap.products.get(req.getProductId());
            if (product == null || product.getPriceType() != req.getPriceType()) {
                return Task.failed(new IapApiException(new Status(60003, "Incorrect product information.")));
            }
            for (Iap.Owned purchase : Iap.owned.values()) {
                if (purchase.productId.equals(req.getProductId())) {
                    return Task.failed(new IapApiException(new Status(60051, "The user already owns the product.")));
                }
            }
        }
        Intent screen = new Intent().setClassName("com.huawei.hms.iap", PaymentActivity.class.getName())
                .putExtra(PaymentActivity.EXTRA_PRODUCT_ID, req.getProductId())
                .putExtra(PaymentActivity.EXTRA_DEVELOPER_PAYLOAD, req.getDeveloperPayload());
        PurchaseIntentResult result = new PurchaseIntentResult();
        result.setStatus(new Status(0, "success", screen));
        return Task.succeeded(result);
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(PaymentActivity.EXTRA_RETURN_CODE, 1),
                data.getStringExtra(PaymentActivity.EXTRA_ERR_MSG),
                data.getStringExtra(PaymentActivity.EXTRA_PURCHASE_DATA),
                data.getStringExtra(PaymentActivity.EXTRA_DATA_SIGNATURE));
    }
}
