package com.drarivik.kwifi.logic.internet;

import com.drarivik.kwifi.utils.ServerAddress;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asks a check host for an empty 204 answer, as a working internet connection gives. */
final class HttpChecker {
	private HttpChecker() {
	}

	/**
	 * 1 online (204), 3 another answer or a redirect, as a login page gives, 2 no answer.
	 */
	static int check(String host, int timeoutMs) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(ServerAddress.apply("http://" + host + "/generate_204"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setUseCaches(false);
			return conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT ? 1 : 3;
		} catch (IOException e) {
			return 2;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
