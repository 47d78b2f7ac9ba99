package com.drarivik.kwifi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.common.util.log.Logger;

/**
 * Keeps web links inside CommonWebActivity's WebView. Links with another scheme (mailto:, tel:,
 * market:) go to the app that handles them.
 */
public class CommonWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Logger.warn("CommonWebViewClient", "no app for " + url);
		}
		return true;
	}
}
