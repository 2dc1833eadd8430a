package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapTask;

import java.util.Map;

/**
 * Reserves a purchase on the billing server at the price the Galaxy Store gave.
 */
class ReservePurchaseTask extends IapTask<IapReservation> {

    private static final String TAG = "ReservePurchaseTask";

    @NonNull
    private final GalaxyStoreHelper helper;
    @NonNull
    private final IapProductDetails productDetails;
    @NonNull
    private final String userId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    ReservePurchaseTask(@NonNull GalaxyStoreHelper helper,
                        @NonNull IapProductDetails productDetails,
                        @NonNull String userId,
                        @Nullable String developerPayload,
                        @Nullable Map<String, String> extras) {
        this.helper = helper;
        this.productDetails = productDetails;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @WorkerThread
    @NonNull
    IapReservation reserve() throws IapException {
        try {
            IapReservation reservation = helper.reservePurchase(productDetails.getProductType(),
                    productDetails.getProductId(),
                    productDetails.getPrice(),
                    productDetails.getPriceCurrencyCode(),
                    userId,
                    developerPayload,
                    extras);
            GalaxyLogger.log(helper, "RESERVE_PURCHASE", "Purchase reservation was successful("
                    + reservation.getPaymentSeq() + ").", userId);
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve the purchase: " + e);
            GalaxyLogger.log(helper, "RESERVE_PURCHASE", e.getMessage() == null ? "" : e.getMessage(),
                    userId, e.getResult(), productDetails);
            throw e;
        }
    }

    @NonNull
    @Override
    public IapReservation call() throws IapException {
        return reserve();
    }
}
