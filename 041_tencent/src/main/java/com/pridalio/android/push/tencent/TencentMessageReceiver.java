package com.pridalio.android.push.tencent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushMessageHandler;

/**
 * This class extends <code>XGPushBaseReceiver</code> to receive and handle push intent sent from
 * Tencent Push server.
 *
 */
public class TencentMessageReceiver extends XGPushBaseReceiver {

    private static final String TAG = TencentMessageReceiver.class.getSimpleName();

    //<editor-fold desc="Callbacks invoked by Tencent Push broadcast intents">
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        // Registration and tag results are only logged here; TencentPushService gets its token
        // from the XGIOperateCallback passed to registerPush instead.
        PushLog.d(TAG, "onRegisterResult : " + result);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        PushLog.d(TAG, "onUnregisterResult : " + errorCode);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        PushLog.d(TAG, "onSetTagResult : " + tagName);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        PushLog.d(TAG, "onDeleteTagResult : " + tagName);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // A null message is logged and dropped, so onMessageReceived never receives null from this
        // path.
        if (message == null) {
            PushLog.d(TAG, "onTextMessage : XGPushTextMessage is null");
            return;
        }

        PushLog.d("PTS", "onTextMessage : " + message);

        // Converting and posting happen synchronously inside this broadcast callback.
        onMessageReceived(context, message);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
        // Clicked and shown notifications are only logged; nothing is forwarded to
        // ToastPushMessageHandler.
        PushLog.d(TAG, "onNotifactionClickedResult : " + result);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        PushLog.d(TAG, "onNotifactionShowedResult : " + result);
    }
    //</editor-fold>

    //<editor-fold desc="Callback methods called by Tencent broadcast intent callback">

    /**
     * This method will be called when a text message is received.
     *
     * @param context <code>Context</code> instance
     * @param message <code>XGPushTextMessage</code> instance
     */
    @WorkerThread
    public static void onMessageReceived(@NonNull Context context, @NonNull XGPushTextMessage message) {
        // Custom content is parsed as JSON on the calling thread before the message is posted,
        // with a null third argument.
        ToastPushMessageHandler.post(context,
                                     new TencentMessageConverter(message).convert(context), null);
    }
    //</editor-fold>
}
