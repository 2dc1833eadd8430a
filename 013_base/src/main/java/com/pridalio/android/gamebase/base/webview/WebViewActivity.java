/*
 * Shows a URL in a WebView on a screen whose layout, title, orientation, navigation bar and
 * buttons are set by WebViewIntent extras, read once in onCreate. Each navigation request goes
 * first to an optional Listener, then to the WebProtocol carried in the intent, and only after
 * that to the WebView's default loading. Page callbacks update shared state: the back button shows
 * only while the WebView has history, and the title view shows the intent's fixed title or else
 * each page's title. Missing navigation bar and buttons are skipped, but the layout must contain
 * the WebView and title view.
 */
package com.pridalio.android.gamebase.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.web.WebProtocol;

public class WebViewActivity extends Activity {
	public static final String TAG = WebViewActivity.class.getSimpleName();

	/**
	 * Lets outside code watch and intercept navigation; if shouldOverrideUrlLoading returns true,
	 * no further handling is done for that URL.
	 */
	public interface Listener {
		boolean shouldOverrideUrlLoading(WebView view, String url);
		void onPageStarted(WebView view, String url, Bitmap favicon);
		void onPageFinished(WebView view, String url);
	}

	protected WebView mWebView;
	protected View mBackButton;
	protected View mCloseButton;
	protected TextView mTitleView;

	protected boolean mIsBackButtonVisible;
	protected String mTitleText;
	protected Listener mListener;

	/**
	 * Read from the intent's parcelable extra; when that extra is absent it stays null and no
	 * custom schemes are handled.
	 */
	private WebProtocol mWebProtocol;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebViewIntent intent = new WebViewIntent(getIntent());

		final String url = intent.getUrl();
		// A caller-supplied layout replaces the default one, but it must use the same view ids for
		// the lookups below to find its views.
		final int layoutResId = intent.getLayoutResourceId(R.layout.activity_web_browser);

		setContentView(layoutResId);

		mWebProtocol = intent.getWebProtocol();
		mWebView = (WebView) findViewById(R.id.webview);
		mBackButton = findViewById(R.id.back_button);
		mCloseButton = findViewById(R.id.close_button);
		mTitleView = (TextView) findViewById(R.id.title_view);
		View navigationBar = findViewById(R.id.navigation_bar);

		mTitleText = intent.getTitleText();
		// The default 0 matches no case in the switch below, so without this extra the requested
		// orientation is left unchanged.
		int screenOrientation = intent.getScreenOrientation(0);

		int navigationBarColor = intent.getNavigationBarColor(-1);
		int navigationBarHeight = intent.getNavigationBarHeight(-1);
		mIsBackButtonVisible = intent.isBackButtonVisible(true);
		int backButtonImageResource = intent.getBackButtonImageResource(0);
		int closeButtonBackImageResource = intent.getCloseButtonImageResource(0);

		// Maps the caller's orientation value to an ActivityInfo orientation
		switch (screenOrientation) {
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 4:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 8:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case 12:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			case 13:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				break;
		}

		if (navigationBar != null) {
			// -1 is the "not given" default used above, so only explicit values change the bar.
			if (navigationBarColor != -1) {
				navigationBar.setBackgroundColor(navigationBarColor);
			}
			if (navigationBarHeight != -1) {
				ViewGroup.LayoutParams lp = navigationBar.getLayoutParams();
				// The height extra is in dp; for example, 50 on a 320 dpi screen becomes 50 * 2 =
				// 100 px.
				lp.height = (int) convertDpToPixel(navigationBarHeight, this);
				navigationBar.setLayoutParams(lp);
			}
		}

		if (mBackButton != null) {
			if (backButtonImageResource != 0) {
				ImageView img = (ImageView) findViewById(R.id.back_button_image);
				img.setImageResource(backButtonImageResource);
			}
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through onBackPressed so the button steps back through page history
					// before it closes the screen.
					WebViewActivity.this.onBackPressed();
				}
			});
		}

		if (mCloseButton != null) {
			if (closeButtonBackImageResource != 0) {
				ImageView img = (ImageView) findViewById(R.id.close_button_image);
				img.setImageResource(closeButtonBackImageResource);
			}
			mCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewActivity.this.finish();
				}
			});
		}

		// Runs before any page loads, so the title shows the fixed title or nothing, and the back
		// button starts invisible because there is no history yet.
		updateTitleTextView(null);
		updateBackButtonVisibility();

		// The clients are installed before loadUrl so that the first load already passes through
		// the listener and protocol checks.
		setUpWebView(mWebView);
		mWebView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView(WebView webView) {
		webView.setWebViewClient(new WebViewBaseClient());
		webView.setWebChromeClient(new WebChromeBaseClient());

		WebSettings settings = webView.getSettings();
		webView.getSettings().setJavaScriptEnabled(true);

		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(false);
		settings.setUseWideViewPort(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			// Halts any page still loading before moving back in history.
			mWebView.stopLoading();
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The callbacks read the current listener each time they fire, so it can be swapped at any
	 * point; null turns it off.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}

	private void updateBackButtonVisibility() {
		if (mBackButton == null) {
			return;
		}

		if (mIsBackButtonVisible && mWebView.canGoBack()) {
			mBackButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout while it is
			// hidden.
			mBackButton.setVisibility(View.INVISIBLE);
		}
	}

	private void updateTitleTextView(String title) {
		// A non-empty title from the intent always wins; otherwise the page title, which may be
		// null, is shown.
		if (TextUtils.isEmpty(mTitleText)) {
			mTitleView.setText(title);
		} else {
			mTitleView.setText(mTitleText);
		}
	}

	protected boolean shouldHandleCustomScheme(WebView view, String url) {
		if (mWebProtocol != null) {
			return mWebProtocol.shouldHandleCustomScheme(this, view, url);
		}
		return false;
	}

	public class WebViewBaseClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading(" + url + ")");

			if (mListener != null) {
				boolean consume = mListener.shouldOverrideUrlLoading(view, url);
				if (consume) {
					return true;
				}
			}

			boolean consume = false;
			if (shouldHandleCustomScheme(view, url)) {
				consume = true;
			}
			return consume || super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Set at each page start and read at page finish, only to log the load time.
		 */
		private long mPageStartedTime;

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted()");

			mPageStartedTime = System.currentTimeMillis();

			if (mListener != null) {
				Listener listener = mListener;
				listener.onPageStarted(webView, url, favicon);
			}

			super.onPageStarted(webView, url, favicon);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			Log.d(TAG, "onPageFinished()");

			long now = System.currentTimeMillis();
			Log.d(TAG, "Page loading time: " + (now - mPageStartedTime) + "ms");

			updateBackButtonVisibility();

			if (mListener != null) {
				Listener listener = mListener;
				listener.onPageFinished(webView, url);
			}

			super.onPageFinished(webView, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Log.d(TAG, "onReceivedError(" + error + ")");
			super.onReceivedError(view, request, error);
		}
	}

	public class WebChromeBaseClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			updateTitleTextView(title);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	}

	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is Android's baseline density; at 480 dpi the factor is 3, so 48 dp becomes 144
		// px. convertPixelsToDp divides by the same factor, turning 144 px back into 48 dp.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
}
