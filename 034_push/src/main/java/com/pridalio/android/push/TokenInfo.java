/*
 * Parses one push-token JSON object from the server into read-only fields and a
 * ToastPushAgreement, and renders it back as indented JSON for debugging. The constructor reads
 * the string fields strictly and then builds the agreement in steps: the notification flag first,
 * then the language-based advertisement defaults, then any explicit advertisement flags.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.util.DateUtils;
import com.pridalio.android.push.util.ToStringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 토큰 정보 클래스
 */
public class TokenInfo {

    @NonNull
    private final String pushType;
    @NonNull
    private final String token;
    @NonNull
    private final String userId;
    @NonNull
    private final String country;
    @NonNull
    private final String language;
    @NonNull
    private final String timeZone;
    @NonNull
    private final ToastPushAgreement agreement;
    @Nullable
    private Date activatedDateTime;

    /**
     * Each getString call throws JSONException when its key is absent, so a response missing any
     * of pushType, token, uid, country, language, timezoneId or activatedDateTime fails the whole
     * construction. isNotificationAgreement is read with optBoolean and falls back to false.
     */
    public TokenInfo(@NonNull JSONObject tokenJson) throws JSONException {
        pushType = tokenJson.getString("pushType");
        token = tokenJson.getString("token");
        userId = tokenJson.getString("uid");
        country = tokenJson.getString("country");
        language = tokenJson.getString("language");
        timeZone = tokenJson.getString("timezoneId");
        activatedDateTime = DateUtils.dateFromIso8601String(tokenJson.getString(
                "activatedDateTime"));

        // Create ToastPushAgreement object
        final ToastPushAgreement.Builder builder =
                ToastPushAgreement.newBuilder(tokenJson.optBoolean(
                        "isNotificationAgreement", false));
        // For example, a token with language "en" and no ad flags ends up with both advertisement
        // permissions true. With "ko" and no ad flags, both are left at the Builder's defaults.
        if (!language.equals("ko")) {
            // Advertisements are allowed by default for non-Korean languages.
            builder.setAllowAdvertisements(true);
            builder.setAllowNightAdvertisements(true);
        }
        // The explicit flags are applied after the language defaults, so they win: language "en"
        // with isAdAgreement false yields advertisements disallowed.
        if (tokenJson.has("isAdAgreement")) {
            builder.setAllowAdvertisements(
                    tokenJson.getBoolean(
                            "isAdAgreement"));
        }
        if (tokenJson.has("isNightAdAgreement")) {
            builder.setAllowNightAdvertisements(
                    tokenJson.getBoolean(
                            "isNightAdAgreement"));
        }
        agreement = builder.build();
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getToken() {
        return token;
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
    public String getTimeZone() {
        return timeZone;
    }

    @NonNull
    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    @Nullable
    public Date getActivatedDateTime() {
        return activatedDateTime;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // Output keys differ from the input keys ("userId" rather than "uid", "timeZone"
            // rather than "timezoneId"), so this string cannot be fed back to the constructor.
            return new JSONObject()
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("userId", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("timeZone", timeZone)
                    .put("agreement", ToStringUtils.nestedToString(agreement))
                    .put("activatedDateTime", activatedDateTime)
                    .toString(2);
        } catch (JSONException ignored) {
        }
        // Reached only when building the JSON above throws JSONException.
        return super.toString();
    }

}
