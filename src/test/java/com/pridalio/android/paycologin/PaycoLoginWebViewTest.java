package com.pridalio.android.paycologin;

import static com.pridalio.android.paycologin.PaycoLoginTestSupport.MEMBER;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.PASSWORD;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.app;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.await;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.config;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.freshManager;
import static com.pridalio.android.paycologin.PaycoLoginTestSupport.signInOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.paycologin.PaycoLoginTestSupport.LoginRecorder;
import com.pridalio.android.paycologin.auth.PaycoLoginAuthWebViewActivity;
import com.pridalio.stubs.payco.PaycoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Login by the web view (no PAYCO app): PaycoLoginAuthWebViewActivity on the stand-in's login page, and its SMS/phone helpers. */
@RunWith(RobolectricTestRunner.class)
public class PaycoLoginWebViewTest {
    private PaycoServer server;
    private PaycoLoginManager manager;
    private Activity host;
    private LoginRecorder listener;
    private PaycoLoginAuthWebViewActivity page;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = PaycoLoginTestSupport.startServer();
        manager = freshManager();
        manager.init(app(), config());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new LoginRecorder();
        manager.login(host, listener);

        // no PAYCO app answers: the SDK opens its login page for a result
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(41750, started.requestCode);
        page = Robolectric.buildActivity(PaycoLoginAuthWebViewActivity.class, started.intent).setup().get();
        webView = page.findViewById(R.id.com_pridalio_android_paycologin_auth_webview);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /** The page's result, handed to the host's onActivityResult as the host app does. */
    private void forwardResult() throws Exception {
        await(page::isFinishing);
        ShadowActivity result = shadowOf(page);
        assertTrue(manager.onActivityResult(host, 41750, result.getResultCode(), result.getResultIntent()));
        await(() -> listener.done);
    }

    @Test
    public void loginOnThePageSavesTheTokenAndCallsOnLogin() throws Exception {
        Uri authorize = Uri.parse(loadedUrl());
        assertEquals("id.login-service.example", authorize.getHost());
        assertEquals("/oauth2.0/authorize", authorize.getPath());
        assertEquals("https://payco/oauth2.0/appCallback", authorize.getQueryParameter("redirect_uri"));
        assertEquals("1.5.17", authorize.getQueryParameter("sdkVersion"));

        String redirect = signInOnPage(loadedUrl(), MEMBER, PASSWORD, false);
        assertTrue(client().shouldOverrideUrlLoading(webView, redirect));
        forwardResult();

        assertNull(listener.error);
        String token = listener.result.getAccessToken();
        assertTrue(server.isValidAccessToken(token));
        assertEquals(token, manager.getAccessToken());
        assertEquals(MEMBER, manager.getLoginId());
        assertTrue(listener.result.getRefreshToken().length() > 0);
    }

    @Test
    public void customTabLoginSurvivesTheActivityBeingRecreated() throws Exception {
        // Chrome serves Custom Tabs: the page opens the login page in a tab instead of its web view
        ComponentName chrome = new ComponentName("com.android.chrome", "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(chrome);
        shadowOf(app().getPackageManager()).addIntentFilterForService(chrome, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        forgetCustomTabsUsable();
        try {
            ActivityController<PaycoLoginAuthWebViewActivity> tabPage = Robolectric.buildActivity(PaycoLoginAuthWebViewActivity.class, page.getIntent()).setup();
            String tabUrl = shadowOf(tabPage.get()).getNextStartedActivityForResult().intent.getDataString();

            // a configuration change while the member signs in on the tab: the answer of that tab still passes
            tabPage.recreate();
            assertNull(shadowOf(tabPage.get()).getNextStartedActivityForResult());
            String redirect = signInOnPage(tabUrl, MEMBER, PASSWORD, false);
            tabPage.newIntent(Intent.parseUri(redirect, Intent.URI_INTENT_SCHEME));
            page = tabPage.get();
            forwardResult();
            assertNull(listener.error);
            assertTrue(server.isValidAccessToken(listener.result.getAccessToken()));
        } finally {
            forgetCustomTabsUsable();
        }
    }

    /** Whether Custom Tabs are usable is kept for the process once a page asked: null makes the next page ask again. */
    private static void forgetCustomTabsUsable() throws Exception {
        Field usable = Class.forName("com.pridalio.android.paycologin.auth.CustomTabsLaunchStatus").getDeclaredField("isCustomTabsUsable");
        usable.setAccessible(true);
        usable.set(null, null);
    }

    @Test
    public void cancelOnThePageEndsInOnFail() throws Exception {
        String redirect = signInOnPage(loadedUrl(), MEMBER, PASSWORD, true);
        assertEquals("access_denied", Uri.parse(redirect).getQueryParameter("error"));
        client().shouldOverrideUrlLoading(webView, redirect);
        forwardResult();
        assertEquals(127, listener.error.getErrorCode());
        assertEquals("", manager.getAccessToken());
    }

    @Test
    public void redirectWithAnotherStateIsRefused() throws Exception {
        String redirect = signInOnPage(loadedUrl(), MEMBER, PASSWORD, false);
        String state = Uri.parse(redirect).getQueryParameter("state");
        client().shouldOverrideUrlLoading(webView, redirect.replace(state, "f00dfeed-0000-4000-8000-000000000000"));
        forwardResult();
        assertEquals(128, listener.error.getErrorCode());
        assertNull(listener.result);
    }

    @Test
    public void networkMessageShowsAgainOnThePageRecreatedUnderIt() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<PaycoLoginAuthWebViewActivity> offline = Robolectric.buildActivity(PaycoLoginAuthWebViewActivity.class, page.getIntent()).setup();
        AlertDialog message = signInWithoutNetwork(offline.get(), null);
        // a configuration change the page does not handle itself (e.g. the language) recreates it under the message
        offline.recreate();
        signInWithoutNetwork(offline.get(), message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Signs in on the page, then the network is lost before the token request: the page shows a new network message. */
    private AlertDialog signInWithoutNetwork(PaycoLoginAuthWebViewActivity screen, AlertDialog earlier) throws Exception {
        WebView view = screen.findViewById(R.id.com_pridalio_android_paycologin_auth_webview);
        String redirect = signInOnPage(shadowOf(view).getLastLoadedUrl(), MEMBER, PASSWORD, false);
        server.setReachable(false);
        try {
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != earlier
                    && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("The network is not available"));
        } finally {
            server.setReachable(true);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void closingThePageCancels() throws Exception {
        page.findViewById(R.id.com_pridalio_android_paycologin_titlebar_left_button_layout).performClick();
        forwardResult();
        assertTrue(listener.cancelled);
    }

    @Test
    public void smsCodeAndPhoneNumberFillThePage() throws Exception {
        // a certification page asks for the phone number and SMS permissions at once
        client().onPageStarted(webView, "https://id.login-service.example/certificate/mobile/certify.nhn", null);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_NUMBERS, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.RECEIVE_SMS, request.requestedPermissions[1]);

        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("01012345678");
        shadowOf(telephony).setNetworkOperatorName("SKTelecom");
        String before = loadedUrl();
        client().shouldOverrideUrlLoading(webView, "payco://getPhoneNumber?callback=fillPhoneNumber");
        assertEquals(before, loadedUrl()); // no permission yet: nothing filled

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.RECEIVE_SMS);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:fillPhoneNumber(\"0\", \"+821012345678\");", loadedUrl());

        app().sendBroadcast(sms("15550199", "[PAYCO] code [654321]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loadedUrl().contains("654321")); // not the PAYCO sender
        app().sendBroadcast(sms("15550100", "[PAYCO] Your login code is [482913]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:fillSmsInfo(\"0\", \"482913\");", loadedUrl());
    }

    @Test
    public void smsCodeSplitOverTwoPartsFillsThePage() throws Exception {
        app().sendBroadcast(longSms("15550100", "[PAYCO] Your login code is [48", "2913]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:fillSmsInfo(\"0\", \"482913\");", loadedUrl());
    }

    /** An incoming SMS as the radio delivers it: a GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static Intent sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no SMSC address
        pdu.write(0x04);                       // SMS-DELIVER
        pdu.write(from.length());              // sender: number of digits, type, swapped BCD
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);                       // protocol id
        pdu.write(0x08);                       // UCS-2
        byte[] time = {0x62, 0x21, 0x41, 0x21, 0x43, 0x00, 0x00};
        pdu.write(time, 0, time.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
    }

    /** A long SMS: one broadcast with the PDU of each part, in order. */
    private static Intent longSms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = ((Object[]) sms(from, parts[i]).getExtras().get("pdus"))[0];
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus);
    }
}
