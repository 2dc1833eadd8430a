package com.pridalio.android.paycologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pridalio.android.paycologin.auth.AuthCallbackResultCodeOffset;
import com.pridalio.android.paycologin.model.user.PaycoMemberProfile;
import com.pridalio.stubs.payco.PaycoServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared setup of the Payco login tests: the stand-in server, a fresh manager, the PAYCO app's and the browser's part. */
final class PaycoLoginTestSupport {
    static final String SERVICE_CODE = "GAMEBASE";
    static final String CLIENT_ID = "client-7f3a";
    static final String CLIENT_SECRET = "secret-51c9";
    static final String APP_NAME = "Pridalio Sample";
    static final String MEMBER = "gamer01";
    static final String PASSWORD = "pw-gamer01";

    private PaycoLoginTestSupport() {
    }

    /** The server with this app's client (a 3rd-party service) and one member. */
    static PaycoServer startServer() throws IOException {
        PaycoServer server = PaycoServer.start();
        server.addClient(SERVICE_CODE, CLIENT_ID, CLIENT_SECRET, true);
        Map<String, String> profile = new LinkedHashMap<>();
        profile.put("idNo", "3f1e0c52-9d");
        profile.put("email", "gamer01@mail.example");
        profile.put("maskedEmail", "ga****@mail.example");
        profile.put("mobile", "01012345678");
        profile.put("name", "Kim Minsu");
        profile.put("genderCode", "MALE");
        profile.put("birthdayMMdd", "0314");
        profile.put("nickname", "minsu");
        server.addMember(MEMBER, PASSWORD, profile);
        return server;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A manager as a new process has it: the singleton is static and survives between tests. */
    static PaycoLoginManager freshManager() throws Exception {
        Field instance = PaycoLoginManager.class.getDeclaredField("paycoLoginManager");
        instance.setAccessible(true);
        instance.set(null, null);
        return PaycoLoginManager.getInstance();
    }

    static PaycoLoginManagerConfiguration config() {
        return new PaycoLoginManagerConfiguration.Builder()
                .setServiceProviderCode(SERVICE_CODE)
                .setClientId(CLIENT_ID)
                .setClientSecret(CLIENT_SECRET)
                .setAppName(APP_NAME)
                .setEnvType(EnvType.REAL)
                .setLangType(LangType.ENGLISH)
                .build();
    }

    /** Runs the main looper until the condition holds (answers come from the SDK's worker thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PAYCO app's answer to the SDK's AUTH_LOGIN request: a one-time code for its signed-in member. */
    static Intent paycoAppAnswer(PaycoServer server) {
        return new Intent()
                .putExtra("onetimeCode", server.issueOnetimeCode(MEMBER, CLIENT_ID))
                .putExtra("id", MEMBER)
                .putExtra("clientId", CLIENT_ID)
                .putExtra("clientPackageName", app().getPackageName())
                .putExtra("appName", APP_NAME);
    }

    /** The PAYCO app installed: it answers the intent action com.nhnent.payapp.action.AUTH_LOGIN. */
    static void installPaycoApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.nhnent.payapp";
        info.activityInfo.name = "com.nhnent.payapp.AuthLoginActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.nhnent.payapp.action.AUTH_LOGIN"), info);
    }

    /** Logs in through the PAYCO app's one-time code (request ONETIME = 41754) and returns the listener. */
    static LoginRecorder loginByPaycoApp(PaycoLoginManager manager, Activity host, PaycoServer server) throws Exception {
        installPaycoApp();
        LoginRecorder listener = new LoginRecorder();
        manager.login(host, listener);
        manager.onActivityResult(host, 41754, AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode(),
                paycoAppAnswer(server));
        await(() -> listener.done);
        return listener;
    }

    /**
     * The member's part on the login page, as a browser does it: loads the page, fills in the form (or presses
     * cancel) and returns where the page redirects to.
     */
    static String signInOnPage(String pageUrl, String member, String password, boolean cancel) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        page.setInstanceFollowRedirects(false);
        if (page.getResponseCode() == 302) {
            return page.getHeaderField("Location");
        }
        String html = read(page.getInputStream());
        StringBuilder form = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(html);
        while (hidden.find()) {
            add(form, hidden.group(1), hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&"));
        }
        if (cancel) {
            add(form, "cancel", "Y");
        } else {
            add(form, "id", member);
            add(form, "password", password);
        }
        URL action = new URL(new URL(pageUrl), "/oauth2.0/login");
        HttpURLConnection post = (HttpURLConnection) action.openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (post.getResponseCode() != 302) {
            throw new AssertionError("login page answered " + post.getResponseCode());
        }
        return post.getHeaderField("Location");
    }

    private static void add(StringBuilder form, String key, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static final class LoginRecorder implements OnLoginListener {
        volatile boolean done;
        PaycoLoginExtraResult result;
        PaycoLoginError error;
        boolean cancelled;

        @Override
        public void onLogin(PaycoLoginExtraResult paycoLoginExtraResult) {
            result = paycoLoginExtraResult;
            done = true;
        }

        @Override
        public void onCancel() {
            cancelled = true;
            done = true;
        }

        @Override
        public void onFail(PaycoLoginError paycoLoginError) {
            error = paycoLoginError;
            done = true;
        }
    }

    static final class LogoutRecorder implements OnLogoutListener {
        volatile boolean done;
        boolean loggedOut;
        PaycoLoginError error;

        @Override
        public void onLogout() {
            loggedOut = true;
            done = true;
        }

        @Override
        public void onFail(PaycoLoginError paycoLoginError) {
            error = paycoLoginError;
            done = true;
        }
    }

    static final class ProfileRecorder implements OnMemberProfileListener {
        volatile boolean done;
        PaycoMemberProfile profile;
        PaycoLoginError error;

        @Override
        public void onMemberProfile(PaycoMemberProfile paycoMemberProfile) {
            profile = paycoMemberProfile;
            done = true;
        }

        @Override
        public void onFail(PaycoLoginError paycoLoginError) {
            error = paycoLoginError;
            done = true;
        }
    }
}
