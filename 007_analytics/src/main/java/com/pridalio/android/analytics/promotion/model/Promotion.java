/*
 * Holds one promotion or reward record parsed from a server JSON object, together with its
 * view-position property. createWithMapData reads the fields common to both kinds, then branches
 * on dataType. A "promo" record gets landing, mission, expiry and repeat-impression data, while
 * every other value gets a reward code and value. The parsed values are copied in through the
 * setters, after which impressionPosition is turned into a PromotionViewProperty. Parsing errors
 * are caught, so callers get null or a partly filled object rather than an exception.
 */
package com.pridalio.android.analytics.promotion.model;

import org.json.JSONObject;

public class Promotion {
	
	/**
	 * Parsed from the numeric landingType key: 10 selects DeepLink, and any other number or an
	 * absent key selects WebLink.
	 */
	public enum LandingType {
			DeepLink, // 10
			WebLink,
	}
	
	String 		mDataType;					// dataType - String
	int			mPromoId;					// promoId - Integer
	int			mCampaignId;
	String 		mType;						// type - String
	
	String 		mPromotionName;				// name - String
	
	/**
	 * Filled only for promo records; reward records keep 0.
	 */
	long 		mModifiedTime;				// modifiedTime - Long
	String 		mTargetPackageName;			// targetPackageName - String
	String 		mMissionType;				// missionType - String
	String 		mImpressionType;			// impressionType - String
	
	/**
	 * Defaults to false when a promo record lacks the key.
	 */
	boolean 	mAllowAlreadyInstalledUser;	// allowAlreadyInstalledUser - boolean
	
	String 		mFrameType; 						// frameType - String
	String		mFrameImageUrl;						// frameImgUrl- String
	
	String 		mCloseType; 						// closeType - String
	String 		mCloseImgUrl; 						// closeImgUrl - String

	String 		mStartupImgUrl; 						// startupImgUrl - String

	
	String 		mPortraitImgUrl; 					// portraitImgUrl - String
	String 		mLandscapeImgUrl; 					// landscapeImgurl - String
	
	LandingType mLandingType; 						// landingType - Integer
	String 		mLandingUrl; 						// landingUrl - String
	
	/**
	 * Custom key and value are read only for promo records whose missionType is "start"; otherwise
	 * they stay null and 0.
	 */
	String 		mCustomKey; 						// customKey - String
	long 		mCustomValue; 						// customValue - Long

	/**
	 * Not set by createWithMapData, so parsed objects keep 0 until setUserType is called.
	 */
	int 		mUserType;
	
	String	mIsRepeatImpression;
	String  mRepeatOptionSentence;
	String	mRepeatOptionColor;
	String	mRepeatOptionText;
	
	/**
	 * The skip-option fields are not filled by createWithMapData and stay null or 0 unless set
	 * through their setters.
	 */
	String 		mEnableSkipOption;
	int  		mSkipOptionText;
	String	 	mSkipOptionColor;
	
	// reward value
	String 		mRewardCode;
	/**
	 * Reward code and value are read only when dataType is not "promo"; promo records keep null
	 * and 0.
	 */
	int 		mRewardValue;
	
	/**
	 * Not filled by createWithMapData.
	 */
	String      mReserved;
	/**
	 * Taken from the promoDateEnd key for promo records; null otherwise.
	 */
	String      mExpire;
	
	/**
	 * Built from impressionPosition after every other field is set; stays null when that last
	 * parsing step throws.
	 */
	PromotionViewProperty mProperty;
	
	public void setCustomKey(String key) {
		this.mCustomKey = key;
	}
	
	public void setCustomValue(long value) {
		this.mCustomValue = value;
	}
	
	public String getCustomKey() {
		return this.mCustomKey;
	}
	
	public long getCustomValue() {
		return this.mCustomValue;
	}

	public int getUserType() {
		return this.mUserType;
	}
		
	public void setUserType(int value) {
		this.mUserType = value;
	}
	
	
	public PromotionViewProperty getPromotionViewProperty() {
		return this.mProperty;
	}
	
	/**
	 * In every branch the field ends up holding the given property; passing null clears it.
	 */
	public void setPromotionViewProperty(PromotionViewProperty property) {
		
		if (mProperty != property) {
			mProperty = null;
		}
		this.mProperty = property;
	}
	
	public String getExpire() {
		return this.mExpire;
	}
	
	public void setExpire(String expire) {
		this.mExpire = expire;
	}
	public String getDataType() {
		return mDataType;
	}
	public int getPromoId() {
		return mPromoId;
	}
	
	public int getCampaignId() {
		return this.mCampaignId;
	}
	public String getPromotionName() {
		return mPromotionName;
	}
	public long getModifiedTime() {
		return mModifiedTime;
	}
	public String getTargetPackageName() {
		return mTargetPackageName;
	}
	public String 	getMissionType() {
		return mMissionType;
	}
	
	public String getImpressionType() {
		return mImpressionType;
	}
	
	public boolean isAllowAlreadyInstalledUser() {
		return mAllowAlreadyInstalledUser;
	}
	public String getFrameType() {
		return mFrameType;
	}
	public String getFrameImageUrl() {
		return mFrameImageUrl;
	}
	public String getCloseType() {
		return mCloseType;
	}
	public String getCloseImgUrl() {
		return mCloseImgUrl;
	}
	
	/**
	 * Null for reward records, which never read startupImgUrl.
	 */
	public String getmStartupImgUrl() {
		return mStartupImgUrl;
	}
	
	public String getPortraitImgUrl() {
		return mPortraitImgUrl;
	}
	public String getLandscapeImgUrl() {
		return mLandscapeImgUrl;
	}
	public LandingType getLandingType() {
		return mLandingType;
	}
	
	public String getLandingUrl() {
		return mLandingUrl;
	}
	public String getEnableSkipOption() {
		return mEnableSkipOption;
	}
	public int getSkipOptionText() {
		return mSkipOptionText;	
	}
	public String getSkipOptionColor() {
		return mSkipOptionColor;
	}
	public String getRewardCode() {
		return mRewardCode;
	}
	public int getRewardValue() {
		return mRewardValue;
	}
	public String getReserved() {
		return mReserved;
	}
	public String getType() {
		return mType;
	}
	
	public void setDataType(String dataType) {
		this.mDataType = dataType;
	}
	public void setPromoId(int promoId) {
		this.mPromoId = promoId;
	}
	
	public void setCampaignId(int campaignId) {
		this.mCampaignId = campaignId;
	}
	
	public void setPromotionName(String promotionName) {
		this.mPromotionName = promotionName;
	}
	public void setModifiedTime(long modifiedTime) {
		this.mModifiedTime = modifiedTime;
	}
	public void setTargetPackageName(String targetPackageName) {
		this.mTargetPackageName = targetPackageName;
	}
	public void setMissionType(String missionType) {
		this.mMissionType = missionType;
	}
	
	public void setImpressionType(String impressionType) {
		this.mImpressionType = impressionType;
	}
	
	public void setAllowAlreadyInstalledUser(boolean allowAlreadyInstalledUser) {
		this.mAllowAlreadyInstalledUser = allowAlreadyInstalledUser;
	}
	public void setFrameType(String frameType) {
		this.mFrameType = frameType;
	}
	public void setFrameImageUrl(String frameImageUrl) {
		this.mFrameImageUrl  = frameImageUrl;
	}
	public void setCloseType(String closeType) {
		this.mCloseType = closeType;
	}
	public void setCloseImgUrl(String closeImgUrl) {
		this.mCloseImgUrl = closeImgUrl;
	}
	
	public void setStartupImgUrl(String startupImgUrl) {
		this.mStartupImgUrl = startupImgUrl;
	}
	
	public void setPortraitImgUrl(String portraitImgUrl) {
		this.mPortraitImgUrl = portraitImgUrl;
	}
	public void setLandscapeImgUrl(String landscapeImgUrl) {
		this.mLandscapeImgUrl = landscapeImgUrl;
	}
	public void setLandingType(LandingType landingType) {
		this.mLandingType = landingType;
	}
	
	public void setLandingUrl(String landingUrl) {
		this.mLandingUrl = landingUrl;
	}
	public void setEnableSkipOption(String enableSkipOption) {
		this.mEnableSkipOption = enableSkipOption;
	}
	public void setSkipOptionText(int skipOptionText) {
		this.mSkipOptionText = skipOptionText;
	}
	public void setSkipOptionColor(String skipOptionColor) {
		this.mSkipOptionColor = skipOptionColor;
	}
	public void setRewardCode(String rewardCode) {
		this.mRewardCode = rewardCode;
	}
	public void setRewardValue(int rewardValue) {
		this.mRewardValue = rewardValue;
	}
	public void setReserved(String reserved) {
		this.mReserved = reserved;
	}
	
	public void setType(String type) {
		this.mType = type;
	}
	
	
	public String getIsRepeatImpression() {
		return this.mIsRepeatImpression;
	}
	
	/**
	 * Private, so outside callers cannot change the repeat-impression flag; only createWithMapData
	 * sets it.
	 */
	private void setIsRepeatImpression(String isRepeatImpression) {
		this.mIsRepeatImpression = isRepeatImpression;
	}
	
	public String getRepeatOptionSentence() {
		return this.mRepeatOptionSentence;
	}
	
	public void setRepeatOptionSentence(String repeatOptionSentence) {
		this.mRepeatOptionSentence = repeatOptionSentence;
	}
	
	
	public String getRepeatOptionColor() {
		return this.mRepeatOptionColor;
	}
	
	public void setRepeatOptionColor(String repeatOptionColor) {
		this.mRepeatOptionColor = repeatOptionColor;
	}
	
	public String getRepeatOptionText() {
		return this.mRepeatOptionText;
	}
	
	public void setRepeatOptionText(String repeatOptionText) {
		this.mRepeatOptionText = repeatOptionText;
	}
	
	/**
	 * Leaves out the landing, custom, repeat, expiry, user-type and view-property fields, so a
	 * printed record does not show them.
	 */
	@Override
	public String toString() {
		return "Promotion [mDataType=" + mDataType + ", mPromoId=" + mPromoId
				+ ", mCampainId=" + mCampaignId
				+ ", mType=" + mType
				+ ", mPromotionName=" + mPromotionName + ", mModifiedTime="
				+ mModifiedTime + ", mTargetPackageName=" + mTargetPackageName
				+ ", mMissionType=" + mMissionType + ", mImpressionType="
				+ mImpressionType + ", mAllowAlreadyInstalledUser="
				+ mAllowAlreadyInstalledUser + ", mFrameType=" + mFrameType
				+ ", mFrameImageUrl=" + mFrameImageUrl + ", mCloseType="
				+ mCloseType + ", mCloseImgUrl=" + mCloseImgUrl
				+ ", mStartupImgUrl=" + mStartupImgUrl
				+ ", mPortraitImgUrl=" + mPortraitImgUrl
				+ ", mLandscapeImgUrl=" + mLandscapeImgUrl
				+ ", mEnableSkipOption=" + mEnableSkipOption + ", mSkipOptionText="
				+ mSkipOptionText + ", mSkipOptionColor=" + mSkipOptionColor
				+ ", mRewardCode=" + mRewardCode + ", mRewardValue="
				+ mRewardValue + ", mReserved=" + mReserved + "]";
	}
	
	
	/**
	 * Null-safe: a record with no dataType is not a promotion, and any value other than "promo",
	 * such as a reward record, gives false.
	 */
	public boolean isPromotion() {
		
		if (mDataType != null && mDataType.equals("promo")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Uses the same "start" test that decides whether createWithMapData parses the custom key and
	 * value.
	 */
	public boolean isStartMission() {
		
		if (mMissionType != null && mMissionType.equals("start")) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Keys read with getString, getInt, getLong or getJSONObject are required, because org.json
	 * throws JSONException when one is missing; the catch below absorbs it.
	 */
	public static Promotion createWithMapData(JSONObject data) {
		
		Promotion promotion = null;
		
		try {
			
			// These keys are read for every record, so a missing one, for example frameImgUrl,
			// fails before the object exists and the method returns null.
			String 		mDataType = data.getString("dataType");
			int			mPromoId = data.getInt("promoId");
			int			mCampaignId = data.getInt("campaignId");
			String 		mType = data.getString("type");
			
			String 		mPromotionName = data.getString("name");
			
			long 		mModifiedTime = 0;
			String 		mMissionType = null;
			String 		mExpire = null;
			
			String 		mTargetPackageName = null;
			String 		mImpressionType = data.getString("impressionType");
			
			boolean 	mAllowAlreadyInstalledUser = false;
			
			String 		mFrameType = data.getString("frameType");
			String		mFrameImageUrl = data.getString("frameImgUrl");
			
			String 		mCloseType = data.getString("closeType");
			String 		mCloseImgUrl = data.getString("closeImgUrl");
		
			String 		mStartupImgUrl = null;
			
			String 		mPortraitImgUrl = data.getString("portraitImgUrl");
			// The key is read as landscapeImgurl, with a lowercase u.
			String 		mLandscapeImgUrl = data.getString("landscapeImgurl");
			
			LandingType mLandingType = LandingType.WebLink;
			String 		mLandingUrl = null;
			
			String 		mCustomKey = null;
			long 		mCustomValue = 0L;
		
			String	mIsRepeatImpression = null;
			String  mRepeatOptionSentence = null;
			String	mRepeatOptionColor = null;
			String	mRepeatOptionText = null;
		
			// reward value
			String 		mRewardCode = null;
			int 		mRewardValue = 0;
		
			// Exact, case-sensitive comparison: a dataType of "Promo" would take the reward branch
			// and then require rewardCode and rewardValue.
			if (mDataType.equals("promo")) {
						
				mModifiedTime = data.getLong("modifiedTime");
				mMissionType = data.getString("missionType");
				
				mExpire = data.getString("promoDateEnd");
				
				mTargetPackageName = data.getString("targetPackageName");
				mStartupImgUrl = data.getString("startupImgUrl");
				// Example: landingType 10 gives DeepLink; 20, or no landingType key at all, gives
				// WebLink.
				if (data.has("landingType")) {
					if (data.getInt("landingType") == 10) {
						mLandingType = LandingType.DeepLink;
					} else {
						mLandingType = LandingType.WebLink;
					}
				} else {
					mLandingType = LandingType.WebLink;
				}
				
				mLandingUrl = data.getString("landingUrl");
				
				mIsRepeatImpression = data.getString("isRepeatImpression");
				mRepeatOptionSentence = data.getString("repeatOptionSentence");
				mRepeatOptionColor = data.getString("repeatOptionColor");
				mRepeatOptionText = data.getString("repeatOptionText");
				
				if (data.has("allowAlreadyInstalledUser")) {
					mAllowAlreadyInstalledUser = data.getBoolean("allowAlreadyInstalledUser");
				}
	
				// Custom key and value are required only for start missions; a start record
				// without customValue fails parsing and yields null.
				if (mMissionType != null && mMissionType.equals("start")) {
					mCustomKey = data.getString("customKey");
					mCustomValue = data.getLong("customValue");
				}
			}
			else { 
				// Non-promo records must carry rewardCode and rewardValue, or the method returns
				// null.
				mRewardCode = data.getString("rewardCode");
				mRewardValue = data.getInt("rewardValue");
			} // end of if (mDataType)
			
			// From here on the object exists, so an exception from the impressionPosition step
			// returns this object without a view property instead of returning null.
			promotion = new Promotion();
			promotion.setDataType(mDataType);
			promotion.setPromoId(mPromoId);
			promotion.setExpire(mExpire);
			promotion.setCampaignId(mCampaignId);
			promotion.setType(mType);
			promotion.setPromotionName(mPromotionName);
			promotion.setModifiedTime(mModifiedTime);
			promotion.setTargetPackageName(mTargetPackageName);
			promotion.setMissionType(mMissionType);
			promotion.setImpressionType(mImpressionType);
			promotion.setAllowAlreadyInstalledUser(mAllowAlreadyInstalledUser);
			promotion.setFrameType(mFrameType);
			promotion.setFrameImageUrl(mFrameImageUrl);
			promotion.setCloseType(mCloseType);
			promotion.setCloseImgUrl(mCloseImgUrl);
			promotion.setStartupImgUrl(mStartupImgUrl);
			promotion.setPortraitImgUrl(mPortraitImgUrl);
			promotion.setLandscapeImgUrl(mLandscapeImgUrl);
			promotion.setLandingType(mLandingType);
			promotion.setLandingUrl(mLandingUrl);
			promotion.setRewardCode(mRewardCode);
			promotion.setRewardValue(mRewardValue);
			promotion.setCustomKey(mCustomKey);
			promotion.setCustomValue(mCustomValue);
			promotion.setIsRepeatImpression(mIsRepeatImpression);
			promotion.setRepeatOptionSentence(mRepeatOptionSentence);
			promotion.setRepeatOptionColor(mRepeatOptionColor);
			promotion.setRepeatOptionText(mRepeatOptionText);
			
			// getJSONObject throws rather than returning null when impressionPosition is absent,
			// which lands in the catch with promotion already built.
			JSONObject position = data.getJSONObject("impressionPosition");
			
			if (null != position) {
				
				// An exception thrown by createWithMap also lands in the catch and leaves
				// mProperty unset.
				PromotionViewProperty createdProperty = PromotionViewProperty.createWithMap(position);
				
				promotion.setPromotionViewProperty(createdProperty);
			}
		
		} catch (Exception e) {
			
			// The exception is only printed, so the return value is the caller's sole sign of
			// failure.
			e.printStackTrace();
		}

		return promotion;
	}
}
