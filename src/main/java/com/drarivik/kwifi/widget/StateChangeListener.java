package com.drarivik.kwifi.widget;

/**
 * Told of the detail panel's changes: type 1 hidden (state: the pending result), 2 shown, 5
 * expanded, 6 a new speed-test level (state: 1 to 4).
 */
public interface StateChangeListener {
	void onStateChanged(int type, int state);
}
