/*
 * Adapts the Apache HttpClient SSLSocketFactory so that each socket it creates comes from its own
 * TLS SSLContext. The constructor passes the trust store to the superclass and initializes that
 * context with trust managers built from the same store and no client keys. Both createSocket
 * overrides then delegate to the context's socket factory instead of the superclass.
 */
package com.android.sdk.ad.dsp.framework.utils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryEx extends SSLSocketFactory {
	/**
	 * Created during field initialization, before the constructor body runs; the constructor's
	 * throws clause covers the NoSuchAlgorithmException from getInstance.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Verify server certificates against the given trust store (system default when null)
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		// Null key managers mean no client certificate is presented; a null SecureRandom selects
		// the default source.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		// Wraps an existing, already-connected socket in TLS for the given host and port.
		// autoClose decides whether closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
