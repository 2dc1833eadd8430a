/*
 * Reports whether the device has an active network as a ConnectivityState, and gives UNKNOWN when
 * that cannot be determined.
 */
package com.pridalio.android.pushsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.android.pushsdk.internal.PushLogger;

/**
 * This is the utility for examining the network connectivity and status.
 *
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressWarnings("SpellCheckingInspection")
    private static ConnectivityState getConnectivityState(Context context) {
        // Checks ACCESS_NETWORK_STATE for this process's own pid and uid. Without it, querying
        // ConnectivityManager would throw a SecurityException, so UNKNOWN is returned instead.
        int result = context.checkPermission(
                Manifest.permission.ACCESS_NETWORK_STATE, android.os.Process.myPid(),
                android.os.Process.myUid());
        if (result == PackageManager.PERMISSION_DENIED) {
            PushLogger.debug("android.permission.ACCESS_NETWORK_STATE permission is required!");
            return ConnectivityState.UNKNOWN;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return ConnectivityState.UNKNOWN;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as CONNECTED, and no active network at all
        // gives DISCONNECTED.
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        return connected ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED;
    }

}
