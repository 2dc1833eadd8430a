/*
 * Shows a basic alert dialog with a title, a message, optional positive and negative buttons and
 * an optional cancel listener. The shorter overloads fill in the missing arguments with null and
 * pass everything to the nine-argument method. Only that method builds the dialog, and it always
 * shows it on the context's main thread.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Utility;

public class SimpleAlertDialog {
    public static final String TAG = SimpleAlertDialog.class.getSimpleName();

    private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
        // Defaults to a dialog the user can dismiss with back or an outside touch.
        show(context, title, message, true);
    }

    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message, final boolean isCancelable) {
        // The button label is looked up by resource name through the application context, so it
        // follows the app's resource strings and locale. The dialog itself still uses the original
        // context.
        String positiveButtonName = Utility.getResourceString(context.getApplicationContext(), RESOURCE_POSITIVE_BUTTON_NAME);
        show(context, title, message, positiveButtonName, null, null, null, null, isCancelable);
    }

    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message, @Nullable String positiveButtonText, @Nullable DialogInterface.OnClickListener positiveListener, boolean isCancelable) {
        show(context, title, message, positiveButtonText, positiveListener, null, null, null, isCancelable);
    }

    public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message, @Nullable String positiveButtonText, @Nullable DialogInterface.OnClickListener positiveListener, @Nullable String negativeButtonText, @Nullable DialogInterface.OnClickListener negativeListener, boolean isCancelable) {
        show(context, title, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener, null, isCancelable);
    }

    public static void show(@NonNull final Context context,
                            @NonNull final String title,
                            @NonNull final String message,
                            @Nullable final String positiveButtonText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText,
                            @Nullable final DialogInterface.OnClickListener negativeListener,
                            @Nullable final DialogInterface.OnCancelListener cancelListener,
                            final boolean isCancelable) {
        // The context is used for the Builder, so it must be able to host a window, such as an
        // Activity. Title, message, button texts and listeners are passed to the builder exactly
        // as given, nulls included.
        Runnable runnable = new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alertDialog = builder
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonText, positiveListener)
                        .setNegativeButton(negativeButtonText, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(isCancelable)
                        .create();

                alertDialog.show();
            }
        };

        // Dialogs must be created on the UI thread. A thread with no Looper has myLooper() null,
        // which never equals the main looper, so it also takes the post branch. Posting means the
        // method returns before the dialog exists. On the main thread the dialog is shown before
        // the method returns.
        if (Looper.myLooper() != context.getMainLooper()) {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
