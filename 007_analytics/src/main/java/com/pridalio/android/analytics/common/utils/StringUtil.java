package com.pridalio.android.analytics.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers of the SDK: the empty check and the UTF-8 URL encoding of whole request bodies.
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return null == value || value.length() == 0;
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Tracer.error("StringUtil", e.getMessage());
            return value;
        }
    }
}
