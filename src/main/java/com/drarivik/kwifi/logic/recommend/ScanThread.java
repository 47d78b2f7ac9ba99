/*
 * Runs one recommendation pass while holding APMonitor.scanLock. It opens the history database,
 * classifies the current scan and looks for free APs first, falling back to encrypted APs only
 * when no free notification was chosen. A chosen list is shown only if the matching time limit
 * kept in PreferenceStore has passed. Its APs are then saved to history, owner.notifyState is
 * replaced and owner.startCheckTask begins watching it. Interrupt checks between stages end the
 * pass early, closing the database each time.
 */
package com.drarivik.kwifi.logic.recommend;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.widget.NotificationHelper;
import com.drarivik.kwifi.widget.NotificationInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐线程
 *
 */
final class ScanThread extends Thread {
    public ScanThread(APMonitor owner) {
        super("APMonitor:ScanThread");
        this.owner = owner;
    }

    final APMonitor owner;

    public void run() {
        Logger.debug("APMonitor", "ScanThread.run() +++");

        // A new thread from startScan waits here until an interrupted older one has left, so two
        // passes never share the database.
        synchronized (APMonitor.scanLock) {
            do {
                if (owner.apScanner == null) {
                    // Leaving here skips the close at the end, as nothing has been opened yet.
                    break;
                }

                ArrayList<IKWiFiInfo> wifiFreeAps = new ArrayList<IKWiFiInfo>();
                ArrayList<IKWiFiInfo> wifiEncryptedAps = new ArrayList<IKWiFiInfo>();

                try {
                    owner.database.open();
                } catch (Exception e) {
                    Logger.error("APMonitor", "ScanThread.run(): Exception: " + e.getMessage());
                    // Returns without classifying or notifying; the lock is released as the
                    // synchronized block exits.
                    return;
                }

                owner.classifyScanResults(wifiFreeAps, wifiEncryptedAps);
                Logger.debug("APMonitor", "scan done");
                Logger.debug("APMonitor", "  free ap(s):       " + wifiFreeAps.size());
                Logger.debug("APMonitor", "  encrypted app(s): " + wifiEncryptedAps.size());

                int notifyType = NOTIFICATION_TYPE_NONE;
                ArrayList<RecommendedAp> notifyAps = null;
                ArrayList<RecommendedAp> recommendFreeAps = null;
                ArrayList<RecommendedAp> recommendEncryptedAps = null;

                // Thread.interrupted() clears the flag, so each check sees only interrupts that
                // arrive after the previous one; every exit closes the database opened above.
                if (Thread.interrupted()) {
                    Logger.debug("APMonitor", "ScanThread.run(): thread is interrupted");
                    owner.database.close();
                    return;
                }

                // History is loaded only when there are candidates; any single free AP left after
                // filterFreeAps, which drops APs already recommended, is enough.
                if (wifiFreeAps.size() > 0) {
                    HashMap<String, RecommendedAp> historyFreeAps = owner.database.loadAps(RecommendedApDb.TYPE_FREE_AP);
                    recommendFreeAps = APMonitor.filterFreeAps(historyFreeAps, wifiFreeAps);
                    if (recommendFreeAps.size() > 0) {
                        notifyType = NOTIFICATION_TYPE_FREE_AP;
                        notifyAps = recommendFreeAps;
                    }
                }

                if (Thread.interrupted()) {
                    Logger.debug("APMonitor", "ScanThread.run(): thread is interrupted");
                    owner.database.close();
                    return;
                }

                // Encrypted APs are considered only when no free AP qualified, and they need at
                // least two. Example: one free AP qualifies but the last free notification was 2 h
                // ago; notifyType is already FREE, so nothing is shown this pass.
                if (notifyType == NOTIFICATION_TYPE_NONE
                        && wifiEncryptedAps.size() > 0) {
                    HashMap<String, RecommendedAp> historyEncryptedAps = owner.database.loadAps(RecommendedApDb.TYPE_ENCRYPTED_AP);
                    recommendEncryptedAps = APMonitor.filterEncryptedAps(historyEncryptedAps, wifiEncryptedAps);
                    if (recommendEncryptedAps.size() >= 2) {
                        notifyType = NOTIFICATION_TYPE_ENCRYPTED_AP;
                        notifyAps = recommendEncryptedAps;
                    }
                }

                if (Thread.interrupted()) {
                    Logger.debug("APMonitor", "ScanThread.run(): thread is interrupted");
                    owner.database.close();
                    return;
                }

                if (notifyType == NOTIFICATION_TYPE_FREE_AP) {
                    long lastFreeApNoti = PreferenceStore.getLong("free_ap_recommended_noti_time");
                    // 6 h is 21,600,000 ms; only the free timestamp limits free notifications.
                    if (System.currentTimeMillis() - lastFreeApNoti > 1000L * 60L * 60L * 6L) { // 6h内不重复提醒
                        // Saved only when the notification is actually shown, so rate-limited APs
                        // can still be recommended on a later pass.
                        owner.database.saveAps(RecommendedApDb.TYPE_FREE_AP, notifyAps);
                        Logger.debug("APMonitor", "show RECOMMEND_FREE notification");

                        // An encrypted notification from less than 3 h ago is removed and its
                        // check timer stopped; an older one is left as it is.
                        boolean lastEncryptedNotificationShown =
                                System.currentTimeMillis() - PreferenceStore.getLong("encrypted_ap_recommended_noti_time")
                                < 1000L * 60L * 60L * 3L;
                        if (lastEncryptedNotificationShown) { // 如果3h内有密码热点通知推荐，免费热点通知替换前面的通知
                            NotificationHelper.cancelNotification(owner.context, 7);
                            owner.resetCheckCount();
                        }

                        // WifiUtils.isLowNibble() picks one of two titles; the free AP count fills
                        // the title.
                        int titleId = WifiUtils.isLowNibble() ? R.string.recommend_noti_title_a : R.string.recommend_noti_title_b;

                        // Id 6 is what deleteReceiver and CheckTask expect for the free
                        // notification.
                        NotificationInfo info = new NotificationInfo(6,
                                owner.context.getString(
                                        titleId,
                                        recommendFreeAps.size()))
                                .setContent(owner.context.getString(R.string.recommend_noti_desc))
                                .withButton(owner.context.getString(R.string.recommend_noti_button));
                        NotificationHelper.showNotification(owner.context, info);

                        // Clearing the flag keeps the new CheckTask from stopping on an earlier
                        // click.
                        PreferenceStore.putBoolean("recommended_noti_clicked", false);
                        PreferenceStore.putLong("free_ap_recommended_noti_time", System.currentTimeMillis());

                        // Replaces any earlier state; the list is copied before startCheckTask
                        // resets the count and schedules the watch.
                        owner.notifyState = new RecommendState(owner); // FREE_AP
                        owner.notifyState.state = RecommendState.STATE_FREE_AP_NOTIFICATION_SHOWN;
                        owner.notifyState.apList = new ArrayList<RecommendedAp>(recommendFreeAps);
                        owner.startCheckTask();
                    } else {
                        Logger.debug("APMonitor", "Not showing RECOMMEND_FREE notification, not expired: " + lastFreeApNoti);
                    }
                } else if (notifyType == NOTIFICATION_TYPE_ENCRYPTED_AP) {
                    // The 24 h limit counts from the later of both timestamps. Example: a free
                    // notification 10 h ago blocks an encrypted one even if no encrypted
                    // notification was ever shown.
                    long lastNotiTime = Math.max(PreferenceStore.getLong("free_ap_recommended_noti_time"),
                            PreferenceStore.getLong("encrypted_ap_recommended_noti_time"));
                    if (System.currentTimeMillis() - lastNotiTime > 1000L * 60L * 60L * 24L) {
                        owner.database.saveAps(RecommendedApDb.TYPE_ENCRYPTED_AP, notifyAps);
                        Logger.debug("APMonitor", "show RECOMMEND_ENCRYPTED notification");

                        // Id 7 pairs with deleteReceiver and CheckTask; the encrypted notification
                        // always uses title_a.
                        NotificationInfo info = new NotificationInfo(7,
                                owner.context.getString(
                                        R.string.recommend_noti_title_a,
                                        recommendEncryptedAps.size()))
                                .setContent(owner.context.getString(R.string.recommend_noti_desc))
                                .withButton(owner.context.getString(R.string.recommend_noti_button));
                        NotificationHelper.showNotification(owner.context, info);

                        PreferenceStore.putBoolean("recommended_noti_clicked", false);
                        PreferenceStore.putLong("encrypted_ap_recommended_noti_time", System.currentTimeMillis());

                        owner.notifyState = new RecommendState(owner); // ENCRYPTED_AP
                        owner.notifyState.state = RecommendState.STATE_ENCRYPTED_AP_NOTIFICATION_SHOWN;
                        owner.notifyState.apList = new ArrayList<RecommendedAp>(recommendEncryptedAps);
                        owner.startCheckTask();
                    } else {
                        Logger.debug("APMonitor", "Not showing RECOMMEND_ENCRYPTED notification, not expired: " + lastNotiTime);
                    }
                }

                // Closed here only on the normal path; each early return after opening closes it
                // itself.
                owner.database.close();
            } while (false);
        }

        Logger.debug("APMonitor", "ScanThread.run() ---");
    }

    /**
     * Local values for notifyType; only FREE_AP and ENCRYPTED_AP lead to a notification.
     */
    private static final int NOTIFICATION_TYPE_NONE = 0;
    private static final int NOTIFICATION_TYPE_FREE_AP = 1;
    private static final int NOTIFICATION_TYPE_ENCRYPTED_AP = 2;
}
