package com.nordetra.api.ctwifi;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetra.licence.model.KeyProvider;

import java.security.SecureRandom;

/**
 * The API's keys by index: each is a random 16-character key made the first time it is asked
 * for and kept in the preferences file "ctwifi" under "key_<index>".
 */
final class KeyProviderImpl implements KeyProvider {
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
	private final SharedPreferences preferences;
	private final ServiceCallback callback;

	KeyProviderImpl(Context context, ServiceCallback callback) {
		this.preferences = context.getSharedPreferences("ctwifi", Context.MODE_PRIVATE);
		this.callback = callback;
	}

	@Override
	public synchronized String getKey(int index) {
		String key = preferences.getString("key_" + index, null);
		if (key == null) {
			SecureRandom random = new SecureRandom();
			StringBuilder sb = new StringBuilder(16);
			for (int i = 0; i < 16; i++) {
				sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
			}
			key = sb.toString();
			preferences.edit().putString("key_" + index, key).commit();
		}
		return key;
	}
}
