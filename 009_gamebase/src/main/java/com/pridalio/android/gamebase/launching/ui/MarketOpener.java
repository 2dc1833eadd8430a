/*
 * Opens a store link from an activity with startActivityForResult and fires a one-shot close
 * callback when the matching result comes back, or at once when no app can take the link.
 * openMarket stores the listener and the request code in fields shared with onActivityResult. The
 * host activity must forward its own onActivityResult here, because that code match is the only
 * way this launch's result is recognised.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * 게임 플레이어가 마켓을 열기 위해 별도의 클래스
 *
 */
final class MarketOpener {
    /** 로그태그 */
    public static final String TAG = MarketOpener.class.getSimpleName();

    /** 마켓 열기 요청 코드 */
    private int mResultCode;

    /** 마켓 닫기 완료 콜백 */
    public interface OnCloseListener {
        void onClose();
    }

    /** 마켓 닫기 콜백 */
    private OnCloseListener mCloseListener;

    /**
     * 마켓 열기
     *
     * @param activity
     * @param url
     */
    void openMarket(@NonNull Activity activity, @NonNull String url, @Nullable OnCloseListener closeListener,
            int resultCode) {
        Logger.d(TAG, "openMarket(" + url + ")");

        // Field
        mCloseListener = closeListener;
        // A second openMarket before the first result arrives replaces both the stored code and
        // the listener, so only the latest launch gets a callback.
        mResultCode = resultCode;

        // Market Open
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            activity.startActivityForResult(intent, mResultCode);
        } catch (ActivityNotFoundException e) {
            // No app handles the store link: go on as if the market was closed.
            Logger.i(TAG, "No activity found for intent.", e);
            onClosed();
        }
    }

    /**
     * Market을 닫을 때 호출하기 위함
     */
    private void onClosed() {
        Logger.d(TAG, "Closed");

        // Clearing the listener after calling it makes the callback fire at most once, so a
        // repeated or late result with the same code only logs.
        if (mCloseListener != null) {
            mCloseListener.onClose();
            mCloseListener = null;
        }
    }

    /**
     * 데이터가 입력되었을 때 호출한다
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mResultCode holds the request code given to openMarket; results for any other code are
        // ignored, while resultCode and data are only logged, so any return from the store counts
        // as closed.
        if (requestCode != mResultCode)
            return;
        
        Logger.d(TAG, "onActivityResult(RequestCode: " + requestCode 
                + ", ResultCode: " + resultCode
                + ", data: " + data + ")");
        
        onClosed();
    }

}
