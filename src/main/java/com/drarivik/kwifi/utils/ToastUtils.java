/*
 * Shows long-duration toasts from text or a string resource, and does nothing when the context is
 * null.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void showToast(final Context context, final CharSequence text) {
        if (null != context) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToastRes(final Context context, final int res) {
        if (null != context) {
            Toast.makeText(context, res, Toast.LENGTH_LONG).show();
        }
    }

}
