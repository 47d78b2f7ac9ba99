/*
 * Formatting helpers for display text: span builders that color or resize a character range, a
 * quote stripper, and formatters for byte rates and percentages.
 */
package com.drarivik.kwifi.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

public final class TextFormatUtils {
    /**
     * Matches one of the listed three-digit prefixes followed by exactly eight digits, eleven in
     * all. It has no anchors, so find() can match inside a longer run of digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern
            .compile("(130|131|132|145|155|156|185|186|134|135|136|137|138|139|147|150|151|152|157|158|159|182|183|187|188|133|153|189|180)\\d{8}");

    public static SpannableStringBuilder colorSpan(String text, int color, int start, int end) {
        SpannableStringBuilder hintsb = new SpannableStringBuilder(text);
        // EXCLUSIVE_INCLUSIVE lets text inserted at end take the color, but not text inserted at
        // start. start and end must lie within text or setSpan throws.
        hintsb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return hintsb;
    }

    public static SpannableStringBuilder smallSizeSpan(String text, int shrinkEndAt) {
        SpannableStringBuilder hintsb = new SpannableStringBuilder(text);
        // Sets the first shrinkEndAt characters to 39 density-independent pixels.
        hintsb.setSpan(new AbsoluteSizeSpan(39, true), 0, shrinkEndAt, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return hintsb;
    }

    public static String stripQuotes(String source) {
        // Removes one pair of enclosing double quotes only, so "\"Home\"" becomes "Home" while
        // "Home" is returned unchanged.
        if (source != null && source.startsWith("\"") && source.endsWith("\"")) {
            source = source.substring(1, source.length() - 1);
        }
        return source;
    }


    public static String formatSpeed(int speed, int decimals) {
        // speed is divided by 1024 once for KB/s, and again when the result is above 1024. For
        // example, 2,097,152 with 1 decimal gives "2.0MB/s", while 1,048,576 gives exactly 1024
        // and stays "1024.0KB/s". String.format uses the default locale, so the decimal separator
        // can be a comma.
        float newSpeed = (float) speed / 1024;
        if (newSpeed > 1024) {
            return String.format("%." + decimals + "fMB/s", newSpeed / 1024);
        }
        return String.format("%." + decimals + "fKB/s", newSpeed);
    }

    public static String formatPercent(int percent) {
        return String.format("%d%%", percent);
    }

}
