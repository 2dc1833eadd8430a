/*
 * Lists the animation styles a flat promotion view can use, each paired with an integer code that
 * valueOf(int) turns back into a constant.
 */
package com.pridalio.android.analytics.promotion.model.enums;

public enum NEAFlatPromotionViewAnimationType {

	/**
	 * 애니메이션 사용안함
	 */
	ANIMATION_NONE(0),
	/**
	 * 슬라이드 애니메이션을 사용
	 */
	ANIMATION_SLIDE(1),

	/**
	 * Fade ani
	 */
	ANIMATION_FADE(2),

	;

	int mType = -1;

	NEAFlatPromotionViewAnimationType(final int type){
		this.mType = type;
	}

	public int getType() {
		return this.mType;
	}

	/**
	 * Inverse of getType for codes 0 to 2; any other code, such as 3 or -1, throws AssertionError.
	 */
	public static NEAFlatPromotionViewAnimationType valueOf(final int type) {
		switch (type) {
		case 0:
			return ANIMATION_NONE;
		case 1:
			return ANIMATION_SLIDE;
		case 2:
			return ANIMATION_FADE;
		default:
			throw new AssertionError("Unknown value: " + type);
		}
	}
}
