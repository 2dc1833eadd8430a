package com.pridalio.android.paycologin.util;

import android.webkit.WebView;

/**
 * Calls a function of the loaded page: invoke(webView, "fillPhoneNumber", "0", "+8210...") loads
 * javascript:fillPhoneNumber("0", "+8210...");
 */
public class JavascriptInvoker {
    private JavascriptInvoker() {
    }

    public static void invoke(WebView webView, String function, String... args) {
        StringBuilder script = new StringBuilder("javascript:").append(function).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(", ");
            }
            String arg = args[i] == null ? "" : args[i];
            script.append('"').append(arg.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        script.append(");");
        webView.loadUrl(script.toString());
    }
}
