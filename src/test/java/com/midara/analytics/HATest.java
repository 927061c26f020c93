/*
 * Runs HA's HTTPS requests against a local MockWebServer and checks its device and connection
 * readouts under Robolectric. Each request first goes through a CONNECT tunnel, so every test
 * queues two answers and takes two recorded requests. The JVM-wide SSL factory and proxy selector
 * are swapped in before each test, and the selector is restored after it.
 */
package com.midara.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.Nornetia.Android.ClawActivityCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class HATest {

    // HA takes a host without a port, so the test server is reached as a tunnelling proxy.
    private static final String host = "analytics.test";
    /**
     * A fresh server per test instance, since JUnit builds a new instance for each test.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Captured at construction, before start replaces the default, so stop can put it back.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();

    @Before public void start() throws Exception {
        // Starting the launcher sets ClawActivityCommon.mActivity, from which the device-info test
        // reads the display width.
        Robolectric.buildActivity(ClawActivityCommon.class).setup();
        // The server's certificate names the fake host. A client factory that trusts only that
        // certificate becomes the HttpsURLConnection default, so the handshake to analytics.test
        // succeeds.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        server.start();
        // Every connection, whatever its host, is routed to the local server as a proxy.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", server.getPort())));
    }

    @After public void stop() throws Exception {
        ProxySelector.setDefault(systemProxies);
        server.shutdown();
    }

    private void answer(MockResponse response) {
        // The first answer replies to CONNECT and then switches that socket to TLS; the second is
        // the real response on the tunnel.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        server.enqueue(response);
    }

    private RecordedRequest takeRequestAfterConnect() throws Exception {
        assertEquals("CONNECT", server.takeRequest().getMethod());
        return server.takeRequest();
    }

    @Test public void getSendsParamsAndHeaders() throws Exception {
        answer(new MockResponse().setBody("ok"));
        // Params and headers are flat name, value arrays, and a null body selects GET; the result
        // is the status code and the body, both as strings.
        assertArrayEquals(new String[] {"200", "ok"},
                HA.doHttpsRequest(host, "v1/event", new String[] {"name", "a b"}, new String[] {"X-Key", "k1"}, null));
        RecordedRequest request = takeRequestAfterConnect();
        assertEquals("GET", request.getMethod());
        // The space in the param value is percent-encoded as %20, not as a plus sign.
        assertEquals("/v1/event?name=a%20b", request.getPath());
        assertEquals("k1", request.getHeader("X-Key"));
    }

    @Test public void postSendsTheUtf8BodyAndItsByteLength() throws Exception {
        answer(new MockResponse().setResponseCode(201).setBody("made"));
        assertArrayEquals(new String[] {"201", "made"}, HA.doHttpsRequest(host, "v1/event", new String[0], new String[0], "café"));
        RecordedRequest request = takeRequestAfterConnect();
        assertEquals("POST", request.getMethod());
        assertEquals("café", request.getBody().readUtf8());
        // café is 4 characters but 5 UTF-8 bytes, since é takes two, and the header counts bytes.
        assertEquals("5", request.getHeader("Content-Length"));
    }

    @Test public void responseKeepsUtf8CharactersThatStraddleReads() throws Exception {
        // After the leading 'a', every 1024-byte read ends inside a two-byte 'é'.
        String body = "a" + "é".repeat(1500);
        answer(new MockResponse().setBody(body));
        assertArrayEquals(new String[] {"200", body}, HA.doHttpsRequest(host, "v1/event", new String[0], new String[0], null));
    }

    @Test public void errorAnswerOrNoServerGives404() throws Exception {
        answer(new MockResponse().setResponseCode(500).setBody("broken"));
        // A non-2xx answer and a refused connection both come back as 404 with an empty body, so
        // callers cannot tell them apart.
        assertArrayEquals(new String[] {"404", ""}, HA.doHttpsRequest(host, "v1/event", new String[0], new String[0], null));
        server.shutdown();
        assertArrayEquals(new String[] {"404", ""}, HA.doHttpsRequest(host, "v1/event", new String[0], new String[0], null));
    }

    @Test public void deviceInfoGives14ValuesInOrderAndTheDeviceType() {
        String[] info = HA.fillDeviceInfo();
        assertEquals(14, info.length);
        assertEquals(Build.VERSION.RELEASE, info[1]);
        assertEquals(Build.MODEL, info[3]);
        assertEquals(String.valueOf(ClawActivityCommon.mActivity.getResources().getDisplayMetrics().widthPixels), info[10]);
        assertEquals("phone", info[12]);
        assertEquals("com.midara.cinderella", info[13]);

        // A 1280dp-wide mdpi screen is expected to count as a tablet, where the default qualifiers
        // give phone.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
        assertEquals("tablet", HA.fillDeviceInfo()[12]);
    }

    @Test public void connectionStatusPrefersWifiThenMobile() {
        ConnectivityManager manager = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, true);
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, true);
        // Status 1 means Wi-Fi is connected, 2 only mobile, 0 neither; Wi-Fi wins when both are
        // up.
        assertEquals(1, HA.connectionStatus());
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, false);
        assertEquals(2, HA.connectionStatus());
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(0, HA.connectionStatus());
    }

    private static void setNetwork(ConnectivityManager manager, int type, boolean connected) {
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
