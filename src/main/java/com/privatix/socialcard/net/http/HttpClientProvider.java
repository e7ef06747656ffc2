/*
 * Lazily builds one shared Apache HttpClient and hands the same instance to every caller. The
 * client uses a thread-safe connection manager, with HTTP on port 80 and HTTPS on port 443 through
 * TlsSocketFactory. getHttpClient is synchronized, so concurrent first calls build only one
 * client.
 */
package com.privatix.socialcard.net.http;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class HttpClientProvider {
	
	private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (null == httpClient) {
            HttpParams params = new BasicHttpParams();
            try {
                // At most four connections in total across both schemes.
                ConnManagerParams.setMaxTotalConnections(params, 4);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                // Register the default HTTP and HTTPS Schemes
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty key store. TlsSocketFactory needs a key store
                // for its constructor, but its sockets come from its own SSLContext.
                trustStore.load(null, null);

                SSLSocketFactory sf = new TlsSocketFactory(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                
                schemeRegistry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);            

                return httpClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
            	httpClient = new DefaultHttpClient();
            	return httpClient;
            }
        } else { 
            return httpClient;
        }
    }

}
