package com.drarivik.kwifi.widget;

/** Told when the connect progress bar has run to its end. */
public interface ConnectListener {
	void onFinish();
}
