/*
 * Holds JsonParsable implementations for PAYCO responses; MemberProfileParser turns the "member"
 * object of a response into a PaycoMemberProfile.
 */
package com.pridalio.android.paycologin.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;
import com.pridalio.android.paycologin.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaycoResponseParsers {

    public static class MemberProfileParser implements JsonParsable<PaycoMemberProfile> {
        private static final String TAG = "MemberProfileParser";

        @Nullable
        @Override
        public PaycoMemberProfile getParsedData(@NonNull JSONObject data) {
            // These keys have their own builder setters, so they are removed from the extra data
            // and each value appears in only one place.
            ArrayList<String> commonProfileJsonNames = new ArrayList<>(Arrays.asList(
                    "idNo", "email", "maskedEmail", "mobile", "maskedMobile",
                    "name", "genderCode", "birthdayMMdd", "ageGroup"));
            try {
                // getJSONObject throws JSONException when "member" is missing or is not an object;
                // the exception is logged and null is returned.
                JSONObject member = data.getJSONObject("member");
                Map<String, Object> agreedData = JsonUtils.toMap(member);

                // Agreed fields are copied from the map's keys before the removals below, so those
                // removals leave the set intact. member.optString returns an empty string when
                // idNo is absent.
                PaycoMemberProfile.Builder profileBuilder = new PaycoMemberProfile.Builder(member.optString("idNo"))
                        .setAgreedFields(new HashSet<>(agreedData.keySet()))
                        .setEmail(JsonUtils.optString(member, "email"))
                        .setMaskedEmail(JsonUtils.optString(member, "maskedEmail"))
                        .setMobile(JsonUtils.optString(member, "mobile"))
                        .setMaskedMobile(JsonUtils.optString(member, "maskedMobile"))
                        .setName(JsonUtils.optString(member, "name"))
                        .setGenderCode(JsonUtils.optString(member, "genderCode"))
                        .setBirthday(JsonUtils.optString(member, "birthdayMMdd"))
                        .setAgeGroup(JsonUtils.optString(member, "ageGroup"));

                // Fields not covered by the common profile go to the extra data
                for (String commonProfileJsonName : commonProfileJsonNames) {
                    agreedData.remove(commonProfileJsonName);
                }
                // If toMap yields the keys idNo, email and grade, the agreed fields are {idNo,
                // email, grade} and the extra data is {grade}.
                profileBuilder.setExtraData(agreedData);
                return profileBuilder.build();
            } catch (JSONException e) {
                Logger.e(TAG, e.getLocalizedMessage());
            }
            return null;
        }
    }

}
