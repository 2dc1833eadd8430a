/*
 * Shows a JavaScript confirm from a WebView as a non-cancelable dialog with localized confirm and
 * cancel buttons. The page's pending JsResult is therefore settled only by a button press: confirm
 * calls the inherited confirmJsResult and cancel calls cancelJsResult.
 */
package com.pridalio.android.paycologin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.R;

public class JsConfirmAlert extends JsAlert {
    JsConfirmAlert(WebView webView, String message, LangType langType, JsResult jsResult) {
        super(webView, message, langType, jsResult);
    }

    @Override
    public AlertDialog createAlertDialog(Context context, String message, LangType langType) {
        final String confirm = getLocaleString(R.string.com_pridalio_android_paycologin_confirm);
        final String cancel = getLocaleString(R.string.com_pridalio_android_paycologin_cancel);
        return new PaycoLoginAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmJsResult();
                }
            })
            .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reached only from the cancel button; with cancelable set to false, this is
                    // the one way to decline.
                    cancelJsResult();
                }
            })
            .setCancelable(false)
            .create();
    }
}
