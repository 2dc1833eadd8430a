/*
 * Wraps an Intent with typed accessors for the extras that configure WebViewActivity, so the
 * launching code and the activity share one set of keys. Each setter stores one extra. Each getter
 * reads it back and takes the value to return when the extra is absent. The activity wraps the
 * intent it receives with the copy constructor to read these values. The URL and title come back
 * null when unset, and the web protocol travels as a Parcelable rebuilt through its CREATOR.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;

import com.pridalio.android.gamebase.base.web.WebProtocol;

public class WebViewIntent extends Intent {
	/**
	 * Keys for the extras; a caller that builds a plain Intent must use these same strings for the
	 * activity to see the values.
	 */
	public static final String EXTRA_LAYOUT_RESOURCE_ID = "layout_resource_id";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE_TEXT = "title_text";
	public static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";
	public static final String EXTRA_NAVIGATION_BAR_COLOR = "navigation_bar_color";
	public static final String EXTRA_NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
	public static final String EXTRA_BACK_BUTTON_VISIBLE = "back_button_visible";
	public static final String EXTRA_BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";
	public static final String EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";

	@Deprecated
	public static final String EXTRA_WEB_PROTOCOL = "web_protocols";

	public WebViewIntent() {
	}

	/**
	 * Copies the given intent so that its extras can be read through the typed getters.
	 */
	public WebViewIntent(Intent intent) {
		super(intent);
	}

	/**
	 * Creates an explicit intent for the given activity class.
	 */
	public WebViewIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	public int getLayoutResourceId(int defaultLayoutResId) {
		return getIntExtra(EXTRA_LAYOUT_RESOURCE_ID, defaultLayoutResId);
	}

	public void setLayoutResourceId(@LayoutRes int resourceId) {
		putExtra(EXTRA_LAYOUT_RESOURCE_ID, resourceId);
	}

	public String getUrl() {
		return getStringExtra(EXTRA_URL);
	}

	public void setUrl(String url) {
		putExtra(EXTRA_URL, url);
	}

	public String getTitleText() {
		return getStringExtra(EXTRA_TITLE_TEXT);
	}

	public void setTitleText(String titleText) {
		putExtra(EXTRA_TITLE_TEXT, titleText);
	}

	/**
	 * The activity acts only on the values 1, 4, 8, 12 and 13; any other value leaves the
	 * orientation as it is.
	 */
	public int getScreenOrientation(int defaultScreenOrientation) {
		return getIntExtra(EXTRA_SCREEN_ORIENTATION, defaultScreenOrientation);
	}

	public void setScreenOrientation(int orientation) {
		putExtra(EXTRA_SCREEN_ORIENTATION, orientation);
	}

	public int getNavigationBarColor(int defaultColor) {
		return getIntExtra(EXTRA_NAVIGATION_BAR_COLOR, defaultColor);
	}

	public void setNavigationBarColor(int color) {
		putExtra(EXTRA_NAVIGATION_BAR_COLOR, color);
	}

	/**
	 * The height is in dp and the activity converts it to pixels; the activity treats -1 as unset.
	 */
	public int getNavigationBarHeight(int defaultHeight) {
		return getIntExtra(EXTRA_NAVIGATION_BAR_HEIGHT, defaultHeight);
	}

	public void setNavigationBarHeight(int height) {
		putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, height);
	}

	public boolean isBackButtonVisible(boolean defaultVisibility) {
		return getBooleanExtra(EXTRA_BACK_BUTTON_VISIBLE, defaultVisibility);
	}

	public void setBackButtonVisible(boolean visible) {
		putExtra(EXTRA_BACK_BUTTON_VISIBLE, visible);
	}

	public int getBackButtonImageResource(int defaultImageResource) {
		return getIntExtra(EXTRA_BACK_BUTTON_IMAGE_RESOURCE, defaultImageResource);
	}

	/**
	 * A non-zero resource replaces the image in the back button's image view; 0 keeps the layout's
	 * own image.
	 */
	public void setBackButtonImageResource(@DrawableRes int imageResource) {
		putExtra(EXTRA_BACK_BUTTON_IMAGE_RESOURCE, imageResource);
	}

	public int getCloseButtonImageResource(int defaultImageResource) {
		return getIntExtra(EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, defaultImageResource);
	}

	public void setCloseButtonImageResource(@DrawableRes int imageResource) {
		putExtra(EXTRA_CLOSE_BUTTON_IMAGE_RESOURCE, imageResource);
	}

	@Deprecated
	public WebProtocol getWebProtocol() {
		return getParcelableExtra(EXTRA_WEB_PROTOCOL);
	}

	@Deprecated
	public void setWebProtocol(WebProtocol protocol) {
		putExtra(EXTRA_WEB_PROTOCOL, protocol);
	}
}
