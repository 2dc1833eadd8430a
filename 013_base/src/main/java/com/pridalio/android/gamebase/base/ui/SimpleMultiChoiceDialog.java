/*
 * Shows a dialog with a list of checkable items and optional positive and negative buttons. The
 * List overloads turn the items into an array, with no items checked at first. They then pass
 * everything to the array method, which is the only one that builds and shows the dialog. That
 * happens on the context's main thread, as in SimpleAlertDialog.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class SimpleMultiChoiceDialog {
    public static final String TAG = SimpleAlertDialog.class.getSimpleName();

    public static void show(@NonNull final Context context,
                            @NonNull final String title,
                            @NonNull final List<String> items,
                            @Nullable DialogInterface.OnMultiChoiceClickListener multiChoiceListener,
                            @Nullable final String positiveButtonText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText,
                            @Nullable DialogInterface.OnClickListener negativeListener) {
        // Fills in no cancel listener and makes the dialog cancelable.
        show(context, title, items, multiChoiceListener, positiveButtonText, positiveListener, negativeButtonText, negativeListener, null, true);
    }

    public static void show(@NonNull final Context context,
                            @NonNull final String title,
                            @NonNull final List<String> items,
                            @Nullable DialogInterface.OnMultiChoiceClickListener multiChoiceListener,
                            @Nullable final String positiveButtonText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText,
                            @Nullable DialogInterface.OnClickListener negativeListener,
                            @Nullable DialogInterface.OnCancelListener cancelListener,
                            final boolean isCancelable) {
        // Keeps list order, so the index that multiChoiceListener receives is the list position.
        // For example, with items ["A","B"], ticking "B" reports which = 1.
        CharSequence[] charSequences = items.toArray(new CharSequence[items.size()]);

        // A null checkedItems array starts every item unchecked. Callers who need preset checks
        // must use the array overload directly.
        show(context, title, charSequences, null, multiChoiceListener, positiveButtonText, positiveListener, negativeButtonText, negativeListener, cancelListener, isCancelable);
    }

    /**
     * If checkedItems is given, it should be as long as items, one flag per item in the same
     * order.
     */
    public static void show(@NonNull final Context context,
                            @NonNull final String title,
                            @NonNull final CharSequence[] items,
                            @Nullable final boolean[] checkedItems,
                            @Nullable final DialogInterface.OnMultiChoiceClickListener multiChoiceListener,
                            @Nullable final String positiveButtonText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeButtonText,
                            @Nullable final DialogInterface.OnClickListener negativeListener,
                            @Nullable final DialogInterface.OnCancelListener cancelListener,
                            final boolean isCancelable) {
        // The builder gets the item array, initial checks and listener together. Tapping an item
        // calls multiChoiceListener with its index and new checked state.
        Runnable runnable = new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog alertDialog = builder
                        .setTitle(title)
                        .setMultiChoiceItems(items, checkedItems, multiChoiceListener)
                        .setPositiveButton(positiveButtonText, positiveListener)
                        .setNegativeButton(negativeButtonText, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(isCancelable)
                        .create();

                alertDialog.show();
            }
        };

        // A caller off the main thread returns at once, and the dialog appears later when the main
        // looper runs the posted task.
        if (Looper.myLooper() != context.getMainLooper()) {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
