/*
 * Socket factory for Apache HttpClient whose TLS sockets come from its own SSLContext rather than
 * the superclass's. The constructor builds that context from trust managers produced for the given
 * KeyStore, with no key managers. The layered createSocket then applies the inherited hostname
 * verifier to the new socket, while the no-argument createSocket returns an unconnected socket
 * with no check.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * This initializer runs before the constructor body, so sslContext exists when the constructor
     * initializes it; a missing TLS algorithm surfaces as the declared NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    public TrustAllSocketFactory(final KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);

        // Null key managers means this side presents no client certificate; the null random source
        // selects the default.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    /** 返回 SSLContext */
    public SSLContext getSslContext(){
        return this.sslContext;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket, for example one opened through a proxy,
        // using the trust managers built from the supplied KeyStore.
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        if (sslSocket instanceof SSLSocket) {
            // verify throws an exception when the certificate does not match host, so a mismatched
            // socket is never returned from here.
            getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
