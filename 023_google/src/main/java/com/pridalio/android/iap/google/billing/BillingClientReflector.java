package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.pridalio.android.util.Reflect;

/**
 * {@link BillingClient}의 내부 상태를 리플렉션을 이용하여 가져오기 위한 클래스.
 */
final class BillingClientReflector {
    /**
     * Reads state that the public BillingClient API does not expose. The class and field names
     * must match the bundled billing library, or the lookup throws.
     */
    private static final String implClassName = "com.android.billingclient.api.BillingClientImpl";

    /**
     * Field name as it stands in that class, read by getBillingApiVersion.
     */
    private static final String billingApiVersionFieldName = "zzk";

    private BillingClientReflector() {
    }

    /**
     * Throws if the class or field is missing, and callers must handle the reflection exceptions.
     */
    static int getBillingApiVersion(@NonNull BillingClient client) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return getIntField(client, billingApiVersionFieldName);
    }

    private static int getIntField(@NonNull Object instance, @NonNull String fieldName)
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return Reflect.getInt(instance, Reflect.getField(Reflect.getClass(implClassName), fieldName));
    }
}
