/*
 * Animation styles for a promotion view, each carrying an int code. valueOf(int) maps codes 0–2
 * back to constants and throws AssertionError for any other code.
 */
package com.pridalio.android.analytics.promotion.model.enums;

public enum PromotionViewAnimationType {
    ANIMATION_NONE(0), ANIMATION_SLIDE(1), ANIMATION_FADE(2);

    int mType;

    PromotionViewAnimationType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public static PromotionViewAnimationType valueOf(int type) {
        switch (type) {
            case 0:
                return ANIMATION_NONE;
            case 1:
                return ANIMATION_SLIDE;
            case 2:
                return ANIMATION_FADE;
        }
        throw new AssertionError("Unknown value: " + type);
    }
}
