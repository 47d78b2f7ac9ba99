/*
 * Watches the device's current Wi-Fi connection, runs a check of it through InternetChecker, and
 * turns each result into a state for the UI, a status-bar notification and statistics reports.
 * KWifiMonitor's start and stop callbacks post messages 257 and 258 to the handler. 257 builds a
 * fresh KCheckBase for the live network and hands it to InternetChecker, which was given the same
 * handler. Result messages 1 and 2 update currentCheck. They then either broadcast the new state
 * when the UI has declared itself top level, or post a notification. The notification's buttons
 * send broadcasts back to the receiver, which acts on the network and reports the click. The
 * handler and the receiver share currentCheck, topLevel, notifyShown and reportPending, and
 * getInstance must run first because the constructor registers the receiver and the listener.
 */
package com.drarivik.kwifi.logic.internet;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.drarivik.common.util.log.Logger;
import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.KWifiMonitor;
import com.drarivik.kwifi.logic.StateListener;
import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.provider.WifiDataContract;
import com.drarivik.kwifi.utils.ListUtils;
import com.drarivik.kwifi.utils.LocationHelper;
import com.drarivik.kwifi.utils.NotificationHelper;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.WifiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络状态监视
 * 
 */
public final class InternetStateMonitor {

    /**
     * A Handler built with no Looper binds to the looper of the thread that creates the instance.
     * Messages 1 and 2 carry a KCheckBase in obj, a source code in arg1 and a check result in
     * arg2. 257 and 258 come from the monitor listener, and 5 comes delayed from the reject
     * action.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    // After message 258 clears currentCheck, late results are dropped here and are
                    // not reported either.
                    if (currentCheck == null) {
                        break;
                    }
                    KCheckBase eckb = (KCheckBase) msg.obj;
                    // Compares the result's SSID and auth type with the live connection, so a
                    // result for a network that is no longer connected leaves currentCheck
                    // untouched.
                    if (isCurrentConnection(eckb)) {
                        currentCheck.portal = eckb.portal;
                        currentCheck.securityInfo = new KSecurityInfo(eckb.securityInfo);
                        // If the state did not change, the break leaves the switch, so neither a
                        // broadcast, a notification nor reportConnectTest happens for a repeated
                        // result.
                        boolean changed = updateCheckState(currentCheck, msg.arg1, msg.arg2);
                        if (!changed) {
                            break;
                        }
                        if (topLevel) {
                            sendStateBroadcast();
                        } else {
                            // For states 6 and 7 the provider row for this SSID and encryption
                            // type is read first. Both branches show the notification; only a row
                            // whose popup is 0 is then marked with popup 1 and the current time.
                            if (currentCheck.state == 6
                                    || currentCheck.state == 7) {
                                String ssid = currentCheck.ssid;
                                int auth = currentCheck.authType;
                                String[] projection = new String[] {
                                    "popup"
                                };
                                String selection = "ssid=? and enc_type = ?";
                                String[] selectionArgs = new String[] {
                                        ssid, auth + ""
                                };
                                Cursor query = KWifiApplication.getInstance().getContentResolver()
                                        .query(WifiDataContract.CONTENT_URI, projection, selection,
                                                selectionArgs, "id");
                                // Stays 0 when the cursor is null, empty or cannot move to its
                                // first row, which sends the code down the marking branch.
                                int popup = 0;
                                if (query != null) {
                                    if (query.getCount() > 0) {
                                        if (query.moveToFirst()) {
                                            // Only the first row in "id" order is read when
                                            // several rows match the same SSID and encryption
                                            // type.
                                            popup = query.getInt(query.getColumnIndex("popup"));
                                        }
                                    }
                                }
                                if (query != null) {
                                    query.close();
                                }
                                if (popup == 0) {
                                    showNotification(eckb);
                                    String where = "ssid=? and enc_type = ?";
                                    String[] whereArgs = new String[] {
                                            currentCheck.ssid, currentCheck.authType + ""
                                    };
                                    ContentValues cv = new ContentValues();
                                    cv.put("popup", 1);
                                    cv.put("update_dt", System.currentTimeMillis());
                                    KWifiApplication.getInstance().getContentResolver()
                                            .update(WifiDataContract.CONTENT_URI, cv, where, whereArgs);
                                } else {
                                    showNotification(eckb);
                                }
                            } else {
                                showNotification(eckb);
                            }
                        }
                    }
                    // Reached when the state changed, or when the result does not belong to the
                    // live connection.
                    reportConnectTest(eckb, msg.arg2, topLevel);
                    break;
                }
                // Message 2 changes state only when arg2 is 1. It never posts a notification; it
                // broadcasts, which sendStateBroadcast itself limits to the top-level case, and
                // cancels any shown notification through reportNotify.
                case 2: {
                    if (currentCheck == null) {
                        break;
                    }
                    KCheckBase eckb = (KCheckBase) msg.obj;
                    if (isCurrentConnection(eckb)) {
                        currentCheck.securityInfo = new KSecurityInfo(eckb.securityInfo);
                        if (msg.arg2 == 1) {
                            boolean changed = updateCheckState(currentCheck, msg.arg1, msg.arg2);
                            if (!changed) {
                                break;
                            }
                            sendStateBroadcast();
                            reportNotify(false);
                        }
                    }
                    reportConnectTest(eckb, msg.arg2, topLevel);
                    break;
                }
                // Posted 100 ms after the monitor's onStart. It starts a check with bShown and
                // bFromShare set, then records the network held in currentCheck with ApDao.
                case 257: {
                    checkInternetConnection(false, true, true);
                    if (currentCheck != null) {
                        ApDao.recordConnection(currentCheck.ssid, currentCheck.bssid, currentCheck.authType);
                    }
                    break;
                }
                // Posted on the monitor's onStop. It files any pending notification report while
                // currentCheck is still set, then clears currentCheck so that results for the old
                // network are ignored.
                case 258: {
                    reportNotify(false);
                    currentCheck = null;
                    break;
                }
                // Removes the "KDisconn" notification five seconds after a reject action.
                case 5: {
                    NotificationHelper.cancelNotification(context, "KDisconn");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared KWifiManager used for connection info, configured networks and the reject actions.
     */
    KWifiManager wifiHelper;

    /**
     * Context from the first getInstance call. It registers the receiver, posts notifications and
     * starts MainActivity.
     */
    Context context;

    /**
     * Set by the ACTION_TOPLEVEL heartbeat. While true, results are broadcast to the UI instead of
     * being shown as notifications.
     */
    boolean topLevel = false;

    /**
     * Check of the network being watched. It is null before the first start and after a stop, and
     * each reader here tests for null.
     */
    KCheckBase currentCheck;

    private InternetChecker checkScheduler;

    /**
     * Receives the notification's PendingIntent broadcasts and the UI's heartbeat and recheck
     * requests. Each notification action first calls reportNotify, then reportNotifyClick with its
     * own code: browser 1, reject 2, unsafe 3, notification body 4, dismiss 5, detail 6.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ActionNames.ACTION_OPEN_BROWSER.equals(action)) {
                reportNotify(true);
                NotificationHelper.collapseStatusBar(InternetStateMonitor.this.context);
                if (currentCheck != null) {
                    // Opens the browser with the current SSID and the portal flag taken from the
                    // last result.
                    WifiUtils.openBrowser(InternetStateMonitor.this.context, currentCheck.getSsid(),
                            currentCheck.portal);
                }
                InternetStateMonitor.reportNotifyClick(currentCheck, 1);
            } else if (ActionNames.ACTION_REJECT_WIFI.equals(action)) {
                reportNotify(true);
                if (isCurrentConnection(currentCheck)) {
                    // State 4 disconnects and forgets the network; any other state only disables
                    // it.
                    if (currentCheck.getState() == 4) {
                        wifiHelper.disconnectAndForget();
                    } else {
                        wifiHelper.disableCurrentNetwork();
                    }
                    // remove the disconnect notification a little later
                    Message msg = handler.obtainMessage(5);
                    msg.obj = currentCheck;
                    handler.sendMessageDelayed(msg, 5000);
                }
                InternetStateMonitor.reportNotifyClick(currentCheck, 2);
            } else if (ActionNames.ACTION_NOTIFY_DISMISS.equals(action)) {
                reportNotify(true);
                InternetStateMonitor.reportNotifyClick(currentCheck, 5);
            } else if (ActionNames.ACTION_SHOW_UNSAFE.equals(action)) {
                // Passes false, so unlike the other buttons this path does not set notifyShown
                // before the pending report is filed.
                reportNotify(false);
                NotificationHelper.collapseStatusBar(InternetStateMonitor.this.context);
                Intent unsafeIntent = new Intent(InternetStateMonitor.this.context,
                        MainActivity.class);
                unsafeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                unsafeIntent.putExtra("startflag", "notify");
                InternetStateMonitor.this.context.startActivity(unsafeIntent);
                InternetStateMonitor.reportNotifyClick(currentCheck, 3);
            } else if (ActionNames.ACTION_SHOW_DETAIL.equals(action)) {
                reportNotify(true);
                NotificationHelper.collapseStatusBar(InternetStateMonitor.this.context);
                Intent detailIntent = new Intent(InternetStateMonitor.this.context, MainActivity.class);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailIntent.putExtra("startflag", "showdetail");
                InternetStateMonitor.this.context.startActivity(detailIntent);
                InternetStateMonitor.reportNotifyClick(currentCheck, 6);
            } else if (ActionNames.ACTION_OPEN_NOTIFICATION.equals(action)) {
                reportNotify(true);
                NotificationHelper.collapseStatusBar(InternetStateMonitor.this.context);
                Intent notificationIntent = new Intent(InternetStateMonitor.this.context, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.putExtra("startflag", "notification");
                InternetStateMonitor.this.context.startActivity(notificationIntent);
                InternetStateMonitor.reportNotifyClick(currentCheck, 4);
            } else if (ActionNames.ACTION_TOPLEVEL.equals(action)) {
                // A missing extra counts as false. When true, any notification is cancelled and
                // the network is rechecked with bShown false, so the previous state stays visible
                // to the UI until a new result arrives.
                topLevel = intent
                        .getBooleanExtra("toplevel", false);
                Logger.log("KWiFiInternet", "handleUIHeatbeat:" + topLevel);
                if (topLevel) {
                    reportNotify(false);
                    checkInternetConnection(false, false, false);
                }
            } else if (ActionNames.ACTION_CHECK_INTERNET.equals(action)) {
                // Explicit UI request: a forced check that resets notifyShown and broadcasts at
                // once.
                checkInternetConnection(true, true, false);
            }
        }
    };

    private KWifiMonitor monitor;

    private static InternetStateMonitor instance;

    /**
     * Synchronized so that only one instance is built. A context passed after the first call is
     * ignored.
     */
    public static synchronized InternetStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new InternetStateMonitor(context);
        }
        return instance;
    }

    /**
     * Registers the receiver, creates InternetChecker with the handler, then installs the monitor
     * listener. The listener only posts messages, so all check work runs on the handler's thread.
     */
    private InternetStateMonitor(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.ACTION_REJECT_WIFI);
        filter.addAction(ActionNames.ACTION_OPEN_BROWSER);
        filter.addAction(ActionNames.ACTION_NOTIFY_DISMISS);
        filter.addAction(ActionNames.ACTION_SHOW_UNSAFE);
        filter.addAction(ActionNames.ACTION_SHOW_DETAIL);
        filter.addAction(ActionNames.ACTION_OPEN_NOTIFICATION);
        filter.addAction(ActionNames.ACTION_CHECK_INTERNET);
        filter.addAction(ActionNames.ACTION_TOPLEVEL);
        this.context.registerReceiver(receiver, filter);
        checkScheduler = new InternetChecker(handler);
        wifiHelper = KWifiManager.getInstance();
        monitor = KWifiMonitor.getInstance();
        monitor.start();
        monitor.setListener(new StateListener() {

            @Override
            public void onStart() {
                handler.sendEmptyMessageDelayed(257, 100);
            }

            @Override
            public void onStop() {
                handler.sendEmptyMessage(258);
            }
        });
    }


    public String getSsid() throws RemoteException {
        return (currentCheck != null) ? currentCheck.getSsid() : null;
    }

    /**
     * Cleared when a notification is posted or a shown check starts. reportNotify(true) sets it,
     * and it becomes the "show1" field of the next mwifi_notify report.
     */
    private boolean notifyShown = false;

    public boolean getNotifyShown() throws RemoteException {
        return notifyShown;
    }

    public void setNotifyShown(boolean shown) throws RemoteException {
        notifyShown = shown;
    }


    /**
     * Returns -1 when there is no current check.
     */
    public int getInternetState() throws RemoteException {
        Logger.log("KWiFiInternet", "UI trying to get internet state:" + describeCheck(currentCheck));
        return (currentCheck != null) ? currentCheck.getState() : -1;
    }

    public KCheckBase getCurrentCheck() {
        return currentCheck;
    }

    public KSecurityInfo getSecurityInfo() {
        return (currentCheck != null) ? (currentCheck.securityInfo) : null;
    }

    /**
     * Gives 0 when there is no check or no security info yet.
     */
    public int getSecurityLevel() {
        return (currentCheck != null && currentCheck.securityInfo != null) ? currentCheck.securityInfo.getLevel()
                : 0;
    }

    /**
     * Linear search of the configured networks by networkId. It returns null when the list is
     * empty or has no match.
     */
    private WifiConfiguration findConfiguration(int networkId) {
        List<WifiConfiguration> configuredNetworks = wifiHelper.getConfiguredNetworks();
        if (!ListUtils.isEmpty(configuredNetworks)) {
            for (WifiConfiguration config : configuredNetworks) {
                if (config.networkId == networkId) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * True only when Wi-Fi is connected, the BSSID is known, and both the stripped SSID and the
     * auth type match check. The BSSID is not compared, so another access point with the same name
     * and security also matches. A null check yields false.
     */
    private boolean isCurrentConnection(KCheckBase check) {
        NetworkInfo networkInfo = wifiHelper.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiInfo info = wifiHelper.getConnectionInfo();
            // getBSSID() may be null
            if ((info != null) && (info.getBSSID() != null)) {
                String ssid = TextFormatUtils.stripQuotes(info.getSSID());
                final int authType = KWifiManager.getSecurityType(findConfiguration(info
                        .getNetworkId()));
                return check != null && ssid.equals(check.getSsid())
                        && authType == check.getAuthType();
            }
        }
        return false;
    }

    /**
     * Shows nothing unless chk is the live connection, and takes the state from currentCheck. For
     * example, state 4 gives the title "<ssid>: " plus the login-needed text, with Login, Detail
     * and Disconnect buttons. State 6 gives the unsafe text, no Login button, and Detail bound to
     * ACTION_SHOW_UNSAFE. States other than 3, 4, 6, 7 and 8 post nothing.
     */
    private void showNotification(KCheckBase chk) {
        Logger.log("KWiFiInternet",
                "showNotification:" + describeCheck(chk) + describeCheck(currentCheck)
        );
        if (!isCurrentConnection(chk)) {
            return;
        }
        int state = currentCheck.getState();
        int text;
        if (state == 4 || state == 8) {
            text = R.string.network_login_needed;
        } else if (state == 6 || state == 7) {
            text = R.string.network_unsafe;
        } else if (state == 3) {
            text = R.string.can_not_access_internet;
        } else {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notify_logo)
                .setContentTitle(chk.getSsid() + ": " + context.getString(text))
                .setContentIntent(broadcast(ActionNames.ACTION_OPEN_NOTIFICATION))
                .setDeleteIntent(broadcast(ActionNames.ACTION_NOTIFY_DISMISS));
        if (state == 4 || state == 8) {
            builder.addAction(0, context.getString(R.string.button_login),
                    broadcast(ActionNames.ACTION_OPEN_BROWSER));
        }
        builder.addAction(0, context.getString(R.string.detail), broadcast(state == 6 || state == 7
                ? ActionNames.ACTION_SHOW_UNSAFE : ActionNames.ACTION_SHOW_DETAIL));
        builder.addAction(0, context.getString(R.string.disconnect),
                broadcast(ActionNames.ACTION_REJECT_WIFI));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify("KNetwork", 0, builder.build());
        // Not seen yet: a tap on the notification or its buttons sets the flag (reportNotify).
        notifyShown = false;
        // Arms the next reportNotify call to file one mwifi_notify report for this notification.
        reportPending = true;
    }

    /**
     * All requests use code 0, but each action string gives a different Intent, so each button
     * gets its own PendingIntent.
     */
    private PendingIntent broadcast(String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean reportPending = false;

    /**
     * Always cancels the "KNetwork" notification. A pending report is filed once, mapping state 4
     * or 8 to showfrom 1, 3 to 2, 7 to 3, 6 to 4, and others to 0. The pending flag is cleared
     * even when no current check exists to report.
     */
    private void reportNotify(boolean clicked) {
        NotificationHelper.cancelNotification(context, "KNetwork");
        if (clicked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notifyShown = true;
            }
        }
        if (reportPending) {
            boolean shown = notifyShown;
            KCheckBase eck = getCurrentCheck();
            if (eck != null) {
                Map<String, String> paramPairs = new HashMap<String, String>();
                if (shown) {
                    paramPairs.put("show1", "1");
                } else {
                    paramPairs.put("show1", "0");
                }
                paramPairs.put("type1", "1");
                if (eck.getState() == 4
                        || eck.getState() == 8) {
                    paramPairs.put("showfrom", "1");
                } else if (eck.getState() == 3) {
                    paramPairs.put("showfrom", "2");
                } else if (eck.getState() == 7) {
                    paramPairs.put("showfrom", "3");
                } else if (eck.getState() == 6) {
                    paramPairs.put("showfrom", "4");
                } else {
                    paramPairs.put("showfrom", "0");
                }
                KinfocReporter.report(paramPairs, "mwifi_notify", false);
            }
            reportPending = false;
        }
    }

    /**
     * bForce is only logged here; the check runs whether it is true or false.
     */
    private void checkInternetConnection(boolean bForce, boolean bShown, boolean bFromShare) {
        KCheckBase eckNew = null;
        NetworkInfo networkInfo = wifiHelper.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiInfo info = wifiHelper.getConnectionInfo();
            // getBSSID() may be null
            if ((info != null) && (info.getBSSID() != null)) {
                String ssid = TextFormatUtils.stripQuotes(info.getSSID());
                String bssid = info.getBSSID();
                DhcpInfo dInfo = wifiHelper.getDhcpInfo();
        
                final int authType = KWifiManager.getSecurityType(findConfiguration(info
                        .getNetworkId()));
                eckNew = new KCheckBase(ssid, bssid, authType, dInfo);
            }
        }
        Logger.log("KWiFiInternet", "checkInternetConnection:" + describeCheck(eckNew)
                + describeCheck(currentCheck) + " bForce" + bForce + " bShown:" + bShown
        );
        // No connected Wi-Fi with a known BSSID leaves currentCheck as it was.
        if (eckNew == null) {
            return;
        }
        int oldState = -1;
        // A new check of the same network carries over the earlier security info. A same-network
        // check in state 1 is left running and no new one starts.
        if (currentCheck != null && currentCheck.isSameNetwork(eckNew)) {
            Logger.log("KWiFiInternet", "Same check:" + currentCheck.getState());
            if (currentCheck.getState() == 1) {
                return;
            }
            if (currentCheck.securityInfo != null) {
                eckNew.securityInfo = new KSecurityInfo(currentCheck.securityInfo);
            }
        }
        if (currentCheck != null) {
            oldState = currentCheck.getState();
        }
        if (eckNew.securityInfo == null) {
            eckNew.securityInfo = new KSecurityInfo();
        }
        // Files the pending report for the old check before currentCheck is replaced.
        this.reportNotify(false);
        currentCheck = checkScheduler.startCheck(eckNew, bFromShare);
        if (bShown) {
            notifyShown = false;
            sendStateBroadcast();
        } else {
            // Without bShown the new check takes the previous check's state, for example 4, so the
            // UI keeps reading 4 until a result changes it. With no previous check, the state
            // becomes -1.
            if (currentCheck != null) {
                currentCheck.setState(oldState);
            }
        }
    }

    // maps a check result and its source to the check's new state; true if the state changed
    private static boolean updateCheckState(KCheckBase eck, int source, int checkResult) {
        // Results -1, 2 and 4 keep the default 3. Result 3 gives 8 when the portal flag is set and
        // 4 when it is not. Any other result takes its state from the source: 1→2, 2→5, 3→6, 4→7,
        // else -1. For example, result 1 from source 3 gives 6. If the check is already 6, false
        // is returned and the handler stops.
        int state = 3;
        switch (checkResult) {
            case -1:
            case 2:
            case 4:
                break;
            case 3:
                state = eck.portal ? 8 : 4;
                break;
            default:
                if (source == 1) {
                    state = 2;
                } else if (source == 2) {
                    state = 5;
                } else if (source == 3) {
                    state = 6;
                } else if (source == 4) {
                    state = 7;
                } else {
                    state = -1;
                }
                break;
        }
        Logger.log("KWiFiInternet",
                "updateCheckState: newstate:" + state + "-" + eck.getState() + "-" + source);
        if (state != eck.getState()) {
            eck.setState(state);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The intent carries no extras; receivers must read the state through getInternetState and the
     * other getters.
     */
    final void sendStateBroadcast() {
        Logger.log("KWiFiInternet", "Send " + ActionNames.ACTION_INTERNET_STATE + "to UI ? " + topLevel);
        if (topLevel) {
            Intent intent = new Intent(ActionNames.ACTION_INTERNET_STATE);
            context.sendBroadcast(intent);
        }
    }

    private final static String describeCheck(KCheckBase eck) {
        return ((eck != null) ? ("SSID:" + eck.getSsid() + " AuthType:" + eck.getAuthType() + "State:" + eck.state)
                : "null");
    }

    /**
     * Coordinates are shifted by 180 and scaled by 100000, then truncated. Longitude 116.4 gives
     * 29640000 and latitude 39.9 gives 21990000. Both are 0 without a last location.
     */
    private static void reportConnectTest(KCheckBase eck, int result, boolean bTopLevel) {

        if (eck != null) {
            Location location = LocationHelper.getLastLocation();
            int x = 0, y = 0;
            if (location != null) {
                x = (int) ((location.getLongitude() + 180) * 100000);
                y = (int) ((location.getLatitude() + 180) * 100000);
            }
            Map<String, String> paramPairs = new HashMap<String, String>();
            paramPairs.put("ssid", eck.getSsid());
            paramPairs.put("macid", eck.getBssid());
            paramPairs.put("x", x + "");
            paramPairs.put("y", y + "");
            paramPairs.put("auth", eck.getAuthType() + "");
            if (bTopLevel) {
                paramPairs.put("show1", "1");
            } else {
                paramPairs.put("show1", "2");
            }
            // Milliseconds from the check's start time to this report.
            paramPairs.put("ttime", Long.toString(System.currentTimeMillis() - eck.getStartTime()));
            paramPairs.put("tstate", result + "");
            paramPairs.put("notify", "0");
            paramPairs.put("online_result", "0");
            if (eck.securityInfo != null) {
                paramPairs.put("safe_result", eck.securityInfo.getType() + "");
                paramPairs.put("safe_detail_num", "" + eck.securityInfo.getDetailCount());
                // safe_detail_2 is 1 when dnsState is 0. black_dns holds dns1 as an int when
                // dnsState is 1, dns2 when it is 2, and stays empty otherwise or without DHCP
                // info.
                paramPairs.put("safe_detail_2", (eck.securityInfo.dnsState == 0) ? 1 + ""
                        : 0 + "");
                paramPairs.put("safe_detail_3", (eck.securityInfo.hijacked) ? 1 + "" : 0 + "");
                paramPairs.put("safe_detail_4", ((!eck.securityInfo.sslSafe) ? 1 + "" : 0 + ""));
                paramPairs.put("safe_detail_5", ((!eck.securityInfo.gatewaySafe) ? 1 + "" : 0 + ""));
                paramPairs
                        .put("safe_detail_6", (!eck.securityInfo.pageSafe) ? 1 + "" : 0 + "");
                paramPairs.put("safe_detail_7", (eck.getAuthType() == 0) ? 0 + "" : 1 + "");
                paramPairs.put("black_dns", "");
                if ((eck.dhcpInfo != null) && (eck.securityInfo.dnsState == 1)) {
                    paramPairs.put("black_dns", (eck.dhcpInfo.dns1) + "");
                }
                if ((eck.dhcpInfo != null) && (eck.securityInfo.dnsState == 2)) {
                    paramPairs.put("black_dns", (eck.dhcpInfo.dns2) + "");
                }
            }
            KinfocReporter.report(paramPairs, "mwifi_connect_test", false);
        }
    }

    /**
     * Uses the same state-to-showfrom mapping as reportNotify, plus the click code from the
     * receiver. A null check sends nothing.
     */
    static void reportNotifyClick(KCheckBase eck, int click) {
        if (eck != null) {
            Map<String, String> paramPairs = new HashMap<String, String>();
            paramPairs.put("click", click + "");
            paramPairs.put("type1", "1");
            if (eck.getState() == 4
                    || eck.getState() == 8) {
                paramPairs.put("showfrom", "1");
            } else if (eck.getState() == 3) {
                paramPairs.put("showfrom", "2");
            } else if (eck.getState() == 7) {
                paramPairs.put("showfrom", "3");
            } else if (eck.getState() == 6) {
                paramPairs.put("showfrom", "4");
            } else {
                paramPairs.put("showfrom", "0");
            }
            KinfocReporter.report(paramPairs, "mwifi_notify_click", false);
        }
    }
}
