package com.pridalio.android.push;

/**
 * A push provider, named by its push type (e.g. "FCM", "TENCENT").
 */
@Deprecated
public interface PushProvider {
    String getPushType();
}
