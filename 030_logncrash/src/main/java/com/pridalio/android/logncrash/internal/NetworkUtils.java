/*
 * Describes the device's current network. getCurrentNetwork turns the active connection type into
 * a label. getCurrentNetworkIPAddress returns an IPv4 address from an interface whose name prefix
 * fits the active type (Wi-Fi or mobile), or otherwise the local host name. Both return
 * placeholders instead of throwing when the context, the service or the network information is
 * missing.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtils {

    /**
     * Entries are matched as prefixes of interface display names, so "rmnet" also matches
     * "rmnet0". "eth" is in both lists, so an eth interface can match under either network type.
     */
    private static String[] mobileInterfaceNames = {"rmnet", "ppp", "pdp", "pnp", "rmnet_sdio", "uwbr", "wimax", "vsnet", "usb", "ccmni", "eth"};
    private static String[] wifiInterfaceNames = {"wlan", "eth", "tiwlan", "athwlan", "ra"};

    /**
     * Public and mutable; when false, the IP lookup returns "-" before touching any network API.
     */
    public static boolean enabled = true;

    /**
     * Returns "No Connection" when the context, the ConnectivityManager or the active network is
     * missing, or when the type is not one listed below.
     */
    public static String getCurrentNetwork(Context context) {
        String networkResult = "No Connection";
        if (context == null) {
            Log.w("LOGNCRASH", "getCurrentNetwork  context is null : " + networkResult);
            return networkResult;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            Log.w("LOGNCRASH", "getCurrentNetwork  connectivityManager is null : " + networkResult);
            return networkResult;
        }

        NetworkInfo networlList = connectivityManager.getActiveNetworkInfo();
        if (networlList == null) {
            Log.w("LOGNCRASH", "getCurrentNetwork  networlList is null : " + networkResult);
            return networkResult;
        }

        int netType = networlList.getType();

        // The guards consult newer type constants only on API levels that define them. The three
        // switches test different types, so at most one assigns; for example, TYPE_MOBILE_HIPRI on
        // API 8 or later gives "Cellular".
        if (Build.VERSION.SDK_INT >= 13) {
            switch (netType) {
                case ConnectivityManager.TYPE_ETHERNET:
                    networkResult = "Ethernet";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkResult = "Bluetooth";
                    break;
                default:
            }
        }

        if (Build.VERSION.SDK_INT >= 8) {
            switch (netType) {
                case ConnectivityManager.TYPE_WIMAX:
                    networkResult = "WIMAX";
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    networkResult = "Cellular";
                    break;
                default:
            }
        }

        switch (netType) {
            case ConnectivityManager.TYPE_WIFI:
                networkResult = "Wi-Fi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                networkResult = "Cellular";
                break;
            default:
        }

        return networkResult;
    }

    /**
     * Returns "-" when disabled, "localhost" without a context or ConnectivityManager, the first
     * matching IPv4 address found in the scan, or otherwise the local host name.
     */
    public static String getCurrentNetworkIPAddress(Context context) {
        String networkResult = "localhost";

        if (!enabled) {
            return "-";
        }

        if (context == null) {
            Log.w("LOGNCRASH", "getCurrentNetworkIPAddress  context is null: " + networkResult);
            return networkResult;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            Log.w("LOGNCRASH", "getCurrentNetworkIPAddress  connectivityManager is null: " + networkResult);
            return networkResult;
        }

        // This may be null; then no address can match below and the host-name fallback is used.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();

                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

                    // IPv6 addresses are skipped, so only IPv4 text is returned.
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }

                    Log.i("LOGNCRASH", "[getHostAddress]" + inetAddress.isLoopbackAddress() + "/" + inetAddress.getHostAddress());

                    if (!inetAddress.isLoopbackAddress()                                                      // not loopback address
                            && (networkInfo != null && networkInfo.getTypeName() != null)) {
                        // For example, an active "WIFI" network and an interface named wlan0
                        // return that interface's first non-loopback IPv4 address.
                        if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                            for (String if_name : wifiInterfaceNames) {
                                if (intf.getDisplayName().startsWith(if_name)) {
                                    return inetAddress.getHostAddress();
                                }

                            }
                        }

                        // A type name other than WIFI or MOBILE, such as ETHERNET, never matches,
                        // and the method falls through to the host name.
                        if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                            for (String if_name : mobileInterfaceNames) {
                                if (intf.getDisplayName().startsWith(if_name)) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException e) {
            // A SocketException ends the scan early and also falls through to the host-name
            // lookup.
            Log.w("LOGNCRASH", "[getCurrentNetworkIPAddress] SocketException : " + e.toString() + " / message : " + e.getMessage());
        }
        String ipAddr = null;

        try {
            // This fallback returns a host name, not a numeric address; if the lookup throws, it
            // returns "localhost".
            InetAddress addr = InetAddress.getLocalHost();
            ipAddr = addr.getHostName();
        }
        catch (Exception e) {
            ipAddr = networkResult;
            Log.w("LOGNCRASH", "[getCurrentNetworkIPAddress] error occur when get HostName : " + e.toString() + " / message : " + e.getMessage());
        }

        return ipAddr;
    }

}
