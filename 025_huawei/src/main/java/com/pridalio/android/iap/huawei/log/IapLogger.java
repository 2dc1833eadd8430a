/*
 * Declares the logging contract for the Huawei IAP client: four log overloads, two plain and two
 * carrying an IapException, each with optional LogParams. A static factory binds an implementation
 * to a given client.
 */
package com.pridalio.android.iap.huawei.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.huawei.HuaweiIapClient;

public abstract class IapLogger {

    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId);
    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable LogParams params);
    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception);
    public abstract void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception, @Nullable LogParams params);

    /**
     * IapLoggerImpl 를 생성합니다.
     * @param config IAP Client
     * @return IapLoggerImpl 인스턴스
     */
    public static IapLogger create(@NonNull HuaweiIapClient config) {
        // The returned logger calls the client's getters on every log call, not once at creation.
        return new IapLoggerImpl(config);
    }

}
