package com.nordetra.api.ctwifi;

import android.content.Context;
import android.provider.Settings;

/** Who this device is to the hotspot service: its Android id. */
final class IdentityProvider {
	private final String deviceId;

	private IdentityProvider(String deviceId) {
		this.deviceId = deviceId;
	}

	static IdentityProvider create(Context context) {
		return new IdentityProvider(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}
}
