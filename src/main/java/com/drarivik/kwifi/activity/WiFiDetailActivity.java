/*
 * Shows the details of one access point and lets the user delete it or, for items known to the
 * server, withdraw its sharing. A fragment opens it with request code 8, and onCreate fills the
 * connection, signal, security and delete-button views from the KWiFiItem extra. A delete click
 * either returns the item with is_delete true, or passes through VerifyWifiMasterActivity (request
 * code 1) and ForbidShareTask, which ends with is_delete false. A preference keyed by the MD5 of
 * server id plus shared flag records a passed verification, so the verify screen is skipped until
 * the task succeeds.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.UserManager;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.viewdata.ApViewData;
import com.drarivik.kwifi.viewdata.KWiFiItem;

public class WiFiDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the intent in onCreate. ForbidShareTask reads it too, and finishWithResult sends
	 * it back to the caller.
	 */
	KWiFiItem wifiItem;
	//连接信息
	private int ipAddress;
	private int linkSpeed;
	
	private Button deleteButton;
	
	private View connectStateView;
	private View signalView;
	private View speedMaxView;
	private View encryptView;
	private View ipAddressView;
	
	public static void startDetail(Fragment owner, KWiFiItem wifiItem) {
		if (wifiItem != null) {
			Intent intent = new Intent(owner.getActivity(), WiFiDetailActivity.class);
			intent.putExtra("wifiItem", wifiItem);
			owner.startActivityForResult(intent, 8);
		}
	}
	
	/**
	 * Unlike startDetail, this also passes the link speed and IP address, which onCreate shows
	 * only for a connected item.
	 */
	public static void startDetailFromInfo(Fragment owner, ApViewData apViewData){
		if(apViewData != null){
			Intent intent = new Intent(owner.getActivity(), WiFiDetailActivity.class);
			intent.putExtra("wifiItem", apViewData.item);
			intent.putExtra("link speed", apViewData.linkSpeed);
			intent.putExtra("ipaddress", apViewData.ipAddress);
			owner.startActivityForResult(intent, 8);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wifi_detail);
		
		connectStateView = findViewById(R.id.connect_state);
		signalView = findViewById(R.id.signal_stregth);
		speedMaxView = findViewById(R.id.speed_max);
		encryptView = findViewById(R.id.encryp_type);
		ipAddressView = findViewById(R.id.ip_address);
		
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
		
		Intent intent = this.getIntent();
		wifiItem = intent.getParcelableExtra("wifiItem");
		
		//连接信息显示
		if(wifiItem.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED)
		{
			ipAddress = intent.getIntExtra("ipaddress",0);
			linkSpeed = intent.getIntExtra("link speed",0);
			
			//已连接
			TextView tvState = (TextView)connectStateView.findViewById(R.id.text_info);
			tvState.setText(R.string.connected);
			
			//最大速率
			TextView tvSpeedTitle = (TextView)speedMaxView.findViewById(R.id.text_title);
			tvSpeedTitle.setText(R.string.maxspeed);
			TextView tvSpeed = (TextView)speedMaxView.findViewById(R.id.text_info);
			tvSpeed.setText(linkSpeed + "Mbps");
			
			//IP地址
			TextView tvIpTitle = (TextView)ipAddressView.findViewById(R.id.text_title);
			tvIpTitle.setText(R.string.ipaddress);
			TextView tvIpAddress = (TextView)ipAddressView.findViewById(R.id.text_info);
			// The int holds the address lowest byte first. For example, 0x0101A8C0 is split into
			// C0, A8, 01, 01 and gives 192.168.1.1.
			String ipString = (ipAddress &0xff)+"."+((ipAddress >>8)& 0xff) +"."
					+((ipAddress >>16)&0xff)+"."+((ipAddress >>24)&0xff );
			tvIpAddress.setText(ipString);
			
			ipAddressView.setBackgroundColor(Color.TRANSPARENT);
		}else{
			connectStateView.setVisibility(View.GONE);
			speedMaxView.setVisibility(View.GONE);
			ipAddressView.setVisibility(View.GONE);
			ipAddressView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		//删除按钮
		if (wifiItem.isDeletable()) {
			deleteButton.setVisibility(View.VISIBLE);
			// Security type 0 offers removing the network, and any other type offers removing its
			// password.
			if (wifiItem.getSecurityType() == 0) {
				deleteButton.setText(R.string.del_network);
			} else {
				deleteButton.setText(R.string.del_password);
			}
		}else {
			deleteButton.setVisibility(View.GONE);
		}
		
		//WiFi信号强度
		TextView tvSignal = (TextView)signalView.findViewById(R.id.text_info);
		tvSignal.setText(wifiItem.getSignalPercent(100, 1) + "%");
		TextView tvSignalTitle = (TextView)signalView.findViewById(R.id.text_title);
		tvSignalTitle.setText(R.string.signal_strength);
		
		//加密方式
		TextView tvEncrypTitle= (TextView)encryptView.findViewById(R.id.text_title);
		tvEncrypTitle.setText(R.string.encrypType);
		TextView tvEncryp = (TextView)encryptView.findViewById(R.id.text_info);
		String encryPString = "";
		// Security types 1 to 6 map to fixed security labels. 0 and any unlisted value show the
		// localized "none" string.
		switch(wifiItem.getSecurityType())
		{
		case 1:
			encryPString = "SECURITY_WEP";
			break;
		case 2:
			encryPString = "SECURITY_PSK_UNKNOWN";
			break;
		case 3:
			encryPString = "SECURITY_PSK_WPA";
			break;
		case 4:
			encryPString = "SECURITY_PSK_WPA2";
			break;
		case 5:
			encryPString = "SECURITY_PSK_WPA_WPA2";
			break;
		case 6:
			encryPString = "SECURITY_EAP";
			break;
		default:
			encryPString = getString(R.string.none);
			break;
		}
		tvEncryp.setText(encryPString);
		
		String wiFiName = wifiItem.getSsid();
		initBackButton(wiFiName+"-"+getString(R.string.detail));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_delete:
			// Sharing can be withdrawn only for an item with a server id while a user id exists.
			// Other items fall through to the plain delete branch.
			if (wifiItem.hasServerId() && UserManager.getUserId() != null) {
				String ret = PreferenceStore.getString(Md5Util.stringMd5(wifiItem.getServerId()+wifiItem.isShared()));
				// Without the stored "verify" marker the user must first pass
				// VerifyWifiMasterActivity. onActivityResult picks up from there on request code
				// 1.
				if (!"verify".equals(ret)) {
					Intent intent = new Intent(getActivity(), VerifyWifiMasterActivity.class);
					intent.putExtra("wifiItem", wifiItem);
					startActivityForResult(intent, 1);
				} else {
					new ForbidShareTask(this).execute();
				}
			} else if (wifiItem.isDeletable()) {
				// Only items that take the isDeletable path finish with a delete result.
				finishWithResult(true);
			}
			break;
		}
	}
	
	/**
	 * Returns the item to the fragment that started this screen. is_delete is true for a local
	 * delete and false after sharing was withdrawn.
	 */
	final void finishWithResult(boolean isDelete) {
		Intent intent = new Intent();
		intent.putExtra("wifiItem", wifiItem);
		intent.putExtra("is_delete", isDelete);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The marker is stored before the task starts, so a retry after a failed task
				// skips verification.
				PreferenceStore.putString(Md5Util.stringMd5(wifiItem.getServerId()+wifiItem.isShared()),"verify");
				new ForbidShareTask(this).execute();
			}
		}
	}
}
