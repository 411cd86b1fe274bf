package org.evvotor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Where the speech service is: the app's manifest meta-data "speech_service_url", such as
 * http://127.0.0.1:8080/.
 */
public class SdkConfig {

	private final String serviceUrl;

	SdkConfig(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * A connection to one of the service's paths, with the API key among its query parameters.
	 */
	public HttpURLConnection open(String path, String apiKey, String query) throws IOException {
		// query must be empty or start with '&'.
		return (HttpURLConnection) new URL(serviceUrl + path + "?apikey=" + encode(apiKey) + query).openConnection();
	}

	/**
	 * Form encoding: "a b,c" becomes "a+b%2Cc".
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this throw is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The body of the service's answer; anything but 200 throws.
	 */
	public static byte[] answer(HttpURLConnection connection) throws IOException {
		// getResponseCode sends the request, and any body already written, if that hasn't happened
		// yet.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("Speech service answered " + connection.getResponseCode());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toByteArray();
	}
}
