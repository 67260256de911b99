/*
 * Robolectric tests for several helpers, each run against the Robolectric application context.
 * They cover an install id that must survive a process restart, the Wi-Fi MAC lookup, and HTTP
 * fetching plus TLS 1.2 client setup against a local TestServer. They also cover a flipped bitmap
 * reflection and reading asset files.
 */
package com.aldaza.apphelper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.aldaza.apphelper.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * An instance field, so each test method gets it from its own fresh test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uniqueIdStaysAcrossCallsAndRestarts() {
        // Clears the static in-memory id so this first call has to go through the create path
        // instead of reusing an id left by another test.
        UniqueIDUtil.uniqueId = null;
        String id = UniqueIDUtil.getOrCreateUniqueId(app);
        assertFalse(id.isEmpty());
        // A second call in the same process must return the identical id.
        assertEquals(id, UniqueIDUtil.getOrCreateUniqueId(app));
        // A restart: the memory is gone and the device's own ids changed; the stored one wins.
        UniqueIDUtil.uniqueId = null;
        // Changing ANDROID_ID makes a restarted lookup that re-derived the id give a different
        // value, so an unchanged result shows the id came from the stored "unique_id" preference.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device-id");
        assertEquals(id, UniqueIDUtil.getOrCreateUniqueId(app));
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("unique_id", null));
        // Resets the static again so no later test inherits this id.
        UniqueIDUtil.uniqueId = null;
    }

    @Test
    public void macAddressIsTheDevicesOwnWifiAddressNotTheAccessPoints() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // MAC and BSSID are given different values so the assertion can tell which of the two the
        // helper read.
        shadowOf(info).setMacAddress("AA:BB:CC:00:11:22");
        shadowOf(info).setBSSID("66:55:44:33:22:11");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals("AA:BB:CC:00:11:22", UniqueIDUtil.getMacAddress(app));
    }

    /**
     * Executes the call synchronously, blocking until the response arrives, and returns the whole
     * body decoded as a string.
     */
    private static String fetch(OkHttpClient client, String url) throws Exception {
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void httpClientsFetchABody() throws Exception {
        // The served text mixes a CJK character with ASCII, so a wrong charset would show up as a
        // mismatch; try-with-resources shuts the server down even when an assertion fails.
        try (TestServer server = new TestServer().serve("/body.txt", "text/plain", "体 body")) {
            assertEquals("体 body", HttpConnectionUtil.getInstance().getStringSync(server.url("/body.txt")));
            // A path the server has no handler for makes getStringSync return null rather than an
            // error body.
            assertNull(HttpConnectionUtil.getInstance().getStringSync(server.url("/missing")));

            assertEquals("体 body", fetch(TLSSocketFactoryCompat.enableTLS12IfNeeded(app, new OkHttpClient.Builder()), server.url("/body.txt")));

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TLSSocketFactoryCompat.enableTLS12(builder);
            OkHttpClient client = builder.build();
            // Three connection specs are expected: the first allows TLS 1.2 only and the third is
            // plain cleartext.
            assertEquals(3, client.connectionSpecs().size());
            assertEquals(java.util.Collections.singletonList(TlsVersion.TLS_1_2), client.connectionSpecs().get(0).tlsVersions());
            assertEquals(ConnectionSpec.CLEARTEXT, client.connectionSpecs().get(2));
            assertEquals("体 body", fetch(client, server.url("/body.txt")));

            // The TLS 1.2 wrapper (enableTLS12IfNeeded uses it below API 22).
            Socket plain = new Socket("127.0.0.1", Integer.parseInt(server.url("").replaceAll(".*:", "")));
            // A default TLS context (null key managers, trust managers and random) only supplies a
            // base socket factory for Tls12SocketFactory to wrap around the plain socket.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            SSLSocket socket = (SSLSocket) new Tls12SocketFactory(context.getSocketFactory()).createSocket(plain, "127.0.0.1", plain.getPort(), true);
            // The wrapper must narrow the enabled protocols to exactly TLSv1.2, whatever the base
            // factory enabled.
            assertArrayEquals(new String[]{"TLSv1.2"}, socket.getEnabledProtocols());
            socket.close();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reflectionIsTheFlippedLowerHalfAboveTheGap() {
        // Every row gets a unique colour rgb(y, 255 - y, 7), so any pixel in the output identifies
        // the source row it came from.
        Bitmap original = Bitmap.createBitmap(4, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 4; x++) {
                original.setPixel(x, y, Color.rgb(y, 255 - y, 7));
            }
        }
        // With a gap of 10 on a 100-row image, the lower half (rows 50..99) should appear flipped
        // in rows 40..89. Row y holds source row 139 - y: y = 40 shows row 99 and y = 89 shows row
        // 50. Rows 39 and 90 stay transparent.
        Bitmap reflection = GlideUtils.createReflection(original, 10);
        assertEquals(4, reflection.getWidth());
        assertEquals(100, reflection.getHeight());
        assertEquals(0, reflection.getPixel(2, 39));
        for (int y = 40; y < 90; y++) {
            assertEquals(Color.rgb(139 - y, 116 + y, 7), reflection.getPixel(2, y));
        }
        assertEquals(0, reflection.getPixel(2, 90));
    }

    @Test
    public void readsAnAssetFile() throws Exception {
        // Lines are joined with no separator, so the helper's result is expected to carry no line
        // breaks; a missing asset gives an empty string, not an exception.
        String expected = String.join("", Files.readAllLines(Paths.get("src/main/assets/customer_config.json"), StandardCharsets.UTF_8));
        assertEquals(expected, new GetJsonDataUtil().readAssetFile(app, "customer_config.json"));
        assertEquals("", new GetJsonDataUtil().readAssetFile(app, "no_such_file.json"));
    }
}
