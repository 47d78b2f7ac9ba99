package com.drarivik.kwifi.widget;

/** A sliding panel that a list drags and flings. */
public interface PanelController {
	void dragBy(float dy);

	/** 1 opens the panel, -1 closes it. */
	void fling(int direction);

	boolean isPanelVisible();
}
