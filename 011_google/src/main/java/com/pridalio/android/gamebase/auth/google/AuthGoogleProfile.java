package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * Typed view over AuthProviderProfile's key/value storage, using the key constants below. Setters
 * are package-private, so only this package fills a profile; AuthGoogle does so after a successful
 * sign-in.
 */
public class AuthGoogleProfile extends AuthProviderProfile {
    public static final String DISPLAY_NAME = "display_name";
    public static final String GIVEN_NAME = "given_name";
    public static final String FAMILY_NAME = "family_name";
    public static final String EMAIL = "email";
    public static final String ID = "id";
    public static final String PHOTO_URL = "photo_url";

    /**
     * Get unique user id.
     *
     * @return user id
     */
    public String getUserId() {
        return (String) get(ID);
    }

    /**
     * The value is the Google account id; AuthGoogle.getUserId() returns it.
     */
    void setUserId(String userId) {
        put(ID, userId);
    }

    /**
     * Get user's display name.
     *
     * @return display name
     */
    public String getDisplayName() {
        return (String) get(DISPLAY_NAME);
    }

    void setDisplayName(String displayName) {
        put(DISPLAY_NAME, displayName);
    }

    /**
     * Get user's given name.
     *
     * @return given name
     */
    public String getGivenName() {
        return (String) get(GIVEN_NAME);
    }

    void setGivenName(String givenName) {
        put(GIVEN_NAME, givenName);
    }

    /**
     * Get user's family name.
     *
     * @return family name
     */
    public String getFamilyName() {
        return (String) get(FAMILY_NAME);
    }

    void setFamilyName(String familyName) {
        put(FAMILY_NAME, familyName);
    }

    /**
     * Get user's email address.
     *
     * @return email address
     */
    public String getEmail() {
        return (String) get(EMAIL);
    }

    void setEmail(String email) {
        put(EMAIL, email);
    }

    /**
     * Returns whatever was stored under photo_url; AuthGoogle stores it only when the account has
     * a photo.
     */
    public String getPhotoUrl() {
        return (String) get(PHOTO_URL);
    }

    void setPhotoUrl(String photoUrl) {
        put(PHOTO_URL, photoUrl);
    }
}
