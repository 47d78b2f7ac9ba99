/*
 * Posts custom notifications built from a NotificationInfo. The layout is chosen by MIUI
 * detection. The tap, button and swipe-away intents are wired up, the id is recorded in a shared
 * list, and a NotificationStat is reported. cancelNotification removes the notification from the
 * system and reports whether the id was in that list. Both methods lock the same list, so posting
 * and cancelling the same id never interleave their bookkeeping.
 */
package com.drarivik.kwifi.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.drarivik.base.util.MiuiChecker;
import com.drarivik.kwifi.logic.crash.SystemPropertyReader;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.stat.NotificationStat;

import java.util.ArrayList;
import java.util.List;

public final class NotificationHelper {
	/**
	 * Holds the ids posted by showNotification and not yet passed to cancelNotification. The list
	 * never holds duplicates, because add is guarded by contains. Every access synchronizes on the
	 * list itself.
	 */
	private static List<Integer> activeIds 			= new ArrayList<Integer>();

	/**
	 * Cancels with the system whether or not the id is known, and swallows any exception from the
	 * manager. Returns true only when the id was recorded.
	 */
	public static boolean cancelNotification(Context context, int id) {
		synchronized (activeIds) {
			try {
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
			} catch (Exception e) {
			}
			if (activeIds.contains(id)) {
				// The cast to Integer makes remove go by value. With remove(int), an id of 5 would
				// remove the sixth element instead.
				activeIds.remove((Integer) id);
				return true;
			}
		}
		return false;
	}

	public static void showNotification(Context context, NotificationInfo info) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notify_logo).build();

		// Checks in order: MIUI V6, then the V5 system property, then Build fields that hint at
		// MIUI or Xiaomi hardware. If none match, the default layout is used.
		int layoutId = R.layout.intl_urlclean_custom_notification;
		if (MiuiChecker.isMiuiV6()) {
			layoutId = R.layout.intl_urlclean_custom_notification_miui6;
		} else if (SystemPropertyReader.getProperty("ro.miui.ui.version.name", "UNKNOWN").equals("V5")) {
			layoutId = R.layout.intl_urlclean_custom_notification_miui5;
		} else if ((Build.DISPLAY != null && Build.DISPLAY.toUpperCase()
											   .contains("MIUI")) 
				|| (Build.MODEL != null && Build.MODEL.contains("MI-ONE"))
		 		|| (Build.DEVICE != null && Build.DEVICE.contains("mione"))
		 		|| (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
		 		|| (Build.PRODUCT != null && Build.PRODUCT.contains("mione"))){
			layoutId = R.layout.intl_urlclean_custom_notification_miui;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(),
				layoutId);
		views.setImageViewResource(R.id.imagenotileft,  R.drawable.notify_logo);
		views.setTextViewText(R.id.title, info.title);
		views.setTextViewText(R.id.text, info.content);
		// Without a button, only btnRight is hidden; textRight is left as the layout defines it.
		if (info.hasButton) {
			views.setTextViewText(R.id.btnRight, info.buttonText);
			views.setTextViewText(R.id.textRight, info.buttonText);
		} else {
			views.setViewVisibility(R.id.btnRight, View.GONE);
		}

		// On MIUI V6 the button stays hidden and its text view is shown instead.
		if (MiuiChecker.isMiuiV6()) {
			views.setViewVisibility(R.id.btnRight, View.GONE);

			if (info.hasButton) {
				views.setViewVisibility(R.id.textRight, View.VISIBLE);
			}
		}

		// By default the notification is tagged as a speed test. Ids 6 and 7 replace both the
		// extra and the stat type. Id 5 keeps the speed-test extra but reports stat value 2.
		String extra = "FROM_NOTIFICATION_WIFI_SPEED_TEST";
		byte type = NotificationStat.TYPE_3;
		byte value = NotificationStat.VALUE_0 ;

		if(info.id == 5){
			value = 2;
		}

		if (info.id == 6) {
			extra = "FROM_NOTIFICATION_FREE_AP_RECOMMENDED";
			type = NotificationStat.TYPE_1;
		}else if(info.id == 7){
			extra = "FROM_NOTIFICATION_ENCRYPTED_AP_RECOMMENDED";
			type = NotificationStat.TYPE_2;
		}

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(extra, true);
		// Request codes follow the id (even for the tap, odd for the button), so each notification's
		// pending intents keep their own extras.
		PendingIntent contentPending = PendingIntent.getActivity(context, info.id * 2,
				intent, 0);
		notification.contentView = views;
		notification.contentIntent = contentPending;
		// Assigning, rather than OR-ing, leaves FLAG_AUTO_CANCEL as the only flag, so a tap on the
		// body removes the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent deleteIntent = new Intent();
		deleteIntent.setAction("com.drarivik.kwifi.action.delete_notification");
		deleteIntent.putExtra("extra_notify_id", info.id);
		// The swipe-away broadcast carries the id in extra_notify_id. Using the id as the request
		// code gives each notification its own PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(context, info.id,
				deleteIntent, 0);
		notification.deleteIntent = pi;

		Intent clickIntent = new Intent(context, MainActivity.class);
		clickIntent.putExtra("HAS_BUTTON_CLICK", info.hasButton);
		clickIntent.putExtra("CANCEL_ID", info.id);
		clickIntent.putExtra(extra, true);
		// FLAG_UPDATE_CURRENT makes these extras replace those of an earlier click intent of the
		// same id.
		PendingIntent clickPending = PendingIntent.getActivity(context, info.id * 2 + 1,
				clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btnRight,
				clickPending);
		// Posting and recording share the lock with cancelNotification, so a concurrent cancel
		// sees either both steps or neither.
		synchronized (activeIds) {
			manager.notify(info.id, notification);
			if (!activeIds.contains(info.id))
				activeIds.add(info.id);
		}
		new NotificationStat(NotificationStat.VALUE_1, type, NotificationStat.VALUE_0, value).report();
	}
}
