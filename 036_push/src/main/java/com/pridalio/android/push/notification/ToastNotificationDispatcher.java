package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.DefaultExecutor;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.GroupInfo;
import com.pridalio.android.push.message.HtmlCompat;
import com.pridalio.android.push.message.LargeIconInfo;
import com.pridalio.android.push.message.MediaInfo;
import com.pridalio.android.push.message.RichMessage;
import com.pridalio.android.push.message.StyleInfo;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.action.NotificationActionFactory;
import com.pridalio.android.push.notification.util.BitmapRequest;
import com.pridalio.android.push.notification.util.BitmapScaler;
import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.List;

/**
 * Builds notifications from push messages and posts them. A message gets its title and body (as
 * HTML when its style says so), the default options (stored ones, else the manifest's meta-data),
 * the channel (DEFAULT_CHANNEL_ID stands for the generated default channel), and from its rich
 * message a large icon, a big picture, action buttons and a group with a summary notification.
 * Images are loaded, and the notification posted, on the background executor.
 */
class ToastNotificationDispatcher {
    private static final String TAG = "ToastNotificationDispatcher";

    private static ToastNotificationDispatcher instance;

    @NonNull
    private final Context appContext;

    static synchronized ToastNotificationDispatcher getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ToastNotificationDispatcher(context.getApplicationContext());
        }
        return instance;
    }

    private ToastNotificationDispatcher(@NonNull Context context) {
        appContext = context;
    }

    void setDefaultOptions(@Nullable ToastNotificationOptions options) {
        ChannelPreferences.getInstance(appContext).setOptions(options);
    }

    /**
     * The options set by setDefaultOptions, else those declared in the manifest's meta-data, else
     * null.
     */
    @Nullable
    ToastNotificationOptions getDefaultOptions() {
        ToastNotificationOptions options = ChannelPreferences.getInstance(appContext).getOptions();
        if (options == null) {
            options = NotificationDefaults.create(appContext).buildOptions();
        }
        return options;
    }

    void send(@NonNull final String channelId, @NonNull final ToastPushMessage message,
              @Nullable final PendingIntent contentIntent) {
        DefaultExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatch(channelId, message, contentIntent);
                } catch (RuntimeException e) {
                    PushLog.e(TAG, "Failed to show a notification for " + message, e);
                }
            }
        });
    }

    void show(int notificationId, @NonNull Notification notification) {
        NotificationManagerCompat.from(appContext).notify(notificationId, notification);
    }

    /**
     * A PendingIntent that starts ToastNotificationService, which records the OPENED event, calls
     * the click listener and then sends the content intent.
     */
    @NonNull
    PendingIntent getServiceIntent(@NonNull ToastPushMessage message,
                                   @Nullable PendingIntent contentIntent) {
        Intent intent = new Intent(appContext, ToastNotificationService.class);
        intent.putExtra(ToastNotificationService.PUSH_MESSAGE_KEY, message);
        if (contentIntent != null) {
            intent.putExtra(ToastNotificationService.CONTENT_INTENT_KEY, contentIntent);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(appContext, NotificationUtils.createNewId(), intent, flags);
    }

    @WorkerThread
    private void dispatch(@NonNull String channelId, @NonNull ToastPushMessage message,
                          @Nullable PendingIntent contentIntent) {
        ToastNotificationOptions options = getDefaultOptions();
        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions();
        }

        String notificationChannel = channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && ToastNotification.DEFAULT_CHANNEL_ID.equals(channelId)) {
            notificationChannel = NotificationChannelManager.getInstance(appContext).getOrCreateChannel().getId();
        }

        int notificationId = NotificationUtils.createNewId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, notificationChannel)
                .setContentTitle(toText(message.getTitle(), message.getStyle()))
                .setContentText(toText(message.getBody(), message.getStyle()))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(options.getPriority());
        if (TextUtils.isEmpty(message.getTitle())) {
            builder.setContentTitle(NotificationUtils.getApplicationName(appContext));
        }
        applyOptions(builder, options);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        RichMessage richMessage = message.getRichMessage();
        GroupInfo group = null;
        boolean hasPicture = false;
        if (richMessage != null) {
            LargeIconInfo largeIcon = richMessage.getLargeIcon();
            if (largeIcon != null) {
                Bitmap icon = BitmapScaler.scaleBitmap(appContext, loadBitmap(largeIcon.getSource()));
                if (icon != null) {
                    builder.setLargeIcon(icon);
                }
            }
            MediaInfo media = richMessage.getMedia();
            if (media != null && media.getMediaType() == MediaInfo.MediaType.IMAGE) {
                Bitmap picture = loadBitmap(media.getSource());
                if (picture != null && media.isExpandable()) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(picture)
                            .setSummaryText(toText(message.getBody(), message.getStyle())));
                    hasPicture = true;
                } else if (picture != null && largeIcon == null) {
                    // A picture that does not expand is shown in the collapsed view.
                    builder.setLargeIcon(BitmapScaler.scaleBitmap(appContext, picture));
                }
            }
            List<ButtonInfo> buttons = richMessage.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                for (NotificationCompat.Action action : new NotificationActionFactory(buttons)
                        .createActions(appContext, notificationId, notificationChannel, message)) {
                    builder.addAction(action);
                }
            }
            group = richMessage.getGroup();
            if (group != null) {
                builder.setGroup(group.getKey());
            }
        }
        if (!hasPicture && !TextUtils.isEmpty(message.getBody())) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(toText(message.getBody(), message.getStyle())));
        }

        show(notificationId, builder.build());

        if (group != null) {
            // The summary stands for the group's notifications; its id follows from the group key,
            // so each group has one.
            NotificationCompat.Builder summary = new NotificationCompat.Builder(appContext, notificationChannel)
                    .setContentTitle(NotificationUtils.getApplicationName(appContext))
                    .setContentText(group.getDescription())
                    .setStyle(new NotificationCompat.InboxStyle().setSummaryText(group.getDescription()))
                    .setGroup(group.getKey())
                    .setGroupSummary(true)
                    .setAutoCancel(true);
            applyOptions(summary, options);
            show(group.getKey().hashCode(), summary.build());
        }
    }

    private void applyOptions(@NonNull NotificationCompat.Builder builder,
                              @NonNull ToastNotificationOptions options) {
        int smallIcon = options.getSmallIcon();
        if (smallIcon == ToastNotificationOptions.NOT_CONFIGURED || smallIcon == 0) {
            smallIcon = NotificationUtils.getApplicationIcon(appContext);
        }
        builder.setSmallIcon(smallIcon);
        if (options.getColor() != ToastNotificationOptions.NOT_CONFIGURED) {
            builder.setColor(options.getColor());
        }
        if (options.getLightColor() != ToastNotificationOptions.NOT_CONFIGURED
                && options.getLightOnMs() != ToastNotificationOptions.NOT_CONFIGURED
                && options.getLightOffMs() != ToastNotificationOptions.NOT_CONFIGURED) {
            builder.setLights(options.getLightColor(), options.getLightOnMs(), options.getLightOffMs());
        }
        if (options.getVibratePattern() != null) {
            builder.setVibrate(options.getVibratePattern());
        }
        if (options.getSound() != null) {
            builder.setSound(options.getSound());
        }
        if (!options.isBadgeEnabled()) {
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
        }
    }

    @Nullable
    private CharSequence toText(@Nullable String text, @Nullable StyleInfo style) {
        if (text != null && style != null && style.isUseHtml()) {
            return HtmlCompat.fromHtmlString(text);
        }
        return text;
    }

    @WorkerThread
    @Nullable
    private Bitmap loadBitmap(@Nullable String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            return new BitmapRequest(source).load(appContext).get();
        } catch (Exception e) {
            PushLog.e(TAG, "Failed to load image : " + source, e);
            return null;
        }
    }
}
