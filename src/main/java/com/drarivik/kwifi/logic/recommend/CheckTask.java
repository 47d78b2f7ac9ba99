/*
 * Timer task that, after a recommendation notification is shown, rechecks every 30 seconds whether
 * any AP listed in it is still in range. It removes the notification when none is, or when the
 * notification has stayed through five passing checks. It reads owner.notifyState and
 * owner.checkCount and stops itself by cancelling owner.checkTimer; a click on the notification,
 * read from PreferenceStore, also stops it.
 */
package com.drarivik.kwifi.logic.recommend;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.stat.NotificationStat;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.widget.NotificationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimerTask;

final class CheckTask extends TimerTask {
    /**
     * First check runs 38 s after scheduling, then every 30 s; with the limit of 5 passing checks,
     * the sixth run, at about 188 s, removes the notification.
     */
    static final long TASK_DELAY = 38 * 1000;
    static final long TASK_INTERVAL = 30 * 1000;

    CheckTask(APMonitor owner) {
        this.owner = owner;
    }

    final APMonitor owner;

    @Override
    public void run() {
        Logger.debug("APMonitor", "CheckTask.run() +++, mCheckCount: " + owner.checkCount);

        if (PreferenceStore.getBoolean("recommended_noti_clicked")) {
            Logger.debug("APMonitor", "CheckTask.run() +++, notification clicked, cancel timer");
            // Cancelling the Timer from its own task stops later runs; the current run ends with
            // the return.
            owner.checkTimer.cancel();
            return;
        }

        if (null == owner.notifyState) {
            owner.checkTimer.cancel();
            return;
        }

        byte statVal = NotificationStat.VALUE_0;
        int notifyId = -1;
        // Maps the shown state to its notification id and stat type; any other state leaves the id
        // at -1, so the timer stops without cancelling or reporting anything.
        if (owner.notifyState.state == RecommendState.STATE_FREE_AP_NOTIFICATION_SHOWN) {
            statVal = NotificationStat.TYPE_1;
            notifyId = 6;
        } else if (owner.notifyState.state == RecommendState.STATE_ENCRYPTED_AP_NOTIFICATION_SHOWN) {
            statVal = NotificationStat.TYPE_2;
            notifyId = 7;
        }

        if (owner.checkCount == 5) {
            Logger.debug("APMonitor", "CheckTask.run() +++, time expires, cancel notification");
            if (notifyId != -1) {
                NotificationHelper.cancelNotification(owner.context, notifyId);
                new NotificationStat(NotificationStat.VALUE_4, statVal).report();
            }
            owner.checkTimer.cancel();
            return;
        }


        ArrayList<IKWiFiInfo> wifiFreeAps = new ArrayList<IKWiFiInfo>();
        ArrayList<IKWiFiInfo> wifiEncryptedAps = new ArrayList<IKWiFiInfo>();
        owner.classifyScanResults(wifiFreeAps, wifiEncryptedAps);

        boolean isNotify;
        
        ArrayList<RecommendedAp> notifyAps = owner.notifyState.apList;

        ArrayList<RecommendedAp> result = null;
        if (owner.notifyState.state == RecommendState.STATE_FREE_AP_NOTIFICATION_SHOWN) {
            // History is passed as null, so each AP is judged only by the signal threshold, 50 for
            // free and 70 for encrypted, with no exclusion or location check.
            result = APMonitor.filterFreeAps(null, wifiFreeAps);
        } else if (owner.notifyState.state == RecommendState.STATE_ENCRYPTED_AP_NOTIFICATION_SHOWN) {
            result = APMonitor.filterEncryptedAps(null, wifiEncryptedAps);
        }
        // APs match on joinKey(ssid, encType), the key toRecord and the filters use; bssid is not
        // compared, so another AP with the same name and security keeps the notification.
        HashSet<String> notifyApKeys = new HashSet<String>();
        for (RecommendedAp rec : notifyAps) {
            notifyApKeys.add(WifiUtils.joinKey(rec.ssid, rec.encType));
        }

        int count = 0;
        for (RecommendedAp rec : result) {
            if (notifyApKeys.contains(WifiUtils.joinKey(rec.ssid, rec.encType))) {
                count++;
            }
        }
        // One listed AP still passing the filter is enough to keep the notification and count this
        // run.
        isNotify = (count != 0);

        if (!isNotify) {
            Logger.debug("APMonitor", "CheckTask.run() +++, conditions not meet, cancel notification");

            if (notifyId != -1) {
                NotificationHelper.cancelNotification(owner.context, notifyId);
                new NotificationStat(NotificationStat.VALUE_5, statVal).report();
            }
            owner.checkTimer.cancel();
            return;
        }

        owner.checkCount++;
    }
}
