// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public String getDisplayName() {
        return fields.getString("displayName");
    }

    public String getGivenName() {
        return fields.getString("givenName");
    }

    public String getFamilyName() {
        return fields.getString("familyName");
    }

    public Uri getPhotoUrl() {
        String photoUrl = fields.getString("photoUrl");
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        return fields.getString("idToken");
    }

    public String getServerAuthCode() {
        return fields.getString("serverAuthCode");
    }
}
