package com.drarivik.kwifi.chinanet;

import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.widget.FloatingWindow;

import java.util.Timer;

public final class ChinaNetStateManager {
	private static ChinaNetStateManager instance = null;
	private static FloatingWindow overlay = null;
	private static boolean cardOpenPending;

	/**
	 * Lazy and unsynchronized. Only the first call resets the static state to -1.
	 */
	public static ChinaNetStateManager getInstance() {
		if (null == instance) {
			instance = new ChinaNetStateManager();
			state = -1;
		}
		return instance;
	}
	
	/**
	 * 取消并清除计时器
	 */
	public final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * 设置状态机当前的状态
	 * @param s
	 */
	public static void setState(int s) {
		// State 0 clears the pending card flag. State 1 stores the current time under
		// "chinaNetOpenCard".
		state = s;
		if (s == 0) {
			cardOpenPending = false;
		}
		if (state == 1) {
			PreferenceStore.putLong("chinaNetOpenCard", System.currentTimeMillis());
		}
	}

	/**
	 * After a restart (state -1), a card whose opening was stored under "chinaNetOpenCard" counts
	 * as opened again.
	 */
	public static void checkState() {
		if (state == -1 && PreferenceStore.getLongOrDefault("chinaNetOpenCard", 0L) > 0L) {
			state = 1;
		}
	}

	/**
	 * 获取当前状态机的值
	 * @return 当前状态机的值
	 */
	public static int getState() {
		return state;
	}
	
	/**
	 * 卡是否已经开启
	 * @return true 为开启
	 */
	public static boolean isCardOpened() {
		// Both 1 and 5 count as an open card.
		return (state == 5 || state == 1);
	}
	
	/**
	 * 获取错误码
	 * @return 当前错误码
	 */
	public final int getCode() {
		return code;
	}
	
	private Timer timer;
	private static int state;
	private int code;
}
