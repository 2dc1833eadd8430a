/*
 * Wraps the connectivity and Wi-Fi system services in a singleton built by initialize, and also
 * offers a static local-address lookup that needs no initialization. Instance methods throw an
 * Error until initialize has run. The Wi-Fi connection info is captured once in the constructor,
 * so IP, MAC and SSID reflect the connection at initialize time. Calling initialize again replaces
 * the instance and refreshes that snapshot.
 */
package com.pridalio.android.analytics.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

    static boolean _sInitialized = false;
    
    /**
     * Values for the type argument of getLocalIpAddress(int): 1 selects IPv4 and 2 selects IPv6.
     * They are matched exactly, so passing both combined as 3 matches neither case and returns
     * null.
     */
    public final static int INET4ADDRESS = 0x01;
    public final static int INET6ADDRESS = ( 0x01 << 1 );
    
    static NetworkUtil _sInstance = null;
    
    ConnectivityManager mConnManager = null;
    WifiManager mWifiManager = null;
    WifiInfo mWifiInfo = null;
    
    private NetworkUtil( Context applicationContext ) {
        
        mConnManager = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
    }
    
    public static void initialize( Context applicationContext ) {
        _sInstance = new NetworkUtil( applicationContext );
        
        _sInitialized = true;
    }
    
    public static NetworkUtil getInstance() {
        if( !_sInitialized ) {
            throw new Error("initialize first before calling getInstance() method");
        }
        
        return _sInstance;
    }
    
    public int getCurrentNetworkType() throws NEAFlatException {
        if( !_sInitialized ) {
            throw new Error("initialize first before calling getCurrentNetworkType() method");
        }
        
        NetworkInfo networkInfo = mConnManager.getActiveNetworkInfo();
        
        // Returns a ConnectivityManager network type constant, or -1 when no network is active.
        if( networkInfo == null ) {
            return -1;
        }
        return networkInfo.getType();
    }
    
    @SuppressLint("DefaultLocale")
    public String getWifiIpAddress() {
        if( !_sInitialized ) {
            throw new Error("initialize first before calling getWifiIpAddress() method");
        }
        
        // The int holds the IPv4 address with its first octet in the lowest byte, so the bytes are
        // printed from low to high. For example, 0x0100A8C0 prints as 192.168.0.1.
        int ipAddress = mWifiInfo.getIpAddress();
        
        return String.format( "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff), 
                (ipAddress >> 16 & 0xff), 
                (ipAddress >> 24 & 0xff));
    }
    
    public String getWifiMacAddress() {
        if( !_sInitialized ) {
            throw new Error("initialize first before calling getWifiMacAddress() method");
        }
        
        return mWifiInfo.getMacAddress();
    }
    
    public String getWifiSSID() {
        if( !_sInitialized ) {
            throw new Error("initialize first before calling getWifiSSID() method");
        }
        
        return mWifiInfo.getSSID();
    }
    
    /**
     * Walks the interfaces in enumeration order and returns the first address that is neither
     * loopback nor link-local, whether IPv4 or IPv6, so the result depends on that order. Finding
     * no address and any exception both give "", and an exception is also logged.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && 
                            !inetAddress.isLinkLocalAddress()) {
                        // strip the scope id suffix
                        String ip = inetAddress.getHostAddress().toString();
                        // Drops a scope suffix, so "2001:db8::1%wlan0" becomes "2001:db8::1".
                        int idx = ip.indexOf( '%' );
                        if( idx == -1 )
                            return ip;
                        else
                            return ip.substring( 0, idx );
                    }
                }
            }
            return "";
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
            return "";
        }
    }
    
    /**
     * Unlike the static overload, this skips only loopback addresses and keeps any scope suffix.
     * Null means no match, an unknown type, or a SocketException.
     */
    public String getLocalIpAddress( int type ) {
        if( !_sInitialized ) {
            throw new Error("initialize first before calling getLocalIpAddress() method");
        }
    
        try {
             for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                 NetworkInterface intf = en.nextElement();
                 for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                     InetAddress inetAddress = enumIpAddr.nextElement();
                     if (!inetAddress.isLoopbackAddress()) {
                         switch( type ) {
                         case INET4ADDRESS:
                             if( inetAddress instanceof Inet4Address ) {
                                 return inetAddress.getHostAddress().toString();
                             }
                             break;
                             
                         case INET6ADDRESS:
                             if( inetAddress instanceof Inet6Address ) {
                                 return inetAddress.getHostAddress().toString();
                             }
                             break;
                         }
                     }
                 }
             }
            } catch (SocketException e) {
                return null;
            }
        
        return null;
    }
}
