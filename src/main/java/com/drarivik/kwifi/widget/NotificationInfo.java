package com.drarivik.kwifi.widget;

import android.text.Spanned;

import com.drarivik.base.util.HtmlTextParser;

/**
 * Title, content and button text are parsed as HTML. content stays null unless setContent is
 * called.
 */
public final class NotificationInfo {
	Spanned      content;
    boolean      hasButton;
    final int    id;
    Spanned      buttonText;
    final Spanned title;

    public NotificationInfo(int id, String s) {
        this.hasButton = false;
        this.buttonText = null;
        this.id = id;
        title = HtmlTextParser.parse(s);
    }

    public final NotificationInfo setContent(String s) {
        content = HtmlTextParser.parse(s);
        return this;
    }

    /**
     * Also sets hasButton, which decides whether the button view is shown.
     */
    public final NotificationInfo withButton(String s) {
        hasButton = true;
        buttonText = HtmlTextParser.parse(s);

        return this;
    }

}
