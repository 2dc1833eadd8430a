// Stand-in for the Facebook SDK's FacebookSdk (facebook-core): the app id and the SDK's start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    public static String getSdkVersion() {
        return "16.0.0";
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            throw new FacebookException("A Facebook app ID must be set before the SDK is initialized.");
        }
        applicationContext = context.getApplicationContext();
    }
}
