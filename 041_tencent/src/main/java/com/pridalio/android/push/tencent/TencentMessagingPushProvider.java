/*
 * A deprecated PushProvider that reports the "TENCENT" push type. The nested holder class creates
 * its single instance lazily, the first time getProvider is called.
 */
package com.pridalio.android.push.tencent;

import com.pridalio.android.push.PushProvider;

@Deprecated
public class TencentMessagingPushProvider implements PushProvider {

    private static class Holder {

        static final TencentMessagingPushProvider INSTANCE = new TencentMessagingPushProvider();
    }

    @Deprecated
    @Override
    public String getPushType() {
        return "TENCENT";
    }

    @Deprecated
    public static TencentMessagingPushProvider getProvider() {
        return Holder.INSTANCE;
    }
}
