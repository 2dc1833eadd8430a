package com.pridalio.android.paycologin.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The AlertDialog builder of the SDK's messages.
 */
public class PaycoLoginAlertDialogBuilder extends AlertDialog.Builder {
    public PaycoLoginAlertDialogBuilder(Context context) {
        super(context);
    }
}
