/*
 * TLS socket factory; the null init arguments select the platform's default key, trust and
 * randomness providers.
 */
package com.pelvera.convergedpay.http;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class DataHttps {

	public static SSLSocketFactory createSSLSocketFactory() throws Exception {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, null);
		return sslContext.getSocketFactory();
	}
}
