/*
 * Shows two switches: one stored as the "auto_share_contacts" preference, and one that turns Wi-Fi
 * on or off through KWifiManager. Both are read once in onCreate. In onClick, the tapped view is
 * toggled first and then its new checked state is saved or applied.
 */
package com.drarivik.kwifi.activity;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.PreferenceStore;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/** 显示WiFi开关状态的文本 */
	private TextView wifiSwitchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		
		initBackButton(R.string.setting);
		
		// 初始化wifi分享开关
		CheckedTextView shareSwitchButton = (CheckedTextView) findViewById(R.id.button_share_switch);
		shareSwitchButton.setChecked(PreferenceStore.getBoolean(
				"auto_share_contacts"));
		shareSwitchButton.setOnClickListener(this);

		// 初始化wifi开关
		wifiSwitchText = (TextView) findViewById(R.id.textview_wifiswitch);
		CheckedTextView wifiSwitchButton = (CheckedTextView) findViewById(R.id.button_wifi_switch);
		// The Wi-Fi switch is checked only when the state is exactly WIFI_STATE_ENABLED, so a
		// radio that is still enabling or disabling shows as off; the state is not read again
		// after creation.
		wifiSwitchButton.setChecked(KWifiManager.getInstance().getWifiState() == WifiManager.WIFI_STATE_ENABLED);
		wifiSwitchButton.setOnClickListener(this);
		wifiSwitchText.setText(wifiSwitchButton.isChecked() ? R.string.string_wifi_switch_open : R.string.string_wifi_switch_close);
	}

	@Override
	public void onClick(View v) {
		// 点击开关按钮时切换状态并保存
		switch (v.getId()) {
		case R.id.button_share_switch: {
			CheckedTextView checkedTextView = (CheckedTextView) v;
			checkedTextView.toggle();
			PreferenceStore.putBoolean("auto_share_contacts", 
					checkedTextView.isChecked());
			break;
		}
		case R.id.button_wifi_switch: {
			CheckedTextView checkedTextView = (CheckedTextView) v;
			// The label follows the switch's new state straight away, before setWifiEnabled is
			// called, rather than waiting for the radio to change.
			checkedTextView.toggle();
			wifiSwitchText.setText(checkedTextView.isChecked() ? R.string.string_wifi_switch_open : R.string.string_wifi_switch_close);
			KWifiManager.getInstance().setWifiEnabled(checkedTextView
					.isChecked());
			break;
		}
		}
	}

}
