/*
 * Declares start and stop calls, a campaign listener setter, and show and hide operations for
 * promotions keyed by a type string, each returning an int.
 */
package com.pridalio.android.analytics.promotion.interfaces;

import android.app.Activity;

import com.pridalio.android.analytics.GameAnalytics;

/**
 * @file IPromotionManager.java
 * @brief Interface of promotion manager
 */
public interface IPromotionManager {
	public void start();
	public void stop();
	public void setOnCampaignListener (GameAnalytics.CampaignListener listener);
	public int showPromotion(String promoType, Activity activity);
	public int showPromotion(String promoType, Activity activity, int x, int y);
	public int hidePromotion(String promoType);
	/**
	 * Overload that also takes an impression index.
	 */
	public int hidePromotion(String promoType, int ImpressionIndex);
}
