package com.pridalio.android.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 008 chameleon: its native library is not in the tree, so only the Java side that runs without it
 * is tested; every native call fails with UnsatisfiedLinkError.
 */
@RunWith(RobolectricTestRunner.class)
public class ChameleonTest {
    public interface Probe {
        int id();

        Message info();
    }

    @Test
    public void skinLoadsWithoutItsLibraryAndNativeCallsFail() {
        // the failed load of libchameleon is only logged
        assertEquals(7, Skin.OsType.get());
        assertThrows(UnsatisfiedLinkError.class, () -> Skin.linkPlugins("gameplugin", "Login"));
        assertThrows(UnsatisfiedLinkError.class, () -> Request.register(Probe.class, "id"));
        // a request without a feed has nothing to release
        Request request = new Request();
        request.dispose();
        assertEquals(Skin.NIL, request._feed);
        assertTrue(Shell.getNull().isNull());
    }

    @Test
    public void shellCallbackProxyAnswersItsIdAndClass() {
        ShellCallback callback = new ShellCallback(42);
        Probe probe = (Probe) callback.toProxy(Probe.class);
        assertEquals(42, probe.id());
        assertNull(probe.info());
        assertEquals(Probe.class.toString(), probe.toString());
    }

    @Test
    public void trustManagerDefersToThePlatformTrustStore() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((java.security.KeyStore) null);
        X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
        Socket.TrustManager trustManager = new Socket.TrustManager();
        assertEquals(platform.getAcceptedIssuers().length, trustManager.getAcceptedIssuers().length);
        assertTrue(trustManager.getAcceptedIssuers().length > 0);
        assertThrows(Exception.class, () -> trustManager.checkServerTrusted(new X509Certificate[0], "RSA"));
    }
}
