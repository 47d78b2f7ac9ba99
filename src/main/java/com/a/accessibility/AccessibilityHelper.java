/*
 * Gives a view an accessibility delegate whose node-info setup runs the default behaviour but
 * swallows any Throwable, so a failure there never escapes the accessibility callback.
 */
package com.a.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityHelper {
	
	public static void applyAccessibilityDelegate(View view) {
		// Null views are skipped, and the delegate is only installed from API level 14, where
		// setAccessibilityDelegate exists.
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
				
				@Override
				public final void onInitializeAccessibilityNodeInfo(View v,
						AccessibilityNodeInfo info) {
					try {
						super.onInitializeAccessibilityNodeInfo(v, info);
					} catch (Throwable t) {
						
					}
				}
				
			});
		}
	}

}
