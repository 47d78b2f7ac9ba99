/*
 * Filters incoming broadcasts down to the notification-delete action and hands the notification id
 * to the subclass's onNotificationDelete.
 */
package com.drarivik.kwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class NotificationDeleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
            String action = "";
            if (null != intent) {
                action = intent.getAction();
            }
            // TextUtils.isEmpty also covers a null action, so a null getAction result cannot reach
            // equals.
            if (!TextUtils.isEmpty(action)
                    && action.equals("com.drarivik.kwifi.action.delete_notification")) {
                // If the intent carries no id extra, the subclass receives -1.
                onNotificationDelete(intent.getIntExtra(
                        "extra_notify_id", -1));
            }
	}

	protected abstract void onNotificationDelete(int notificationId);

}
