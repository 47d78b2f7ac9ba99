/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled, under a
 * back button labelled with the "title" extra.
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.drarivik.kwifi.R;

public class CommonWebActivity extends BaseActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");

		initBackButton(title);
		webView = (WebView) findViewById(R.id.webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new CommonWebViewClient());
	}
}
