/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, initialized with a
 * DelegatingTrustManager and no client key managers. Both createSocket overloads, plain and
 * layered over an existing socket, go through that context's socket factory.
 */
package com.privatix.socialcard.net.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManager tm = new DelegatingTrustManager(this);

        // Null key managers mean no client certificate is offered; the null SecureRandom selects
        // the default source.
        sslContext.init(null, new TrustManager[] { tm }, null);

    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

}
