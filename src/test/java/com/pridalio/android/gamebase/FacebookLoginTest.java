package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredentialConstants;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.stubs.facebook.FacebookAccounts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Job: Facebook login through Gamebase.login(activity, "facebook"): the Facebook login screen (its
 * stand-in answers with the token of the account that signed in), the Graph "me" profile, then the
 * Gamebase gateway's idPLogin; logout; cancel and error.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends GamebaseTestSupport {
    private static final String FB_APP_ID = "fb-app-1";

    @Before
    public void setUp() throws Exception {
        startGateway();
        gateway.app(APP_ID).idP("facebook", FB_APP_ID);
        AccessToken.setCurrentAccessToken(null);
        initialize(false).success();
        logoutIfLoggedIn();
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
        AccessToken.setCurrentAccessToken(null);
    }

    private static JSONObject account() throws Exception {
        return new JSONObject().put("id", "fb-100").put("name", "Kim Min").put("email", "kim@example.com")
                .put("gender", "female").put("birthday", "01/02/1990").put("location", "Seoul");
    }

    private ShadowActivity.IntentForResult loginScreen() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, started.requestCode);
        return started;
    }

    @Test
    public void loginWithTheSignedInAccountGivesTokenAndProfileThenLogoutClearsThem() throws Exception {
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "facebook", result::set);

        ShadowActivity.IntentForResult screen = loginScreen();
        assertEquals(java.util.Arrays.asList("public_profile", "email", "user_friends"),
                screen.intent.getStringArrayListExtra("permissions"));
        String token = FacebookAccounts.signIn(FB_APP_ID, account());
        Gamebase.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(FacebookAccounts.EXTRA_ACCESS_TOKEN, token));

        AuthToken authToken = result.success();
        assertEquals(authToken.getUserId(), Gamebase.getUserID());
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        assertEquals(token, Gamebase.getAuthProviderAccessToken("facebook"));
        assertEquals("fb-100", Gamebase.getAuthProviderUserID("facebook"));
        AuthProviderProfile profile = Gamebase.getAuthProviderProfile("facebook");
        assertEquals("fb-100", profile.getUserId());
        assertEquals("Kim Min", profile.get("name"));
        assertEquals("01/02/1990", profile.get("birthday"));
        assertFalse(profile.information.containsKey("location"));  // not asked of Graph "me"
        JSONObject idPInfo = idPLoginInfo();
        assertEquals(FB_APP_ID, idPInfo.getString("clientId"));
        assertEquals(token, idPInfo.getString("accessToken"));

        assertNull(call((GamebaseCallback cb) -> Gamebase.logout(cb)));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Gamebase.getAuthProviderAccessToken("facebook"));
        assertNull(Gamebase.getAuthProviderProfile("facebook"));
    }

    @Test
    public void aStillValidCachedTokenLogsInWithoutTheLoginScreenAndARevokedOneShowsIt() throws Exception {
        String token = FacebookAccounts.signIn(FB_APP_ID, account());
        AccessToken.setCurrentAccessToken(new AccessToken(token, FB_APP_ID, "fb-100", Collections.singleton("email")));
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "facebook", result::set);
        result.success();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(token, idPLoginInfo().getString("accessToken"));
        call((GamebaseCallback cb) -> Gamebase.logout(cb));

        FacebookAccounts.revoke(token);
        AccessToken.setCurrentAccessToken(new AccessToken(token, FB_APP_ID, "fb-100", Collections.singleton("email")));
        Result<AuthToken> again = new Result<>();
        Gamebase.login(activity, "facebook", again::set);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = loginScreen();
        String fresh = FacebookAccounts.signIn(FB_APP_ID, account());
        Gamebase.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(FacebookAccounts.EXTRA_ACCESS_TOKEN, fresh));
        again.success();
        assertEquals(fresh, Gamebase.getAuthProviderAccessToken("facebook"));
    }

    @Test
    public void credentialLoginsAreTheAccountThatFacebookIssuedTheTokenTo() throws Exception {
        String member = credentialLogin(FacebookAccounts.signIn(FB_APP_ID, account())).success().getUserId();
        call((GamebaseCallback cb) -> Gamebase.logout(cb));
        assertEquals(member, credentialLogin(FacebookAccounts.signIn(FB_APP_ID, account())).success().getUserId());
        assertNull(call((GamebaseCallback cb) -> Gamebase.logout(cb)));
        GamebaseException refused = credentialLogin("EAAneverissued").await().exception;
        assertTrue(refused.toString(), refused.toString().contains("does not know"));
    }

    private Result<AuthToken> credentialLogin(String token) {
        Map<String, Object> credential = new HashMap<>();
        credential.put(AuthProviderCredentialConstants.PROVIDER_NAME, "facebook");
        credential.put(AuthProviderCredentialConstants.ACCESS_TOKEN, token);
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, credential, result::set);
        return result;
    }

    @Test
    public void cancelAndErrorOfTheLoginScreen() {
        Result<AuthToken> canceled = new Result<>();
        Gamebase.login(activity, "facebook", canceled::set);
        Gamebase.onActivityResult(loginScreen().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(3001, canceled.await().exception.getCode());

        Result<AuthToken> failed = new Result<>();
        Gamebase.login(activity, "facebook", failed::set);
        Gamebase.onActivityResult(loginScreen().requestCode, Activity.RESULT_OK,
                new Intent().putExtra(FacebookAccounts.EXTRA_ERROR_MESSAGE, "net::ERR_CONNECTION_RESET"));
        assertEquals(3009, failed.await().exception.getCode());
        assertTrue(failed.exception.toString().contains("ERR_CONNECTION_RESET"));
        assertFalse(GamebaseAuth.getInstance().isLogin());
    }

    private JSONObject idPLoginInfo() throws Exception {
        JSONObject found = null;
        for (JSONObject request : gateway.requests()) {
            if ("idPLogin".equals(request.getString("apiId"))) {
                found = request;
            }
        }
        return new JSONObject(found.getString("payload")).getJSONObject("idPInfo");
    }
}
