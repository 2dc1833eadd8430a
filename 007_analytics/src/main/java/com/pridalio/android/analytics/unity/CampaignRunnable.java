/*
 * Wraps one show or hide campaign request so it can be posted to the UI thread, stores the code
 * GameAnalytics returns in result, and then notifies whoever waits on this object. A negative
 * animation, including the default -1, selects the GameAnalytics overloads that take no animation
 * arguments.
 */
package com.pridalio.android.analytics.unity;

import com.pridalio.android.analytics.GameAnalytics;
import com.unity3d.player.UnityPlayer;

public class CampaignRunnable implements Runnable {
	public enum TYPE { SHOW_CAMPAIGN, HIDE_CAMPAIGN };
	private TYPE mType;
	private String mAdSpaceName;
	private int mAnimation = -1;
	private int mLifeTime = -1;
	
	/**
	 * Stays 0 until run has completed a call.
	 */
	int result = 0;
	
	public CampaignRunnable(TYPE type) {
		mType = type;
	}
	
	public void setAdspaceName(String adspaceName) {
		mAdSpaceName = adspaceName;
	}
	
	public void setAnimation(int animation, int lifeTime) {
		mAnimation = animation;
		mLifeTime = lifeTime;
	}

	@Override
	public void run() {
		switch (mType) {
		case SHOW_CAMPAIGN:
			if (mAnimation < 0) {
				result = GameAnalytics.showCampaign(mAdSpaceName, UnityPlayer.currentActivity);
			} else {
				result = GameAnalytics.showCampaign(mAdSpaceName, UnityPlayer.currentActivity, mAnimation, mLifeTime);
			}
			break;
			
		case HIDE_CAMPAIGN:
			if (mAnimation < 0) {
				result = GameAnalytics.hideCampaign(mAdSpaceName);
			} else {
				result = GameAnalytics.hideCampaign(mAdSpaceName, mAnimation);
			}
			break;
			
		default:
			break;
		}
		
		// notify needs this object's monitor, the same one the waiting caller in
		// execCampaignRunnable releases while it waits.
		synchronized (this) {
			this.notify();
		}
	}
	
	public int getResult() {
		return result;
	}
}
