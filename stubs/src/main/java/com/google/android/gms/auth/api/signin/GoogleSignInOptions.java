// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    private final String idTokenClientId;
    private final String serverAuthCodeClientId;
    private final boolean emailRequested;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId, boolean emailRequested) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.emailRequested = emailRequested;
    }

    public String getIdTokenClientId() {
        return idTokenClientId;
    }

    public String getServerAuthCodeClientId() {
        return serverAuthCodeClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            emailRequested = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthCodeClientId, emailRequested);
        }
    }
}
