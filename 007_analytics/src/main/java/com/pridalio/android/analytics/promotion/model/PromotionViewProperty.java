package com.pridalio.android.analytics.promotion.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the layout values of a promotion background image. createWithMap fills only the size,
 * ratios and margin fields. The click-area fields stay 0 unless their setters are called.
 */
public class PromotionViewProperty {
	String mBackgroundImageUrl;
	float mPortImgHorizontalRatio;
	float mLandImgHorizontalRatio;
	float mMargin;
	String mMarginType;
	int mImageWidth;
	int mImageHeight;
	float mTopOfClickArea;
	float mLeftOfClickArea;
	float mBottomOfClickArea;
	float mRightOfClickArea;
	
	/**
	 * 배경 이미지 Url을 얻는다.
	 * @return 배경 이미지 Url
	 */
	public String getBackgroundImageUrl() {
		return mBackgroundImageUrl;
	}
	
	public float getPortImgHorizontalRatio() {
		return mPortImgHorizontalRatio;
	}

	public void setPortImgHorizontalRatio(float portImgHorizontalRatio) {
		this.mPortImgHorizontalRatio = portImgHorizontalRatio;
	}

	public float getLandImgHorizontalRatio() {
		return mLandImgHorizontalRatio;
	}

	public void setLandImgHorizontalRatio(float landImgHorizontalRatio) {
		this.mLandImgHorizontalRatio = landImgHorizontalRatio;
	}

	/**
	 * 광고지면 프레임과 배경이미지 사이의 마진 값을 구한다.
	 * @return float 마진 값
	 */
	public float getMargin() {
		return mMargin;
	}
	
	/**
	 * 배경이미지 마진의 타입을 구한다.
	 * @return 마진 타입
	 */
	public String getMarginType() {
		return mMarginType;
	}
	
	/**
	 * 배경 이미지의 너비를 얻는다.
	 * @return 배경 이미지의 너비
	 */
	public int getImageWidth() {
		return mImageWidth;
	}
	
	/**
	 * 배경 이미지의 높이를 얻는다.
	 * @return 배경 이미지의 높이
	 */
	public int getImageHeight() {
		return mImageHeight;
	}
	
	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 top의 비율을 구한다.
	 * @return float 클릭액션 영역 top 비율
	 */
	public float getTopOfClickArea() {
		return mTopOfClickArea;
	}
	
	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 left의 비율을 구한다.
	 * @return float 클릭액션 영역 left 비율
	 */
	public float getLeftOfClickArea() {
		return mLeftOfClickArea;
	}
	
	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 bottom의 비율을 구한다.
	 * @return float 클릭액션 영역 bottom 비율
	 */
	public float getBottomOfClickArea() {
		return mBottomOfClickArea;
	}
	
	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 right의 비율을 구한다.
	 * @return float 클릭액션 영역 right 비율
	 */
	public float getRightOfClickArea() {
		return mRightOfClickArea;
	}
	
	/**
	 * 배경 이미지 Url을 설정한다. 
	 */
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.mBackgroundImageUrl = backgroundImageUrl;
	}
	
	public void setMargin(float margin) {
		this.mMargin = margin;
	}

	/**
	 * 배경이미지 마진의 타입을 설정한다.
	 * @param marginType 마진 타입
	 */
	public void setMarginType(String marginType) {
		this.mMarginType = marginType;
	}
	
	/**
	 * 배경 이미지의 너비를 설정한다.
	 * @param imageWidth 배경 이미지의 너비
	 */
	public void setImageWidth(int imageWidth) {
		this.mImageWidth = imageWidth;
	}

	/**
	 * 배경 이미지의 높이를 설정한다.
	 * @param imageHeight 배경 이미지의 높이
	 */
	public void setImageHeight(int imageHeight) {
		this.mImageHeight = imageHeight;
	}

	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 top의 비율을 설정한다.
	 * @param topOfClickArea 클릭액션 영역 top 비율
	 */
	public void setTopOfClickArea(float topOfClickArea) {
		this.mTopOfClickArea = topOfClickArea;
	}
	
	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 left의 비율을 설정한다.
	 * @param leftOfClickArea 클릭액션 영역 left 비율
	 */
	public void setLeftOfClickArea(float leftOfClickArea) {
		this.mLeftOfClickArea = leftOfClickArea;
	}
	
	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 bottom의 비율을 설정한다.
	 * @param bottomOfClickArea 클릭액션 영역 bottom 비율
	 */
	public void setBottomOfClickArea(float bottomOfClickArea) {
		this.mBottomOfClickArea = bottomOfClickArea;
	}
	
	/**
	 * 광고지면 프레임과 배경이미지 사이 클릭액션 영역의 right의 비율을 설정한다.
	 * @param rightOfClickArea 클릭액션 영역 right 비율
	 */
	public void setRightOfClickArea(float rightOfClickArea) {
		this.mRightOfClickArea = rightOfClickArea;
	}
	
	/**
	 * Json으로 부터 PromotionViewProperty를 생성
	 * @param jsonObject Json object
	 * @return PromotionViewProperty
	 */
	public static PromotionViewProperty createWithMap(final JSONObject jsonObject) {
		PromotionViewProperty viewProperty = new PromotionViewProperty();
		JSONObject data;
		
		// If any key is missing or has the wrong type, parsing stops at that key. Fields set
		// before it keep their values, the rest keep their defaults (0 or null), and the partly
		// filled object is still returned, never null.
		try {
			data = jsonObject;
			// 배경이미지 번들.
			viewProperty.setImageWidth(data.getInt("width"));
			viewProperty.setImageHeight(data.getInt("height"));
			// getDouble accepts a number or a numeric string. The result is narrowed to float.
			viewProperty.setPortImgHorizontalRatio((float)data.getDouble("portImgHorizontalRatio"));
			viewProperty.setLandImgHorizontalRatio((float)data.getDouble("landImgHorizontalRatio"));
			// The margin is read as text and then parsed. A non-numeric value throws
			// NumberFormatException, which this catch does not handle, so it reaches the caller.
			viewProperty.setMargin(Float.parseFloat(data.getString("margin")));
			viewProperty.setMarginType(data.getString("marginType"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return viewProperty;
	}

}
