package com.drarivik.kwifi.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * A new version as the update server describes it.
 */
public final class UpdateInfo {
	public int versionCode;
	public String versionName;
	public String title;
	/** One line per change. */
	public List<String> changes = new ArrayList<String>();
	/** Where the package is, as the server wrote it (before ServerAddress.apply). */
	public String url;
	/** The package's size in bytes; 0 when the server does not say. */
	public long size;
}
