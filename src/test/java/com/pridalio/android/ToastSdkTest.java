package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Log;

import com.pridalio.android.util.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** ToastSdk initialize / debug mode / user id. */
@RunWith(RobolectricTestRunner.class)
public class ToastSdkTest {

    private Application app;

    @Before
    public void setUp() {
        CoreTestState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        CoreTestState.reset();
        ToastLog.setLogLevel(Log.WARN);
    }

    @Test
    public void initializeKeepsIdsAndFirstActivityStartsSession() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        assertFalse(ToastSdk.isInitialized());

        ToastSdk.initialize(app);

        assertTrue(ToastSdk.isInitialized());
        assertEquals("0.29.0", ToastSdk.getSdkVersion());
        assertEquals(app, ToastSdk.getApplicationContext());

        ToastCore core = ToastCore.getInstance();
        String installationId = core.getInstallationId(app);
        String deviceId = core.getDeviceId(app);
        // Kept in the core preferences; the device id is the name-based UUID of ANDROID_ID.
        SecurePreferences prefs = new SecurePreferences(app, "com.pridalio.ToastCore.Preferences");
        assertEquals(installationId, prefs.getString("com.pridalio.InstallationId", null));
        assertEquals(deviceId, prefs.getString("com.pridalio.DeviceId", null));
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f6".getBytes("UTF-8")).toString(), deviceId);

        // No session until the first activity is created; later activities keep it.
        assertNull(core.getSessionId());
        Robolectric.buildActivity(Activity.class).setup();
        String sessionId = core.getSessionId();
        assertNotNull(sessionId);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(sessionId, core.getSessionId());

        // A second initialize keeps the first state.
        ToastSdk.initialize(app);
        assertEquals(installationId, core.getInstallationId(app));
    }

    @Test
    public void storedIdsSurviveANewProcess() {
        ToastSdk.initialize(app);
        String installationId = ToastCore.getInstance().getInstallationId(app);
        String deviceId = ToastCore.getInstance().getDeviceId(app);

        CoreTestState.reset();   // a new process: memory gone, preferences kept
        ToastSdk.initialize(app);
        assertEquals(installationId, ToastCore.getInstance().getInstallationId(app));
        assertEquals(deviceId, ToastCore.getInstance().getDeviceId(app));
        assertNotEquals(installationId, ToastCore.getInstance().getFallbackInstallationId());
    }

    @Test
    public void setDebugModeChangesLogLevel() {
        ToastSdk.setDebugMode(true);
        assertTrue(ToastSdk.isDebugMode());
        assertTrue(ToastLog.isLoggable(Log.DEBUG));

        ToastSdk.setDebugMode(false);
        assertFalse(ToastSdk.isDebugMode());
        assertFalse(ToastLog.isLoggable(Log.INFO));
        assertTrue(ToastLog.isLoggable(Log.WARN));
    }

    @Test
    public void setUserIdBroadcastsChange() {
        ToastSdk.initialize(app);
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(ToastSdk.getUserId());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter(ToastCore.USER_ID_CHANGED_ACTION));

        ToastSdk.setUserId("user-1");
        ToastSdk.setUserId("user-1");   // same value: no broadcast
        assertEquals("user-1", ToastSdk.getUserId());
        assertTrue(received.isEmpty());  // delivered later, on the main thread
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals("user-1", received.get(0));

        ToastSdk.setUserId(null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());
        assertNull(received.get(1));

        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        ToastSdk.setUserId("user-2");
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());
    }

    @Test(expected = IllegalStateException.class)
    public void setUserIdBeforeInitializeThrows() {
        ToastSdk.setUserId("someone");
    }
}
