/*
 * Trusts what the device trusts and, when the device's (often outdated) store refuses a server,
 * what the app's own up-to-date authority list trusts.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

/**
 * Checks a server chain against the platform trust manager first and, only when that throws a
 * CertificateException, against the backup, so a chain passes if either accepts it. Client chains
 * go to the platform alone, and the accepted issuers are both lists joined.
 */
public final class FallbackTrustManager implements X509TrustManager {
    public final X509TrustManager platform;
    public final X509TrustManager backup;

    public FallbackTrustManager(X509TrustManager platform, X509TrustManager backup) {
        this.platform = platform;
        this.backup = backup;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            platform.checkServerTrusted(chain, authType);
        } catch (CertificateException refused) {
            // The platform's exception is dropped; if the backup also refuses, its exception is
            // the one the caller sees.
            backup.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Platform issuers come first, and issuers found in both lists appear twice.
        ArrayList<X509Certificate> all = new ArrayList<>(Arrays.asList(platform.getAcceptedIssuers()));
        all.addAll(Arrays.asList(backup.getAcceptedIssuers()));
        return all.toArray(new X509Certificate[0]);
    }
}
