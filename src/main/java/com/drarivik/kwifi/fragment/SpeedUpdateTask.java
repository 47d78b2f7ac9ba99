package com.drarivik.kwifi.fragment;

import java.util.TimerTask;

/** Asks the list screen to show the current signal and speed (message 100). */
final class SpeedUpdateTask extends TimerTask {
	final WifiListFragment fragment;

	SpeedUpdateTask(WifiListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(100);
	}
}
