package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.drarivik.kwifi.R;

/**
 * Startup screen. With the boolean extra "instruction" it shows the app's instructions; without
 * it, it goes on to the app's launcher screen.
 */
public class KStartupActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().getBooleanExtra("instruction", false)) {
			Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (main != null) {
				startActivity(main);
			}
			finish();
			return;
		}
		setContentView(R.layout.activity_startup);
		initBackButton(R.string.instruction_title);
	}
}
