package com.pridalio.android.paycologin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;

/**
 * A page's javascript alert or confirm shown as a native dialog; its buttons answer the page's
 * JsResult. Subclasses make the dialog.
 */
public abstract class JsAlert {
    private final WebView webView;
    private final String message;
    private final LangType langType;
    private final JsResult jsResult;
    private AlertDialog alertDialog;

    JsAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        this.webView = webView;
        this.message = message;
        this.langType = langType;
        this.jsResult = jsResult;
    }

    public abstract AlertDialog createAlertDialog(Context context, String message, LangType langType);

    public static JsAlert showCheckAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        return new JsCheckAlert(webView, message, langType, jsResult).show();
    }

    public static JsAlert showConfirmAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        return new JsConfirmAlert(webView, message, langType, jsResult).show();
    }

    JsAlert show() {
        alertDialog = createAlertDialog(webView.getContext(), message, langType);
        alertDialog.show();
        return this;
    }

    String getLocaleString(int resId) {
        return AuthLocaleUtils.getStringLocaleLang(webView.getContext(), langType, resId);
    }

    void confirmJsResult() {
        jsResult.confirm();
    }

    void cancelJsResult() {
        jsResult.cancel();
    }

    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
