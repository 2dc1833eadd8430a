/*
 * Delivers a received push message inside the app. post first records a RECEIVED analytics event
 * when the message allows it, then looks up broadcast receivers declared in the app's own package
 * for the message-event action. If any exist, each gets an explicit broadcast carrying the message
 * and optional sender, guarded by a package-scoped permission; otherwise the SDK shows the
 * notification itself. In every case the push listener is told about the message last, with the
 * foreground state read before delivery.
 */
package com.pridalio.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.ToastNotificationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 전달받은 {@link ToastPushMessage 메시지}를 처리하는 기본 핸들러 클래스.
 */
public final class ToastPushMessageHandler {
    private static final String TAG = "ToastPushMessageHandler";

    /**
     * 메시지 수신 이벤트 브로드캐스트를 처리하기 위해 수신 권한이 필요하다.
     * {@link com.pridalio.android.push.ToastPushMessageReceiver}를 준비하기 위해,
     * 푸시 SDK에서 권장하는 수신 권한을 {@code AndroidManifest.xml}에 추가해야 한다.
     *
     * <p>
     *     권한 추가 예제
     *
     * <pre>
     * &lt;uses-permission android:name="${applicationId}.toast.push.permission.RECEIVE" /&gt;
     * </pre>
     */
    private static final String PERMISSION_RECEIVE = "toast.push.permission.RECEIVE";
    private static final String ACTION_MESSAGE_EVENT = "com.pridalio.android.push.MESSAGE_EVENT";
    /**
     * Extra keys read back by ToastPushMessageReceiver.onReceive, so both sides must keep the same
     * strings.
     */
    static final String EXTRA_MESSAGE = "com.pridalio.android.push.message";
    static final String EXTRA_SENDER = "com.pridalio.android.push.sender";

    public static void post(@NonNull Context context, @NonNull ToastPushMessage msg, @Nullable String sender) {
        if (msg.isAnalyticsEnabled()) {
            ToastPushAnalytics.sendEvent(context,
                    ToastPushAnalytics.getAnalyticsEvent(context,
                            "RECEIVED",
                            msg));
        }

        ArrayList<Intent> receivers = getReceiverIntents(context);
        // Read once so the notify decision and the listener callback below see the same value.
        boolean foreground = ActivityLifecycleTracker.isForeground();
        // receiver 가 있으면 broadcast로 전달하고, 없으면 직접 notification을 띄운다.
        if (receivers.size() > 0) {
            // Prefixes the app's package name, e.g. package com.example.app gives
            // com.example.app.toast.push.permission.RECEIVE; a receiver's app must hold that
            // permission to get the broadcast.
            String permission = String.format("%s.%s", context.getPackageName(), PERMISSION_RECEIVE);
            // 리시버쪽 클래스는 패키지 네임이랑 퍼미션 맞춰놔야 함
            for (Intent intent : receivers) {
                intent.putExtra(EXTRA_MESSAGE, msg);
                if (sender != null) {
                    intent.putExtra(EXTRA_SENDER, sender);
                }
                context.sendBroadcast(intent, permission);
            }
        } else if (!foreground) {
            ToastNotification.notify(context, msg);
        } else {
            // foreground 에서는 기본 알림 설정에서 허용된 경우에만 notify 한다.
            ToastNotificationOptions defaultOptions = ToastNotification.getDefaultOptions(context);
            if (defaultOptions != null
                    && defaultOptions.isForegroundEnabled()) {
                ToastNotification.notify(context, msg);
            }
        }

        PushListenerManager.getInstance().onReceiveMessage(msg, foreground);
    }

    @NonNull
    private static ArrayList<Intent> getReceiverIntents(@NonNull Context context) {
        // Limiting the query to the app's own package means receivers in other apps are never
        // found.
        Intent intent = new Intent(ACTION_MESSAGE_EVENT);
        intent.setPackage(context.getPackageName());

        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        ArrayList<Intent> receiverIntents = new ArrayList<>();

        if (receivers.size() > 0) {
            for (ResolveInfo receiver : receivers) {
                try {
                    // Builds an explicit intent by class name; it carries no action, so the
                    // receiver is reached by component alone. A class that fails to load is logged
                    // and skipped, so the list can be shorter than the query result, and it is
                    // empty rather than null when nothing matches.
                    receiverIntents.add(new Intent(context, Class.forName(receiver.activityInfo.name)));
                } catch (ClassNotFoundException e) {
                    PushLog.e(TAG, "class not found.", e);
                }
            }
        }
        return receiverIntents;
    }
}
