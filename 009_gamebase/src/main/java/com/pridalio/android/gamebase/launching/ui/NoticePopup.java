/*
 * Shows a launching notice as an alert dialog with the notice's title and message and a close
 * button that has no listener. When the notice has a URL, a show-detail button is added that opens
 * that URL in WebViewActivity with its back button hidden. Without a URL the detail text and
 * listener both stay null and are passed to the dialog as null.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * 공지사항 팝업을 출력하는 {@link NoticePopup} 클래스
 *
 */
public final class NoticePopup {

    public static void show(@NonNull final Activity activity, @NonNull final LaunchingNoticeInfo noticeInfo) {
        String moreButtonText = null;
        DialogInterface.OnClickListener positiveButtonClickListener = null;

        final String url = noticeInfo.getUrl();
        // TextUtils.isEmpty treats null and an empty string alike, so only a URL with at least one
        // character gets the detail button.
        if (!TextUtils.isEmpty(url)) {
            moreButtonText = activity.getString(R.string.gamebase_launching_popup_show_detail);
            positiveButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity and url are captured by the listener, so the web view starts
                    // from the same activity that showed the dialog.
                    WebViewIntent webViewIntent = new WebViewIntent(activity, WebViewActivity.class);
                    webViewIntent.setUrl(url);
                    webViewIntent.setBackButtonVisible(false);

                    activity.startActivity(webViewIntent);
                }
            };
        }

        SimpleAlertDialog.show(activity, 
                noticeInfo.getTitle(),
                noticeInfo.getMessage(), 
                moreButtonText, 
                positiveButtonClickListener,
                activity.getString(R.string.gamebase_launching_popup_close), 
                null,
                false);
    }
}
