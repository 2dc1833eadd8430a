package com.pridalio.android.paycologin.model.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.paycologin.util.Validate;

import java.util.Map;
import java.util.Set;

/**
 * PAYCO 회원의 회원 프로필 객체
 */
@SuppressWarnings("unused")
public class PaycoMemberProfile {

    /**
     * ID NO 키
     */
    public static final String ID_NO = "idNo";

    /**
     * 회원 이메일 계정 키
     */
    public static final String EMAIL = "email";

    /**
     * 마스킹 처리된 회원 이메일 계정 키
     */
    public static final String MASKED_EMAIL = "maskedEmail";

    /**
     * 회원 핸드폰 번호 키
     */
    public static final String MOBILE = "mobile";

    /**
     * 마스킹 처리된 회원 핸드폰 번호 키
     */
    public static final String MASKED_MOBILE = "maskedMobile";

    /**
     * 회원 닉네임 키
     */
    public static final String NAME = "name";

    /**
     * 회원 성별 코드 키
     */
    public static final String GENDER_CODE = "genderCode";

    /**
     * 회원 생일 MMdd 키
     */
    public static final String BIRTHDAY = "birthdayMMdd";

    /**
     * 회원 연령대 키
     */
    public static final String AGE_GROUP = "ageGroup";

    /**
     * Only idNo is required at build time; every other field is null unless its setter was called.
     */
    @NonNull    private String mIdNo;
    @Nullable   private String mEmail;
    @Nullable   private String mMaskedEmail;
    @Nullable   private String mMobile;
    @Nullable   private String mMaskedMobile;
    @Nullable   private String mName;
    @Nullable   private String mGenderCode;
    /**
     * Month and day only, per the key name, e.g. "0315" for March 15; setBirthday does not check
     * the format.
     */
    @Nullable   private String mBirthday;
    @Nullable   private String mAgeGroup;
    /**
     * The extra data map and agreed field set are the same instances given to the builder, so
     * later changes to them show through the profile.
     */
    @Nullable   private Map<String, Object> mExtraData;
    @Nullable   private Set<String> mAgreedFields;

    /**
     * A builder can be reused after build(); profiles built from it share the same map and set
     * instances.
     */
    private PaycoMemberProfile(@NonNull Builder builder) {
        mIdNo = builder.mIdNo;
        mEmail = builder.mEmail;
        mMaskedEmail = builder.mMaskedEmail;
        mMobile = builder.mMobile;
        mMaskedMobile = builder.mMaskedMobile;
        mName = builder.mName;
        mGenderCode = builder.mGenderCode;
        mBirthday = builder.mBirthday;
        mAgeGroup = builder.mAgeGroup;
        mExtraData = builder.mExtraData;
        mAgreedFields = builder.mAgreedFields;
    }

    @NonNull
    public String getIdNo() {
        return mIdNo;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getMaskedEmail() {
        return mMaskedEmail;
    }

    @Nullable
    public String getMobile() {
        return mMobile;
    }

    @Nullable
    public String getMaskedMobile() {
        return mMaskedMobile;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getGenderCode() {
        return mGenderCode;
    }

    @Nullable
    public String getBirthday() {
        return mBirthday;
    }

    @Nullable
    public String getAgeGroup() {
        return mAgeGroup;
    }

    /**
     * Returns the map held by the profile, so callers can change it in place.
     */
    @Nullable
    public Map<String, Object> getExtraData() {
        return mExtraData;
    }

    /**
     * 입력된 키에 해당되는 필드가 동의가 필요한 필드인지 아닌지 확인한다.
     *
     * @param key 확인할 프로필 키
     *
     * @return 인증이 필요한 경우는 {@code true}, 아닐경우 {@code false}
     */
    public boolean isNeedsAgreement(@NonNull String key) {
        // Keys must match exactly, so use the constants above. With agreed fields {email}, "email"
        // gives false and "mobile" gives true.
        if (mAgreedFields != null) {
            return !mAgreedFields.contains(key);
        }

        // A profile without agreed fields, like one with an empty set, reports that every key
        // needs agreement.
        return true;
    }

    @Override
    public String toString() {
        // Prints unmasked email and mobile next to the masked values; unset fields appear as the
        // text null.
        return ID_NO + ": " + mIdNo + "\n" +
                EMAIL + ": " + mEmail + "\n" +
                MASKED_EMAIL + ": " + mMaskedEmail + "\n" +
                MOBILE + ": " + mMobile + "\n" +
                MASKED_MOBILE + ": " + mMaskedMobile + "\n" +
                NAME + ": " + mName + "\n" +
                GENDER_CODE + ": " + mGenderCode + "\n" +
                BIRTHDAY + ": " + mBirthday + "\n" +
                AGE_GROUP + ": " + mAgeGroup + "\n" +
                "----------------------------\n" +
                "extra Data: " + mExtraData + "\n" +
                "----------------------------\n" +
                "agreed Fields: " + mAgreedFields;
    }

    /**
     * PAYCO MemberProfile 객체를 생성하기 위한 빌더 클래스
     */
    public static class Builder {
        @NonNull    private String mIdNo;
        @Nullable   private String mEmail;
        @Nullable   private String mMaskedEmail;
        @Nullable   private String mMobile;
        @Nullable   private String mMaskedMobile;
        @Nullable   private String mName;
        @Nullable   private String mGenderCode;
        @Nullable   private String mBirthday;
        @Nullable   private String mAgeGroup;
        @Nullable   private Map<String, Object> mExtraData;
        @Nullable   private Set<String> mAgreedFields;

        /**
         * @param idNo 회원 키 (IdNo)
         */
        public Builder(@NonNull String idNo) {
            // idNo is checked only when build() runs.
            mIdNo = idNo;
        }

        /**
         * @param agreedFields 사용자가 동의한 회원 프로필 필드
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setAgreedFields(@NonNull Set<String> agreedFields) {
            // The set is stored as given, not copied.
            mAgreedFields = agreedFields;
            return this;
        }

        /**
         * @param email 회원 이메일 계정
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setEmail(@Nullable String email) {
            mEmail = email;
            return this;
        }

        /**
         * @param maskedEmail 마스킹된 회원 이메일 계정
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setMaskedEmail(@Nullable String maskedEmail) {
            mMaskedEmail = maskedEmail;
            return this;
        }

        /**
         * @param mobile 회원 휴대폰 번호
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setMobile(@Nullable String mobile) {
            mMobile = mobile;
            return this;
        }

        /**
         * @param maskedMobile 마스킹된 회원 휴대폰 번호
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setMaskedMobile(@Nullable String maskedMobile) {
            mMaskedMobile = maskedMobile;
            return this;
        }

        /**
         * @param name 회원 닉네임
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setName(@Nullable String name) {
            mName = name;
            return this;
        }

        /**
         * @param genderCode 회원 성별 코드
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setGenderCode(@Nullable String genderCode) {
            mGenderCode = genderCode;
            return this;
        }

        /**
         * @param birthday 회원 생일
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setBirthday(@Nullable String birthday) {
            mBirthday = birthday;
            return this;
        }

        /**
         * @param ageGroup 회원 연령대
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setAgeGroup(@Nullable String ageGroup) {
            mAgeGroup = ageGroup;
            return this;
        }

        /**
         * @param extraData 회원 추가정보 (결제회원 정보 등)
         *
         * @return 회원 프로필 객체
         */
        @NonNull
        public Builder setExtraData(@Nullable Map<String, Object> extraData) {
            // The map is stored as given, not copied; its values are arbitrary objects.
            mExtraData = extraData;
            return this;
        }

        /**
         * @return 회원 프로필 객체
         */
        public PaycoMemberProfile build() {
            // Setters accept any value; idNo is the only field build() checks.
            Validate.notNullOrEmpty(mIdNo, "IdNo can not be null or empty.");

            return new PaycoMemberProfile(this);
        }
    }
}
