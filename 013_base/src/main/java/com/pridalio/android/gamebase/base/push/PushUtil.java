package com.pridalio.android.gamebase.base.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Display;

import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

/**
 * PushUtil
 *
 * Push util
 */
@SuppressWarnings("WeakerAccess")
public class PushUtil {
	private final static String TAG = PushUtil.class.getSimpleName();

	/**
	 * Returns active application name.
	 *
	 * @param context
	 *            (Context)
	 * @return String - Application name
	 */
	public static String getAppName(Context context) {
		Logger.v(TAG, "getAppName()");
		// Stays empty if the label lookup fails, so callers get "" rather than null.
		String appName = "";
		try {
			PackageManager pm = context.getPackageManager();
			appName = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
		} catch (Exception ex) {
			Logger.e(TAG, ex.toString(), ex);
		}
		Logger.v(TAG, "getAppName() returns : " + appName);
		return appName;
	}

	/**
	 * Determine if the current app is running in the foreground.
	 *
	 * @param context
	 *            (Context) Context
	 * @return boolean - true: app in foreground. false: app in background.
	 */
	public static boolean isForeground(Context context) {
		ActivityManager.RunningAppProcessInfo info = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
		boolean bForeground = false;
		ApplicationInfo app = context.getApplicationInfo();
		// Checks every process that shares the app's process name. The result is true if any of
		// them is IMPORTANCE_FOREGROUND.
		while (iterator.hasNext()) {
			info = iterator.next();
			if (info.processName.equals(app.processName) == true) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Logger.v(TAG, "bForeground = true");
					bForeground = true;
				}
			}
		}
		Logger.v(TAG, "isForeground() returns : " + bForeground);
		return bForeground;
	}

	/**
	 * Determine whether the screen is turned on.
	 *
	 * @param context
	 *            (Context) Context
	 * @return boolean - true: screen on, false: screen off.
	 */
	@SuppressWarnings("RedundantIfStatement")
	@SuppressLint("NewApi")
	public static boolean isScreenOn(@NonNull Context context) {
		// API 20 and later report the state of each display. Older versions only offer
		// PowerManager.isScreenOn().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
				// Every state except OFF counts as on, including the doze states. With no displays
				// at all the result is false.
				if (display.getState() != Display.STATE_OFF) {
					Logger.v(TAG, "isScreenOn() returns : STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND");
					return true;
				}
			}
			Logger.v(TAG, "isScreenOn() returns : STATE_OFF");
			return false;
		} else {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean bScreenOn = pm.isScreenOn();
			Logger.v(TAG, "isScreenOn() returns : " + bScreenOn);
			return bScreenOn;
		}
	}

	/**
	 * Returns the number of bytes of a text string. (UTF-8 basis)
	 *
	 * @param text
	 *            (String) Text
	 * @return int - Number of bytes
	 */
	public static int getByteOfUTF8Text(String text) {
		int len = 0;
		try {
			// A null text counts as 0 bytes. Multibyte characters count fully, e.g. "aé" gives 3.
			if (text != null) {
				len = text.getBytes("UTF-8").length;
			}
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG, e.toString(), e);
		}
		Logger.v(TAG, "getByteOfUTF8Text() returns : " + len);
		return len;
	}
}
