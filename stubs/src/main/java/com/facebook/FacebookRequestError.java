// Stand-in for the Facebook SDK's FacebookRequestError (facebook-core): the error of a Graph response.
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public FacebookException getException() {
        return new FacebookException("{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}");
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
