/*
 * Guides the user through connecting to one Wi-Fi network, passed in as the "wifiItem" parcelable
 * extra, by showing one of two method fragments; a one-entry popup menu swaps between them. If the
 * extra is missing the activity finishes at once. A scan receiver is registered in onResume and
 * unregistered in onPause. switchFragment starts a new scan whenever a ConnectStepFragment is
 * shown, and getSignalLevel reads the latest scan results by BSSID.
 */
package com.drarivik.kwifi.activity;

import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.fragment.ConnectStepFragment;
import com.drarivik.kwifi.fragment.MethodFirstFragment;
import com.drarivik.kwifi.fragment.MethodSecondFragment;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PhoneInfo;
import com.drarivik.kwifi.utils.ToastUtils;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.MenuView;

public class VerifyWifiMasterActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/** WifiManager */
	WifiManager wifiManager;

	/** 当前连接的Fragment */
	ConnectStepFragment currentFragment;

	/** 当前wifi信息 */
	private KWiFiItem wifiItem;

	/** 标志当前是方法一 */
	private boolean methodFirst = true;

	/** 对wifi扫描的监听器 */
	private WifiScanReceiver wifiScanReceiver;

	private PopupWindow menuWindow;
	/**
	 * The single menu entry; its text always names the method that is not currently shown.
	 */
	private TextView menuButtonText;

	/** 所要提示用户连接的wiFi的BSSID */
	String wifiBssid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_base);

		// 初始化wifi管理器
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		// 初始化标题栏
		initIdentifyButton();
		getOptionButton().setOnClickListener(this);

		// 初始化所要现实的WiFi的所有信息
		wifiItem = getIntent().getParcelableExtra("wifiItem");
		if (wifiItem == null) {
			ToastUtils.showToast(this, "需要一个 <KWiFiItem >参数");
			finish();
			return;
		} else {
			// The stored BSSID identifies this network among the scan results.
			wifiBssid = wifiItem.getBssid();
		}

		// 默认使用方法一
		replaceFragmentWithAnim(new MethodFirstFragment(), R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新开始监听 wifi 扫描结果
		wifiScanReceiver = new WifiScanReceiver(this);
		registerReceiver(wifiScanReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(wifiScanReceiver);
	}
	
	/**
	 * 取得所选 wiFi 信号强度
	 * 
	 * @return 信号强度，未找到时为 -100
	 */
	public final int getSignalLevel(String bssid) {

		// 在扫描到的列表中查找对应的wifi信息，取得信号强度
		for (ScanResult scanResult : wifiManager.getScanResults()) {
			// Returns the level of the first scan result with the same BSSID. The comparison is
			// case-sensitive, so a BSSID that differs only in letter case counts as not found and
			// gives -100.
			if (scanResult.BSSID.equals(bssid)) {
				return scanResult.level;
			}
		}
		// 在扫描的结果中没有找到对应的wifi，则返回 -100
		return -100;
	}
	
	/**
	 * 所有关于连接wifi的Fragment全部都切换在这里集中进行
	 * @param fragment
	 */
	@Override
	public final void switchFragment(Fragment fragment) {
		// 在这个时候，刷新信号强度
		if (fragment instanceof ConnectStepFragment) {
			// Any other fragment clears currentFragment. The scan started here delivers its
			// results later through the receiver, not before this method returns.
			currentFragment = (ConnectStepFragment) fragment;
			wifiManager.startScan();	
		} else {
			currentFragment = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu: // 切换方法
			if (methodFirst) {
				replaceFragmentWithAnim(new MethodSecondFragment(), R.anim.slide_right_in, R.anim.slide_right_out);
				// The label is set to the method being left; after switching to method two, for
				// example, it reads method one.
				menuButtonText.setText(R.string.method_first);
				methodFirst = false;
			} else {
				replaceFragmentWithAnim(new MethodFirstFragment(), R.anim.slide_left_in, R.anim.slide_left_out);
				menuButtonText.setText(R.string.method_second);
				methodFirst = true;
			}
			menuWindow.dismiss();
			break;
		case R.id.title_btn_right: // 弹出菜单
			// 初始化菜单
			if (menuWindow == null) {
				// The popup is built on first use, with its label chosen from methodFirst at that
				// moment.
				View view = new MenuView(this).setItemClickListener(this).addItem(R.id.button_menu,
						methodFirst ? getString(R.string.method_second) : getString(R.string.method_first));
				menuButtonText = (TextView) view.findViewById(R.id.button_menu);
				menuWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				menuWindow.setBackgroundDrawable(new ColorDrawable());
				menuWindow.setFocusable(true);
				menuWindow.setOutsideTouchable(true);
			}
	
			// 如果已经显示则隐藏，否则弹出
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			} else {
				// 强制把此菜单显示到一个固定的位置
				menuWindow.showAsDropDown(titleBar, PhoneInfo.getScreenWidth(), -DensityUtils.dpToPx(this, 2));
			}
			break;
		}
	}

}
