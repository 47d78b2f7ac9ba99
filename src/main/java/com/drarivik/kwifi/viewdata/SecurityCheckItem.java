package com.drarivik.kwifi.viewdata;

/** One line of the security report: what was checked and whether it is safe. */
public final class SecurityCheckItem {
	public final String text;
	public final boolean safe;

	public SecurityCheckItem(String text, boolean safe) {
		this.text = text;
		this.safe = safe;
	}
}
