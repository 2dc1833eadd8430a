package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloading Image thumbnail version Push Message.<br>
 */
public class PushBuilder {
	/**
	 * Title key of push message<br>
	 */
	public static final String KEY_TITLE = "title";
	/**
	 * Content key of push message<br>
	 */
	public static final String KEY_MESSAGE = "message";

	/**
	 * NotificationID of push message<br>
	 */
	public static final String KEY_NOTIFICATION_ID = "notificationId";

	public static final String KEY_FOREGROUND = "foreground";

	public static final String KEY_PUSH_CONTENT = "content";

	/**
	 * text body key of push message<br>
	 */
	public static final String KEY_PUSH_BODY = "body";

	/**
	 * sound key of push message<br>
	 */
	public static final String KEY_PUSH_SOUND = "sound";

	/**
	 * default sound file name<br>
	 */
	public static final String DEFAULT_SOUND_FILE_NAME = "default";
	/**
	 * logger tag<br>
	 */
	private static final String TAG = PushBuilder.class.getSimpleName();
	/**
	 * Notification.Builder reference<br>
	 */
	public static NotificationCompat.Builder mBuilder;
	/**
	 * Title of Push Notification<br>
	 */
	public String mTitle;
	/**
	 * Message of Push Notification<br>
	 */
	public String mMessage;
	/**
	 * TitleColor of Push Notification<br>
	 */
	public String mTitleColor = null;
	/**
	 * Sub text of Push Notification<br>
	 */
	public String mSubText;
	/**
	 * MessageColor of Push Notification<br>
	 */
	public String mMessageColor = null;
	/**
	 * LargeIcon Image URL String of Push Notification<br>
	 */
	public String mLargeIcon_url = null;
	/**
	 * SmallIcon Label of Push Notification<br>
	 */
	public String mSmall_icon_label = null;
	/**
	 * Small Icon Image Name String for loading from local
	 */
	public String mSmall_icon_name = null;
	/**
	 * Big Picture URL String<br>
	 */
	public String mBig_picture_url = null;
	/**
	 * BackgoundColor of Push Notification<br>
	 */
	public String mBackgoundColor = null;
	/**
	 * String for setting notification sound file.<br>
	 */
	public String mSoundFilename;
	/**
	 * String for setting notification priority.<br>
	 */
	public String mNotificationPriority = null;
	/**
	 * Context<br>
	 */
	public Context mContext;
	/**
	 * long var need to notification build<br>
	 */
	public long mWhen;
	/**
	 * boolean var need to notification build<br>
	 */
	public boolean mShowWhen = true;
	/**
	 * boolean var need to notification build<br>
	 */
	public boolean mUseChronometer = false;
	/**
	 * RemoteViews reference<br>
	 */
	public RemoteViews mContentView;
	/**
	 * PendingIntent of Push Notification<br>
	 */
	public PendingIntent mPendingIntent;
	/**
	 * PushBuilder singleton reference<br>
	 */
	private static PushBuilder mInstance;
	/**
	 * Kept next to mPendingIntent. setNotificationIntent updates both together.
	 */
	private Intent mNotificationIntent;
	private int mPackageIcon;

	/**
	 * Records where the large icon came from. buildResult uses it to decide whether a bitmap must
	 * be decoded from mResourceIdLargeIcon.
	 */
	private ImageSourceType mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
	private Bitmap mImgLargeIcon = null;
	private int mResourceIdLargeIcon = 0;

	/**
	 * Defaults: app name as title, empty message, the launch activity as tap target and the
	 * default sound.
	 */
	public PushBuilder(Context ctx) {
		this.mContext = ctx;
		this.mTitle = PushUtil.getAppName(this.mContext);
		this.mMessage = "";
		this.setNotificationIntent(new Intent(this.mContext.getPackageManager().getLaunchIntentForPackage(this.mContext.getPackageName())));
		this.mSoundFilename = DEFAULT_SOUND_FILE_NAME;
		this.mPackageIcon = this.mContext.getApplicationInfo().icon;
	}

	/**
	 * get PushBuilder Singleton instance<br>
	 *
	 * @param ctx : Application Context<br>
	 * @return PushBuilder instance<br>
	 */
	public static PushBuilder getInstance(Context ctx) {
		// Only the first context is kept. Later calls return the same instance and ignore ctx.
		if (null == mInstance) {
			mInstance = new PushBuilder(ctx);
		}
		return mInstance;
	}

	/**
	 * Build Bigpicture Style push notification.<br>
	 *
	 * @param pictureTitle    : Picture Title<br>
	 * @param SummaryTextMsg  : Summary Text message<br>
	 * @param bigPicture      : big picture bitmap<br>
	 * @param largeIconBitmap : large icon bitmap<br>
	 * @return Notification instance<br>
	 */
	public static Notification build(String pictureTitle, String SummaryTextMsg, Bitmap bigPicture,
			Bitmap largeIconBitmap, NotificationCompat.Builder builder) {

		// BigPictureStyle takes bitmaps, which is why resource icons are decoded before this is
		// called.
		NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle(builder);
		bigStyle.setBigContentTitle(pictureTitle).bigPicture(bigPicture).bigLargeIcon(largeIconBitmap)
				.setSummaryText(SummaryTextMsg);

		return bigStyle.build();
	}

	/**
	 * Download Bitmap Image.<br>
	 *
	 * @param srcUrl : download url
	 * @return Bitmap Image instance<br>
	 */
	public static Bitmap downloadBitmapFromURL(@NonNull final String srcUrl) {

		// Performs blocking network I/O. Android throws NetworkOnMainThreadException if this runs
		// on the main thread.
		Logger.d(TAG, "Download bitmap from URL : " + srcUrl);

		HttpURLConnection connection = null;
		Bitmap myBitmap = null;
		try {
			// URL conversion!
			URL url = new URL(srcUrl);

			//Connect to host.
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// Each limit is 3000 ms. The read limit applies to each read, not to the whole
			// download.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.connect();

			InputStream input = connection.getInputStream();

			// decode bitmap.
			myBitmap = BitmapFactory.decodeStream(input);
		}
		catch (IOException e) {

			// Any I/O failure yields null. decodeStream also returns null for data that is not an
			// image, so callers must check the result.
			Logger.w(TAG, "Failed to download url image : " + e.getMessage());
			return null;
		}
		finally {
			// Disconnect.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return myBitmap;
	}

	/**
	 * Validation check for url string which is one of push resource.<br>
	 *
	 * @param srcUrl : download url
	 * @return url is http or not<br>
	 */
	public static boolean isDownloadableURL(@NonNull String srcUrl) {

		return !TextUtils.isEmpty(srcUrl) && (srcUrl.contains("http://") || srcUrl.contains("https://"));
	}

	public void applyTemplate() {

		// Creates a fresh builder on every call. Everything later here and in buildResult writes
		// to this shared static instance, so this must run first.
		mBuilder = new NotificationCompat.Builder(mContext);

		// default style
		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		setDefaultVibrateAndLed();

		// default layout
		mContentView = new RemoteViews(mContext.getPackageName(), Utility.getResourceId(mContext, "push_remote_view_layout", "layout"));

		// color for background?
		if (mBackgoundColor != null) {

			try {
				// A bare hex value such as "FF0000" becomes "#FF0000" so Color.parseColor accepts
				// it. The field keeps the prefixed form.
				if (!mBackgoundColor.startsWith("#")) {
					mBackgoundColor = "#" + mBackgoundColor;
				}

				// An unparseable color throws here and is ignored, leaving the layout's own
				// background.
				int topbarColorInt = Color.parseColor(mBackgoundColor);
				mContentView.setInt(Utility.getResourceId(mContext, "notification.icon", "id"), "setBackgroundColor", topbarColorInt);
				mContentView.setInt(Utility.getResourceId(mContext, "notification.remoteview.background", "id"), "setBackgroundColor", topbarColorInt);
			}
			catch (Exception e) {
				//color setting exception
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mContentView.setInt(Utility.getResourceId(mContext, "notification.background",
					"id"), "setBackgroundColor", 17170447);
		}

		boolean showLine3 = false;
		boolean showLine2 = false;

		mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
		mImgLargeIcon = null;
		int viewIdLargeIcon = Utility.getResourceId(mContext, "notification.icon", "id");
		// load largeicon
		if (isDownloadableURL(mLargeIcon_url)) {

			// If the download fails, the source type is left unchanged, and the app icon is used
			// below while it is still USE_DEFAULT.
			mImgLargeIcon = downloadBitmapFromURL(mLargeIcon_url);
			if (mImgLargeIcon != null) {
				mContentView.setImageViewBitmap(viewIdLargeIcon, mImgLargeIcon);
				mTypeLargeIconSource = ImageSourceType.DOWNLOAD_SUCCESS;
			}
		}
		else if (mLargeIcon_url != null) {
			mResourceIdLargeIcon = Utility.getResourceId(this.mContext, mLargeIcon_url, "drawable");
			if (Utility.isValidResourceId(mResourceIdLargeIcon)) {
				mContentView.setImageViewResource(viewIdLargeIcon, mResourceIdLargeIcon);
				mTypeLargeIconSource = ImageSourceType.USE_LOCAL;
			}
		}

		// With neither a downloaded nor a local icon, the app icon is shown. Its id is kept for
		// the big-picture decode in buildResult.
		if (mTypeLargeIconSource == ImageSourceType.USE_DEFAULT) {
			//get PackageIcon
			mResourceIdLargeIcon = mPackageIcon;
			mContentView.setImageViewResource(viewIdLargeIcon, mPackageIcon);
		}

		ImageSourceType typeSmallIconSource = ImageSourceType.NONE;
		Bitmap imgSmallIcon = null;
		int resourceIdSmallIcon = 0;

		int viewIdSmallIcon = Utility.getResourceId(mContext, "notification.right_icon", "id");
		// Load Icon from local.
		if (!isDownloadableURL(mSmall_icon_name) && mSmall_icon_name != null) {

			resourceIdSmallIcon = Utility.getResourceId(this.mContext, mSmall_icon_name, "drawable");
			if (Utility.isValidResourceId(resourceIdSmallIcon)) {
				mContentView.setImageViewResource(viewIdSmallIcon, resourceIdSmallIcon);
				mContentView.setViewVisibility(viewIdSmallIcon, View.VISIBLE);
				mBuilder.setSmallIcon(resourceIdSmallIcon);

				typeSmallIconSource = ImageSourceType.USE_LOCAL;
			}
		}

		// Without a local small icon, the status bar uses the app icon and the small icon view is
		// hidden.
		if(typeSmallIconSource == ImageSourceType.NONE) {
			mBuilder.setSmallIcon(mPackageIcon);
			mContentView.setViewVisibility(viewIdSmallIcon, View.GONE);
		}

		// set title
		if (mTitle != null) {
			mBuilder.setContentTitle(mTitle);
			mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.title", "id"), mTitle);
		}

		// set TitleColor
		if (mTitleColor != null) {

			if (!mTitleColor.startsWith("#")) {
				mTitleColor = "#" + mTitleColor;
			}

			try {
				mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"),
						Color.parseColor(mTitleColor));
			}
			catch (IllegalArgumentException e) {
				//color setting exception
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, opaque black is applied when no title color is given.
			mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), 0xFF000000);
		}

		// set message(content)
		if (mMessage != null) {
			mBuilder.setContentText(mMessage);
			mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mMessage);
			showLine3 = true;

			// Counts UTF-8 bytes, not characters. For example, 16 characters of three bytes each
			// give 48 and set showLine2.
			int textByte = PushUtil.getByteOfUTF8Text(mMessage);
			if (textByte >= 48) {
				showLine2 = true;
				Logger.d(TAG, "mMessage length :: " + textByte);
			}
		}

		// set MessageColor
		if (mMessageColor != null) {

			if (!mMessageColor.startsWith("#")) {
				mMessageColor = "#" + mMessageColor;
			}

			try {
				mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"),
						Color.parseColor(mMessageColor));
			}
			catch (IllegalArgumentException e) {
				//color setting exception
				mMessageColor = null;
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), 0xFF000000);
		}

		// set smallIconLabel(info).
		if (mSmall_icon_label != null) {

			mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.info", "id"),
					mSmall_icon_label);
			mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"),
					View.VISIBLE);
			showLine3 = true;
		}
		else {
			mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"),
					View.GONE);
		}

		// set subtext(hidden 2col)
		if (mSubText != null) {
			// With a subtext, the main text line shows the subtext and the message moves to the
			// second line.
			mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"),
					mSubText);

			if (mMessage != null) {
				mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text2", "id"),
						mMessage);
				mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"),
						View.VISIBLE);

				// set MessageColor
				if (mMessageColor != null) {
					mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text2", "id"),
							Color.parseColor(mMessageColor));
				}

				showLine2 = true;
			}
			else {
				mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"),
						View.GONE);
			}

		}
		else {
			// no subtext.
			mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"),
					View.GONE);
		}

		//make default time
		mWhen = System.currentTimeMillis();

		if (mWhen != 0 && mShowWhen) {
			if (mUseChronometer) {
				mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.chronometer", "id"),
						View.VISIBLE);
				// Converts wall-clock mWhen to the elapsedRealtime base a Chronometer uses.
				// Example: with a wall clock of 1,000,000 ms and elapsed time of 5,000 ms, the
				// base is mWhen - 995,000. That is 5,000 when mWhen is now, so counting starts at
				// 0.
				mContentView.setLong(Utility.getResourceId(mContext, "notification.chronometer", "id"),
						"setBase", mWhen + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
				mContentView.setBoolean(Utility.getResourceId(mContext, "notification.chronometer", "id"),
						"setStarted", true);
			}
			else {
				mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"),
						View.VISIBLE);
				mContentView.setLong(Utility.getResourceId(mContext, "notification.time", "id"), "setTime", mWhen);
			}
		}
		else {
			mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"),
					View.GONE);
		}

		mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.line3", "id"),
				showLine3 ? View.VISIBLE : View.GONE);
	}

	/**
	 * PushBuilder function<br>
	 *
	 * @return Push Notification<br>
	 */
	public Notification build() {

		// buildResult must run first because it builds mContentView. The result then uses that
		// custom layout in place of the builder's own content view.
		Notification result = buildResult();

		result.contentView = mContentView;

		return result;
	}

	/**
	 * Push Notification Builder<br>
	 *
	 * @return Push Notification<br>
	 */
	public Notification buildResult() {

		// applyTemplate creates mBuilder, so it must precede every call below that uses it.
		applyTemplate();

		// set sound
		setSoundFile();

		mBuilder.setWhen(System.currentTimeMillis());

		// set default notification priority
		mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		// "high" in any letter case raises the priority. Any other value keeps the default.
		if (mNotificationPriority != null && mNotificationPriority.equalsIgnoreCase("high")) {

			Logger.d(TAG, "Set notification priority high by push_notification_priority custom tag.");

			mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

			//API 21 above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//Set Heads-Up style
				//If true , heads-up style push notification will show in your device
				mBuilder.setFullScreenIntent(mPendingIntent, true);
			}
		}

		mBuilder.setContentIntent(mPendingIntent);

		Bitmap imgBigPicture = null;

		// bigpicture
		if (isDownloadableURL(mBig_picture_url)) {
			// If the download fails, no big picture is used and the plain notification is built at
			// the end.
			imgBigPicture = downloadBitmapFromURL(mBig_picture_url);

			if (imgBigPicture != null) {
				// BigPictureStyle takes a Bitmap, so a local or app icon is decoded from its
				// resource id unless a bitmap was already downloaded.
				if (mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
					mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(),
							mResourceIdLargeIcon);
				}

				return build(mTitle, mMessage, imgBigPicture, mImgLargeIcon, this.mBuilder);
			}
		}
		// local
		else if (mBig_picture_url != null) {

			int resourceIdBigPicture = Utility.getResourceId(this.mContext, mBig_picture_url, "drawable");
			// An unknown resource name also falls through to the plain notification.
			if (Utility.isValidResourceId(resourceIdBigPicture)) {
				imgBigPicture = BitmapFactory.decodeResource(this.mContext.getResources(),
						resourceIdBigPicture);

				if (mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS) {
					mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(),
							mResourceIdLargeIcon);
				}

				return build(mTitle, mMessage, imgBigPicture, mImgLargeIcon, this.mBuilder);
			}
		}

		// no big picture
		return mBuilder.build();
	}

	/**
	 * set Sound<br>
	 */
	public void setSoundFile() {

		// single sound
		if (DEFAULT_SOUND_FILE_NAME.equalsIgnoreCase(mSoundFilename)) {
			// setDefaults assigns the whole flag mask, so this replaces the DEFAULT_LIGHTS set in
			// applyTemplate.
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
		}
		else {
			// A custom sound applies to one build only. The name is reset to default afterwards,
			// whether or not the file was found.
			int fileNum = Utility.getResourceId(this.mContext, mSoundFilename, "raw");
			// 0 means there is no raw resource by that name, so the default sound is used instead.
			if (fileNum == 0) {
				Logger.d(TAG, "no Sound File : " + mSoundFilename + ", fileNum : " + fileNum);
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
				mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
			}
			else {
				// Points the sound at the raw resource by its numeric id within this package.
				mBuilder.setSound(Uri.parse("android.resource://" + this.mContext.getPackageName() + "/" + fileNum));
			}

			// set to default value.
			mSoundFilename = DEFAULT_SOUND_FILE_NAME;
		}
	}

	/**
	 * set vibration<br>
	 */
	public void setDefaultVibrateAndLed() {

		// Pattern in ms: start at once, vibrate 100, pause 200, vibrate 200.
		long[] vibrate =
				{
						0, 100, 200, 200
				};
		mBuilder.setVibrate(vibrate);
		// LED is green, on for 300 ms and off for 1000 ms.
		mBuilder.setLights(Color.GREEN, 300, 1000);
		// Tapping the notification dismisses it.
		mBuilder.setAutoCancel(true);
	}

	/**
	 * clear PushBuilder input value<br>
	 */
	public void clearInputContent() {
		// Title, message, subtext, sound name and intent are not reset here.
		mTitleColor = null;
		mMessageColor = null;
		mLargeIcon_url = null;
		mSmall_icon_label = null;
		mSmall_icon_name = null;
		mBig_picture_url = null;
		mBackgoundColor = null;
		mNotificationPriority = null;
	}

	/**
	 * getNotificationIntent<br>
	 *
	 * @return notification intent
	 */
	public Intent getNotificationIntent() {
		return mNotificationIntent;
	}

	/**
	 * setNotificationIntent<br>
	 *
	 * @param mNotificationIntent : notification intent
	 */
	public void setNotificationIntent(Intent mNotificationIntent) {

		// The request code is the intent's notification id (0 without one), so each notification
		// keeps its own PendingIntent and extras; FLAG_UPDATE_CURRENT updates only the same id's.
		this.mPendingIntent = PendingIntent.getActivity(this.mContext, mNotificationIntent.getIntExtra(KEY_NOTIFICATION_ID, 0),
				mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.mNotificationIntent = mNotificationIntent;
	}

	/**
	 * NONE is the starting state for the small icon and USE_DEFAULT for the large icon.
	 */
	public enum ImageSourceType {
		NONE,
		USE_LOCAL,
		DOWNLOAD_SUCCESS,
		USE_DEFAULT
	}
}
