package com.pridalio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a Toast In-App Purchase configuration.
 */
public class IapConfiguration {
    /** A name of field for Json object, storing a Toast app key. */
    private static final String KEY_APP_KEY = "appKey";
    /** A name of field for Json object, storing a store code. */
    private static final String KEY_STORE_CODE = "storeCode";
    /** A name of field for Json object, storing a service zone. */
    private static final String KEY_SERVICE_ZONE = "serviceZone";

    /** Application {@link Context}. */
    private final Context context;

    /** Toast app key. */
    private final String appKey;

    /** Store code. */
    private final String storeCode;

    /** Listener messaging when a purchase updates. */
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /** Service zone. */
    private final ServiceZone serviceZone;

    /**
     * Constructs a {@link IapConfiguration} object wrapping the given builder parameters.
     *
     * @param builder Builder of {@link IapConfiguration}.
     */
    private IapConfiguration(@NonNull IapConfiguration.Builder builder) {
        // Copies builder values without checks; build() has already validated them before calling
        // this.
        context = builder.context;
        appKey = builder.appKey;
        storeCode = builder.storeCode;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
        serviceZone = builder.serviceZone;
    }

    /**
     * Returns the context.
     *
     * @return A context used by {@link IapService};
     * cannot be {@code null}.
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Returns the application key.
     *
     * @return An application key used by {@link IapService};
     * cannot be {@code null} or empty.
     * @see Builder#setAppKey(String)
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the store code.
     *
     * @return A store code used by {@link IapService};
     * cannot be {@code null} or empty.
     * @see Builder#setStoreCode(String)
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Returns the purchases update listener.
     *
     * @return A purchases update listener used by {@link IapService};
     * cannot be {@code null}.
     * @see Builder#setPurchasesUpdatedListener(IapService.PurchasesUpdatedListener)
     */
    @NonNull
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /**
     * Returns the service zone.
     *
     * @return A service zone used by {@link IapService};
     * cannot be {@code null}.
     * @see Builder#setServiceZone(ServiceZone)
     */
    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Returns a JSON representation of this {@link IapConfiguration}.
     *
     * @return A JSON representation.
     *
     * @throws JSONException if an error occurs while generating the representation.
     */
    @NonNull
    public JSONObject toJsonObject()
            throws JSONException {
        // putOpt leaves out a key whose value is null. Because build() guarantees all three
        // values, all three keys appear. Context and listener are never part of the JSON.
        return new JSONObject()
                .putOpt(KEY_APP_KEY, appKey)
                .putOpt(KEY_STORE_CODE, storeCode)
                .putOpt(KEY_SERVICE_ZONE, serviceZone.name());
    }

    /**
     * Returns a JSON string representation of this {@link IapConfiguration}.
     *
     * @return A JSON string representation, or {@code null} if an error occurs.
     */
    @Nullable
    public String toJsonString() {
        // Returns null instead of throwing, so callers of the string forms must handle null.
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an indentation applied JSON string representation of this {@link IapConfiguration}.
     * <p>
     * The indentation is two spaces.
     *
     * @return An indentation applied JSON string representation, or {@code null} if an error occurs.
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // If the JSON cannot be built, this yields "IapConfiguration: null" rather than throwing.
        return "IapConfiguration: " + toJsonPrettyString();
    }

    /**
     * Returns new {@link IapConfiguration.Builder} with the given Context.
     *
     * @param context A context to use; must not be {@code null}.
     * @return A new {@link IapConfiguration.Builder}.
     */
    public static IapConfiguration.Builder newBuilder(@NonNull Context context) {
        return new IapConfiguration.Builder(context);
    }

    /**
     * Builder object to create {@link IapConfiguration}.
     */
    public static class Builder {
        /** A context required to setup {@link IapService}. */
        private final Context context;
        /** An application key required to setup {@link IapService}. */
        private String appKey;
        /** A store code required to setup {@link IapService}. */
        private String storeCode;
        /** Required to setup {@link IapService}. */
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
        /** Service zone for {@link IapService}. */
        private ServiceZone serviceZone;

        /**
         * Constructs a {@link IapConfiguration.Builder} with the given {@link Context}.
         *
         * @param context A context for {@link IapService}; must not be {@code null}.
         */
        private Builder(@NonNull Context context) {
            // Stored as given. Unlike AbstractIapClient, this does not switch to the application
            // context.
            this.context = context;

            // REAL is the service zone used when setServiceZone() is never called.
            serviceZone = ServiceZone.REAL;
        }

        /**
         * Sets an application key.
         *
         * @param appKey Toast application key; must not be {@code null}.
         * @return {@link IapConfiguration.Builder} for the chaining.
         */
        public IapConfiguration.Builder setAppKey(@NonNull String appKey) {
            // No validation here; a null or empty value is only rejected by build().
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets a store code.
         *
         * @param storeCode Store code; must not be {@code null}.
         * @return {@link IapConfiguration.Builder} for the chaining.
         */
        public IapConfiguration.Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Sets a listener for the event of when a purchase updates.
         *
         * @param purchasesUpdatedListener A listener for the event of when a purchase updates;
         *                                 must not be {@code null}.
         * @return {@link IapConfiguration.Builder} for the chaining.
         */
        public IapConfiguration.Builder setPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Sets a service zone for {@link IapService}.
         *
         * @param serviceZone A service zone for {@link IapService}; cannot be {@code null}.
         * @return {@link IapConfiguration.Builder} for the chaining.
         */
        public IapConfiguration.Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // A null zone passed here is only caught by build().
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Returns a newly created {@link IapConfiguration} using the parameters of this
         * {@link IapConfiguration.Builder}.
         *
         * @return A {@link IapConfiguration} created from this {@link IapConfiguration.Builder}
         * parameters; never {@code null}.
         */
        public IapConfiguration build() {
            // All checks run here rather than in the setters, so fields can be set in any order.
            // The first failing check decides the message. App key and store code must also be
            // non-empty.
            Validate.notNull(context, "Context cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new IapConfiguration(this);
        }
    }
}
