/*
 * Immutable tenant value holding a required tenant ID and an optional user ID, created only
 * through the nested Builder: the Builder constructor takes the ID, setUserId chains, and build
 * copies both values.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 토스트 푸시 테넌트 클래스
 */
public class ToastPushTenant {

    @NonNull
    private final String id;
    @Nullable
    private final String userId;

    /**
     * Fields are copied at construction, so changing the Builder after build does not affect
     * tenants already built from it.
     */
    private ToastPushTenant(@NonNull Builder builder) {
        this.id = builder.id;
        this.userId = builder.userId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public static class Builder {

        @NonNull
        private String id;
        @Nullable
        private String userId;

        public Builder(@NonNull String tenantId) {
            this.id = tenantId;
        }

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        public ToastPushTenant build() {
            return new ToastPushTenant(this);
        }
    }

}
