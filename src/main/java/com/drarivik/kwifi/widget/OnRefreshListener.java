package com.drarivik.kwifi.widget;

/** Told when the user pulls the list down to refresh it. */
public interface OnRefreshListener {
	void onRefresh();
}
