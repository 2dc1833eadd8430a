package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.Utility;

/**
 * WebView 화면 설정. 값을 설정하지 않으면 WebViewActivity 의 기본값(-1, 0 은 "설정 안 함")을 쓴다.
 */
public class GamebaseWebViewConfiguration {
    private final String mTitleText;
    private final int mScreenOrientation;
    private final int mNavigationBarColor;
    private final int mNavigationBarHeight;
    private final boolean mIsBackButtonVisible;
    private final int mBackButtonImageResource;
    private final int mCloseButtonImageResource;

    private GamebaseWebViewConfiguration(Builder builder) {
        mTitleText = builder.mTitleText;
        mScreenOrientation = builder.mScreenOrientation;
        mNavigationBarColor = builder.mNavigationBarColor;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mIsBackButtonVisible = builder.mIsBackButtonVisible;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public boolean isBackButtonVisible() {
        return mIsBackButtonVisible;
    }

    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    public static class Builder {
        private String mTitleText;
        private int mScreenOrientation = 0;
        private int mNavigationBarColor = -1;
        private int mNavigationBarHeight = -1;
        private boolean mIsBackButtonVisible = true;
        private int mBackButtonImageResource = 0;
        private int mCloseButtonImageResource = 0;

        public Builder setTitleText(String titleText) {
            mTitleText = titleText;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            mScreenOrientation = screenOrientation;
            return this;
        }

        public Builder setNavigationBarColor(int color) {
            mNavigationBarColor = color;
            return this;
        }

        public Builder setNavigationBarHeight(int height) {
            mNavigationBarHeight = height;
            return this;
        }

        public Builder setBackButtonVisible(boolean visible) {
            mIsBackButtonVisible = visible;
            return this;
        }

        /** @param resourceName drawable 이름 (비어 있으면 레이아웃의 이미지) */
        public Builder setBackButtonImageResource(Context context, String resourceName) {
            mBackButtonImageResource = (resourceName == null || resourceName.isEmpty())
                    ? 0 : Utility.getResourceId(context, resourceName, "drawable");
            return this;
        }

        /** @param resourceName drawable 이름 (비어 있으면 레이아웃의 이미지) */
        public Builder setCloseButtonImageResource(Context context, String resourceName) {
            mCloseButtonImageResource = (resourceName == null || resourceName.isEmpty())
                    ? 0 : Utility.getResourceId(context, resourceName, "drawable");
            return this;
        }

        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
