/*
 * Describes the two callbacks that end a browser flow, login and terms agreement, each with a
 * fixed path prefix followed by the app's package name. getRedirectUri returns an intent URI aimed
 * at this app when Custom Tabs are usable, and a fixed per-type appCallback address otherwise.
 * findCallbackTypeByPath maps an incoming path back to its type.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

enum CustomTabsCallbackType {

    LOGIN("/oauth2.0/appThirdServiceCallback/"),
    TERMS("/agreement/appThirdServiceCallback/");

    @NonNull
    private final String path;

    CustomTabsCallbackType(@NonNull String path) {
        this.path = path;
    }

    @NonNull
    public String getPath(@NonNull Context context) {
        return this.path + context.getPackageName();
    }

    @NonNull
    public String getRedirectUri(@NonNull Context context) {
        if (CustomTabsLaunchStatus.isCustomTabsUsable(context)) {
            return getFullIntentRedirectUri(context);
        } else {
            return getNoCustomTabsRedirectUri();
        }
    }

    @NonNull
    private String getFullIntentRedirectUri(@NonNull Context context) {
        // The host is paycoauth and the path is the type's path plus the package name, while
        // package= limits the intent to this app.
        return String.format("intent://%s%s#Intent;scheme=paycologinsdk;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;package=%s;end",
                "paycoauth", getPath(context), context.getPackageName());
    }

    @NonNull
    private String getNoCustomTabsRedirectUri() {
        switch (this) {
            case LOGIN:
                return "https://payco/oauth2.0/appCallback";
            case TERMS:
                return "https://payco/agreement/appCallback";
            default:
                return "";
        }
    }

    @Nullable
    public static CustomTabsCallbackType findCallbackTypeByPath(@NonNull Context context, @Nullable String path) {
        for (CustomTabsCallbackType type : CustomTabsCallbackType.values()) {
            if (type.getPath(context).equals(path)) {
                return type;
            }
        }

        return null;
    }
}
