/*
 * Runs the main Wi-Fi screen: a pull-to-refresh expandable list of networks, a ConnectLayout
 * header for the current network, a ConnectDetailLayout panel for connection checks and speed
 * tests, and a footer for adding a network. WifiListManager owns the item groups and the current
 * and selected items, and calls back into this fragment through WifiListCallback to rebind views,
 * refresh and react to Wi-Fi state. Results from background threads reach the views through the
 * message codes of `handler` or through runOnUiThread. A Timer runs SpeedUpdateTask every 1500 ms
 * only between start and stop of the visible, resumed fragment. onActivityCreated must run before
 * onResume and onPause, because it creates wifiListOperation, which both use without a null check.
 */
package com.drarivik.kwifi.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.drarivik.base.utils.TrafficCounter;
import com.drarivik.common.util.log.Logger;
import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.activity.AddWiFiNetwork;
import com.drarivik.kwifi.activity.WiFiDetailActivity;
import com.drarivik.kwifi.chinanet.ChinaNetClient;
import com.drarivik.kwifi.chinanet.ChinaNetListener;
import com.drarivik.kwifi.chinanet.ChinaNetStateManager;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.KWifiMonitor;
import com.drarivik.kwifi.logic.StateListener;
import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;
import com.drarivik.kwifi.logic.internet.NetworkSpeed;
import com.drarivik.kwifi.provider.WifiDataContract;
import com.drarivik.kwifi.stat.MainPageBtnStat;
import com.drarivik.kwifi.utils.LocationHelper;
import com.drarivik.kwifi.utils.PhoneInfo;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.ScaledLocation;
import com.drarivik.kwifi.utils.SecurityDialogHelper;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.ToastUtils;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.utils.ui.NetworkLayout;
import com.drarivik.kwifi.utils.ui.OnItemActionListener;
import com.drarivik.kwifi.utils.ui.WiFiInfoLayout;
import com.drarivik.kwifi.utils.ui.WifiListAdapter;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.viewdata.ApViewData;
import com.drarivik.kwifi.widget.ConnectDetailLayout;
import com.drarivik.kwifi.widget.ConnectLayout;
import com.drarivik.kwifi.widget.ConnectListener;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.FloatingWindow;
import com.drarivik.kwifi.widget.OnRefreshListener;
import com.drarivik.kwifi.widget.PullListView;
import com.drarivik.kwifi.widget.SignalIndicator;
import com.drarivik.kwifi.widget.SpeedListener;
import com.drarivik.kwifi.widget.StateChangeListener;
import com.drarivik.kwifi.widget.TextDialogHelper;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class WifiListFragment extends BaseFragment implements View.OnClickListener,
        View.OnLongClickListener, ChinaNetListener, WifiListCallback, OnItemActionListener {
    /**
     * The pull list that holds the header, the grouped items and the footer. It is looked up in
     * onActivityCreated and is null before that.
     */
    PullListView wifiListView;
    private CheckedTextView wifiSwitchText;
    /**
     * Loaded on the first refreshAdapter call. Its length decides how many groups are expanded.
     */
    private String[] groupNames;
    /**
     * Stays null until refreshAdapter first runs. refreshWifiList checks for null before using it.
     */
    private WifiListAdapter wifiListAdapter;
    private View addItemView;
    /**
     * Set by onItemAction when it gets a null item. The next refreshList consumes it and clears
     * it, and shows a failure toast if the first group came back empty.
     */
    private boolean chinanetTipPending = false;
    /**
     * Holds the single status dialog built by updateConnectState. A dialog that is still showing
     * is dismissed before a new one replaces it.
     */
    private FloatingWindow infoDialog;
    /**
     * In the shown code it is only reset to 0, when an item's option button starts a connection.
     */
    int clickAction;
    /**
     * Created at the end of onActivityCreated. Every lifecycle and callback method after that
     * dereferences it directly.
     */
    WifiListManager wifiListOperation = null;
    /**
     * Wall-clock time in ms of the last refresh done from onResume. A value of 0 means refreshList
     * has no follow-up refresh to schedule.
     */
    private long lastRefreshTime = 0;
    /**
     * Set before leaving for another screen, so the onResume on return skips
     * refreshWifiList(true). onResume clears it each time, so one skip covers only one resume.
     */
    boolean skipNextRefresh = false;
    /**
     * Takes the result of connectWithSecurity in onActivityResult, so the following onResume skips
     * refreshList(true, true). Like skipNextRefresh, it is cleared on every resume.
     */
    private boolean skipNextReload = false;
    ConnectLayout connectLayout;
    ConnectDetailLayout connectDetailLayout;
    Button connectionButton;
    Button layoutSpeedTestButton;
    private View bottomLayout;
    InternetServiceClient internetClient;

    /**
     * Created with the Looper of the constructing thread, so the view updates below run there.
     * Other threads post to it, as the cloud-router probe in onRefresh does with code 687. Code
     * 101 is the throttled list refresh from refreshList, 100 updates signal and speed, and the
     * others toast, rebind or clear the current item.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped, because
            // every branch touches views or needs a Context.
            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (msg.what) {
                    case 1:
                        ToastUtils.showToast(getActivity(), getString(msg.arg1));
                        break;
                    case 2:
                        // Assumes a selected item exists, since getSelectedItem().item is
                        // dereferenced without a check.
                        connectLayout.bindData(wifiListOperation.getCurrentItem());
                        wifiListOperation.refreshItem(wifiListOperation.getSelectedItem().item);
                        break;
                    case 101:
                        // Sent with a delay by refreshList, so a refresh requested within 2000 ms
                        // of the resume refresh lands only when the 2000 ms are over.
                        refreshWifiList(false);
                        break;
                    // Marks the current item connected and runs the header progress to its end,
                    // again after rebinding.
                    case 4:
                        wifiListOperation.markConnected();
                        connectLayout.finishProgress();
                        connectLayout.bindData(wifiListOperation.getCurrentItem());
                        refreshAdapter();
                        connectLayout.finishProgress();
                        break;
                    case 5:
                        String text = "登录失败";
                        // arg1 picks the text. 21000 gives the unstable-hotspot message and any
                        // other value gives the generic login failure.
                        if(msg.arg1 == 21000) {
                            text = "热点不稳定，请稍后重试";
                        }
                        ToastUtils.showToast(getActivity(), text);
                        break;
                    case 7:
                        // arg1 is passed to ChinaNetClient to select the licence text that the
                        // toast shows.
                        ToastUtils.showToast(getActivity(), ChinaNetClient.getInstance()
                                .getLicenceText(msg.arg1));
                        break;
                    case 3:
                        // Clears the current item, unbinds the header with a null item and redraws
                        // the list.
                        wifiListOperation.clearCurrent();
                        connectLayout.bindData((ApViewData) null);
                        refreshAdapter();
                        break;
                    case 8:
                        wifiListOperation.showChinaNetDialog(2, getActivity());
                        break;
                    case 100:// 更新速度和信号
                        ApViewData current = wifiListOperation.getCurrentItem();
                        // With no current item there is nothing to show, so the tick is ignored.
                        if (current != null) {
                            SignalIndicator indicator = connectLayout.getSignalIndicator();
                            indicator.setSignalLevel(current.item.getSignalLevel());
                            indicator.setSpeed(NetworkSpeed.getCurrentSpeed());
                            connectDetailLayout.setSignalLevel(current.item.getSignalLevel());
                            connectDetailLayout.setSpeedProgress(NetworkSpeed.getCurrentSpeed());

                            // The live check result is pushed only while the panel is visible,
                            // still checking and fully expanded, so a half-open panel is not
                            // redrawn on every tick.
                            if (connectDetailLayout.isPanelVisible()
                                    && connectDetailLayout.isChecking()
                                    && connectDetailLayout.isFullyExpanded()) {
                                connectDetailLayout.showCheckResult(current,
                                        internetClient.getStatus());
                            }
                        }
                        break;
                    case 687:
                        // arg1 is 1 only when onRefresh's probe found a cloud router, so any other
                        // value hides the detail content.
                        connectDetailLayout.setContentVisible(msg.arg1 == 1);
                        break;
                    default:
                        break;
                }
            }
            // Passes every message to the base Handler, including those dropped by the activity
            // guard.
            super.handleMessage(msg);
        }
    };

    /**
     * When true, onResume broadcasts ACTION_TOPLEVEL with "toplevel" true.
     */
    boolean toplevelOnResume = true;
    /**
     * Also takes 5 when the login button is pressed for a status other than 4, 6, 7 or 8. The
     * dismiss listener reports it as "click".
     */
    int dialogState = 0;// 0：无，1：点击登录，2：点击断开连接

    /**
     * Set by toggleConnectDetail when the detail layout does not exist yet. onActivityCreated then
     * locks the panel's state once the layout is found.
     */
    boolean pendingConnectDetail = false;
    /**
     * Replaced by startTimer and set to null by stopTimer, so only one Timer is live at a time.
     */
    Timer timer = new Timer();
    /**
     * Raised by markChinanetFlag. onResume then broadcasts ACTION_CHINANET_CHECK, and
     * refreshRunnable lowers the flag once the detail panel is ready.
     */
    boolean chinanetFlag = false;
    /**
     * Baseline in ms that getElapsedSeconds subtracts from the current time.
     */
    private long startTime;
    /**
     * While true, the monitor's onStop sends one flow report and then clears the flag, so a second
     * stop does not report again.
     */
    boolean chinanetFlowActive;
    /**
     * Sent as "macid" in the flow report.
     */
    String macId;
    /**
     * Byte total that getFlowKilobytes subtracts from the current traffic counters.
     */
    private long flowStartBytes;
    /**
     * Kept so onDestroy can detach exactly this listener from the shared monitor.
     */
    private StateListener monitorListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_list_wifi, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The views are looked up first because initList needs connectDetailLayout. The manager is
        // created last, and the listeners set earlier only use it when they fire later.
        super.onActivityCreated(savedInstanceState);

        internetClient = InternetServiceClient.getInstance();

        wifiListView = (PullListView) getView().findViewById(R.id.list_wifi);
        // Applied only from API 14 on and only when the list view was found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && wifiListView != null) {
            com.a.accessibility.AccessibilityHelper.applyAccessibilityDelegate(wifiListView);
        }
        connectDetailLayout = (ConnectDetailLayout) getView().findViewById(R.id.layout_detail);
        bottomLayout = getView().findViewById(R.id.bottom_layout);
        connectionButton = (Button) getView().findViewById(R.id.button_layout_connection);
        connectionButton.setOnClickListener(this);
        layoutSpeedTestButton = (Button) getView().findViewById(R.id.button_layout_speed_test);
        layoutSpeedTestButton.setOnClickListener(this);
        // Applies a detail-panel request that toggleConnectDetail recorded before this view
        // existed.
        if (pendingConnectDetail) {
            pendingConnectDetail = false;
            connectDetailLayout.setStateLocked();
        }
        initList(wifiListView);

        wifiSwitchText = (CheckedTextView) getView().findViewById(R.id.checked_text_wifi);
        wifiSwitchText.setOnClickListener(this);

        // A pull gesture first asks the manager to enable Wi-Fi and then refreshes the visible
        // items.
        wifiListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                wifiListOperation.enableWifi();
                refreshWifiList(false);
            }
        });

        // Wi-Fi is switched on automatically if it is fully disabled when the screen opens.
        if (KWifiManager.getInstance().getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            KWifiManager.getInstance().setWifiEnabled(true);
        }

        ChinaNetClient.getInstance().init(this);

        // Listener for the shared monitor. onStart runs a network check when a Wi-Fi connection
        // exists, and onStop sends the pending flow statistics.
        KWifiMonitor.getInstance().setListener(monitorListener = new StateListener() {
            @Override
            public final void onStart() {
                WifiInfo info = KWifiManager.getInstance().getConnectedWifiInfo();
                if (info != null) {
                    TextFormatUtils.stripQuotes(info.getSSID());
                    WifiUtils.checkCurrentNetwork();
                }
            }

            @Override
            public final void onStop() {
                if (chinanetFlowActive) {
                    chinanetFlowActive = false;
                    // Elapsed seconds and kilobytes are measured against startTime and
                    // flowStartBytes. The location is sent scaled as x for longitude and y for
                    // latitude.
                    long times = getElapsedSeconds();
                    long flow = getFlowKilobytes();
                    Map<String, String> map = new HashMap<String, String>();
                    ScaledLocation scaledLocation = LocationHelper.getScaledLocation();
                    map.put("macid", WifiListFragment.this.macId);
                    map.put("x", Integer.toString(scaledLocation.longitude));
                    map.put("y", Integer.toString(scaledLocation.latitude));
                    map.put("times", Long.toString(times));
                    map.put("flow", Long.toString(flow));
                    KinfocReporter.submit(map, "mwifi_chinanet_flow");
                    // The state manager's timer is cancelled together with the report, so the flow
                    // tracking ends as well.
                    ChinaNetStateManager.getInstance().cancelTimer();
                }
                Logger.debug("ChinaNet", "WifiMonitorListener  onDisconnect");
            }
        });
        KWifiMonitor.getInstance().start();
        // When the detail layout reports it is ready, refreshRunnable runs and opens the panel if
        // a flag is pending.
        connectDetailLayout.setReadyCallback(refreshRunnable);

        wifiListOperation = new WifiListManager(this, getActivity());
        // Loads the list for the first time as soon as the manager exists.
        wifiListOperation.refreshList(false, true);
    }

    /**
     * Attaches the header, the footer and the detail-panel listeners to the list. The header is
     * built only once, so a recreated view reuses it and its listeners, while the footer is
     * inflated again on each call.
     */
    private void initList(PullListView listView) {

        // 添加头部
        if (connectLayout == null) {
            connectLayout = new ConnectLayout(getActivity());

            // When the header's connect progress finishes on a connected current item, the detail
            // panel opens in state 3 and a network check starts. A carded current item only has
            // its header signal cleared.
            connectLayout.setFinishListener(new ConnectListener() {
                @Override
                public final void onFinish() {
                    ApViewData current = wifiListOperation.getCurrentItem();
                    if (current != null && current.item.isConnected()) {
                        if (!wifiListOperation.isCurrentCarded()) {
                            // 连接热点成功进入页面
                            wifiListView.prepareDetail();
                            connectDetailLayout.changeState(3);
                            if (wifiListOperation.getCurrentItem() != null) {
                                WifiUtils.checkCurrentNetwork();
                            }
                        } else {
                            WifiListFragment.this.connectLayout.clearSignal();
                        }
                    }
                }
            });
            connectLayout.findViewById(R.id.button_more).setOnClickListener(this);
            connectLayout.findViewById(R.id.item_connected).setOnClickListener(this);
            connectLayout.findViewById(R.id.item_connected).setOnLongClickListener(this);
            connectLayout.findViewById(R.id.layout_extra).setOnClickListener(this);
        }
        // The header is added on every call, so this must run once per list view.
        listView.addHeaderView(connectLayout);

        // Passes the detail panel and the header's extra area to the list, which prepareDetail and
        // resetPosition then work with.
        listView.setDetailViews(connectDetailLayout, connectLayout.findViewById(R.id.layout_extra));

        // 添加底部
        this.addItemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_add, null);
        this.addItemView.setOnClickListener(this);
        listView.addFooterView(this.addItemView);

        this.connectDetailLayout.setStateListener(new StateChangeListener() {
            @Override
            public final void onStateChanged(int type, int state) {
                // Type 1 with state 999 triggers a pull refresh. Type 2 is ignored. Type 5 clears
                // the header signal and type 6 sets its speed-test level; other types do nothing.
                if (type == 1) {
                    if (state == 999) {
                        WifiListFragment.this.wifiListView.refresh(false);
                    }
                } else if (type != 2) {
                    if (type == 5) {
                        WifiListFragment.this.connectLayout.clearSignal();
                    } else if (type == 6) {
                        WifiListFragment.this.connectLayout.setSpeedType(state);
                    }
                }
            }
        });

        // The panel's more button is routed to onClick, the same as the header's button_more.
        connectDetailLayout.setMoreClickListener(this);

        connectDetailLayout.setSpeedListener(new SpeedListener() {

            @Override
            public void onDetectEnd(int speed, int level) {
                // Speed callbacks can come from any thread, so the colour change is posted to the
                // UI thread. The end of a speed test highlights the connection button and its start
                // the speed-test button, the same pairing onClick uses.
                WifiListFragment.this.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        connectionButton.setTextColor(getResources().getColor(
                                R.color.black_323232));
                        layoutSpeedTestButton.setTextColor(getResources().getColor(
                                R.color.gray_999999));
                    }
                });

            }

            @Override
            public void onDetectStart() {
                WifiListFragment.this.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        connectionButton
                                .setTextColor(getResources().getColor(R.color.gray_999999));
                        layoutSpeedTestButton.setTextColor(getResources().getColor(
                                R.color.black_323232));
                    }
                });
            }
        });
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the first resume, wifiListOperation or the activity may not be ready, so the hint
        // is only recorded.
        if (!this.isResumed()) {
            return;
        }

        if (isVisibleToUser) {
            startTimer();

            Intent intent = new Intent(ActionNames.ACTION_TOPLEVEL);
            intent.putExtra("toplevel", true);
            getActivity().sendBroadcast(intent);

            // Becoming visible schedules a scan and re-evaluates the connection status. Becoming
            // hidden cancels the scan and stops the speed timer.
            wifiListOperation.scheduleScan();

            updateConnectState(false);
        } else {
            stopTimer();// 计时

            Intent intent = new Intent(ActionNames.ACTION_TOPLEVEL);
            intent.putExtra("toplevel", false);
            getActivity().sendBroadcast(intent);

            wifiListOperation.cancelScan();
        }
    }

    /**
     * Called from outside before another screen is opened, so the onResume on return keeps the
     * current list.
     */
    public final void skipNextRefresh() {
        skipNextRefresh = true;
    }

    @Override
    public final void onResume() {
        resumed = true;

        if (!skipNextRefresh) {
            // Records the refresh time so that a list update arriving within 2000 ms gets a
            // delayed follow-up refresh instead of an immediate one.
            refreshWifiList(true);

            lastRefreshTime = System.currentTimeMillis();
        }
        skipNextRefresh = false;

        wifiListOperation.startScan();
        wifiListOperation.setReceiverEnabled(true);

        // Scanning and the receiver are already running when the full reload is requested.
        if (!skipNextReload) {
            wifiListOperation.refreshList(true, true);
        }
        skipNextReload = false;

        startTimer();

        // Tells other components that the list is the top-level page.
        if (toplevelOnResume) {
            Intent intent = new Intent(ActionNames.ACTION_TOPLEVEL);
            intent.putExtra("toplevel", true);
            getActivity().sendBroadcast(intent);
        }
        // Rebinds the detail panel before deciding between the ChinaNet check result and the
        // normal connection-status evaluation.
        connectDetailLayout.bindData(wifiListOperation.getCurrentItem());
        // A pending ChinaNet flag sends the check broadcast and shows result status 1 in place of
        // the normal evaluation. The flag itself is cleared later by refreshRunnable.
        if (chinanetFlag) {
            Intent intent = new Intent(ActionNames.ACTION_CHINANET_CHECK);
            getActivity().sendBroadcast(intent);
            connectDetailLayout.showCheckResult(wifiListOperation.getCurrentItem(), 1);
        } else {
            updateConnectState(false);
        }
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The monitor is shared and keeps running; only this fragment's listener leaves it.
        KWifiMonitor.getInstance().removeListener(monitorListener);
        // Checked for null because onActivityCreated may not have run before destruction.
        if (connectDetailLayout != null) {
            connectDetailLayout.stopSpeedCheck();
        }
    }

    @Override
    public final void onPause() {
        resumed = false;

        wifiListOperation.stopScan();
        wifiListOperation.setReceiverEnabled(false);

        stopTimer();// 计时

        // Marks the current and selected items stale so they are treated as out of date after the
        // pause.
        if (wifiListOperation.getCurrentItem() != null) {
            wifiListOperation.getCurrentItem().stale = true;
        }
        if (wifiListOperation.getSelectedItem() != null) {
            wifiListOperation.getSelectedItem().stale = true;
        }

        Intent intent = new Intent(ActionNames.ACTION_TOPLEVEL);
        intent.putExtra("toplevel", false);
        getActivity().sendBroadcast(intent);

        super.onPause();
    }

    /**
     * Shows the internet-check status for the current item and may pop up a status dialog. It acts
     * only when the current item's SSID equals the internet client's SSID after both pass through
     * stripQuotes. A null on either side skips everything. onFirstFocus is true only from
     * onNetworkInfoChanged.
     */
    private void updateConnectState(boolean onFirstFocus) {
        boolean dialogShown = false;
        String remoteSsid = internetClient.getSsid();

        final ApViewData current = wifiListOperation.getCurrentItem();
        if (current != null) {

            String str = current.item.getSsid();
            boolean canShow = remoteSsid != null
                    && str != null
                    && TextFormatUtils.stripQuotes(remoteSsid).equals(
                            TextFormatUtils.stripQuotes(str));
            if (canShow) {

                // The status is read once and captured as final, so the dialog buttons and the
                // dismiss report use the value from when the dialog was built.
                final int status = internetClient.getStatus();
                // 显示连接状态
                connectLayout.setCheckStatus(status);
                connectDetailLayout.showCheckResult(current, status);

                // The dialog is only considered while the notification is not shown and the status
                // is one of 3, 4, 6, 7 or 8. Any other status only updates the views above.
                if (!internetClient.isNotifyShown()
                        && (status == 3 || status == 4 || status == 8 || status == 6 || status == 7)) {
                    boolean reportNow;
                    // On first focus with a non-carded current item, the state is only reported.
                    // Otherwise the manager re-checks the current item and the dialog path runs.
                    if (onFirstFocus && !wifiListOperation.isCurrentCarded()) {
                        reportNow = true;
                    } else {
                        wifiListOperation.checkCurrent();
                        reportNow = false;
                    }
                    if (reportNow) {
                        internetClient.reportState(remoteSsid, current.item.getSecurityType());
                    } else {
                        WifiInfo info = KWifiManager.getInstance().getConnectedWifiInfo();
                        // The dialog needs a live Wi-Fi connection whose stripped SSID equals the
                        // internet client's SSID. Without one, nothing is shown or reported.
                        if (info != null && !TextUtils.isEmpty(remoteSsid)) {
                            String cWifiSSID = TextFormatUtils.stripQuotes(info.getSSID());
                            final String strippedSsid = TextFormatUtils.stripQuotes(remoteSsid);
                            if (cWifiSSID.equals(strippedSsid)) {
                                // "show" event for the notify dialog. "showfrom" is 1 for status 4
                                // or 8 and 2 for status 3, and it is left out for 6 and 7.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("show", "0");
                                map.put("type", "2");
                                if (status == 4 || status == 8) {
                                    map.put("showfrom", "1");
                                } else if (status == 3) {
                                    map.put("showfrom", "2");
                                }
                                KinfocReporter.report(map, "mwifi_notify", false);
                                // Any dialog still showing is dismissed, so at most one status
                                // dialog is on screen.
                                if (infoDialog != null && infoDialog.isShowing()) {
                                    infoDialog.dismiss();
                                }
                                NetworkLayout layout = new NetworkLayout(getActivity());
                                layout.setStatus(status, strippedSsid);
                                DialogBuilder builder = new DialogBuilder(getActivity());
                                if (infoDialog != null && infoDialog.isShowing()) {
                                    infoDialog.dismiss();
                                }
                                // Reset before the new dialog, so its dismiss report counts only
                                // clicks made on it.
                                dialogState = 0;
                                infoDialog = builder
                                        .setTitle(R.string.internet_tips)
                                        .setTitleColor(getResources().getColor(R.color.orange_f57505))
                                        .setContent(new TextDialogHelper(layout)
                                                .registerButtons(R.id.button_login,
                                                        R.id.button_disconnect)
                                                .setDefaultClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View v) {
                                                        switch (v.getId()) {
                                                            case R.id.button_login: {
                                                                // Status 4 or 8 opens the browser for the SSID,
                                                                // passing true only for 8. Status 6 or 7 opens the
                                                                // security dialog, whose button disables the current
                                                                // network and leaves dialogState at 0. Only status 3
                                                                // reaches the last branch and sets 5.
                                                                if (status == 4 || status == 8) {
                                                                    WifiUtils.openBrowser(KWifiApplication
                                                                            .getInstance(), strippedSsid, status == 8);
                                                                    dialogState = 1;
                                                                } else if (status == 6 || status == 7) {
                                                                    SecurityDialogHelper
                                                                            .showSecurityDialog(getActivity(),
                                                                                    new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(
                                                                                                View view) {
                                                                                            KWifiManager
                                                                                                    .getInstance()
                                                                                                    .disableCurrentNetwork();

                                                                                        }
                                                                                    });
                                                                } else {
                                                                    dialogState = 5;
                                                                }
                                                            }
                                                                break;
                                                            case R.id.button_disconnect: {
                                                                // Status 4 disconnects and forgets the network.
                                                                // Every other status only disables the current
                                                                // network. Both record state 2.
                                                                if (status == 4) {
                                                                    KWifiManager.getInstance()
                                                                            .disconnectAndForget();
                                                                } else {
                                                                    KWifiManager.getInstance()
                                                                            .disableCurrentNetwork();
                                                                }
                                                                dialogState = 2;
                                                            }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                })).create();
                                // Each dismissal reports the last button state, for example click
                                // "1" after the login button for status 4. It uses the same
                                // "showfrom" rule as the show event.
                                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("click", "" + dialogState);
                                        map.put("type", "2");
                                        if (status == 4 || status == 8) {
                                            map.put("showfrom", "1");
                                        }
                                        if (status == 3) {
                                            map.put("showfrom", "2");
                                        }
                                        KinfocReporter.report(map, "mwifi_notify_click", false);
                                    }
                                });
                                infoDialog.show();
                                dialogShown = true;
                            }
                        }
                        // The state is reported to the internet client only when the dialog
                        // actually appeared.
                        if (dialogShown) {
                            internetClient.reportState(remoteSsid, current.item.getSecurityType());
                        }
                    }
                }
            }
        }
    }

    /**
     * While the detail panel is open, it is restored to the top and put into state 1 rather than
     * pulling the list.
     */
    public final void refreshListOrDetail(boolean withAnim) {
        if (connectDetailLayout.isPanelVisible()) {
            connectDetailLayout.restoreTop();
            connectDetailLayout.changeState(1);
        } else {
            wifiListView.refresh(withAnim);
        }
    }

    @Override
    public final void onDataChanged() {
        refreshAdapter();
    }

    @Override
    public final void onListUpdated() {
        refreshList();
    }

    /**
     * Ends the pull animation and may schedule a follow-up refresh. If lastRefreshTime was set 500
     * ms ago, message 101 is sent after 1500 ms. After 2000 ms or more, the refresh happens now.
     * When it is 0, nothing is scheduled.
     */
    private void refreshList() {
        wifiListView.onRefreshComplete();
        if (lastRefreshTime > 0) {
            long elapsed = System.currentTimeMillis() - lastRefreshTime;

            if (elapsed < 2000) {
                handler.sendEmptyMessageDelayed(101, 2000 - elapsed);
            } else {
                refreshWifiList(false);
            }
        }
        // Assumes the manager has at least one group. The ChinaNet tip is judged on the first
        // group only, and the pending flag is cleared whether or not the toast appears.
        if (wifiListOperation.getItemGroups().get(0).size() == 0 && chinanetTipPending) {
            PreferenceStore.putBoolean("chinanet_tip", true);
            ToastUtils.showToastRes(getActivity(), R.string.request_share_wifi_fail);
        }
        chinanetTipPending = false;
    }

    /**
     * Redraws the list. The first call builds the adapter over the manager's group lists, so later
     * notifyDataSetChanged calls show changes the manager makes to them. Every call then rechecks
     * the ChinaNet state and rebinds the header and the detail panel to the current item.
     */
    final void refreshAdapter() {
        if (wifiListAdapter == null) {
            groupNames = getResources().getStringArray(R.array.wifi_list_group);
            wifiListAdapter = new WifiListAdapter(getActivity(), groupNames,
                    wifiListOperation.getItemGroups());
            wifiListAdapter.setItemActionListener(this);
            wifiListView.setAdapter(wifiListAdapter);
            int length = groupNames.length;
            // Every group is expanded once at creation. Blocking group clicks keeps them open.
            for (int i = 0; i < length; i++) {
                wifiListView.expandGroup(i);
            }
            // 屏蔽分组点击，分组始终展开
            wifiListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public final boolean onGroupClick(ExpandableListView parent, View v,
                        int groupPosition, long id) {
                    return true;
                }
            });
        } else {
            wifiListAdapter.notifyDataSetChanged();
            // With a connected current item and the panel open, a non-zero header signal is
            // cleared so the signal shows only in the panel.
            if (wifiListOperation.isCurrentConnected() && connectDetailLayout.isPanelVisible()
                    && connectLayout.getSignalIndicator().getLevel() != 0) {
                connectLayout.clearSignal();
            }
        }
        ApViewData current = wifiListOperation.getCurrentItem();
        ChinaNetStateManager.getInstance();
        ChinaNetStateManager.checkState();
        connectLayout.bindData(current);
        connectDetailLayout.bindData(wifiListOperation.getCurrentItem());
    }

    @Override
    public final void onRefresh(boolean justConnected) {
        final ApViewData connectedItem = wifiListOperation.getCurrentItem();

        if (connectedItem != null) {
            // A router state already stored as 1 shows the content at once. Otherwise a background
            // thread probes the gateway.
            if (connectedItem.item.getRouterState() == 1) {
                connectDetailLayout.setContentVisible(true);
            } else {
                KWiFiItem kInfo = connectedItem.item;
                // Runs off the UI thread because opening a socket blocks. It always ends by
                // posting message 687, with arg1 1 only when the probe succeeded.
                new Thread() {
                    boolean isCloudRouter = false;

                    @Override
                    public void run() {
                        String gwIp = PhoneInfo.getGatewayIp(KWifiApplication.getInstance()
                                .getApplicationContext());
                        if (!TextUtils.isEmpty(gwIp)) {
                            // 通告的云路由网关的IP地址
                            String[] specifiedGwIp = {
                                    "192.168.191.1", "192.168.155.1", "192.168.129.1"
                            };
                            boolean support = false;
                            // 只支持通告的这几个IP
                            for (int i = 0; i < specifiedGwIp.length; i++) {
                                if (gwIp.equals(specifiedGwIp[i])) {
                                    support = true;
                                    break;
                                }
                            }
                            if (support) {
                                try {
                                    // The Socket constructor already connects, or throws, before
                                    // setSoTimeout applies. The 300 ms timeout governs only reads.
                                    Socket socket = new Socket(gwIp, 8735);
                                    socket.setSoTimeout(300);
                                    if (socket.isConnected()) {
                                        // The row to mark is chosen by SSID and security type, not
                                        // by BSSID.
                                        String[] whereArgs = new String[2];
                                        whereArgs[0] = kInfo.getSsid();
                                        kInfo.getBssid();
                                        whereArgs[1] = "" + kInfo.getSecurityType();
                                        // 更新数据库
                                        ContentValues values = new ContentValues();
                                        // Records the router flag together with the update time,
                                        // so onRefresh finds router state 1 on later calls.
                                        values.put("router", 1);
                                        values.put("update_dt", System.currentTimeMillis());
                                        KWifiApplication.getInstance()
                                                .getContentResolver()
                                                .update(
                                                        WifiDataContract.CONTENT_URI,
                                                        values,
                                                        "ssid=? and enc_type = ?", whereArgs);
                                        isCloudRouter = true;
                                    }
                                    socket.close();
                                    socket = null;
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        Message m = new Message();
                        m.arg1 = isCloudRouter ? 1 : 0;
                        m.what = 687;
                        handler.sendMessage(m);
                    }
                }.start();
            }
        }
        // Ends the header progress before either branch below rebinds or scrolls.
        connectLayout.finishProgress();

        ApViewData item;

        // Just connected: jump to the top and maybe share the network. Otherwise mark the current
        // item connected, rebind the header and re-evaluate the connect state.
        if (justConnected) {
            item = this.wifiListOperation.getCurrentItem();
            // A network is shared at most once per SSID. The SSID's preference flag is written
            // before the task starts, so a repeated onRefresh does not share it again.
            if (item != null && item.item.cloudInfo != null && item.item.isShareable()) {
                if (!PreferenceStore.getBoolean(item.item.getSsid())) {
                    PreferenceStore.putBoolean(item.item.getSsid(), true);
                    new ShareWifiTask(this)
                            .execute(item.item);
                }
            }
            this.wifiListView.setSelection(0);
        } else {
            wifiListOperation.markConnected();

            connectLayout.bindData(wifiListOperation.getCurrentItem());
            connectLayout.clearSignal();
            updateConnectState(false);
        }
    }

    @Override
    public final void onReset() {
        connectLayout.hideProgress();
        connectLayout.showProgress();
        wifiListView.setSelection(0);
        if (connectDetailLayout.isPanelVisible()) {
            connectDetailLayout.hideAll();
        }
    }

    @Override
    public final void onCollapse() {
        if (connectDetailLayout.isPanelVisible()) {
            connectDetailLayout.changeState(4);
            wifiListView.resetPosition();
        }
    }

    @Override
    public final void onLoading(boolean loading) {
        if (loading) {
            // Header state 3 is shown while loading. When loading ends, refreshList stops the pull
            // animation.
            wifiListView.getHeader().setState(3);
        } else {
            // 刷新
            refreshList();
        }
    }

    /**
     * Stops the animation and returns it to frame 0, so the icon rests on its first frame. It does
     * nothing if the animation is not running.
     */
    private static void stopAnimation(AnimationDrawable wifiAnim) {
        if (wifiAnim.isRunning()) {
            wifiAnim.stop();
            wifiAnim.selectDrawable(0);
        }
    }

    @Override
    public final void onWifiStateChanged(int state) {
        AnimationDrawable wifiAnim = (AnimationDrawable) wifiSwitchText.getCompoundDrawables()[1];
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLING: {
                // Disabled while Wi-Fi turns on, so taps on the text do not call setWifiEnabled
                // again.
                wifiSwitchText.setEnabled(false);
                wifiSwitchText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                wifiListView.setVisibility(View.INVISIBLE);
                wifiSwitchText.setText(R.string.opening_wifi);
                wifiAnim.start();
            }
                break;
            case WifiManager.WIFI_STATE_ENABLED: {
                // The list becomes visible only on the first ENABLED after it was hidden. On later
                // calls only the text changes, and that text is not visible.
                boolean initList = wifiListView.getVisibility() != View.VISIBLE;
                wifiSwitchText.setText(R.string.getting_wifi_list);
                if (initList) {
                    AnimationDrawable anim = (AnimationDrawable) wifiSwitchText
                            .getCompoundDrawables()[1];
                    stopAnimation(anim);
                    wifiListView.setVisibility(View.VISIBLE);
                    wifiSwitchText.setVisibility(View.INVISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                stopAnimation(wifiAnim);
                break;
            }
            case WifiManager.WIFI_STATE_DISABLING: {
                wifiListView.setVisibility(View.INVISIBLE);
                wifiSwitchText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                wifiSwitchText.setText(R.string.closing_wifi);
            }
                break;
            case WifiManager.WIFI_STATE_DISABLED: {
                wifiListView.setVisibility(View.INVISIBLE);
                wifiSwitchText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // The text is enabled again, so a tap calls setWifiEnabled(true) through onClick.
                // This case falls through into UNKNOWN to stop the animation.
                wifiSwitchText.setEnabled(true);
                wifiSwitchText.setText(R.string.click_open_wifi);
            }
            case WifiManager.WIFI_STATE_UNKNOWN:
                stopAnimation(wifiAnim);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onNetworkInfoChanged() {

        updateConnectState(true);

        ApViewData currentItem = wifiListOperation.getCurrentItem();
        if (currentItem != null) {
            KCheckBase currentCheck = internetClient.getCurrentCheck();

            int status = internetClient.getStatus();
            if (currentCheck == null || status == 1) {
                return;
            }

            KSecurityInfo info = internetClient.getSecurityInfo();

            long time = currentCheck.getStartTime();

            if (currentItem != null && info != null) {
                ScaledLocation location = LocationHelper.getScaledLocation();
                Map<String, String> map = new HashMap<String, String>();
                map.put("ssid", currentItem.item.getSsid());
                map.put("macid", currentItem.item.getBssid());
                map.put("auth", String.valueOf(currentItem.item.getSecurityType()));
                map.put("x", String.valueOf(location.longitude));
                map.put("y", String.valueOf(location.latitude));
                map.put("free_type",
                        String.valueOf(WifiUtils.getItemKind(currentItem.item)));
                // "ttime" is the ms between the check's start time and now.
                map.put("ttime", Long.toString(System.currentTimeMillis() - time));
                map.put("tstate", String.valueOf(status));
                // Each failed check adds a 1 and raises the count. With dnsState 0 and hijacked
                // true, all other checks passing and security type 0, safe_detail_2 and
                // safe_detail_3 are 1, safe_detail_4 to 7 are 0 and safe_detail_num is 2.
                int unsafeCount = 0;
                int unsafe = 0;
                if (info.dnsState == 0) {
                    unsafe = 1;
                    unsafeCount++;
                }
                map.put("safe_detail_2", String.valueOf(unsafe));
                unsafe = 0;
                if (info.hijacked) {
                    unsafe = 1;
                    unsafeCount++;
                }
                map.put("safe_detail_3", String.valueOf(unsafe));
                unsafe = 0;
                if (!info.sslSafe) {
                    unsafe = 1;
                    unsafeCount++;
                }
                map.put("safe_detail_4", String.valueOf(unsafe));
                unsafe = 0;
                if (!info.gatewaySafe) {
                    unsafe = 1;
                    unsafeCount++;
                }
                map.put("safe_detail_5", String.valueOf(unsafe));
                unsafe = 0;
                if (!info.pageSafe) {
                    unsafe = 1;
                    unsafeCount++;
                }
                map.put("safe_detail_6", String.valueOf(unsafe));
                unsafe = 0;
                // Unlike the other flags, this one is 1 for any non-zero security type.
                if (currentItem.item.getSecurityType() != 0) {
                    unsafe = 1;
                    unsafeCount++;
                }
                map.put("safe_detail_7", String.valueOf(unsafe));
                map.put("safe_detail_num", String.valueOf(unsafeCount));

                DhcpInfo dhcpInfo = KWifiManager.getInstance().getDhcpInfo();
                // dnsState 1 reports DHCP dns1 and 2 reports dns2, as the decimal of DhcpInfo's
                // int. Any other value reports 0.
                if (info.dnsState == 1) {
                    map.put("black_dns", String.valueOf(dhcpInfo.dns1));
                } else if (info.dnsState == 2) {
                    map.put("black_dns", String.valueOf(dhcpInfo.dns2));
                } else {
                    map.put("black_dns", String.valueOf(0));
                }
                KinfocReporter.report(map, "mwifi_ui_test", false);
            }
        }
    }

    /**
     * true between onResume and onPause.
     */
    private boolean resumed;

    /**
     * The adapter reports whether its items changed, and only a change triggers a redraw. Any
     * refresh not coming from onResume resets lastRefreshTime, so a following refreshList
     * schedules no extra refresh.
     */
    final void refreshWifiList(boolean fromResume) {
        // 刷新列表
        if (wifiListAdapter != null
                && wifiListAdapter.refreshItems(fromResume)) {
            wifiListAdapter.notifyDataSetChanged();
        }
        if (!fromResume) {
            lastRefreshTime = 0;
        }
    }

    /**
     * Ready callback from the detail panel, which may arrive on another thread, so the work is
     * posted to the UI thread. It acts only while chinanetFlag is set: a connected current item
     * opens the panel in state 3 and starts a check, and the flag is then cleared whether or not
     * it opened.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            WifiListFragment.this.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (connectDetailLayout != null) {
                        if (chinanetFlag) {
                            ApViewData current = wifiListOperation.getCurrentItem();
                            if (current != null && current.item.isConnected()) {

                                wifiListView.prepareDetail();
                                connectDetailLayout.changeState(3);
                                if (wifiListOperation.getCurrentItem() != null) {
                                    WifiUtils.checkCurrentNetwork();
                                }
                            }
                            chinanetFlag = false;
                        }
                    }
                }
            });
        }
    };

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    IKWiFiInfo info = data.getParcelableExtra("wifi_info");
                    if (info != null) {
                        // The boolean from connectWithSecurity becomes skipNextReload, so the
                        // onResume that follows this result may skip its full reload.
                        this.skipNextReload = wifiListOperation
                                .connectWithSecurity(
                                        -1,
                                        new KWiFiItem(
                                                info), info
                                                .getPassword(),
                                        true, false);
                    }
                    break;
                case 8: {
                    KWiFiItem selected = data.getParcelableExtra("wifiItem");
                    if (data.getBooleanExtra("is_delete", false) && selected != null) {
                        ApViewData current = wifiListOperation.getCurrentItem();
                        if (current != null) {
                            // When the deleted network matches the current one by SSID and
                            // security type, the manager is told its status changed before the
                            // item is removed.
                            if (WifiUtils.matchesNetwork(current.item.getSsid(),
                                    current.item.getSecurityType(), selected.getSsid(),
                                    selected.getSecurityType())) {
                                wifiListOperation
                                        .onStatusChanged(selected.getConnectStatus());
                            }
                        }
                        // The adapter is redrawn only when the manager actually removed the item.
                        if (wifiListOperation.removeItem(selected)) {
                            wifiListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the info dialog for one network with more, password and connect-or-disconnect
     * buttons. detail is true only from the header's more button, so button_more opens the current
     * item rather than iInfo. It returns the dialog unshown.
     */
    private FloatingWindow buildWifiDialog(final KWiFiItem iInfo, final boolean detail) {

        return new DialogBuilder(
                getActivity())
                .setTitle(iInfo.getSsid() + WifiUtils.getConnectStatusText(iInfo.getConnectStatus()))
                .setTitleColor(getResources().getColor(R.color.orange_f57505))
                .setContent(new TextDialogHelper(new WiFiInfoLayout(getActivity()).bind(iInfo))
                        .registerButtons(R.id.button_more, R.id.button_get_password,
                                R.id.button_disconnected)
                        .setDefaultClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.button_more: {
                                        if (detail) {
                                            WiFiDetailActivity
                                                    .startDetailFromInfo(
                                                            WifiListFragment.this,
                                                            WifiListFragment.this.wifiListOperation
                                                                    .getCurrentItem());
                                        } else {
                                            WiFiDetailActivity.startDetail(WifiListFragment.this,
                                                    iInfo);
                                        }
                                        // Leaving for the detail screen skips the list refresh on
                                        // return.
                                        skipNextRefresh = true;
                                    }
                                        break;
                                    case R.id.button_disconnected: {
                                        if (iInfo != null) {
                                            // CONNECTED and CONNECTING pass the status to the
                                            // manager, and that is logged as a disconnect.
                                            // UNCONNECT starts a connection instead. Other
                                            // statuses do nothing.
                                            switch (iInfo.getConnectStatus()) {
                                                case CONNECTED:
                                                case CONNECTING:
                                                    wifiListOperation.onStatusChanged(iInfo.getConnectStatus());
                                                    Logger.info("WifiListOperation",
                                                            "[onActivityResult] " + iInfo.getSsid()
                                                                    + " nwid:" + iInfo.getNetworkId()
                                                                    + " 断开连接");
                                                    break;
                                                case UNCONNECT:
                                                    wifiListOperation.connectItem(iInfo);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                        break;
                                    case R.id.button_get_password: {

                                        // The stored password is read by SSID and security type
                                        // and shown in a disabled EditText, so it can be read but
                                        // not edited.
                                        final String pwd = ApDao.queryPassword(iInfo.getSsid(),
                                                iInfo.getSecurityType());

                                        final View pwdView = LayoutInflater.from(getActivity())
                                                .inflate(R.layout.layout_show_pwd, null);
                                        EditText editText = (EditText) pwdView.findViewById(
                                                R.id.et_pwd);
                                        editText.setEnabled(false);
                                        editText.setText(pwd);

                                        Button positive = (Button)
                                                pwdView.findViewById(R.id.btn_cancel);
                                        Button neutral = (Button) pwdView.findViewById(R.id.btn_copy);

                                        // Built without dialog buttons. The layout's own cancel
                                        // and copy buttons are wired after show and refer to the
                                        // created dialog.
                                        final FloatingWindow dlg = new DialogBuilder(
                                                pwdView.getContext())
                                                .setTitle(iInfo.getSsid() + " " + getString(R.string.show_password))
                                                .setTitleColor(pwdView.getResources().getColor(R.color.orange_f57505))
                                                .setContent(new TextDialogHelper(pwdView))
                                                .withoutButtons()
                                                .create();

                                        dlg.show();

                                        positive.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dlg.dismiss();
                                            }
                                        });

                                        neutral.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                                            public void onClick(View view) {


                                                // The strict comparison sends API level 11 itself to
                                                // the legacy text ClipboardManager. Newer levels
                                                // store a plain-text ClipData.
                                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                                    ClipboardManager clipboard = (ClipboardManager)
                                                            getActivity()
                                                                    .getSystemService(Context.CLIPBOARD_SERVICE);

                                                    ClipData clip = ClipData.newPlainText("data", pwd);
                                                    clipboard.setPrimaryClip(clip);
                                                } else {
                                                    android.text.ClipboardManager clipboard
                                                            = (android.text.ClipboardManager)
                                                            getActivity()
                                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                                    clipboard.setText(pwd);
                                                }

                                                ToastUtils
                                                        .showToastRes(getActivity(),
                                                                R.string.clipboard_copy_tip);
                                            }
                                        });
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                        })).create();
    }

    @Override
    public final void onItemAction(View view, KWiFiItem item) {
        if (item != null) {
            switch (view.getId()) {
                case R.id.button_option:
                    wifiListOperation.connectItem(item);
                    clickAction = 0;
                    break;
                case R.id.button_more:
                    buildWifiDialog(item, false).show();

                    break;
                case R.id.item_add:
                    AddWiFiNetwork.launchForResult(this);
                    break;
                default:
                    break;
            }
        } else {
            chinanetTipPending = true;
            PreferenceStore.putBoolean("chinanet_tip", true);
            refreshListOrDetail(true);
        }
    }

    @Override
    public final void onItemMore(KWiFiItem iInfo) {
        buildWifiDialog(iInfo, false).show();
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            // Shows the connection detail in state 7 and highlights the connection button.
            case R.id.button_layout_connection:
                new MainPageBtnStat(MainPageBtnStat.BTN_2).report();
                connectDetailLayout.showDetail();
                connectDetailLayout.changeState(7);
                connectionButton.setTextColor(getResources().getColor(R.color.black_323232));
                layoutSpeedTestButton.setTextColor(getResources().getColor(R.color.gray_999999));
                break;
            case R.id.button_layout_speed_test:
                new MainPageBtnStat(MainPageBtnStat.BTN_3).report();

                // 已经连上无网时提示
                if (internetClient.getStatus() == 3) {
                    ToastUtils.showToastRes(getActivity(), R.string.can_not_access_internet);
                    break;
                }
                // While a check is running, a speed test is refused.
                if (connectDetailLayout.isChecking()) {
                    ToastUtils.showToastRes(getActivity(),
                            R.string.toast_internet_checking_please_wait);
                    break;
                }
                if (KWifiManager.getInstance().getConnectedWifiInfo() != null) {
                    connectDetailLayout.changeState(2);
                    connectDetailLayout.showSpeedCheck();
                    connectionButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    layoutSpeedTestButton.setTextColor(getResources().getColor(R.color.black_323232));
                } else {
                    ToastUtils.showToastRes(getActivity(), R.string.toast_please_connect_first);
                }
                break;
            case R.id.button_more:
                // The header's more button needs a current item and opens the dialog with detail
                // true.
                if (wifiListOperation.getCurrentItem() != null) {
                    buildWifiDialog(wifiListOperation.getCurrentItem().item, true).show();
                }
                break;
            case R.id.item_add:
                // Request code 4 brings the result back to onActivityResult, and skipNextRefresh
                // keeps the list as it is when the screen returns.
                startActivityForResult(new Intent(getActivity(), AddWiFiNetwork.class), 4);
                this.skipNextRefresh = true;
                break;
            case R.id.item_connected:
            case R.id.layout_extra:
                // Tapping the connected header opens the panel in state 2 only if it is closed and
                // the current item is connected. The list position is reset in every case.
                if (!wifiListView.isDetailShown() && wifiListOperation.isCurrentConnected()) {
                    wifiListView.smoothScrollToPosition(0);
                    connectDetailLayout.changeState(2);
                }
                wifiListView.resetPosition();
                break;
            case R.id.checked_text_wifi:
                KWifiManager.getInstance().setWifiEnabled(true);
                break;
            default:
                break;
        }

    }

    @Override
    public final boolean onLongClick(View v) {
        if (wifiListOperation.getCurrentItem() != null) {
            buildWifiDialog(wifiListOperation.getCurrentItem().item, false).show();
            return true;
        }
        return false;
    }

    public final void showConnectingState() {
        connectDetailLayout.changeState(1);
    }

    public final void showDisconnectedState() {
        connectDetailLayout.changeState(7);
    }

    public final void toggleConnectDetail() {

        if (KWifiManager.getInstance().getConnectedWifiInfo() != null) {
            if (connectDetailLayout != null) {
                if (connectDetailLayout.getState() == 1) {
                    connectDetailLayout.changeState(3);
                } else if (connectDetailLayout.getState() == 0) {
                    connectDetailLayout.setStateLocked();
                }
            } else {
                pendingConnectDetail = true;
            }
        }
    }

    /**
     * Both checks return false before the detail layout exists, instead of failing.
     */
    public final boolean isConnectDetailVisible() {
        return connectDetailLayout != null && connectDetailLayout.getVisibility() == View.VISIBLE;
    }

    public final boolean isConnectDetailExpanded() {
        return connectDetailLayout != null && connectDetailLayout.isSpeedCheckShown();
    }

    /**
     * Has no null check, so it must be called only after onActivityCreated.
     */
    public final void expandConnectDetail() {
        connectDetailLayout.animateDetailOpen();
    }

    final long getElapsedSeconds() {
        // Integer division truncates, so 2999 ms gives 2 seconds.
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    final long getFlowKilobytes() {
        // Received plus sent bytes minus the baseline, truncated to whole KB. 5000 bytes over the
        // baseline gives 4.
        return (TrafficCounter.getReceivedBytes() + TrafficCounter.getSentBytes() - flowStartBytes) / 1024;
    }

    private void startTimer() {
        // Any earlier timer is stopped first, because a cancelled Timer cannot be scheduled again.
        // The task runs at once and then every 1500 ms.
        stopTimer();
        timer = new Timer();
        timer.schedule(new SpeedUpdateTask(this), 0, 1500);
    }

    private void stopTimer() {
        // Cancels, purges and drops the timer. Once it is null, later calls do nothing.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public final void markChinanetFlag() {
        // Raised from outside. onResume and refreshRunnable act on it and refreshRunnable clears
        // it.
        chinanetFlag = true;
    }
}
