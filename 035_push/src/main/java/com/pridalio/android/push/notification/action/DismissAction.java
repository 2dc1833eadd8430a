package com.pridalio.android.push.notification.action;

/**
 * Dismisses the notification: the base dispatch cancels it, closes system dialogs and reports the
 * DISMISS action to the listener.
 */
public class DismissAction extends NotificationAction {
}
