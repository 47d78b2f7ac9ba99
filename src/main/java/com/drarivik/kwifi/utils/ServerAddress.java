package com.drarivik.kwifi.utils;

/**
 * The setting "server_address" (e.g. "http://127.0.0.1:8080") sends the app's requests to another
 * server: it replaces the scheme, host and port of each server URL. Unset, URLs stay as written.
 */
public final class ServerAddress {
	public static final String KEY = "server_address";

	private ServerAddress() {
	}

	public static String apply(String url) {
		String server = PreferenceStore.getString(KEY);
		if ("null".equals(server) || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
