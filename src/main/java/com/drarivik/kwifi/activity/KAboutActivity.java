/*
 * About screen that shows the app name with its version and offers sharing, a usage guide and an
 * update check. onClick handles each of these by view id.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.UpdateUiWrapper;
import com.drarivik.kwifi.utils.WifiUtils;

/**
 * 关于
 */
public class KAboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initBackButton(R.string.about_title);

		TextView tvAbout = (TextView) findViewById(R.id.tv_about);
		String version = WifiUtils.getAppVersionName(this);
		// When no version name is found, "1.0" is shown instead.
		if (null == version) {
			tvAbout.setText(getString(R.string.app_name) + " " + "1.0");
		} else {
			tvAbout.setText(getString(R.string.app_name) + " " + version);
		}

		findViewById(R.id.text_recommand).setOnClickListener(this);
		findViewById(R.id.text_function).setOnClickListener(this);
		// The license entry gets a listener but is hidden, and onClick has no case for it.
		findViewById(R.id.text_license).setOnClickListener(this);
		findViewById(R.id.text_license).setVisibility(View.GONE);
		findViewById(R.id.text_check_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_recommand:
			// 推荐给好友，跳出选择框，分享文本
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.choose_share_way));
			intent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.string_share_msg));
			// The share intent is started directly, without a chooser, and FLAG_ACTIVITY_NEW_TASK
			// launches the receiving activity as a new task rather than in this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.text_function:
			// 显示产品功能，设置指示的intent项设为true
			Intent usageIntent = new Intent(this, KStartupActivity.class);
			usageIntent.putExtra("instruction", true); // 使用说明
			startActivity(usageIntent);
			break;

		case R.id.text_check_update:
			// 检查更新
			new UpdateUiWrapper(this).checkUpdate(false);
			break;

		default:
			break;
		}
	}
}
