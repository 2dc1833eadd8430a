package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs: Gamebase.Network, Gamebase.Util (toast, dialogs, permissions), info getters. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.activeApp(activity.getApplication());
    }

    @Test
    public void networkStateAndChangeListener() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Gamebase.Network.isConnected());
        assertEquals(NetworkManager.TYPE_WIFI, Gamebase.Network.getType());

        final List<Integer> changes = new ArrayList<>();
        NetworkManager.OnChangedStatusListener listener = changes::add;
        assertTrue(Gamebase.Network.addOnChangedStatusListener(listener));
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(NetworkManager.TYPE_NOT), changes);
        assertFalse(Gamebase.Network.isConnected());

        assertTrue(Gamebase.Network.removeOnChangedStatusListener(listener));
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
    }

    @Test
    public void toastAndAlertDialogs() {
        Gamebase.Util.showToast(activity, "Hello", Toast.LENGTH_SHORT);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        Gamebase.Util.showAlertDialog(activity, "Title", "Message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        final List<String> clicked = new ArrayList<>();
        Gamebase.Util.showAlertDialog(activity, "Title", "Continue?", "Yes", (d, w) -> clicked.add("yes"),
                "No", (d, w) -> clicked.add("no"), null, false);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("no"), clicked);
    }

    /** Starts what requestPermissions started and answers its permission request. */
    private GamebaseException requestPermissions(List<String> permissions, int... grants) {
        final GamebaseException[] result = new GamebaseException[1];
        final boolean[] success = new boolean[1];
        PermissionsUtil.RequestPermissionCallback callback = new PermissionsUtil.RequestPermissionCallback() {
            public void onSuccess() {
                success[0] = true;
            }

            public void onError(GamebaseException error) {
                result[0] = error;
            }
        };
        Gamebase.Util.requestPermissions(activity, permissions, callback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GetPermissionsActivity screen = Robolectric.buildActivity(GetPermissionsActivity.class, intent).setup().get();
        assertEquals(permissions, Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                permissions.toArray(new String[0]), grants);
        assertTrue(screen.isFinishing());
        assertTrue(success[0] || result[0] != null);
        return result[0];
    }

    @Test
    public void requestPermissionsThroughGetPermissionsActivity() {
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        assertEquals(null, requestPermissions(camera, PackageManager.PERMISSION_GRANTED));
        assertEquals(5, requestPermissions(camera, PackageManager.PERMISSION_DENIED).getCode());
        assertEquals(5, requestPermissions(camera).getCode());   // interrupted: no results
        final GamebaseException[] empty = new GamebaseException[1];
        Gamebase.Util.requestPermissions(activity, Collections.<String>emptyList(),
                new PermissionsUtil.RequestPermissionCallback() {
                    public void onSuccess() {
                    }

                    public void onError(GamebaseException error) {
                        empty[0] = error;
                    }
                });
        assertEquals(3, empty[0].getCode());

        assertFalse(Gamebase.Util.checkPermissions(activity, camera));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Gamebase.Util.checkPermissions(activity, camera));
    }

    @Test
    public void infoGetters() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("kr");
        shadowOf(tm).setSimOperator("45005");
        shadowOf(tm).setSimOperatorName("SKTelecom");

        assertEquals("1.1.3.3", Gamebase.getSDKVersion());
        assertEquals("KR", Gamebase.getCountryCodeOfUSIM());
        assertEquals("45005", Gamebase.getCarrierCode());
        assertEquals("SKTelecom", Gamebase.getCarrierName());
        assertEquals(java.util.Locale.getDefault().getCountry().toUpperCase(), Gamebase.getCountryCodeOfDevice());
        assertEquals(java.util.Locale.getDefault().getLanguage(), Gamebase.getLanguageCode());
        assertNotNull(Gamebase.getCountryCode());

        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        Gamebase.setDebugMode(false);
        assertFalse(Gamebase.isDebugMode());
    }
}
