/*
 * Describes one device's push registration: a token, optionally the token it replaces, the user's
 * agreement flags, push type, time zone, user id, country, language and device id. Instances come
 * only from the nested builder. The builder can be seeded from a stored TokenInfo and then
 * completed with setters before build(). toJson() turns the instance into the request-body form,
 * with each agreement flag as its own boolean key. toString() prints the same structure indented
 * for logging.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.TokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistration {

    private static final String TAG = PushRegistration.class.getSimpleName();

    /**
     * Null when this registration replaces no earlier token; toJson() then leaves out the oldToken
     * key.
     */
    @Nullable
    private String oldToken;
    @NonNull
    private String token;
    @NonNull
    private ToastPushAgreement agreement;
    @NonNull
    private String pushType;
    @NonNull
    private String timeZone;
    @NonNull
    private String userId;
    @NonNull
    private String country;
    @NonNull
    private String language;
    @NonNull
    private String deviceId;

    /**
     * Copies every builder field as it is and checks none of them, so a value the builder never
     * set stays null here.
     */
    private PushRegistration(@NonNull Builder builder) {
        this.oldToken = builder.oldToken;
        this.token = builder.token;
        this.agreement = builder.agreement;
        this.pushType = builder.pushType;
        this.timeZone = builder.timeZone;
        this.userId = builder.userId;
        this.country = builder.country;
        this.language = builder.language;
        this.deviceId = builder.deviceId;
    }

    @Nullable
    public String getOldToken() {
        return oldToken;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getTimeZone() {
        return timeZone;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Builds the JSON field by field and splits the agreement into three booleans; when org.json
     * rejects a value it logs the error and returns null, so callers must handle a null result.
     */
    @Nullable
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject()
                .put("token", token)
                .put("isNotificationAgreement", agreement.allowNotifications())
                .put("isAdAgreement", agreement.allowAdvertisements())
                .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                .put("pushType", pushType)
                .put("timezoneId", timeZone)
                .put("uid", userId)
                .put("country", country)
                .put("language", language)
                .put("deviceId", deviceId);
            // oldToken is sent only when present, so a first registration carries no oldToken key.
            if (oldToken != null) {
                jsonObject.put("oldToken", oldToken);
            }
            return jsonObject;
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to convert json object", e);
            return null;
        }
    }

    /**
     * Uses the same keys as toJson(), indented by two spaces; on a JSON failure it falls back to
     * Object's default text and does not log.
     */
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject()
                .put("token", token)
                .put("isNotificationAgreement", agreement.allowNotifications())
                .put("isAdAgreement", agreement.allowAdvertisements())
                .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                .put("pushType", pushType)
                .put("timezoneId", timeZone)
                .put("uid", userId)
                .put("country", country)
                .put("language", language)
                .put("deviceId", deviceId);
            if (oldToken != null) {
                jsonObject.put("oldToken", oldToken);
            }
            return jsonObject.toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

    /**
     * The token is the only value taken up front; every other field comes from the builder's
     * setters or from fromTokenInfo().
     */
    public static Builder builder(String token) {
        return new Builder(token);
    }

    public static class Builder {

        private String oldToken;
        private String token;
        private ToastPushAgreement agreement;
        private String pushType;
        private String timeZone;
        private String userId;
        private String country;
        private String language;
        private String deviceId;

        private Builder(@NonNull String token) {
            this.token = token;
        }

        /**
         * Passing null clears any oldToken set earlier, including one copied by fromTokenInfo().
         */
        public Builder oldToken(@Nullable String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        public Builder agreement(@NonNull ToastPushAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        public Builder pushType(@NonNull String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder timeZone(@NonNull String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder userId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder country(@NonNull String country) {
            this.country = country;
            return this;
        }

        public Builder language(@NonNull String language) {
            this.language = language;
            return this;
        }

        public Builder deviceId(@NonNull String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Copies a stored registration into this builder and moves the stored token into oldToken,
         * so the builder's own token is sent as its replacement. The device id is not copied and
         * must be set separately. This call overwrites fields set before it, while setters called
         * after it override what it copied.
         */
        public Builder fromTokenInfo(@NonNull TokenInfo tokenInfo) {
            pushType = tokenInfo.getPushType();
            oldToken = tokenInfo.getToken();
            userId = tokenInfo.getUserId();
            agreement = tokenInfo.getAgreement();
            country = tokenInfo.getCountry();
            language = tokenInfo.getLanguage();
            timeZone = tokenInfo.getTimeZone();
            return this;
        }

        /**
         * Later calls on the builder do not change an instance already built, because the
         * constructor copies the field values at this point.
         */
        public PushRegistration build() {
            return new PushRegistration(this);
        }
    }
}
