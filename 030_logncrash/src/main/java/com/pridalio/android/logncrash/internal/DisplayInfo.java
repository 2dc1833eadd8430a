/*
 * Builds a text summary of every display: its ID, height, width and rotation. Below API 17 only
 * the WindowManager's default display is read. From 17 up, the display list comes from
 * DisplayManager through reflection. Any exception escaping the collection turns the whole result
 * into "No Infomation". Rotation comes from `getRotationName`, which returns an empty string when
 * it cannot be read.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Collects size and rotation information of the displays.
 */
public final class DisplayInfo {

    static {
        new SparseArray();
        new SparseArray();
    }
    
    public static String getDisplaysInfo(Context context) {
        StringBuilder ret = new StringBuilder();

        try {
            
            Display[] displays = null;
            
            if (ActivityLifecycleHandler.getSdkInt() < 17) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                displays = new Display[1];
                displays[0] = wm.getDefaultDisplay();
            } else {
                try {
                    // The service name is read from the `DISPLAY_SERVICE` field of the context's
                    // class, and `getDisplays` is looked up by name on whatever service object
                    // comes back.
                    String displayServiceName = (String) context.getClass().getField("DISPLAY_SERVICE").get(null);
                    Object displayManager = context.getSystemService(displayServiceName);
                    Method getDisplays = displayManager.getClass().getMethod("getDisplays");

                    displays = (Display[]) getDisplays.invoke(displayManager);
                } catch (IllegalArgumentException e) {
                    // A reflection failure is only logged and leaves `displays` null. The loop
                    // below then throws, and the outer catch returns "No Infomation".
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (SecurityException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (IllegalAccessException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (NoSuchFieldException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (NoSuchMethodException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                } catch (InvocationTargetException e) {
                    Log.w("LOGNCRASH", "Error while collecting DisplayManager data: ", e);
                }
            }

            for (Display display : displays) {
                DisplayMetrics metricsNew = new DisplayMetrics();
                display.getMetrics(metricsNew);
                StringBuilder tmpStr = new StringBuilder();
                // Display Properties
                tmpStr.append(display.getDisplayId()).append(".height: ").append(display.getHeight()).append(", ");
                tmpStr.append(display.getDisplayId()).append(".width: ").append(display.getWidth()).append(", ");
                tmpStr.append(getRotationName(display));
                ret.append(tmpStr.toString());
            }
        } catch (Exception e) {
            return "No Infomation"; 
        }

        return ret.toString();
    }

    /**
     * Returns the display's rotation as a human-readable line (e.g., "0.rotation: ROTATION_90").
     *
     * @param display The display.
     *
     * @return The rotation line, or an empty string if the rotation cannot be read.
     */
    private static Object getRotationName(Display display) {
        StringBuilder ret = new StringBuilder();

        try {
            // `getRotation` is called by reflection; any of the caught failures leaves `ret`
            // empty, since they all happen before anything is appended.
            Method getRotation = display.getClass().getMethod("getRotation");
            Integer rotation = (Integer) getRotation.invoke(display);

            ret.append(display.getDisplayId()).append(".rotation: ");
            // The four Surface constants map to their names, for example 1 gives "ROTATION_90".
            // Any other value is appended as its raw number.
            switch(rotation.intValue()) {
            case Surface.ROTATION_0:
                ret.append("ROTATION_0");
                break;

            case Surface.ROTATION_90:
                ret.append("ROTATION_90");
                break;

            case Surface.ROTATION_180:
                ret.append("ROTATION_180");
                break;

            case Surface.ROTATION_270:
                ret.append("ROTATION_270");
                break;

            default:
                ret.append(rotation);
                break;
            }
            ret.append('\n');
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return ret.toString();
    }

}
