/*
 * Holds one process-wide URL override in a static field, read through getForcedUrl. The String
 * setter parses through java.net.URL, so malformed text throws MalformedURLException before the
 * field changes, while null clears the override.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

public class MobillConfig {

    @Nullable
    private static URL forcedUrl;

    public static void setForcedUrl(@Nullable String urlString) throws MalformedURLException {
        setForcedUrl(urlString != null ? new URL(urlString) : null);
    }

    public static void setForcedUrl(@Nullable URL url) {
        forcedUrl = url;
    }

    @Nullable
    public static URL getForcedUrl() {
        return forcedUrl;
    }

}
