package com.drarivik.kwifi.utils;

import android.content.Context;

public final class DensityUtils {
	private DensityUtils() {
	}

	/** Density-independent pixels to pixels, rounded to the nearest pixel. */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
