/*
 * Catches uncaught exceptions app-wide and routes each one by the crash report mode. The
 * constructor saves the previous default handler, then installs this one, so crashes can be
 * forwarded to it. On API 14+ it also registers an ActivityLifecycleHandler that is handed this
 * object. NONE forwards the crash untouched; SLIENT logs it through NeloLog and then forwards;
 * DIALOG hands it to a CrashDialogTask. `showCrashDialog` copies NeloLog's settings into a
 * BrokenInfo and starts CrashReportDialog. `finishActivityAndKillProcess` ends the tracked
 * `activity` and the process.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

/**
 * Default uncaught exception handler that reports crashes according to the crash report mode.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler{

    static String TAG = "LOGNCRASH";
    private final Application application;
    private final boolean debugLog;
    
    private final CrashReportMode reportMode;

    private final Thread.UncaughtExceptionHandler defaultHandler;
    transient Activity activity;
    
    public CrashHandler(NeloTransport transport, Application application, CrashReportMode reportMode, boolean enableDebugLog){

        activity = null;
    
        
        this.application = application;
        this.debugLog = enableDebugLog;
        this.reportMode = reportMode;
        
        log("[CrashHandler] crashReportMode : " + reportMode);

        if (ActivityLifecycleHandler.getSdkInt() >= 14) {
            log("Compatibility.getAPILevel() ?= 14");
            
            ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler(this);
            ActivityLifecycleRegistrar.register(application, activityLifecycleHandler);
        } else {
            log("CrashReportDialog.getAPILevel() < 14");
        }

    
        // The previous handler is read before `this` is installed; reversing the order would save
        // this handler as its own fallback, and forwarding would then recurse.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        log("After defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler() ");
        Thread.setDefaultUncaughtExceptionHandler(this);
        log("After defaultCrashHandler = Thread.setDefaultUncaughtExceptionHandler(this) ");

    }

    /**
     * Puts back the handler saved at construction and returns true; returns false and changes
     * nothing when there was none.
     */
    final public boolean restoreDefaultHandler()
    {
        boolean result = false;
        
        if( defaultHandler == null){
            result = false;
            log("stopCrashHandler :  defaultCrashHandler is null > return false");
        }
        else{
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            result = true;
            log("stopCrashHandler :  Thread.setDefaultUncaughtExceptionHandler(defaultCrashHandler) > return true");
            
        }
        
        return result;
        
    }
    
    @Override
    final public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (reportMode == CrashReportMode.NONE) {
                log("[uncaughtException] CrashReportMode is None. Don't send any infomation");
                log("[uncaughtException] error occur : " + ex.toString()
                        + " / message : " + ex.getMessage());
                defaultHandler.uncaughtException(thread, ex);
            }else if (reportMode == CrashReportMode.SLIENT) {
                log("[uncaughtException] CrashReportMode is SLIENT. Don't ask for user");
                log("[uncaughtException] error occur : " + ex.toString()
                        + " / message : " + ex.getMessage());
               Throwable throwable = ex;
               if( throwable != null){
                    
                    // The second and third arguments are the error code and message (as in
                    // ToastLog's crash wrapper). The cause, with `defaultIfNull` falling back to
                    // the message, is the error code, and `toString()` is the message. No location
                    // is passed.
                    NeloLog.logException(throwable
                            , ActivityLifecycleHandler.defaultIfNull(throwable.getCause(), throwable.getMessage())
                            , throwable.toString()
                            , null);
                
                }
                else{
                    NeloLog.logException(null, "Nelo2 Crash Log", "Nelo2 Crash Log");
                }
                defaultHandler.uncaughtException(thread, ex);
            }else if (reportMode == CrashReportMode.DIALOG) {
                log("[uncaughtException] CrashReportMode is DIALOG.");
                log("[uncaughtException] error occur : " + ex.toString()
                        + " / message : " + ex.getMessage());
           
                // This is the only branch that doesn't forward to the previous handler itself; the
                // throwable goes to the task instead.
                new CrashDialogTask(this).execute(ex);
                
            }else {
                Log.e(TAG, "[uncaughtException] CrashReportMode is unknown");
                Log.e(TAG, "[uncaughtException] error occur : " + ex.toString()
                        + " / message : " + ex.getMessage());
                defaultHandler.uncaughtException(thread, ex);
            }
        } catch (Exception e) {
            // If reporting itself throws, the crash is still passed to the previous handler.
            Log.e(TAG, "[uncaughtException] error occur : " + ex.toString()
                    + " / message : " + ex.getMessage());
            defaultHandler.uncaughtException(thread, ex);
        } 

    }

    /**
     * Snapshots NeloLog's dialog resources, report level, send mode, enable and debug flags, max
     * log size and init-log flag into a Parcelable BrokenInfo. It passes that, plus the session
     * ID, as extras read by CrashReportDialog. Failures are only logged, and nothing happens when
     * `application` is null.
     */
    public final void showCrashDialog(Throwable throwable ){
        Log.e(TAG, "[notifyDialog] notifyDialog!!");

        if (application != null) {
            Log.e(TAG, "[notifyDialog] new Intent!!");

            // started from the application context, so a new task is needed
            Intent i = new Intent(application, CrashReportDialog.class);
            try{

                BrokenInfo brokenInfo = new BrokenInfo();
                brokenInfo.setThrowable(throwable);
                brokenInfo.setResDialogIcon(NeloLog.getConfig().dialogIcon());
                brokenInfo.setResDialogTitle(NeloLog.getConfig().dialogTitle());
                brokenInfo.setResDialogText(NeloLog.getConfig().dialogText());
                brokenInfo.setCrashReportMode(NeloLog.getReportLevel());
                brokenInfo.setNeloSendMode(NeloLog.getSendMode());
                brokenInfo.setNeloEnable(NeloLog.isSendEnabled());
                brokenInfo.setNeloDebug(NeloLog.isDebugMode());
                brokenInfo.setMaxFileSize(NeloLog.getMaxLogSize());
                brokenInfo.setSendInitLog(NeloLog.isSendCrashReport());

                i.putExtra("BROKEN_INFO", brokenInfo);
                i.putExtra("SessionID", NeloLog.getSessionId());

                // The activity is started from the Application context rather than an Activity,
                // which requires a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             
                application.startActivity(i);
            }catch(Exception e)
            {
                Log.e(TAG, "[notifyDialog] notifyDialog : " + e.toString() + " / message : " + e.getMessage());
                
            }
        }
    }

    /**
     * Debug messages are printed only when the handler was built with debug logging enabled.
     */
    private void log(String msg){
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Debug output of ActivityLifecycleHandler, shown like this handler's own.
     */
    void traceLog(String msg) {
        log(msg);
    }

    /**
     * Returns text in the form package/localClassName, or a fixed marker for null.
     */
    String getActivityName(Activity activity) {
        if (activity == null) {
            return "[Activity is null]";
        }
        return activity.getPackageName() + "/" + activity.getLocalClassName();
    }

    void finishActivityAndKillProcess() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        // If killing the process doesn't end it, `System.exit(10)` follows.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
   
}
