package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillSubscriptionStatus;

/**
 * Makes {@link IapSubscriptionStatus}es from the billing server's subscription status.
 */
public class IapSubscriptionStatusFactory {

    @NonNull
    public static IapSubscriptionStatus newSubscriptionStatus(@NonNull MobillSubscriptionStatus status) {
        return new IapSubscriptionStatus(status);
    }
}
