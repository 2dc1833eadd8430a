/*
 * Shows a JavaScript alert from a WebView as a dialog with a single localized confirm button. The
 * dialog is built non-cancelable, so the page's pending JsResult is settled only when that button
 * calls the inherited confirmJsResult.
 */
package com.pridalio.android.paycologin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.R;

public class JsCheckAlert extends JsAlert {
    JsCheckAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        super(webView, message, langType, jsResult);
    }

    @Override
    public AlertDialog createAlertDialog(Context context, String message, LangType langType) {
        final String confirm = getLocaleString(R.string.com_pridalio_android_paycologin_confirm);
        return new PaycoLoginAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This is the only way out of the dialog, because setCancelable(false) turns
                    // off the back key and outside-touch dismissal.
                    confirmJsResult();
                }
            })
            .setCancelable(false)
            .create();
    }
}
