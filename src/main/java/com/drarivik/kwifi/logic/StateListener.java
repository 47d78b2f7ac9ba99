package com.drarivik.kwifi.logic;

/**
 * 回调
 */
public interface StateListener {

	/** 执行开始 */
	public void onStart();

	/** 执行结束 或 退出 */
	public void onStop();

}
