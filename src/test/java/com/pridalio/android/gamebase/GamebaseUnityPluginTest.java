package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.unityplugin.GamebaseUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unity bridge (018): the engine's calls, as UnityMessage JSON through GamebaseUnityPlugin, and the
 * replies that reach UnityPlayer.UnitySendMessage (the stand-in records them).
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseUnityPluginTest extends GamebaseTestSupport {
    private static final AtomicInteger HANDLES = new AtomicInteger(100);

    @Before
    public void setUp() throws Exception {
        startGatewayWithoutActiveApp();     // the plug-in's initialize makes the app active
        gateway.app(APP_ID).idP("testidp", "testidp-client").idP("twitter", "twitter-client");
        UnityPlayer.currentActivity = activity;
        JSONObject reply = async("gamebase://initialize", new JSONObject().put("appID", APP_ID).put("appVersion", "1.0.0")
                .put("zoneType", "real").put("storeCode", "GG").put("enablePopup", false)
                .put("displayLanguageCode", "ko").toString());
        assertEquals("", reply.getString("gamebaseError"));
        logoutIfLoggedIn();
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
    }

    private static String message(String scheme, int handle, String jsonData, String extraData) throws Exception {
        return new JSONObject().put("scheme", scheme).put("handle", handle).put("jsonData", jsonData)
                .put("extraData", extraData).put("gameObjectName", "GamebaseUnity")
                .put("responseMethodName", "OnAsyncEvent").toString();
    }

    static String sync(String scheme, String jsonData) throws Exception {
        return GamebaseUnityPlugin.syncMessage(message(scheme, -1, jsonData, ""));
    }

    /** Sends an async message; returns the reply with its handle (waits for it). */
    static JSONObject async(String scheme, String jsonData) throws Exception {
        return async(scheme, jsonData, "", scheme);
    }

    static JSONObject async(String scheme, String jsonData, String extraData, String replyScheme) throws Exception {
        int handle = HANDLES.incrementAndGet();
        GamebaseUnityPlugin.asyncMessage(message(scheme, handle, jsonData, extraData));
        return reply(replyScheme, handle);
    }

    static JSONObject reply(String scheme, int handle) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            synchronized (UnityPlayer.SENT_MESSAGES) {
                for (String[] sent : UnityPlayer.SENT_MESSAGES) {
                    if (!"GamebaseUnity".equals(sent[0])) {
                        continue;       // other SDKs' messages to Unity
                    }
                    try {
                        JSONObject json = new JSONObject(sent[2]);
                        if (json.getString("scheme").equals(scheme) && json.getInt("handle") == handle) {
                            found[0] = json;
                        }
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int errorCode(JSONObject reply) throws Exception {
        String error = reply.getString("gamebaseError");
        return error.isEmpty() ? 0 : new JSONObject(error).getInt("code");
    }

    @Test
    public void initializeAndGetters() throws Exception {
        assertEquals(200, new JSONObject(sync("gamebase://getLaunchingInformations", "")).getJSONObject("launching")
                .getJSONObject("status").getInt("code"));
        assertEquals("1.1.3.3", sync("gamebase://getSDKVersion", ""));
        assertEquals("{\"isSandbox\":false}", sync("gamebase://isSandbox", ""));
        assertEquals("ko", sync("gamebase://getDisplayLanguageCode", ""));
        sync("gamebase://setDisplayLanguageCode", "ja");
        assertEquals("ja", sync("gamebase://getDisplayLanguageCode", ""));
        assertEquals(java.util.Locale.getDefault().getLanguage(), sync("gamebase://getDeviceLanguageCode", ""));
        assertEquals("ZZ", sync("gamebase://getCountryCodeOfUSIM", ""));

        GamebaseUnityPlugin.asyncMessage(message("gamebase://setDebugMode", 1, "{\"isDebugMode\":true}", ""));
        assertTrue(Gamebase.isDebugMode());
        GamebaseUnityPlugin.asyncMessage(message("gamebase://setDebugMode", 1, "{\"isDebugMode\":false}", ""));
        assertFalse(Gamebase.isDebugMode());
    }

    @Test
    public void observerAndServerPushEvents() throws Exception {
        int handle = HANDLES.incrementAndGet();
        GamebaseUnityPlugin.syncMessage(message("gamebase://addObserver", handle, "", ""));
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject observed = new JSONObject(reply("gamebase://addObserver", handle).getString("jsonData"));
        assertEquals("network", observed.getString("type"));

        int pushHandle = HANDLES.incrementAndGet();
        GamebaseUnityPlugin.syncMessage(message("gamebase://addServerPushEvent", pushHandle, "", ""));
        gateway.push("kickout", "{\"reason\":\"maintenance\"}");
        JSONObject pushed = new JSONObject(reply("gamebase://addServerPushEvent", pushHandle).getString("jsonData"));
        assertEquals("kickout", pushed.getString("type"));
        assertEquals("{\"reason\":\"maintenance\"}", pushed.getString("data"));

        GamebaseUnityPlugin.syncMessage(message("gamebase://removeServerPushEvent", -1, "", ""));
        GamebaseUnityPlugin.syncMessage(message("gamebase://removeObserver", -1, "", ""));
    }

    @Test
    public void initializeAgainKeepsOneNetworkReceiver() throws Exception {
        assertEquals("", async("gamebase://initialize", "{\"appID\":\"" + APP_ID + "\",\"appVersion\":\"1.0.0\"}")
                .getString("gamebaseError"));
        int handle = HANDLES.incrementAndGet();
        GamebaseUnityPlugin.syncMessage(message("gamebase://addObserver", handle, "", ""));
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        reply("gamebase://addObserver", handle);
        GamebaseUnityPlugin.syncMessage(message("gamebase://removeObserver", -1, "", ""));
        synchronized (UnityPlayer.SENT_MESSAGES) {
            assertEquals(1, UnityPlayer.SENT_MESSAGES.stream().filter(sent -> sent[2].contains("\"handle\":" + handle + ",")).count());
        }
    }

    @Test
    public void loginMappingAndLogout() throws Exception {
        JSONObject login = async("gamebase://login", "{\"providerName\":\"guest\"}");
        String userId = new JSONObject(login.getString("jsonData")).getJSONObject("member").getString("userId");
        assertEquals(userId, sync("gamebase://getUserID", ""));
        assertEquals("guest", sync("gamebase://getLastLoggedInProvider", ""));

        assertEquals(0, errorCode(async("gamebase://addMapping", "{\"providerName\":\"testidp\"}")));
        assertEquals("[\"guest\",\"testidp\"]", sync("gamebase://getAuthMappingList", ""));
        assertEquals("testidp-user-testidp-token", sync("gamebase://getAuthProviderUserID", "testidp"));
        assertEquals(0, errorCode(async("gamebase://removeMapping", "{\"providerName\":\"testidp\"}")));

        assertEquals(0, errorCode(async("gamebase://logout", "")));
        assertEquals("", sync("gamebase://getUserID", ""));
        JSONObject again = async("gamebase://loginForLastLoggedInProvider", "");
        assertEquals(3102, errorCode(again));          // the token was cleared by the logout

        JSONObject withInfo = async("gamebase://loginWithAdditionalInfo",
                "{\"providerName\":\"guest\",\"additionalInfo\":{\"unused\":1}}");
        assertEquals(userId, new JSONObject(withInfo.getString("jsonData")).getJSONObject("member").getString("userId"));
        assertEquals(Gamebase.getAuthProviderAccessToken("guest"), sync("gamebase://getAuthProviderAccessToken", "guest"));
        assertEquals("", sync("gamebase://getAuthProviderProfile", "guest"));   // the guest has no profile
        assertEquals(0, errorCode(async("gamebase://withdraw", "")));
        assertFalse(gateway.isMember(userId));
    }

    @Test
    public void forcedMappingMovesTheIdPToThisMember() throws Exception {
        async("gamebase://loginWithCredentialInfo",
                "{\"provider_name\":\"twitter\",\"access_token\":\"tw-owner\"}");
        async("gamebase://addMappingWithAdditionalInfo", "{\"providerName\":\"testidp\",\"additionalInfo\":{\"token\":\"shared\"}}");
        async("gamebase://logout", "");

        async("gamebase://login", "{\"providerName\":\"guest\"}");
        JSONObject refused = async("gamebase://addMappingWithAdditionalInfo",
                "{\"providerName\":\"testidp\",\"additionalInfo\":{\"token\":\"shared\"}}");
        assertEquals(3302, errorCode(refused));
        String detail = new JSONObject(refused.getString("gamebaseError")).toString();
        String key = detail.replaceAll(".*forcingMappingKey: ([0-9a-f-]+).*", "$1");

        JSONObject forced = async("gamebase://addMappingForciblyWithAdditionalInfo", new JSONObject()
                .put("providerName", "testidp").put("forcingMappingKey", key)
                .put("additionalInfo", new JSONObject().put("token", "shared")).toString());
        assertEquals(0, errorCode(forced));
        assertEquals("[\"guest\",\"testidp\"]", sync("gamebase://getAuthMappingList", ""));
    }

    @Test
    public void transferAccountMovesTheMemberToAnotherDevice() throws Exception {
        String owner = new JSONObject(async("gamebase://loginWithCredentialInfo",
                "{\"provider_name\":\"twitter\",\"access_token\":\"tw-transfer\"}").getString("jsonData"))
                .getJSONObject("member").getString("userId");
        JSONObject account = new JSONObject(async("gamebase://issueTransferAccount", "").getString("jsonData"))
                .getJSONObject("account");
        JSONObject renewed = new JSONObject(async("gamebase://renewTransferAccount",
                "{\"renewalModeType\":\"MANUAL\",\"renewalTargetType\":0,\"accountPassword\":\"new-pass\"}")
                .getString("jsonData")).getJSONObject("account");
        assertEquals(account.getString("id"), renewed.getString("id"));
        assertEquals("new-pass", renewed.getString("password"));
        assertFalse(new JSONObject(async("gamebase://queryTransferAccount", "").getString("jsonData"))
                .getJSONObject("account").has("password"));
        async("gamebase://logout", "");

        JSONObject transferred = async("gamebase://transferAccountWithIdPLogin", new JSONObject()
                .put("accountId", account.getString("id")).put("accountPassword", "new-pass").toString());
        assertEquals(owner, new JSONObject(transferred.getString("jsonData")).getJSONObject("member").getString("userId"));
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        async("gamebase://logout", "");
        assertEquals(3999, errorCode(async("gamebase://transferAccountWithIdPLogin", new JSONObject()
                .put("accountId", account.getString("id")).put("accountPassword", "wrong").toString())));
    }

    @Test
    public void banInfoOfARefusedLogin() throws Exception {
        String userId = new JSONObject(async("gamebase://login", "{\"providerName\":\"guest\"}").getString("jsonData"))
                .getJSONObject("member").getString("userId");
        async("gamebase://logout", "");
        gateway.ban(userId, "Cheating");

        assertEquals(3004, errorCode(async("gamebase://login", "{\"providerName\":\"guest\"}")));
        JSONObject ban = new JSONObject(sync("gamebase://getBanInfo", ""));
        assertEquals(userId, ban.getString("userId"));
        assertEquals("Cheating", ban.getString("message"));
    }

    @Test
    public void purchaseAndPushReachTheirAdapters() throws Exception {
        boolean iap = present("com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter");
        assertEquals(iap ? 2 : 10, errorCode(async("gamebase://requestPurchaseSeq", "{\"itemSeq\":1001}")));
        assertEquals(iap ? 2 : 10, errorCode(async("gamebase://requestActivatedPurchases", "")));
        assertEquals(iap ? 2 : 10, errorCode(async("gamebase://requestItemListPurchasable", "")));
        sync("gamebase://setStoreCode", "TS");
        assertEquals("TS", sync("gamebase://getStoreCode", ""));
        sync("gamebase://setStoreCode", "GG");

        boolean push = present("com.pridalio.android.gamebase.push.fcm.PushFCMAdapter")
                || present("com.pridalio.android.gamebase.push.tencent.PushTencentAdapter");
        assertEquals(push ? 2 : 10, errorCode(async("gamebase://registerPush",
                "{\"pushEnabled\":true,\"adAgreement\":false,\"adAgreementNight\":false}")));
        assertEquals(push ? 2 : 10, errorCode(async("gamebase://queryPush", "")));
    }

    @Test
    public void webViewWithSchemeEventsAndClose() throws Exception {
        GamebaseUnityPlugin.asyncMessage(message("gamebase://openWebBrowser", 1, "https://www.example/", ""));
        assertEquals("https://www.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        int handle = HANDLES.incrementAndGet();
        GamebaseUnityPlugin.asyncMessage(message("gamebase://showWebView", handle,
                "{\"url\":\"https://www.example/event\",\"configuration\":{\"title\":\"Event\",\"isBackButtonVisible\":true,\"colorA\":255}}",
                "{\"schemeEvent\":7,\"schemeList\":[\"mygame://reward\"]}"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity page = controller.get();
        WebView webView = page.findViewById(com.pridalio.android.gamebase.base.R.id.webview);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mygame://reward?item=gold"));
        assertEquals("mygame://reward?item=gold", reply("gamebase://schemeEvent", 7).getString("jsonData"));

        GamebaseUnityPlugin.asyncMessage(message("gamebase://closeWebView", 1, "", ""));
        assertTrue(page.isFinishing());
        controller.destroy();
        assertEquals("7", reply("gamebase://showWebView", handle).getString("extraData"));
    }

    @Test
    public void utilToastAndAlerts() throws Exception {
        GamebaseUnityPlugin.asyncMessage(message("gamebase://showToastWithType", 1, "{\"message\":\"Hi\",\"duration\":0}", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());

        GamebaseUnityPlugin.asyncMessage(message("gamebase://showAlert", 1, "{\"title\":\"T\",\"message\":\"Plain\"}", ""));
        assertEquals("Plain", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        int handle = HANDLES.incrementAndGet();
        GamebaseUnityPlugin.asyncMessage(message("gamebase://showAlertEvent", handle, "{\"title\":\"T\",\"message\":\"Go?\"}", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go?", shadowOf(dialog).getMessage().toString());
        clickPositive(dialog);
        assertEquals("", reply("gamebase://showAlertEvent", handle).getString("gamebaseError"));
    }

    @Test
    public void networkLaunchingAnalyticsAndContact() throws Exception {
        assertEquals(String.valueOf(Gamebase.Network.getType()), sync("gamebase://getType", ""));
        assertEquals(String.valueOf(Gamebase.Network.isConnected()),
                String.valueOf(new JSONObject(sync("gamebase://isConnected", "")).getBoolean("isConnected")));
        assertEquals("200", sync("gamebase://getLaunchingStatus", ""));

        String userId = new JSONObject(async("gamebase://login", "{\"providerName\":\"guest\"}").getString("jsonData"))
                .getJSONObject("member").getString("userId");
        GamebaseUnityPlugin.asyncMessage(message("gamebase://setGameUserData", 1,
                "{\"userLevel\":12,\"channelId\":\"ch-1\",\"characterId\":\"knight\"}", ""));
        GamebaseUnityPlugin.asyncMessage(message("gamebase://traceLevelUp", 1, "{\"userLevel\":13,\"levelUpTime\":1700000000000}", ""));
        waitFor(() -> gateway.gameData(userId).containsKey("traceLevelUp.userLevel"));
        assertEquals(12, gateway.gameData(userId).get("setGameUserData.userLevel"));
        assertEquals("knight", gateway.gameData(userId).get("setGameUserData.characterId"));
        assertEquals(13, gateway.gameData(userId).get("traceLevelUp.userLevel"));

        int handle = HANDLES.incrementAndGet();
        GamebaseUnityPlugin.asyncMessage(message("gamebase://openContact", handle, "", ""));
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://cs.pridalio.example/" + APP_ID, contact.getStringExtra("url"));
        Robolectric.buildActivity(WebViewActivity.class, contact).setup().destroy();
        assertEquals("", reply("gamebase://openContact", handle).getString("gamebaseError"));
    }

    @Test
    public void badJsonAnswers4AndAnExceptionAnswers12001() throws Exception {
        assertEquals(4, errorCode(async("gamebase://login", "not json")));

        UnityPlayer.currentActivity = null;      // the engine has no activity: initialize throws
        JSONObject reply = async("gamebase://initialize", "{\"appID\":\"" + APP_ID + "\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");
        assertEquals(12001, errorCode(reply));
        UnityPlayer.currentActivity = activity;
    }
}
