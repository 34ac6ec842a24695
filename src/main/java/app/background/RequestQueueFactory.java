/*
 * Creates a Volley request queue. On API 25 and later it uses Volley's defaults. On older devices
 * it builds a trust store from two certificates in raw resources and sends HTTPS through an SSL
 * context that trusts only them. Any error while building this falls back to the default queue.
 */
package app.background;

import android.content.Context;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.ColorIds;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import offline.study.bible.BibleApplication;

public abstract class RequestQueueFactory {

    public static RequestQueue createRequestQueue(Context context) {
        // A null context falls back to the application context. If that is also null, no queue is
        // made.
        if (context == null)
            context = BibleApplication.getAppContext();
        if (context == null) return null;

        // N_MR1 is API 25. Below that, the custom trust store path follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            return Volley.newRequestQueue(context);

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, which then holds only the two entries
            // added below.
            keyStore.load(null, null);

            try (InputStream isrgIs = context.getResources().openRawResource(ColorIds.isrgRootCert)) {
                keyStore.setCertificateEntry("isrg", cf.generateCertificate(isrgIs));
            }
            try (InputStream r3Is = context.getResources().openRawResource(ColorIds.r3Cert)) {
                keyStore.setCertificateEntry("r3", cf.generateCertificate(r3Is));
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            // Built from the key store with only the two added certificates, so this queue trusts
            // chains that end in them and not the system CAs.
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustFactory.getTrustManagers(), null);

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            // The first HurlStack argument, null, means no URL rewriting. The socket factory is
            // used for HTTPS connections.
            return Volley.newRequestQueue(context, new HurlStack(null, socketFactory));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return Volley.newRequestQueue(context);
        }
    }
}
