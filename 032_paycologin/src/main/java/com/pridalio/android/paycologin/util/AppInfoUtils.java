/*
 * Static helpers that gather device and app details: a local IP address, user-agent strings, the
 * phone number, the network operator, whether an intent action resolves, and the package name. The
 * phone and package lookups reach the application Context through PaycoLoginInstance, so that
 * instance must already hold a context. Several lookups catch exceptions, log them, and return an
 * empty or default value instead of throwing.
 */
package com.pridalio.android.paycologin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.pridalio.android.paycologin.auth.PaycoLoginConstants;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class AppInfoUtils {

    private static final String TAG = AppInfoUtils.class.getSimpleName();

    public static String getIpAddress() {
        return getIpAddress(true);
    }

    /**
     * Walks every interface and address and returns the first non-loopback address of the
     * requested family; IPv4 is recognised by the absence of a colon in the upper-cased text. If
     * nothing matches, or enumeration throws, the fixed loopback text is returned.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // IPv6 text may carry a zone suffix after %, for example an
                                // address ending in %WLAN0 once upper-cased, and only the part
                                // before the % is returned.
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return "127.0.0.1";
    }

    /**
     * Reads the JVM http.agent property. If it is unset, getProperty returns null and the later
     * format call writes the word null in its place.
     */
    private static String getDefaultUserAgentByURLConnection() {
        String userAgent = "";
        try {
            userAgent = System.getProperty("http.agent");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return userAgent;
    }

    /**
     * Produces http.agent;PAYCOLOGINSDK|1.5.17|Android|OS|model|EMPTY| and, because the eighth
     * argument is empty, the result always ends with a bar.
     */
    public static String getDefaultApiUserAgent() {
        // http.agent;PAYCOLOGINSDK|(SDK version)|(플랫폼)|(OS version)|(device model)|EMPTY|

        String format = "%1$s;%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s";
        String userAgent = getDefaultUserAgentByURLConnection();

        return String.format(format, userAgent, "PAYCOLOGINSDK", "1.5.17",
                "Android", PaycoLoginConstants.OS_VERSION, PaycoLoginConstants.DEVICE_MODEL,
                "EMPTY", "");
    }

    /**
     * Uses the same layout as the API agent, but starts from the WebView's own user-agent and
     * takes the SDK id and version as arguments.
     */
    public static String getUserAgentString(WebView webView, String sdkId, String sdkVersion) {
        String ua = webView.getSettings().getUserAgentString();
        String format = "%1$s;%2$s|%3$s|%4$s|%5$s|%6$s|%7$s|%8$s";

        return String.format(format, ua,
                sdkId,
                sdkVersion,
                "Android",
                PaycoLoginConstants.OS_VERSION,
                PaycoLoginConstants.DEVICE_MODEL,
                "EMPTY", "");
    }

    public static String getValidMobileNumber() {
        // 유효하지 않다면 빈 문자를 읽어들인다.

        String mobile = "";

        // 네트워크 운영자 이름과 전화번호가 있어야 유효한 전화번호로 판단.
        String networkOpName = getNetworkOperatorName();
        String phone = getRawMobileNumber();

        if (StringUtils.isNotBlank(networkOpName) && StringUtils.isNotBlank(phone)) {
            mobile = phone;
        }

        return mobile;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getRawMobileNumber() {

        String phone = "";

        try {
            // getLine1Number needs phone-state permission. If that permission is missing, the
            // resulting exception is logged and the phone value stays empty.
            TelephonyManager systemService = (TelephonyManager) PaycoLoginInstance.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

            if (systemService != null) {
                phone = systemService.getLine1Number();
            }

            if (StringUtils.isNotBlank(phone)) {
                // Keeps only the last 10 characters, so a 12-character number with a 2-digit
                // country prefix loses the prefix. A non-blank number shorter than 10 makes
                // substring throw; the catch logs it and the untrimmed value is returned.
                phone = phone.substring(phone.length() - 10);
            }

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return phone;
    }

    private static String getNetworkOperatorName() {
        String opName = "";

        try {
            TelephonyManager manager = (TelephonyManager) PaycoLoginInstance.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager or a missing app context throws here, and the catch logs it and
            // returns the empty default.
            opName = manager.getNetworkOperatorName();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return opName;
    }

    public static boolean isExistIntentFilter(Context context, String intentAction) {
        boolean isValidAction = false;

        Intent intent = new Intent(intentAction);

        PackageManager pacManager = context.getPackageManager();

        List<ResolveInfo> list = pacManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        // The result is true as soon as one activity resolves the action, because the loop only
        // tests whether the list is non-empty.
        for (ResolveInfo resolveInfo : list) {
            isValidAction = true;
            break;
        }

        return isValidAction;
    }

    /**
     * 현재 실행하려고 하는 Application의 Package Name 을 취득
     *
     * @return 성공하면 App Package Name. 실패하면 빈 문자열
     */
    public static String getCurrentAppPackageName() {
        String pkgName = "";

        try {
            pkgName = PaycoLoginInstance.getInstance().getAppContext().getPackageName();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return pkgName;
    }
}
