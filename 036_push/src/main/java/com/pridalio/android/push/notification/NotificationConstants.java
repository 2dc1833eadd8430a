/*
 * Constant holders for a PendingIntent flag value and for intent extra keys used by notification
 * callbacks. Both nested classes, and the outer class, have private constructors.
 */
package com.pridalio.android.push.notification;

public final class NotificationConstants {

    private NotificationConstants() {
    }

    public static final class PendingIntentFlags {
        /**
         * Kept as a literal, so code can pass the flag without referring to the PendingIntent
         * field itself.
         */
        public static final int MUTABLE = 1 << 25; // PendingIntent.FLAG_MUTABLE

        private PendingIntentFlags() {
        }
    }

    public static final class CallbacksExtraKeys {
        public static final String PUSH_PREFIX = "toast.push.";
        public static final String ACTION_PREFIX = PUSH_PREFIX + "action.";

        /**
         * getContentIntent attaches a Bundle under this key, holding the push message under
         * EXTRA_PUSH_MESSAGE.
         */
        public static final String EXTRA_ANALYTICS_DATA = PUSH_PREFIX + "analytics.data";
        public static final String EXTRA_PUSH_MESSAGE = PUSH_PREFIX + "message";

        /**
         * Keys built on ACTION_PREFIX resolve to strings such as "toast.push.action.data" and
         * "toast.push.action.type".
         */
        public static final String EXTRA_ACTION_DATA = ACTION_PREFIX + "data";
        public static final String EXTRA_ACTION_TYPE = ACTION_PREFIX + "type";

        public static final String EXTRA_NOTIFICATION_ID = ACTION_PREFIX + "notification.id";
        public static final String EXTRA_NOTIFICATION_CHANNEL = ACTION_PREFIX + "notification.channel";

        private CallbacksExtraKeys() {
        }
    }

}
