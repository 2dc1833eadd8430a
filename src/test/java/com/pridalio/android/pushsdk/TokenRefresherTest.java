package com.pridalio.android.pushsdk;

import static com.pridalio.android.pushsdk.PushSdkTestSupport.SENDER_ID;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.app;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.registerGcm;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.server;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.pridalio.stubs.pushsdk.PushSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A new instance-id token is registered again, from the parameters of the last register. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefresherTest {

    @Test
    public void tokenRefreshReRegistersTheNewTokenInPlaceOfTheOld() throws Exception {
        PushSdkServer server = server();
        String oldToken = registerGcm("refreshKey", "user-r");
        // The instance id is reset (as after its data is cleared): GCM issues a new token and tells
        // the app's InstanceIDListenerService.
        app().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        String newToken = InstanceID.getInstance(app()).getToken(SENDER_ID, "GCM");
        assertNotEquals(oldToken, newToken);

        Robolectric.buildService(GcmIdListener.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);

        waitFor("new token at the server", () -> server.token("refreshKey", newToken) != null);
        List<JSONObject> tokens = server.tokens("refreshKey");
        assertEquals("the old token was replaced", 1, tokens.size());
        assertEquals("user-r", tokens.get(0).getString("uid"));
    }
}
