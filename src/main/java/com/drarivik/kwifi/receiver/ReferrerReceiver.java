/*
 * Handles the Play install-referrer broadcast. It URL-decodes the referrer extra, splits it into
 * key=value pairs, and stores the first utm_source or utm_medium value as "channel" in
 * PreferenceStore, together with the time it was received.
 */
package com.drarivik.kwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.kwifi.utils.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {

	private final String installReferrerAction = "com.android.vending.INSTALL_REFERRER";
	public static final String[] UTM_KEYS = { "utm_campaign", "utm_source",
			"utm_medium", "utm_term", "utm_content" };

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("referrer", "onReceive");
		if (intent != null && installReferrerAction.equals(intent.getAction())) {
			String rawReferrer = intent.getStringExtra("referrer");
			if (rawReferrer != null) {
				Log.e("referrer", "rawReferrer->"+rawReferrer);
				String decoded = "";
				try {
					// If decoding throws, decoded stays empty and the whole referrer is ignored.
					decoded = URLDecoder.decode(rawReferrer, "UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(decoded)){
					String[] params = decoded.split("&");
					if (params == null || params.length == 0) {
						Log.e("referrer", "params is null");
					} else {
						for (String str : params) {
							// Only the text between the first and second "=" is kept; for "a=b=c"
							// the value is "b".
							String[] tempStr = str.split("=");
							// skip parameters without a value
							if (tempStr.length < 2) {
								continue;
							}
							String key = tempStr[0];
							String val = tempStr[1];
							Log.e("referrer", "key->" + key + ",val->" + val);
							// Whichever of the two keys appears first wins. For example,
							// "utm_medium=cpc&utm_source=x" stores "cpc", and the break means
							// utm_source is never looked at.
							if ("utm_source".equals(key)
									|| "utm_medium".equals(key)) {
								PreferenceStore.putString("channel", val);
								PreferenceStore.putLong("receive_install_time",
										System.currentTimeMillis());
								break;
							}
						}
					}
				}
			}else{
				Log.e("referrer", "rawReferrer is null");
			}
		}
	}
}
