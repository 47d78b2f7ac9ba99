package com.drarivik.kwifi.fragment;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.WifiUtils;

/** Method 1: stand right next to the router, until its signal reaches 90%. */
public final class MethodFirstFragment extends ConnectStepFragment {
	@Override
	int getTipText() {
		return R.string.method_first_tip;
	}

	@Override
	boolean onLevel(int rssi) {
		return rssi > -100 && WifiUtils.rssiToLevel(rssi, 100, 1) >= 90;
	}
}
