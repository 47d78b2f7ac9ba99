/*
 * Receives the result of the speed test that KWifiService starts. A nonzero speed for a network
 * that is still connected updates the stored maximum speed, records which network was tested, and
 * shows notification 5 with the formatted speed. It then resets the check count and posts a report
 * carrying that speed to the service's worker thread. A zero result does nothing, and countdown
 * ticks are ignored.
 */
package com.drarivik.kwifi.services;

import android.content.Context;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.logic.internet.SpeedTestListener;
import com.drarivik.kwifi.utils.ApInfo;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.widget.NotificationHelper;
import com.drarivik.kwifi.widget.NotificationInfo;

final class SpeedTestCallback implements SpeedTestListener {
    final KWifiService service;

    SpeedTestCallback(KWifiService service) {
        this.service = service;
    }

    @Override
    public void onTestFinished(final int downloadSpeedInKBps) {

        if (downloadSpeedInKBps != 0) {
            ApInfo apInfo = service.getConnectedApInfo();
            if (apInfo != null) {
                ApDao.updateMaxSpeed(apInfo.ssid, apInfo.authType, downloadSpeedInKBps);
                PreferenceStore.putString(
                        "APSpeedTestedFromNoti_ssid",
                        apInfo.ssid);
                PreferenceStore.putInt(
                        "APSpeedTestedFromNoti_auth",
                        apInfo.authType);

                Context appCtx = KWifiApplication.getInstance();
                // The format flag is 0 for 512 through 1048575 KB/s and 1 outside that range, e.g.
                // 300 gives 1 and 2048 gives 0.
                String unit = TextFormatUtils.formatSpeed(downloadSpeedInKBps,
                        downloadSpeedInKBps >= 512 && downloadSpeedInKBps < 1048576 ? 0 : 1);
                NotificationInfo info = new NotificationInfo(5,
                        appCtx.getString(
                                R.string.wifi_speed_test_notification_title, unit))
                        .setContent(appCtx.getString(
                                R.string.wifi_speed_test_notification_desc))
                        .withButton(appCtx.getString(
                                R.string.wifi_speed_test_notification_btn_text));
                NotificationHelper.showNotification(appCtx, info);
                // Resetting to 0 before the report makes it the first check, so
                // reportConnectedApMsg sends the measured speed and checkPoint 1.
                PreferenceStore.putInt("apmsg_checked_count", 0);

                service.workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        service.reportConnectedApMsg(downloadSpeedInKBps);
                        PreferenceStore.incrementApMsgCheckedCount();
                    }

                });
            }
        }
    }

    @Override
    public void onCountingDown(int secs) {

    }

}
