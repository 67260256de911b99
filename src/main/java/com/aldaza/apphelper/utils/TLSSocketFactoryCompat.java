/*
 * Configures an OkHttpClient.Builder to use TLS 1.2. It does this by installing a socket factory
 * from a TLSv1.2 SSLContext, paired with the platform's default X509 trust manager, and an ordered
 * list of connection specs. enableTLS12 applies this on every API level and limits the first spec
 * to three AES-128-GCM suites. enableTLS12IfNeeded applies it only on API 16 through 21, wraps the
 * factory in Tls12SocketFactory, and then builds the client. In both methods any exception is
 * printed and swallowed, so the builder keeps whatever was set before the failure.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;
import android.os.Build;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class TLSSocketFactoryCompat {

    public static void enableTLS12(OkHttpClient.Builder client) {
        try {
            X509TrustManager trustManager = getDefaultTrustManager();

            // There is no API level check here: the TLS 1.2 setup is applied on every API level.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            client.sslSocketFactory(sslContext.getSocketFactory(), getDefaultTrustManager());

            // This first spec permits only TLS 1.2 with the three listed suites. COMPATIBLE_TLS
            // follows it in the list for servers that accept none of them, and CLEARTEXT is added
            // so plain http URLs are still allowed.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
                    )
                    .build();

            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(cs);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            client.connectionSpecs(specs);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    public static OkHttpClient enableTLS12IfNeeded(Context context, OkHttpClient.Builder client) {
        // JELLY_BEAN inclusive up to LOLLIPOP_MR1 exclusive means API levels 16 to 21; on any
        // other level the builder is built unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the default key managers, trust managers and
                // random source, which matches the default trust manager handed to OkHttp on the
                // next line.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), getDefaultTrustManager());

                // No cipher suites are set here, so this spec keeps the MODERN_TLS suites and only
                // narrows the protocol version to TLS 1.2.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        // The client is built whether the TLS setup was skipped, completed or failed partway.
        return client.build();
    }

    /**
     * Initialising with a null KeyStore loads the system's default trust store. OkHttp's
     * sslSocketFactory overload needs one X509TrustManager, so any other result throws
     * IllegalStateException listing what was found.
     */
    private static X509TrustManager getDefaultTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = factory.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }
}
