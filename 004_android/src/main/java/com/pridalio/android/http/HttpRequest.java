package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

/**
 * A request that {@link HttpClient} sends.
 */
public interface HttpRequest {

    @NonNull
    URL getUrl();

    @NonNull
    String getMethod();

    int getReadTimeout();

    int getConnectTimeout();

    @Nullable
    Map<String, String> getHeaders();

    @Nullable
    String getBody();
}
