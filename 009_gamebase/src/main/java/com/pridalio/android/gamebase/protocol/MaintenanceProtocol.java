/*
 * Carries a maintenance notice (message, detail text, begin and end times, time zone) to a web
 * page and answers its getMaintenanceInfo call by invoking a named JavaScript function with four
 * string arguments. Unlike the other protocols it holds state, so it is parceled: writeToParcel
 * packs the five strings into one Bundle under the key constants, and CREATOR reads them back by
 * the same keys into a new instance.
 */
package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocol;

public class MaintenanceProtocol implements WebProtocol {

    public static final String SCHEME = "gamebase";
    public static final String ACTION = "getMaintenanceInfo";

    /**
     * These keys only have to match between writeToParcel and createFromParcel; they never reach
     * the web page.
     */
    private static final String MESSAGE_KEY = "message";
    private static final String DETAIL_MESSAGE_KEY = "detail_message";
    private static final String BEGIN_DATE_KEY = "begin_date";
    private static final String END_DATE_KEY = "end_date";
    private static final String TIME_ZONE_KEY = "time_zone";

    private final String mMessage;
    private final String mDetailMessage;
    private final String mBeginDate;
    private final String mEndDate;
    private final String mTimeZone;

    public MaintenanceProtocol(String message, String detailMessage, String beginDate, String endDate, String timeZone) {
        mMessage = message;
        mDetailMessage = detailMessage;
        mBeginDate = beginDate;
        mEndDate = endDate;
        mTimeZone = timeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, mMessage);
        bundle.putString(DETAIL_MESSAGE_KEY, mDetailMessage);
        bundle.putString(BEGIN_DATE_KEY, mBeginDate);
        bundle.putString(END_DATE_KEY, mEndDate);
        bundle.putString(TIME_ZONE_KEY, mTimeZone);

        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<MaintenanceProtocol> CREATOR = new Parcelable.Creator<MaintenanceProtocol>() {
        @Override
        public MaintenanceProtocol createFromParcel(Parcel source) {
            Bundle bundle = source.readBundle(MaintenanceProtocol.class.getClassLoader());

            // Values are read by key, so their order in the bundle does not matter; a key absent
            // from the bundle yields null.
            String message = bundle.getString(MESSAGE_KEY);
            String detailMessage = bundle.getString(DETAIL_MESSAGE_KEY);
            String beginDate = bundle.getString(BEGIN_DATE_KEY);
            String endDate = bundle.getString(END_DATE_KEY);
            String timeZone = bundle.getString(TIME_ZONE_KEY);

            return new MaintenanceProtocol(message, detailMessage, beginDate, endDate, timeZone);
        }

        @Override
        public MaintenanceProtocol[] newArray(int size) {
            return new MaintenanceProtocol[size];
        }
    };

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String callbackName = uri.getQueryParameter("callback");
        if (!TextUtils.isEmpty(callbackName)) {
            // Newlines become <br/> so that multi-line detail text shows as line breaks once the
            // page puts it into HTML.
            String detailMessage = mDetailMessage.replace("\n", "<br/>");
            
            // Each argument is wrapped in double quotes and joined with ", ", and the time zone is
            // appended after a space to both the begin and end values. Example: message M, begin
            // b1, end e1, zone z, detail "a\nb" gives the arguments "M", "b1 z", "e1 z",
            // "a<br/>b".
            String msg = "";
            msg += "\"" + mMessage + "\", ";
            msg += "\"" + mBeginDate + " " + mTimeZone + "\", ";
            msg += "\"" + mEndDate + " " + mTimeZone + "\", ";
            msg += "\"" + detailMessage + "\"";

            // With a callback named show, the loaded URL is javascript:show("M", "b1 z", "e1 z",
            // "a<br/>b").
            String script = "javascript:" + callbackName + "(" + msg + ")";
            Logger.d("ContentValues", "call " + script);
            webView.loadUrl(script);
        } else {
            // ignore
            Logger.w("ContentValues", "Maintenance callback parameter is empty.");
        }

        // Returned on both branches, so a call without a callback still counts as handled.
        return true;
    }
}
