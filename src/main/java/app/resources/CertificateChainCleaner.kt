/*
 * Adapts the platform's X509TrustManagerExtensions to the OkHttp chain cleaner, so the platform
 * checks the server chain against a hostname and returns the chain it trusts. buildIfSupported is
 * the entry point: it wraps a trust manager only when the platform accepts it and returns null
 * otherwise.
 */
package app.resources

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner as ChainCleaner

class CertificateChainCleaner(private val trustManager: X509TrustManager, private val trustManagerExtensions: X509TrustManagerExtensions) : ChainCleaner() {

    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        try {
            val certificates = (chain as List<X509Certificate>).toTypedArray()
            // The result is the chain the platform used for verification rather than the list
            // passed in, and the auth type is fixed to RSA for every call.
            return trustManagerExtensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (ce: CertificateException) {
            // Rewrapping keeps the original failure as the cause while callers see an
            // SSLPeerUnverifiedException.
            val unverifiedException = SSLPeerUnverifiedException(ce.message)
            unverifiedException.initCause(ce)
            throw unverifiedException
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality rests on the identity of the trust manager, and hashCode uses identityHashCode
        // so the two stay consistent.
        return other is CertificateChainCleaner && other.trustManager === trustManager
    }

    override fun hashCode(): Int {
        return System.identityHashCode(trustManager)
    }

    companion object ChainCleanerCompanion {

        fun buildIfSupported(trustManager: X509TrustManager): CertificateChainCleaner? {
            var trustManagerExtensions: X509TrustManagerExtensions? = null
            try {
                trustManagerExtensions = X509TrustManagerExtensions(trustManager)
            } catch (e: IllegalArgumentException) {
                // rejected trust manager, null is returned below
            }

            return if (trustManagerExtensions != null) {
                CertificateChainCleaner(trustManager, trustManagerExtensions)
            } else {
                null
            }
        }
    }
}
