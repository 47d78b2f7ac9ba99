package com.drarivik.common.receiver;

/** Told after ConnectionChangedReceiver has set the new network class and buffer size. */
public interface NetworkChangeListener {
	void onNetworkChanged();
}
