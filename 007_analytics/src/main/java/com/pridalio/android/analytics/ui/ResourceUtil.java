/*
 * Looks up this app's own resources by name and type string at run time through
 * Resources.getIdentifier, instead of compiled constants, and keeps one shared set of static
 * handles for it: application context, package name, Resources and LayoutInflater. initialize must
 * run before any lookup. Until then, getResourceId returns 0, and each getter turns 0 into a
 * fallback: an empty string, null, opaque white, or an array holding a single 0. A current
 * Activity can be stored and cleared separately from the context, and most members guard the
 * shared state with one monitor object.
 */
package com.pridalio.android.analytics.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridalio.android.analytics.common.utils.Tracer;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtil {
	private static final String TAG = "ResourceUtil";

	private static Context sAppContext;
	private static Activity sActivity;

	private static String sPackageName;
	private static Resources sResources;
	private static LayoutInflater sLayoutInflater;

	/**
	 * An empty array serves only as the monitor that the static methods synchronize on.
	 */
	private static final Object lock = new Object[0];

	private ResourceUtil() {}

	/**
	 * Only the first call takes effect, and later calls with other contexts are ignored; the
	 * application context is kept rather than the argument, so a passed Activity is not retained
	 * here.
	 */
	public static void initialize(Context context) {
		synchronized (lock) {
			if (sAppContext == null) {
				sAppContext = context.getApplicationContext();
				sPackageName = sAppContext.getPackageName();
				sResources = sAppContext.getResources();
				sLayoutInflater = LayoutInflater.from(sAppContext);
			}
		}
	}
	
	static void setActivity(Activity activity) {
		synchronized (lock) {
			sActivity = activity;
		}
	}
	
	static void removeActivity() {
		sActivity = null;
	}

	public static Context getContext() {
		synchronized (lock) {
			return sAppContext;
		}
	}
	
	public static Activity getActivity() {
		synchronized (lock) {
			return sActivity;
		}
	}

	/**
	 * Returns "" when the name is unknown or initialize has not run, and "Not Defined String" when
	 * the id resolves but the lookup then throws NotFoundException.
	 */
	public static String getString(String name) {
		synchronized (lock) {
			int resourceId = getResourceId(name, "string");
			if (resourceId == 0)
				return "";

			try {
				return sResources.getString(resourceId);
			} catch (Resources.NotFoundException ignore) {
				Tracer.error(TAG, ignore.toString());
				return "Not Defined String";
			}
		}
	}

	/**
	 * The args fill the format specifiers of the string resource, through Context.getString with
	 * format arguments.
	 */
	public static String getString(String name, Object... args) {
		synchronized (lock) {
			int resourceId = getResourceId(name, "string");
			if (resourceId == 0)
				return "";

			try {
				return sAppContext.getString(resourceId, args);
			} catch (Resources.NotFoundException ignore) {
				Tracer.error(TAG, ignore.toString());
				return "Not Defined String";
			}
		}
	}

	/**
	 * Inflated with no parent, so the layout's root is not attached and its layout parameters are
	 * not applied.
	 */
	public static View getLayout(String name) {
		synchronized (lock) {
			int resourceId = getResourceId(name, "layout");
			if (resourceId == 0)
				return null;

			return sLayoutInflater.inflate(resourceId, null);
		}
	}

	public static View getLayout(String name, ViewGroup root, boolean attachToRoot) {
		synchronized (lock) {
			int resourceId = getResourceId(name, "layout");
			if (resourceId == 0)
				return null;

			return sLayoutInflater.inflate(resourceId, root, attachToRoot);
		}
	}

	/**
	 * An unknown name yields 0xFFFFFFFF, which is opaque white as an ARGB int.
	 */
	public static int getColor(String name) {
		synchronized (lock) {
			int resourceId = getResourceId(name, "color");
			if (resourceId == 0)
				return 0xFFFFFFFF;

			return sResources.getColor(resourceId);
		}
	}

	public static Drawable getDrawable(final String name) {
		synchronized (lock) {
			int resourceId = getResourceId(name, "drawable");
			if (resourceId == 0)
				return null;

			return sResources.getDrawable(resourceId);
		}
	}

	public static XmlResourceParser getXml(String name) {
		synchronized (lock) {
			int resourceId = getResourceId(name, "xml");
			if (resourceId == 0)
				return null;

			return sResources.getXml(resourceId);
		}
	}

	/**
	 * Returns null before initialize; otherwise AssetManager.open throws IOException when the
	 * asset is missing.
	 */
	public static InputStream openAsset(String assetName) throws IOException {
		synchronized (lock) {
			if (sAppContext == null)
				return null;

			AssetManager mgr = sAppContext.getAssets();
			return mgr.open(assetName);
		}
	}

	/**
	 * Returns 0 when no resource matches or before initialize; the search covers only this app's
	 * package.
	 */
	public static int getResourceId(String name, String defType) {
		synchronized (lock) {
			if (sResources == null)
				return 0;

			return sResources.getIdentifier(name, defType, sPackageName);
		}
	}

	/**
	 * The found id is read with getIntArray, so defType must name an integer-array resource, such
	 * as "array"; a failed lookup returns {0}, which looks the same as a real array holding one 0.
	 */
	public static int[] getMultiResourcesId(String name, String defType) {
		synchronized (lock) {
			int[] nullVal = { 0 };
			if (sResources == null)
				return nullVal;

			int arrayIdentifier = sResources.getIdentifier(name, defType, sPackageName);
			if (arrayIdentifier == 0)
				return nullVal;
			return sResources.getIntArray(arrayIdentifier);
		}
	}
}
