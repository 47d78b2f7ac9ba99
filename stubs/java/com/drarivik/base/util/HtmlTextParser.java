package com.drarivik.base.util;

import android.text.Html;
import android.text.Spanned;

/**
 * Stand-in for the maker's HTML text helper, which is not in the tree: turns simple HTML markup
 * into styled text.
 */
public final class HtmlTextParser {
	private HtmlTextParser() {
	}

	public static Spanned parse(String html) {
		return Html.fromHtml(html == null ? "" : html);
	}
}
