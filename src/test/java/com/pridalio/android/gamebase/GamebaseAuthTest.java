package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredentialConstants;
import com.pridalio.stubs.StubHosts;
import com.pridalio.stubs.gamebase.GamebaseGateway;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Jobs: login (guest, credential, last provider), mapping, logout / withdraw, account queries. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest extends GamebaseTestSupport {

    @Before
    public void setUp() throws Exception {
        startGateway();
        gateway.app(APP_ID).idP("testidp", "testidp-client").idP("twitter", "twitter-client");
        initialize(false).success();
        logoutIfLoggedIn();
        resetHeartbeatClock();
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
    }

    @Test
    public void guestLoginKeepsTokenAndProviderAndStartsHeartbeat() throws Exception {
        AuthToken token = loginGuest().success();

        assertNotNull(token.getUserId());
        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertTrue(gateway.hasToken(Gamebase.getAccessToken()));
        assertEquals("guest", PreferencesUtil.getString("auth_last_logged_in_provider", null));
        assertEquals(Gamebase.getAccessToken(),
                new JSONObject(PreferencesUtil.getString("auth_gamebase_token", null)).getString("accessToken"));
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());

        assertTrue(heartbeatScheduled());
        waitFor(() -> gateway.heartbeats(token.getUserId()) == 1);

        Result<AuthToken> again = new Result<>();
        Gamebase.login(activity, "guest", again::set);
        assertEquals(3201, again.await().exception.getCode());  // already logged in
    }

    @Test
    public void credentialLoginGoesStraightToTheGateway() throws Exception {
        Map<String, Object> credential = new HashMap<>();
        credential.put(AuthProviderCredentialConstants.PROVIDER_NAME, "twitter");
        credential.put(AuthProviderCredentialConstants.ACCESS_TOKEN, "tw-token-1");
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, credential, result::set);

        assertNotNull(result.success().getUserId());
        assertEquals("twitter", Gamebase.getLastLoggedInProvider());
        JSONObject request = lastRequest("idPLogin");
        JSONObject idPInfo = new JSONObject(request.getString("payload")).getJSONObject("idPInfo");
        assertEquals("twitter-client", idPInfo.getString("clientId"));
        assertEquals("tw-token-1", idPInfo.getString("accessToken"));
    }

    private JSONObject lastRequest(String apiId) throws Exception {
        JSONObject found = null;
        for (JSONObject request : gateway.requests()) {
            if (apiId.equals(request.getString("apiId"))) {
                found = request;
            }
        }
        assertNotNull(apiId, found);
        return found;
    }

    @Test
    public void unknownProviderIsRefused() {
        Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "Facebook", result::set);
        assertEquals(3202, result.await().exception.getCode());
    }

    @Test
    public void lastLoggedInProviderLogsInAgainAfterARestart() throws Exception {
        String userId = loginGuest().success().getUserId();

        initialize(false).success();            // a new app start: the token comes from preferences only
        assertNull(Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        Result<AuthToken> result = new Result<>();
        Gamebase.loginForLastLoggedInProvider(result::set);
        assertEquals(userId, result.success().getUserId());
        assertEquals("guest", new JSONObject(lastRequest("tokenLogin").getString("payload"))
                .getJSONObject("tokenInfo").getString("idPCode"));
    }

    @Test
    public void tokenThatTheGatewayNoLongerKnowsIsCleared() throws Exception {
        loginGuest().success();
        gateway.close();                         // the gateway restarts and forgets its tokens
        GamebaseWebSocket.getInstance().disconnect();
        gateway = GamebaseGateway.start(StubHosts.sslContext());
        gateway.registerApp(APP_ID);

        Result<AuthToken> result = new Result<>();
        Gamebase.loginForLastLoggedInProvider(result::set);
        GamebaseException exception = result.await().exception;
        assertEquals(3102, exception.getCode());  // AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO
        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
    }

    @Test
    public void addAndRemoveMapping() {
        loginGuest().success();

        Result<AuthToken> added = new Result<>();
        Gamebase.addMapping(activity, "TestIdp", added::set);
        added.success();
        assertEquals(Arrays.asList("guest", "testidp"), Gamebase.getAuthMappingList());
        assertEquals("testidp-user-testidp-token", Gamebase.getAuthProviderUserID("testidp"));

        Result<AuthToken> twice = new Result<>();
        Gamebase.addMapping(activity, "testidp", twice::set);
        assertEquals(3303, twice.await().exception.getCode());  // already has the same IdP

        assertNull(call(cb -> Gamebase.removeMapping("testidp", cb)));
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());
        assertNull(Gamebase.getAuthProviderAccessToken("testidp"));   // provider logged out

        assertEquals(3402, call(cb -> Gamebase.removeMapping("guest", cb)).getCode());  // last mapped IdP
    }

    @Test
    public void mappingAnIdPOfAnotherMemberIsRefused() {
        Map<String, Object> info = new HashMap<>();
        info.put("token", "shared");
        String guestMember = loginGuest().success().getUserId();
        Result<AuthToken> added = new Result<>();
        Gamebase.addMapping(activity, "testidp", info, added::set);
        added.success();
        assertNull(call(cb -> Gamebase.logout(cb)));

        Map<String, Object> credential = new HashMap<>();
        credential.put(AuthProviderCredentialConstants.PROVIDER_NAME, "twitter");
        credential.put(AuthProviderCredentialConstants.ACCESS_TOKEN, "tw-other");
        Result<AuthToken> other = new Result<>();
        Gamebase.login(activity, credential, other::set);
        assertNotEquals(guestMember, other.success().getUserId());

        Result<AuthToken> again = new Result<>();
        Gamebase.addMapping(activity, "testidp", info, again::set);
        assertEquals(3302, again.await().exception.getCode());  // already mapped to another member
    }

    @Test
    public void logoutClearsTokenAndStopsHeartbeat() throws Exception {
        String token = loginGuest().success().getAccessToken();

        assertNull(call(cb -> Gamebase.logout(cb)));

        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        assertFalse(gateway.hasToken(token));
        assertFalse(heartbeatScheduled());
        assertEquals("{}", PreferencesUtil.getString("auth_gamebase_token", null));
        assertEquals(2, call(cb -> Gamebase.logout(cb)).getCode());   // not logged in
    }

    @Test
    public void withdrawRemovesTheMember() throws Exception {
        String userId = loginGuest().success().getUserId();

        assertNull(call(cb -> Gamebase.withdraw(cb)));

        assertFalse(gateway.isMember(userId));
        assertNull(Gamebase.getUserID());
        assertFalse(heartbeatScheduled());
    }

    @Test
    public void accountQueries() {
        AuthToken token = loginGuest().success();

        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals("GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID(),
                Gamebase.getAuthProviderAccessToken("GUEST"));
        assertNull(Gamebase.getAuthProviderUserID("guest"));
        assertNull(Gamebase.getAuthProviderProfile("guest"));
    }
}
