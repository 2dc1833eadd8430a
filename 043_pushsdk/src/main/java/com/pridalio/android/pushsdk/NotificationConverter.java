/*
 * Turns a push message into an Android Notification, building it as a task on the shared
 * background executor. Messages without rich content get a plain title-and-body notification. Rich
 * ones add, in order, a big-picture media image, a large icon, a group summary, action buttons and
 * finally any caller-added extenders, so the extenders can override what came before. The callback
 * form waits for that Future on a worker thread and posts a successful result to the main thread.
 * If conversion fails, it falls back to the plain notification.
 */
package com.pridalio.android.pushsdk;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.pushsdk.annotations.PushProvider;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushStorage;
import com.pridalio.android.pushsdk.richmessage.BitmapScaler;
import com.pridalio.android.pushsdk.richmessage.GroupInfo;
import com.pridalio.android.pushsdk.richmessage.ImageLoader;
import com.pridalio.android.pushsdk.richmessage.LargeIconInfo;
import com.pridalio.android.pushsdk.richmessage.MediaInfo;
import com.pridalio.android.pushsdk.richmessage.NotificationActionsBuilder;
import com.pridalio.android.pushsdk.richmessage.RichMessage;
import com.pridalio.android.pushsdk.threading.BackgroundExecutor;
import com.pridalio.android.pushsdk.threading.MainThreadPoster;
import com.pridalio.android.pushsdk.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * {@link ToastPushMessage} 로부터 {@link RichMessage} 를 추출하여 {@link Notification} 을 생성하는 클래스입니다.
 */
public class NotificationConverter {
    private static final int LIGHT_COLOR_ARGB = 0xFF00FF00;
    /**
     * Vibration pattern in Android's off/on form: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate
     * 200 ms.
     */
    private static final long[] VIBRATE = new long[]{0, 100, 200, 200};

    /**
     * Reported to the callback with the result, and passed to NotificationActionsBuilder when
     * buttons are built.
     */
    int mNotificationId;
    /**
     * Channel id given to every NotificationCompat.Builder here and to the action builder. The
     * Context/provider constructor fills it with the app key loaded from PushStorage.
     */
    String mNotificationChannel;
    ToastPushMessage mPushMessage;
    /**
     * Applied in insertion order as the last step of both the rich path and the plain path.
     */
    List<NotificationCompat.Extender> mExtenders;

    public NotificationConverter(@NonNull Context context, @NonNull @PushProvider String pushProvider, @NonNull ToastPushMessage pushMessage) {
        this(createTimeBasedNotificationId(), appKeyOf(context, pushProvider), pushMessage);
    }

    public NotificationConverter(@NonNull String notificationChannel, @NonNull ToastPushMessage pushMessage) {
        this(createTimeBasedNotificationId(), notificationChannel, pushMessage);
    }

    public NotificationConverter(int notificationId, @NonNull String notificationChannel, @NonNull ToastPushMessage pushMessage) {
        mNotificationId = notificationId;
        mNotificationChannel = notificationChannel;
        mPushMessage = pushMessage;
        mExtenders = new ArrayList<>();
    }

    /**
     * Sets the context on the shared PushStorage instance, then reads the stored params for the
     * given provider. The returned app key becomes the notification channel id.
     */
    private static String appKeyOf(Context context, String pushProvider) {
        PushStorage pushStorage = PushStorage.InstanceHolder.INSTANCE;
        pushStorage.context = context;
        return pushStorage.loadParams(pushProvider).getAppKey();
    }

    /**
     * Returns this for chaining. Add extenders before calling convert, because the worker task
     * reads this list when it runs.
     */
    public NotificationConverter addExtender(NotificationCompat.Extender extender) {
        mExtenders.add(extender);
        return this;
    }

    public void convert(final Context context, final ConvertCallback callback) {
        BackgroundExecutor.InstanceHolder.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Submits the actual conversion as a second task on the same executor and blocks
                // this worker on its result.
                Future<Notification> future = convert(context);
                try {
                    final Notification notification = future.get();
                    // Success is delivered on the main thread. The failure branches below call the
                    // callback directly from this worker thread.
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConvert(mNotificationId, notification);
                        }
                    });
                } catch (InterruptedException e) {
                    PushLogger.warn("fail to convert to notification, so return notification that has just title, body : " + e.getMessage());
                    // Falls back to the title-and-body notification under the same id.
                    callback.onConvert(mNotificationId, newNonRichMessageNotification(context));
                } catch (ExecutionException e) {
                    PushLogger.warn("fail to convert to notification, so return notification that has just title, body: " + e.getMessage());
                    callback.onConvert(mNotificationId, newNonRichMessageNotification(context));
                }
            }
        });
    }

    public Future<Notification> convert(final Context context) {
        return BackgroundExecutor.InstanceHolder.instance.executor.submit(new Callable<Notification>() {
            @Override
            public Notification call() throws Exception {
                // Plain messages skip all image loading and use the same builder as the failure
                // fallback.
                if (!mPushMessage.hasRichMessage()) {
                    return newNonRichMessageNotification(context);
                }

                RichMessage richMessage = mPushMessage.getRichMessage();
                NotificationCompat.Builder notificationBuilder = defaultNotification(context, mPushMessage.getTitle(), mPushMessage.getBody());

                // 미디어를 불러오거나 다운로드 된 사진을 리턴한다.
                MediaInfo mediaInfo = richMessage.getMedia();
                Bitmap media = null;
                if (mediaInfo != null) {
                    ImageLoader.ImageLoaderInput imageLoaderInput = new ImageLoader.ImageLoaderInput(
                            mediaInfo.getSourceType(),
                            mediaInfo.getSource());
                    // Any exception thrown while loading escapes call() and fails the returned
                    // Future, which the callback form turns into the plain fallback.
                    media = new ImageLoader(imageLoaderInput).load(context).get();
                }

                // 라지 아이콘을 불러오거나 다운로드 된 사진을 리턴한다.
                LargeIconInfo largeIconInfo = richMessage.getLargeIcon();
                Bitmap largeIcon = null;
                if (largeIconInfo != null) {
                    ImageLoader.ImageLoaderInput imageLoaderInput = new ImageLoader.ImageLoaderInput(
                            largeIconInfo.getSourceType(),
                            largeIconInfo.getSource());
                    largeIcon = new ImageLoader(imageLoaderInput).load(context).get();
                    if (largeIcon != null) {
                        // Only a loaded icon is scaled. A null result leaves largeIcon null, so
                        // the later steps treat it as absent.
                        largeIcon = BitmapScaler.scale(context, largeIcon);
                    }
                }

                // 미디어를 BigPicture 스타일로 보여준다.
                // 라지아이콘이 없고 Expandable = true 이면, 대신 LargeIcon 에 섬네일이미지를 표시한다.
                if (mediaInfo != null && media != null) {
                    // Big-picture style is applied only when the media bitmap actually loaded. A
                    // failed load yields an ordinary notification with no style.
                    NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle().bigPicture(media);
                    if (largeIconInfo != null && largeIcon != null) {
                        bigPicStyle.bigLargeIcon(largeIcon);
                    } else if (mediaInfo.isExpandable()) {
                        // With no large icon and an expandable media item, the expanded view hides
                        // the large icon while the collapsed view shows a scaled copy of the media
                        // as a thumbnail.
                        bigPicStyle.bigLargeIcon(null);
                        notificationBuilder.setLargeIcon(BitmapScaler.scale(context, media));
                    }
                    notificationBuilder.setStyle(bigPicStyle);
                }

                // 라지아이콘을 설정한다.
                if (largeIconInfo != null && largeIcon != null)  {
                    // Runs after the style block. In the thumbnail case largeIcon is null, so this
                    // does not replace the thumbnail set above.
                    notificationBuilder.setLargeIcon(largeIcon);
                }

                // 그룹 정보가 있다면, 알림그룹으로 표시한다.
                GroupInfo groupInfo = richMessage.getGroup();
                if (groupInfo != null) {
                    // processGroup posts the group summary itself right away, before the caller
                    // posts this notification, and returns the same builder.
                    notificationBuilder = processGroup(context, groupInfo, notificationBuilder);
                }

                // 버튼이 있으면 알림 액션으로 추가한다.
                List buttons = richMessage.getButtons();
                // A null or empty button list adds no actions.
                if (buttons != null && buttons.size() > 0) {
                    Collection<NotificationCompat.Action> actions = new NotificationActionsBuilder(buttons)
                            .buildActions(context, mNotificationId, mNotificationChannel, mPushMessage.getExtras());
                    for (NotificationCompat.Action action : actions) {
                        notificationBuilder.addAction(action);
                    }
                }

                // 사용자 정의 extender 가 있으면 적용한다.
                for (NotificationCompat.Extender extender : mExtenders) {
                    // Extenders run after every other step, so they can change anything set above.
                    notificationBuilder = notificationBuilder.extend(extender);
                }

                return notificationBuilder.build();
            }
        });
    }

    /**
     * RichMessage 가 아닌 기본적인 알림버전의 {@link Notification} 을 생성한다.
     * @param context 생성시 필요한 컨텍스트
     * @return Notification 생성된 알림
     */
    final Notification newNonRichMessageNotification(@NonNull Context context) {
        // Used both for messages without rich content and as the fallback when rich conversion
        // fails. BigTextStyle lets a long body expand, and extenders are still applied.
        CharSequence title = mPushMessage.getTitle();
        CharSequence text = mPushMessage.getBody();
        NotificationCompat.Builder builder = defaultNotification(context, title, text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(text));
        for (NotificationCompat.Extender extender : mExtenders) {
            builder = builder.extend(extender);
        }
        return builder.build();
    }

    final NotificationCompat.Builder defaultNotification(@NonNull Context context, @NonNull CharSequence title, @NonNull CharSequence body) {
        // Base builder shared by both paths and by the group summary. Tapping it launches the
        // app's launch intent and dismisses the notification, and the timestamp is taken when the
        // builder is created.
        return new NotificationCompat.Builder(context, mNotificationChannel)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(PackageUtils.createLaunchPendingIntent(context))
                .setAutoCancel(true)
                .setSmallIcon(PackageUtils.getDefaultIcon(context))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setVibrate(VIBRATE)
                .setLights(LIGHT_COLOR_ARGB, 300, 1000); // 300ms 켜주고, 1000ms 꺼준다
    }

    /**
     * {@link GroupInfo} 를 바탕으로 Group 옵션을 설정하고, 그룹 요약 메시지를 보여줍니다. <br>
     * SDK 24 미만에서는 아무것도 하지 않습니다.
     *
     * @param context 컨텍스트
     * @param groupInfo 그룹정보
     * @param builder 원본알림 빌더 (= 개별알림)
     * @return builder 개별알림 빌더 (파라미터에 입력된 것과 같은 것)
     */
    final NotificationCompat.Builder processGroup(@NonNull Context context, @NonNull GroupInfo groupInfo,
                                            @NonNull NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT < 24) {
            return builder;
        }

        String groupKey = groupInfo.getKey();
        String description = groupInfo.getDescription();
        // The individual notification joins the group under the same key as the summary.
        builder.setGroup(groupKey);

        CharSequence title = PackageUtils.getAppName(context);
        // The summary uses the app name as its title and the group description as both its text
        // and its summary line.
        NotificationCompat.Builder summaryBuilder = defaultNotification(context, title, groupInfo.getDescription())
                .setStyle(new NotificationCompat.InboxStyle()
                        .setBigContentTitle(title)
                        .setSummaryText(description))
                .setGroupSummary(true)
                .setGroup(groupKey);
        // Example: a key whose hashCode is -1 (0xFFFFFFFF) gives 0x0FFFFFFF = 268435455. The same
        // key always yields the same id, so each new message in a group replaces that group's
        // earlier summary.
        int summaryId = groupKey.hashCode() & 0xFFFFFFF; // 그룹 키로부터 0 이상의 요약 알림 ID 를 만든다
        NotificationManagerCompat.from(context).notify(summaryId, summaryBuilder.build());

        return builder;
    }

    private static int createTimeBasedNotificationId() {
        long timeStamp = System.nanoTime();
        // Example: a nanoTime of 0x123456789 keeps 0x3456789 = 54880137.
        return (int) (timeStamp & 0xFFFFFFFL); // 하위 28비트만 사용해 0 이상의 int 로 제한
    }

    public interface ConvertCallback {
        /**
         * Receives the id chosen at construction together with the built notification, so the
         * caller can post it under that id.
         */
        void onConvert(int notificationId, @NonNull Notification notification);
    }
}
