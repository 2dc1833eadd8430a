package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class AppInfoUtils {
    private static final String TAG = AppInfoUtils.class.getSimpleName();

    /**
     * 현재 기기의 IP 주소를 반환하는 함수
     *
     * @return the IP Address for current device.
     */
    public static String getIpAddress() {
        return getIpAddress(true);
    }

    /**
     * 현재 기기의 IP 주소를 반환하는 함수
     *
     * @param useIPv4 the use i pv4
     * @return the IP Address for current device.
     */
    public static String getIpAddress(final boolean useIPv4) {
        // Returned when no non-loopback address of the requested family exists, or when
        // enumeration throws.
        String result = "127.0.0.1";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // The first matching address in interface order wins; later interfaces are never
            // looked at.
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing changes only the hex letters of IPv6 text; IPv4 text is
                        // unaffected.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // The zone suffix is cut off, e.g. "FE80::1%WLAN0" becomes
                                // "FE80::1".
                                int delim = sAddr.indexOf('%');
                                // drop IPv6 zone index suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * 디바이스의 기본 UserAgent 값을 가져오는 함수
     * <p>
     * Reads the "http.agent" system property.
     * </p>
     * @return the default user agent for current device.
     */
    public static String getDefaultUserAgentByURLConnection() {
        String result = "";
        try {
            // System.getProperty returns null when the property is unset, so the result can be
            // null rather than "".
            result = System.getProperty("http.agent");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * API 통신 호출 시의 UserAgent 값을 가져온다
     *
     * @return the api userAgent value.
     */
    public static String getDefaultApiUserAgent() {
        // If the property is unset, concatenation yields "null;PAYCOLOGINSDK".
        return getDefaultUserAgentByURLConnection() + ";PAYCOLOGINSDK";
    }

    /**
     * 통신사 정보가 있고 전화번호를 읽을 수 있는 경우, 전화번호의 뒤 10자리를,
     * 그렇지 않은 경우, 빈 값을 반환합니다.
     *
     * @return 기본 전화번호
     */
    public static String getValidMobileNumber() {
        String phoneNumber = "";
        // A number is returned only when an operator name is also present. getRawMobileNumber is
        // read twice, once for the check and once for the value.
        if (StringUtils.isNotBlank(getNetworkOperatorName()) && StringUtils.isNotBlank(getRawMobileNumber())) {
            phoneNumber = getRawMobileNumber();
        }
        return phoneNumber;
    }
    /**
     * SIM으로 부터 전화번호를 읽어오기
     * <pre>
     *  10자린지 11자린지 모를 수 있으니 뒤에 10자리만 읽음
     * </pre>
     *
     * @return the raw mobile number
     */
    private static String getRawMobileNumber() {
        String phoneNumber = "";
        try {
            TelephonyManager manager = (TelephonyManager)PaycoLoginInstance.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = manager.getLine1Number();
            // Keeps the last 10 characters, e.g. "01012345678" becomes "1012345678". A value
            // shorter than 10 makes substring throw, and the catch then returns it untrimmed.
            if(StringUtils.isNotBlank(phoneNumber)) phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
        } catch (Exception e) {
            // Any exception, such as a SecurityException when phone-state permission is missing,
            // is logged and the current value returned.
            Logger.e(TAG, e.getMessage(), e);
        }
        return phoneNumber;
    }
    /**
     * 전화회사 정보
     *
     * @return the network operator name
     */
    private static String getNetworkOperatorName() {
        String networkOperatorName = "";
        try {
            TelephonyManager manager = (TelephonyManager)PaycoLoginInstance.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            networkOperatorName = manager.getNetworkOperatorName();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return networkOperatorName;
    }

    /**
     * 지정한 이름으로 Intent Filter가 존재하는지 확인하기
     *
     * @param context the app context
     * @param intentName the intent name
     * @return true, if is exist intent filter
     */
    public static boolean isExistIntentFilter(Context context, String intentName) {
        List<ResolveInfo> pkgInfos = context.getPackageManager().queryIntentActivities(new Intent(intentName), PackageManager.GET_META_DATA);
        // True as soon as one activity resolves the action; the loop never goes past the first
        // element.
        for (ResolveInfo resInfo : pkgInfos) {
            return true;
        }
        return false;
    }

    /**
     * 현재 App의 패키지명을 가져오기
     *
     * @return the current app package name
     */
    public static String getCurrentAppPackageName() {
        String result = "";
        try {
            result = PaycoLoginInstance.getInstance().getAppContext().getPackageName();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * PaycoAuth 로그인을 담당하는 첫 App의 패키지명을 가져오기
     *
     * @param context the app context
     * @return the first app package name for the PAYCO_AUTH_LOGIN intent action
     */
    public static String getOtherFirstAppPackageNameForPaycoAuth(Context context) {
        String result = "";
        try {
            List<ResolveInfo> pkgInfos = context.getPackageManager().queryIntentActivities(new Intent("com.nhnent.androidapp.action.PAYCO_AUTH_LOGIN"), PackageManager.GET_META_DATA);
            // Only the first resolved activity's package is returned, in PackageManager's order.
            // An empty string means nothing resolved.
            for (ResolveInfo resInfo : pkgInfos) {
                ActivityInfo actInfo = resInfo.activityInfo;
                return actInfo.packageName;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return result;
    }
}
