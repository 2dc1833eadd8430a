package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.google.AuthGoogleProfile;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.stubs.google.GoogleAccounts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job: Google sign-in through Gamebase.login(activity, "google"): the adapter (found through its
 * AuthProviderFactory) connects to Play services, starts the sign-in intent, and logs in to the
 * gateway with the server auth code; profile; cancel (12501) and error; logout and withdraw.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest extends GamebaseTestSupport {
    private static final String CLIENT_ID = "1234-abcd.apps.googleusercontent.com";

    @Before
    public void setUp() throws Exception {
        startGateway();
        gateway.app(APP_ID).idP("google", CLIENT_ID);
        initialize(false).success();
        logoutIfLoggedIn();
        GoogleAccounts.addAccount("g-200", "lee@example.com", "Lee Jun", "Jun", "Lee", "https://photos.example/lee.png");
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
    }

    private ShadowActivity.IntentForResult signInScreen() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleAccounts.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(1000, started.requestCode);
        return started;
    }

    @Test
    public void signInGivesServerAuthCodeAndProfileThenLogoutAndWithdrawSignOut() throws Exception {
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "google", result::set);
        ShadowActivity.IntentForResult screen = signInScreen();
        Gamebase.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                GoogleAccounts.choose(screen.intent, "lee@example.com"));
        String member = result.success().getUserId();

        String code = Gamebase.getAuthProviderAccessToken("google");
        assertTrue(code.startsWith("4/"));
        assertEquals("g-200", Gamebase.getAuthProviderUserID("google"));
        AuthGoogleProfile profile = (AuthGoogleProfile) Gamebase.getAuthProviderProfile("google");
        assertEquals("Lee Jun", profile.getDisplayName());
        assertEquals("lee@example.com", profile.getEmail());
        assertEquals("https://photos.example/lee.png", profile.getPhotoUrl());
        JSONObject idPInfo = null;
        for (JSONObject request : gateway.requests()) {
            if ("idPLogin".equals(request.getString("apiId"))) {
                idPInfo = new JSONObject(request.getString("payload")).getJSONObject("idPInfo");
            }
        }
        assertEquals(code, idPInfo.getString("authorizationCode"));
        assertTrue(GoogleAccounts.isSignedIn(activity.getPackageName(), "g-200"));

        assertNull(call((GamebaseCallback cb) -> Gamebase.logout(cb)));
        waitFor(() -> !GoogleAccounts.isSignedIn(activity.getPackageName(), "g-200"));
        assertNull(Gamebase.getAuthProviderProfile("google"));

        // The client stays connected: a second sign-in starts the intent at once.
        Result<AuthToken> again = new Result<>();
        Gamebase.login(activity, "google", again::set);
        screen = signInScreen();
        Gamebase.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                GoogleAccounts.choose(screen.intent, "lee@example.com"));
        assertEquals(member, again.success().getUserId());    // the same account is the same member
        assertNull(call((GamebaseCallback cb) -> Gamebase.withdraw(cb)));
        waitFor(() -> !GoogleAccounts.isSignedIn(activity.getPackageName(), "g-200"));
    }

    @Test
    public void backingOutCancelsAndAFailedSignInIsAnError() {
        Result<AuthToken> canceled = new Result<>();
        Gamebase.login(activity, "google", canceled::set);
        Gamebase.onActivityResult(signInScreen().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(3001, canceled.await().exception.getCode());

        Result<AuthToken> failed = new Result<>();
        Gamebase.login(activity, "google", failed::set);
        ShadowActivity.IntentForResult screen = signInScreen();
        Gamebase.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                GoogleAccounts.failure(GoogleAccounts.SIGN_IN_FAILED, "SIGN_IN_FAILED"));
        GamebaseException error = failed.await().exception;
        assertEquals(3009, error.getCode());
        assertTrue(error.toString(), error.toString().contains("12500"));
        assertFalse(GamebaseAuth.getInstance().isLogin());
    }
}
