/*
 * X509 trust manager that forwards every check to the platform's default X509 trust manager, so
 * certificate validation follows the system trust store. TlsSocketFactory creates it and installs
 * it into that factory's SSLContext.
 */
package com.privatix.socialcard.net.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class DelegatingTrustManager implements X509TrustManager {

	@SuppressWarnings("unused")
	private TlsSocketFactory factory;

	// Platform trust manager that performs the actual certificate validation
	private final X509TrustManager defaultTrustManager;
	
	DelegatingTrustManager(TlsSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
		this.factory = factory;
		TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trust material.
		trustManagerFactory.init((KeyStore) null);
		X509TrustManager found = null;
		// The first X509TrustManager the factory returns is used; if there is none, construction
		// fails with KeyStoreException.
		for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		defaultTrustManager = found;
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Throws CertificateException when the platform manager rejects the server chain, which
		// fails the TLS handshake.
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return defaultTrustManager.getAcceptedIssuers();
	}

}
