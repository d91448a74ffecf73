/*
 * Socket factory built on a trust store that also prepares its own TLS context. That context's
 * server check requires the leaf certificate to be within its validity period and the chain to
 * pass the store's default trust manager.
 */
package com.welvezo.cvp.util.asynchttp;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLFactory extends SSLSocketFactory {

	 /**
	  * Created before the constructor body runs; its NoSuchAlgorithmException is one reason the
	  * constructor declares that exception.
	  */
	 final SSLContext sslContext = SSLContext.getInstance("TLS");
	 
	public MySSLFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// Server chains must also be trusted by the given store, not only be within their validity period.
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(truststore);
		final X509TrustManager storeTrustManager = (X509TrustManager) trustManagerFactory
				.getTrustManagers()[0];
		TrustManager tm = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				try {
					// Only chain[0] is date-checked. Any failure, including the index error from
					// an empty chain, is rethrown as one generic CertificateException.
					chain[0].checkValidity();
					storeTrustManager.checkServerTrusted(chain, authType);
					return;
				} catch (Exception e) {
					throw new CertificateException("Certificate not valid or trusted.");
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};
		
		// Null key managers and a null random source make the context use the defaults for both.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}
}
