package com.pridalio.android.analytics.common;

import android.app.Application;

/**
 * @Class 
 * 			Application Interface
 */
public abstract class AnalyticsApplication extends Application {
}
