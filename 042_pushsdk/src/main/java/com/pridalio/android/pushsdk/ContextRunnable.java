/*
 * Defers a call to PushService.access$1200 with a captured Context until whatever executes this
 * Runnable runs it; instances come only from create, since the constructor is private.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;

final class ContextRunnable implements Runnable {
    private final Context context;

    private ContextRunnable(Context context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        PushService.access$1200(this.context);
    }

    public static Runnable create(Context context) {
        return new ContextRunnable(context);
    }
}
