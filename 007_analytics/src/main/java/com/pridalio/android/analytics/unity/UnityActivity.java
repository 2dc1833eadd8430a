/*
 * Unity activity whose static methods form the bridge that Unity scripts call. Most of them
 * forward directly to GameAnalytics and supply UnityPlayer.currentActivity wherever an Activity or
 * Context is needed. Show and hide campaign calls are wrapped in a CampaignRunnable and posted to
 * the UI thread, and the calling thread blocks until the runnable notifies, then returns its
 * result code. Listener events travel back to a named Unity object through UnitySendMessage, which
 * carries a single string, so multi-field events are joined with "##".
 */
package com.pridalio.android.analytics.unity;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.exception.CampaignException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

public class UnityActivity extends UnityPlayerActivity {
	private static final String TAG = "UnityActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static String getVersion() {
		return GameAnalytics.getVersion();
	}
	
	public static void setDebugMode(boolean isDebug) {
		GameAnalytics.setDebugMode(isDebug);
	}
	
	public static boolean getDebugMode() {
		return GameAnalytics.getDebugMode();
	}
	
	public static int setUserId(String userId, boolean useCampaignOrPromotion) {
		return GameAnalytics.setUserId(userId, useCampaignOrPromotion);
	}
	
	/**
	 * Any exception from the lookup becomes "", so the Unity side receives an empty string instead
	 * of an error.
	 */
	public static String getDeviceInfo(String infoType) {
		String value = "";
		try {
			value = GameAnalytics.getDeviceInfo(infoType);
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	public static int setGcmSenderId(String gcmSenderId) {
		return GameAnalytics.setGcmSenderId(gcmSenderId);
	}
	
	/**
	 * objectName is the Unity object that receives every callback; each string literal below names
	 * the method that is invoked on it.
	 */
	public static void setCampaignListener(final String objectName) {
		GameAnalytics.setCampaignListener(new GameAnalytics.CampaignListener() {
			
			@Override
			public void onCampaignVisibilityChanged(String adSpaceName, boolean isVisible) {
				// For example, ad space "top" becoming visible is sent as "top##true".
				String message = String.format("%s##%s", adSpaceName, (isVisible == true ? "true" : "false"));
				UnityPlayer.UnitySendMessage(objectName, "OnCampaignListener_OnCampaignVisibilityChanged", message);
			}
			
			@Override
			public void onCampaignLoadSuccess(String adSpaceName) {
				UnityPlayer.UnitySendMessage(objectName, "OnCampaignListener_OnCampaignLoadSuccess", adSpaceName);
			}
			
			@Override
			public void onCampaignLoadFail(String adSpaceName, CampaignException exception) {
				// The three fields are joined as name##code##message, so ad space "top" with error
				// code 3 and message "x" becomes "top##3##x".
				String message = String.format("%s##%d##%s", adSpaceName, exception.getErrorCode(), exception.getMessage());
				UnityPlayer.UnitySendMessage(objectName, "OnCampaignListener_OnCampaignLoadFail", message);
			}
			
			@Override
			public void onCampaignClick(String data) {
				UnityPlayer.UnitySendMessage(objectName, "OnCampaignListener_OnCampaignClick", data);
			}
			
			@Override
			public void onMissionComplete(List<String> completeList) {
				// "##" is appended after every entry and the last two characters are cut off, so
				// ["a","b"] gives "a##b##" and then "a##b"; an empty list, or a list holding only
				// one empty string, ends up as "".
				StringBuilder out = new StringBuilder();
				for (String data : completeList) {
					out.append(data).append("##");
				}
				// drop the trailing "##" separator
				String message;
				if (out.length() > 2) {
					message = out.substring(0, out.length() - 2);
				} else {
					message = "";
				}
				Tracer.debug(TAG, "onMissionComplete : " + message);
				UnityPlayer.UnitySendMessage(objectName, "OnCampaignListener_OnMissionCompleted", message);
			}
			
			@Override
			public void onPromotionVisibilityChanged(boolean isVisible) {
				String message = isVisible == true ? "true" : "false";
				UnityPlayer.UnitySendMessage(objectName, "OnCampaignListener_OnPromotionVisibilityChanged", message);
			}
		});
	}
	
	/**
	 * UnityPlayer.currentActivity must be non-null here, and its application context is what
	 * GameAnalytics receives.
	 */
	public static int initializeSdk(String appId, String companyId, String appVersion, boolean useLoggingUserId) {
		Activity activity = UnityPlayer.currentActivity;
		
		return GameAnalytics.initializeSdk(activity.getApplicationContext(), appId, companyId, appVersion, useLoggingUserId);
	}
	
	/**
	 * Unlike initializeSdk, this passes the Activity itself rather than its application context.
	 */
	public static int traceActivation() {
		Activity activity = UnityPlayer.currentActivity;
		
		return GameAnalytics.traceActivation(activity);
	}
	
	public static int traceDeactivation() {
		Activity activity = UnityPlayer.currentActivity;
		
		return GameAnalytics.traceDeactivation(activity);
	}
	
	public static int traceFriendCount(int friendCount) {
		return GameAnalytics.traceFriendCount(friendCount);
	}
	
	public static int tracePurchase(String itemCode, float payment, float unitCost, String currency, int level) {
		return GameAnalytics.tracePurchase(itemCode, payment, unitCost, currency, level);
	}
	
	public static int traceMoneyAcquisition(String reasonCode, String moneyCategory, double amount, int playerLevel) {
		return GameAnalytics.traceMoneyAcquisition(reasonCode, moneyCategory, amount, playerLevel);
	}
	
	public static int traceMoneyConsumption(String reasonCode, String moneyCategory, double amount, int playerLevel) {
		return GameAnalytics.traceMoneyConsumption(reasonCode, moneyCategory, amount, playerLevel);
	}
	
	public static int traceLevelUp(int playerLevel) {
		return GameAnalytics.traceLevelUp(playerLevel);
	}
	
	public static int traceEvent(String ruleCode, String gameCategory, String gameName, String gameType, double gameResVal, int playerLevel) {
		return GameAnalytics.traceEvent(ruleCode, gameCategory, gameName, gameType, gameResVal, playerLevel);
	}
	
	public static int traceStartSpeed(String category) {
		return GameAnalytics.traceStartSpeed(category);
	}
	
	public static int traceEndSpeed(String category) {
		return GameAnalytics.traceEndSpeed(category);
	}
	
	/**
	 * setAnimation is not called, so the animation stays at -1 and the runnable uses the overload
	 * without animation.
	 */
	public static int showCampaign(String adSpaceName) {
		CampaignRunnable runnable = new CampaignRunnable(CampaignRunnable.TYPE.SHOW_CAMPAIGN);
		runnable.setAdspaceName(adSpaceName);
		
		return execCampaignRunnable(runnable);
	}
	
	public static int showCampaign(String adSpaceName, int animation, int lifeTime) {
		CampaignRunnable runnable = new CampaignRunnable(CampaignRunnable.TYPE.SHOW_CAMPAIGN);
		runnable.setAdspaceName(adSpaceName);
		runnable.setAnimation(animation, lifeTime);
		
		return execCampaignRunnable(runnable);
	}
	
	public static int hideCampaign(String adSpaceName) {
		CampaignRunnable runnable = new CampaignRunnable(CampaignRunnable.TYPE.HIDE_CAMPAIGN);
		runnable.setAdspaceName(adSpaceName);
		
		return execCampaignRunnable(runnable);
	}
	
	/**
	 * The lifeTime of 0 only fills the setAnimation parameter; the hide branch in CampaignRunnable
	 * passes only the animation.
	 */
	public static int hideCampaign(String adSpaceName, int exitAnimation) {
		CampaignRunnable runnable = new CampaignRunnable(CampaignRunnable.TYPE.HIDE_CAMPAIGN);
		runnable.setAdspaceName(adSpaceName);
		runnable.setAnimation(exitAnimation, 0);
		
		return execCampaignRunnable(runnable);
	}
	
	/**
	 * The monitor is taken before posting, and run must acquire the same monitor to notify, so the
	 * notify cannot happen before wait has released it. If the wait is interrupted, the current
	 * result is returned, which is 0 when run has not finished.
	 */
	private static int execCampaignRunnable (CampaignRunnable runnable) {
		Activity activity = UnityPlayer.currentActivity;
		
		synchronized (runnable) {
			try {
				activity.runOnUiThread(runnable);
				runnable.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return runnable.getResult();
	}
	
	
	public static boolean isPromotionAvailable() {
		return GameAnalytics.isPromotionAvailable();
	}
	
	public static String getPromotionButtonImagePath() {
		return GameAnalytics.getPromotionButtonImagePath();
	}
	
	/**
	 * The current Activity is passed so GameAnalytics can open the promotion page from it.
	 */
	public static int launchPromotionPage() {
		Activity activity = UnityPlayer.currentActivity;
		
		return GameAnalytics.launchPromotionPage(activity);
	}
  
	/**
	 * Looks up the text for a result code returned by the bridge methods, through GameAnalytics.
	 */
	public static String getResultMessage(int resultCode) {
		return GameAnalytics.getResultMessage(resultCode);
	}
}
