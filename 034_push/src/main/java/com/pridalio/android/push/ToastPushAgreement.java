package com.pridalio.android.push;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agreement information for push notifications and advertisements
 */
public class ToastPushAgreement {
    /**
     * Copies the builder's values, so later builder changes do not affect a built agreement.
     */
    private ToastPushAgreement(@NonNull Builder builder) {
        allowNotifications = builder.allowNotifications;
        allowAdvertisements = builder.allowAdvertisements;
        allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    /**
     * Informs the user that notification has allowed.
     *
     * @return User agreement for notifications
     */
    public boolean allowNotifications() {
        return allowNotifications;
    }

    /**
     * Inform the user that advertising information has allowed.
     *
     * @return If true, it means that user agreement for advertising information has given
     */
    public boolean allowAdvertisements() {
        return allowAdvertisements;
    }

    /**
     * Inform the user that advertisements during night have allowed.
     *
     * @return If true, it means that user agreement for advertisements during night has allowed
     */
    public boolean allowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    @NonNull
    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    @NonNull
    public static ToastPushAgreement defaultAgreement() {
        // Notifications allowed; advertisements and night advertisements both false.
        return new Builder(true).build();
    }

    /**
     * One builder can build several agreements; each build() takes a snapshot of the current
     * flags.
     */
    public static class Builder {
        /**
         * Only the notification flag is required. Both advertisement flags start false, so
         * advertisements need an explicit opt-in.
         */
        public Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
            allowAdvertisements = false;
            allowNightAdvertisements = false;
        }

        @NonNull
        public Builder setAllowAdvertisements(boolean allow) {
            allowAdvertisements = allow;
            return this;
        }

        @NonNull
        public Builder setAllowNightAdvertisements(boolean allow) {
            // Independent of allowAdvertisements. The builder does not make either flag depend on
            // the other.
            allowNightAdvertisements = allow;
            return this;
        }

        @NonNull
        public ToastPushAgreement build() {
            return new ToastPushAgreement(this);
        }

        private boolean allowNotifications;
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;
    }

    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    @Override
    @NonNull
    public String toString() {
        try {
            // Indented JSON listing all three flags.
            return new JSONObject()
                    .put("allowNotifications", allowNotifications)
                    .put("allowAdvertisements", allowAdvertisements)
                    .put("allowNightAdvertisements", allowNightAdvertisements)
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
