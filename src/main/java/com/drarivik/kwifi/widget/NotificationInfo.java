/*
 * Holds the text and button settings that NotificationHelper reads to build one notification. The
 * title is fixed at construction, while the content and the optional button are added by chained
 * setters. Every string is run through HtmlTextParser, so the fields hold Spanned text.
 */
package com.drarivik.kwifi.widget;

import android.text.Spanned;

import com.drarivik.base.util.HtmlTextParser;

public final class NotificationInfo {
	Spanned      content;
    boolean      hasButton;
    /**
     * Used as the notification id and the PendingIntent request codes. Ids 5, 6 and 7 also change
     * the extras and stats that NotificationHelper sends.
     */
    final int    id;
    Spanned      buttonText;
    final Spanned title;

    public NotificationInfo(int id, String title) {
        this.hasButton = false;
        this.buttonText = null;
        this.id = id;
        this.title = HtmlTextParser.parse(title);
    }

    public final NotificationInfo setContent(String content) {
        this.content = HtmlTextParser.parse(content);
        return this;
    }

    /**
     * Until this is called, hasButton stays false and NotificationHelper hides the button.
     */
    public final NotificationInfo withButton(String buttonText) {
        hasButton = true;
        this.buttonText = HtmlTextParser.parse(buttonText);

        return this;
    }

}
