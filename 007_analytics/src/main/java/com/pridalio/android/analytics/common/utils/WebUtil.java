/*
 * Opens a URL in whichever activity handles ACTION_VIEW for it, and reports whether one was
 * launched.
 */
package com.pridalio.android.analytics.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class WebUtil {
    private static final String TAG = "WebUtil";
    
    public static boolean openUrl( Activity activity, String url ) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NO_HISTORY keeps the viewer out of the back stack, and NEW_TASK starts it in its own
            // task.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK);
            
            PackageManager pm = activity.getPackageManager();
            // Checking for a matching activity first means startActivity is only called when a
            // handler exists. Any RuntimeException along the way is logged and gives false.
            List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                activity.startActivity(i);
                
                return true;
            } else {
                Tracer.error(TAG, "browser not found");
            }
        } catch (RuntimeException ex) {
            Tracer.error(TAG, ex.toString());
        }
        
        return false;
    }
}
