package com.pridalio.android.analytics.common;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.config.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GameAnalytics.initializeSdk with the manifest's meta-data, and its error codes. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsInitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void leaveInitialized() {
        forgetInitialization();
        GameAnalytics.initializeSdk(app, APP_ID, COMPANY_ID, APP_VERSION, true);
    }

    @Test
    public void initializeReadsManifestAndAnswersAlreadyInitializedOnRepeat() {
        forgetInitialization();
        assertEquals(Analytics.S_SUCCESS, GameAnalytics.initializeSdk(app, APP_ID, COMPANY_ID, APP_VERSION, true));
        Settings settings = Settings.getInstance();
        assertEquals("GOOGLE", settings.getObjectForKey("appstore"));
        assertEquals(APP_ID, settings.getObjectForKey("appId"));
        assertEquals("https://api-log-analytics.cloud.pridalio.com/am", settings.getObjectForKey("serverHost"));
        assertEquals(Analytics.W_ALREADY_INITIALIZED, GameAnalytics.initializeSdk(app, "other", COMPANY_ID, APP_VERSION, true));
        assertEquals(APP_ID, settings.getObjectForKey("appId"));
    }

    @Test
    public void traceBeforeInitializeAnswersNotInitialized() {
        forgetInitialization();
        Settings.getInstance().removeObjectForKey("useLoggingUserId"); // as in a new process
        assertEquals(Analytics.E_NOT_INITIALIZED, GameAnalytics.traceLevelUp(1));
    }

    @Test
    public void activationWithoutAnActivityBeforeTheDeviceIdStillRegistersPush() {
        forgetInitialization();
        assertEquals(Analytics.S_SUCCESS, GameAnalytics.initializeSdk(app, APP_ID, COMPANY_ID, APP_VERSION, true));
        GameAnalytics.setGcmSenderId(GCM_SENDER);
        Analytics.sDeviceIdCollected = false; // as at a first launch
        Settings.getInstance().removeObjectForKey("push_token");
        // a game (or the Unity plug-in with no current activity) may pass null
        assertEquals(Analytics.S_SUCCESS, GameAnalytics.traceActivation(null));
        await("push token stored", () -> null != Settings.getInstance().getObjectForKey("push_token"));
    }

    @Test
    public void missingInputGivesItsErrorCode() {
        forgetInitialization();
        assertEquals(Analytics.E_APP_ID_IS_EMPTY, GameAnalytics.initializeSdk(app, null, COMPANY_ID, APP_VERSION, true));
        assertEquals(Analytics.E_ENTERPRISE_ID_IS_EMPTY, GameAnalytics.initializeSdk(app, APP_ID, null, APP_VERSION, true));
        assertEquals(Analytics.E_APP_VERSION_IS_EMPTY, GameAnalytics.initializeSdk(app, APP_ID, COMPANY_ID, null, true));
        assertEquals(Analytics.E_NOT_INITIALIZED, GameAnalytics.setUserId(USER_ID, true));

        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String store = metaData.getString("com.pridalio.android.analytics.appstore");
        metaData.remove("com.pridalio.android.analytics.appstore");
        try {
            assertEquals(Analytics.E_MANIFEST_APPSTORE_MISSING, GameAnalytics.initializeSdk(app, APP_ID, COMPANY_ID, APP_VERSION, true));
        } finally {
            metaData.putString("com.pridalio.android.analytics.appstore", store);
        }
    }
}
