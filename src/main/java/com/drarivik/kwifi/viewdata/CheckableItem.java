package com.drarivik.kwifi.viewdata;

/** One row of a single-choice list: a title and whether it is the chosen one. */
public class CheckableItem {
	private String title;
	private boolean checked;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
