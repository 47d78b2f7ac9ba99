package com.drarivik.kwifi.fragment;

import com.drarivik.kwifi.R;

/** Method 2: switch the router off until its signal is gone, then on until it is back. */
public final class MethodSecondFragment extends ConnectStepFragment {
	private boolean wentOff;

	@Override
	int getTipText() {
		return R.string.method_second_tip;
	}

	@Override
	boolean onLevel(int rssi) {
		if (rssi <= -100) {
			wentOff = true;
			return false;
		}
		return wentOff;
	}
}
