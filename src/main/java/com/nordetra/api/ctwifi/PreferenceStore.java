package com.nordetra.api.ctwifi;

import android.content.Context;
import android.content.SharedPreferences;

/** The API's own settings, in the preferences file "ctwifi". */
final class PreferenceStore {
	private final SharedPreferences preferences;

	PreferenceStore(Context context) {
		this.preferences = context.getSharedPreferences("ctwifi", Context.MODE_PRIVATE);
	}
}
