/*
 * Shows the crash report prompt that CrashHandler starts with the "BROKEN_INFO" and "SessionID"
 * extras. In `onCreate` it reads both extras and reapplies each present BrokenInfo setting to
 * NeloLog. It then builds an AlertDialog whose icon, title and text come from the BrokenInfo
 * resource IDs, falling back to built-in strings. Tapping OK sends the saved throwable through
 * `NeloLog.sendCrashLog` with the session ID. Either button closes the activity.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Asks the user whether to send the crash report.
 */
public class CrashReportDialog extends Activity implements DialogInterface.OnClickListener{
    private AlertDialog dialog;
    private String defaultTitle = "App has crashed.";
    private String defaultMessage = "An unexpected error occurred forcing the application to stop. "+
                                    "Please help us fix this by sending us error data, all "+
                                    "you have to do is click OK.";
    private String sessionId = "-";
    
    private BrokenInfo brokenInfo = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("LOGNCRASH", "[CrashReportDialog] onCreate!!");
        super.onCreate(savedInstanceState);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A missing or empty session ID becomes "-".
        sessionId = ActivityLifecycleHandler.defaultIfEmpty(getIntent().getStringExtra("SessionID"), "-");

        brokenInfo = getIntent().getParcelableExtra("BROKEN_INFO");
        if(brokenInfo != null){
            // Resource IDs count only when positive. ToastLog's defaults of 0 for title and text
            // therefore select the built-in strings here; the icon is simply left off when not
            // positive.
            if(brokenInfo.getResDialogIcon() > 0 )
            {
                builder.setIcon(brokenInfo.getResDialogIcon());
            }
            
            if(brokenInfo.getResDialogTitle() > 0)
            {
                builder.setTitle(brokenInfo.getResDialogTitle());
            }
            else
            {
                builder.setTitle(defaultTitle);
            }
            
            // Each setting is copied only when BrokenInfo carries it (non-null, or a positive
            // size), so absent fields leave NeloLog's current values in place.
            if (brokenInfo.getCrashReportMode() != null) {
                NeloLog.setReportLevel(brokenInfo.getCrashReportMode());
            }
            
            if (brokenInfo.getNeloSendMode() != null) {
                NeloLog.setSendMode(brokenInfo.getNeloSendMode());
            }

            if (brokenInfo.getNeloEnable() != null) {
                NeloLog.setSendEnabled(brokenInfo.getNeloEnable());
            }
            
            if (brokenInfo.getNeloDebug() != null) {
                NeloLog.setSendLogcatRadio(brokenInfo.getNeloDebug());
            }

            if (brokenInfo.getMaxFileSize() > 0) {
                NeloLog.setMaxLogSize(brokenInfo.getMaxFileSize());
            }
            
            if (brokenInfo.getSendInitLog() != null) {
                NeloLog.setSendCrashReport(brokenInfo.getSendInitLog());
            }
        }
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);                  
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);               
                
        ScrollView scroll = new ScrollView(this);
        // Weight 1 with fill-parent lets the scroll view take the remaining height, so long text
        // scrolls inside the dialog.
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1));
        
        LinearLayout layoutText = new LinearLayout(this);
        layoutText.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(layoutText);
        
        TextView viewInfoMessage = new TextView(this);
        if( brokenInfo != null && brokenInfo.getResDialogText() > 0)
            viewInfoMessage.setText(brokenInfo.getResDialogText());
        else
            viewInfoMessage.setText(defaultMessage);
        
        layoutText.addView(viewInfoMessage);                
        
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
           
        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notiManager.cancel(666);

        dialog = builder.create();
        // Taps outside the dialog don't dismiss it; the user must press a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        Log.e("LOGNCRASH", "[CrashReportDialog] show!!");
    }

    /**
     * With BrokenInfo present, OK sends it with the cause, or the message via `defaultIfNull`, as
     * error code and `toString()` as message. Without BrokenInfo it logs a generic entry. Cancel
     * sends nothing. The activity finishes in every case.
     */
    public void onClick(DialogInterface dialog, int which) {
        
        if(which == DialogInterface.BUTTON_POSITIVE) {
            if( brokenInfo != null)
            {
                Throwable throwable = brokenInfo.getThrowable();
            
                NeloLog.sendCrashLog(brokenInfo
                        , ActivityLifecycleHandler.defaultIfNull(throwable.getCause(), throwable.getMessage())
                        , throwable.toString()
                        , null
                        , sessionId);
            }
            else
            {
                NeloLog.logException(null, "Nelo2 Crash Log", "Nelo2 Crash Log");
            }
        }
        
        finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
