/*
 * Keeps the Wi-Fi list model behind a list screen: it turns the access points from KWifiManager
 * into KWiFiItem wrappers and sorts them into two groups. It also tracks the one network being
 * connected or already connected. Broadcasts and a five-second timeout handler call refreshList,
 * which reads the supplicant and network states and moves currentItem between CONNECTING,
 * CONNECTED and cleared. Each connect path goes through onConnected, which starts a new
 * ConnectApStat and timeout cycle; reportConnectResult sends that stat once, with a result code
 * that depends on how the attempt ended. Callers must enable the receiver before disabling it, and
 * they learn of every change through the WifiListCallback methods.
 */
package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.drarivik.common.util.log.Logger;
import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.chinanet.ChinaNetStateManager;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.provider.WifiDataContract;
import com.drarivik.kwifi.stat.ApIndicatorStat;
import com.drarivik.kwifi.stat.ConnectApStat;
import com.drarivik.kwifi.stat.OpenStat;
import com.drarivik.kwifi.utils.AesCipher;
import com.drarivik.kwifi.utils.ListUtils;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.ReportHelper;
import com.drarivik.kwifi.utils.ToastUtils;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.utils.ui.ChinaNetLayout;
import com.drarivik.kwifi.utils.ui.InputLayout;
import com.drarivik.kwifi.viewdata.ApViewData;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.FloatingWindow;
import com.drarivik.kwifi.widget.TextDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WifiListManager {
	Context context;
	/**
	 * Access points from the last good refreshApList, sorted by signal; it is rebuilt with new
	 * wrapper objects on each reload, so references into it do not survive a reload.
	 */
	List<KWiFiItem> allItems = new ArrayList<KWiFiItem>();

	/**
	 * Always holds exactly two lists, built in the constructor. Index 0 gets items that can be
	 * joined without asking for a password. Index 1 gets secured networks with no known password,
	 * and open networks that are carded.
	 */
	private ArrayList<ArrayList<KWiFiItem>> itemGroups;
	private KWifiManager wifiManager;
	/**
	 * The network being connected or already connected; null when there is none. It is only
	 * replaced in onConnected and matchConnectedItem, and only set to null in clearCurrent.
	 */
	ApViewData currentItem;

	WifiListCallback listener = null;

	Handler mainHandler;

	/**
	 * Set after a successful connectWithSecurity so the password can be stored once the connection
	 * reaches CONNECTED; refreshList clears it at that point.
	 */
	PendingConnect pendingConnect = null;
	/**
	 * While true, refreshApList and scanTask do nothing, so the list does not shift under the
	 * password dialog.
	 */
	boolean inputDialogShowing = false;
	boolean scanEmpty = false;
	/**
	 * True when the last two onConnected calls came less than 5000 ms apart; for example, calls at
	 * 10000 and 13000 give a gap of 3000, so it becomes true.
	 */
	boolean recentlyConnected = false;

	boolean autoConnecting;
	FloatingWindow chinaNetDialog;
	/**
	 * Last password typed into the dialog; a retry dialog is prefilled with it after a failed
	 * attempt.
	 */
	String savedPassword;

	private long lastConnectTime = 0;

	private WifiReceiver wifiReceiver;
	private IntentFilter receiverFilter;

	public WifiListManager(WifiListCallback listener, Activity context) {
		this.context = context;
		this.listener = listener;
		itemGroups = new ArrayList<ArrayList<KWiFiItem>>();
		// Group 0 and group 1 are created here and never removed, so get(0) and get(1) elsewhere
		// always succeed.
		itemGroups.add(new ArrayList<KWiFiItem>());
		itemGroups.add(new ArrayList<KWiFiItem>());
		wifiManager = KWifiManager.getInstance();

		// Bound to the main looper, so scanTask always runs on the UI thread, whichever thread
		// called scheduleScan.
		mainHandler = new Handler(Looper.getMainLooper());

		wifiReceiver = new WifiReceiver(this);

		// The filter covers platform Wi-Fi and connectivity broadcasts plus the app's own scan,
		// internet-state and producer actions; the receiver gets this manager so it can react to
		// them.
		receiverFilter = new IntentFilter();
		receiverFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		receiverFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		receiverFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		receiverFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		receiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiverFilter.addAction(ActionNames.ACTION_SCAN_UPDATED);
		receiverFilter.addAction(ActionNames.ACTION_INTERNET_STATE);
		receiverFilter.addAction(ActionNames.ACTION_PRODUCER_UPDATE);
	}

	/**
	 * Calls must be paired: disabling unregisters the receiver that an earlier enable call
	 * registered.
	 */
	public final void setReceiverEnabled(boolean enable) {
		if (enable) {
			context.registerReceiver(this.wifiReceiver, this.receiverFilter);
		} else {
			context.unregisterReceiver(this.wifiReceiver);
		}
	}

	public final boolean isCurrentConnected() {
		return currentItem != null && currentItem.item.isConnected();
	}

	public final ArrayList<ArrayList<KWiFiItem>> getItemGroups() {
		return this.itemGroups;
	}

	public final ApViewData getCurrentItem() {
		return this.currentItem;
	}

	// //////////////////////////////////////////////////////////////////
	// wifi management
	// //////////////////////////////////////////////////////////////////
	public final void enableWifi() {
		this.wifiManager.setWifiEnabled(true);
	}

	public final void startScan() {
		this.wifiManager.startScan();
	}

	public final void stopScan() {
		this.wifiManager.stopScan();
	}

	public final void scheduleScan() {
		// Runs scanTask once after one second. A second call before it runs queues a second run;
		// cancelScan removes every pending run.
		this.mainHandler.postDelayed(this.scanTask, 1000L);
	}

	public final void cancelScan() {
		this.mainHandler.removeCallbacks(this.scanTask);
	}

	/**
	 * Forgets the saved configuration, then marks both the given item and its scanned twin in
	 * allItems as unsaved by copying the now-invalid id. Only group 0 is searched, and true means
	 * the item was removed from that group.
	 */
	public final boolean removeItem(KWiFiItem item) {
		wifiManager.updateConfiguredNetworks();
		wifiManager.removeNetwork(item.getNetworkId());
		item.setNetworkId(WifiConfiguration.INVALID_NETWORK_ID);
		if (!ListUtils.isEmpty(allItems)) {
			for (KWiFiItem item1 : allItems) {
				if (item1.isSameAp(item)) {
					// item's id was already set to INVALID_NETWORK_ID above, so this copies the
					// invalid id to the scanned twin.
					item1.setNetworkId(item.getNetworkId());
					break;
				}
			}
		}
		final ArrayList<KWiFiItem> itemGroup = itemGroups.get(0);
		int count = itemGroup.size();
		for (int i = 0; i < count; i++) {
			KWiFiItem currItem = itemGroup.get(i);
			if (currItem.isSameAp(item)) {
				itemGroup.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Connects with a typed password where encType is a decimal string; a value that does not
	 * parse is caught like any other failure, and nothing is connected. Unlike
	 * connectWithSecurity, it does not set pendingConnect, so the password is not stored
	 * afterwards.
	 */
	public final void connectWithPassword(KWiFiItem item, String pwd,
			String encType) {
		if (item != null) {
			boolean succ = false;
			Logger.log(TAG,
					"[connectWifi1] beging connect, SSID:" + item.getSsid()
							+ " networkId:" + item.getNetworkId());
			try {
				// A negative result means the platform did not accept the network; a non-negative
				// one becomes the item's network id.
				int nwid = this.wifiManager.connect(-1, item.getSsid(), pwd, Integer.parseInt(encType), false);
				if (nwid < 0) {
					Logger.log(TAG, "connect fail");
				} else {
					item.setNetworkId(nwid);
					succ = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (succ) {
				// On success the item is flagged as entered by the user, then the list is redrawn
				// without re-reading the state, and the listener resets its UI.
				this.onConnected(item,true);
				this.refreshList(false, false);
				if (listener != null) {
					listener.onReset();
				}
			}
		}
	}

	/**
	 * Connects using the item's scanned SSID and auth type. Returns true only when the manager
	 * gives back a non-negative network id. On success the attempt becomes currentItem, and the
	 * password is kept in pendingConnect until refreshList sees the connection reach CONNECTED.
	 */
	public final boolean connectWithSecurity(int security, KWiFiItem item,
			String pwd, boolean configed, boolean reconnect) {
		boolean succ = false;
		if (item != null) {
			IKWiFiInfo wiFiInfo = item.info;
			Logger.log(TAG,
					"[connectWifi2] beging connect, SSID:" + item.getSsid()
							+ " networkId:" + item.getNetworkId());
			try {
				final int nwid = wifiManager.connect(security, wiFiInfo.getSsid(), pwd,
						wiFiInfo.getAuthType(), configed);
				if (nwid < 0) {
					Logger.log(TAG, "connect fail");
				} else {
					item.setNetworkId(nwid);
					succ = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (succ) {
				this.onConnected(item,reconnect);
				this.refreshList(false, false);
				if (listener != null) {
					listener.onReset();
				}
				// Created after onConnected, so the pending password always belongs to the attempt
				// that has just become current.
				this.pendingConnect = new PendingConnect(this,
						wiFiInfo.getSsid(), wiFiInfo.getBssid(), wiFiInfo.getAuthType(), pwd);
			}
		}
		return succ;
	}

	/**
	 * Re-enables a network the platform already has saved, by its id; no password is involved, so
	 * the attempt counts as not user-entered.
	 */
	private boolean connectSaved(KWiFiItem item) {
		boolean succ = false;
		if (item != null) {
			try {
				Logger.log(TAG,
						"[connectWifi3] beging connect, SSID:" + item.getSsid()
								+ " networkId:" + item.getNetworkId());
				succ = wifiManager.enableNetworkById(item.getNetworkId());
				if (!succ) {
					Logger.log(TAG, "connect fail");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (succ) {
				this.onConnected(item ,false);
				this.refreshList(false, false);
				if (listener != null) {
					listener.onReset();
				}
			}
		}
		return succ;
	}

	// //////////////////////////////////////////////////////////////////
	// item interaction
	// //////////////////////////////////////////////////////////////////

	private void onConnected(KWiFiItem item, boolean bUserInputPWD) {
		if (item != null) {
			Logger.log(TAG,
					"[refreshConnectImmediate] connect success, SSID:"
							+ item.getSsid() + " networkId:" + item.getNetworkId()
							+ " bUserInputPWD:" + bUserInputPWD);
			// the previous connection was still in progress
			if (currentItem != null
					&& currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
				reportConnectResult(currentItem.poorLink ? 6 : 4);

				ChinaNetStateManager.getInstance().getCode();
				ReportHelper.reportWifiItem(currentItem);
			}
			if (currentItem != null) {
				// The old item is reset before currentItem is replaced, so it no longer shows as
				// connecting or connected.
				currentItem.item.setConnectStatus(KWiFiItem.ConnectStatus.UNCONNECT);
			}
			long time = System.currentTimeMillis();
			recentlyConnected = (time - lastConnectTime < 5000);
			lastConnectTime = time;
			currentItem = new ApViewData(item);
			currentItem.connectStarted = true;
			currentItem.userInputPassword = bUserInputPWD;
			currentItem.item.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);

			// A new stat for each attempt; reportConnectResult sends it at most once and then
			// clears it.
			connectReport = new ConnectApStat();

			cancelTimeout();
			retryCount = 0;
			scheduleTimeout();
		}
	}

	/**
	 * Counts how many times scheduleTimeout has been called since the last reset in onConnected.
	 */
	private int retryCount = 0;

	/**
	 * Count is increased before the check, so after a reset to 0 only counts 1 to 5 post a
	 * message: five refreshes five seconds apart, for about 25 seconds in total.
	 */
	final void scheduleTimeout() {
		retryCount++;
		if (retryCount < 6) {
			timeoutHandler.sendEmptyMessageDelayed(1, 5000);
		}
	}

	private void cancelTimeout() {
		timeoutHandler.removeMessages(1);
	}

	/**
	 * Each timeout message re-reads the connection state with refreshList(true, false), then
	 * queues the next one until the retry limit is reached.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshList(true, false);
			scheduleTimeout();
		}
	};
	private Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			// Cleared before each scan; matchConnectedItem sets it again when the connected
			// network is missing from the list.
			scanEmpty = false;
			if (!inputDialogShowing) {
				startScan();
			}
		}
	};

	/**
	 * True only when a current item exists and its producer info reports carded; missing info
	 * counts as not carded.
	 */
	public final boolean isCurrentCarded() {
		if (currentItem != null) {
			final KAPProducerMgr.KProducerInfo apInfo = currentItem.item.info
					.getProducerInfo();
			if (apInfo != null) {
				return apInfo.isCarded();
			}
		}
		return false;
	}

	/**
	 * Returns false and leaves allItems untouched while the password dialog is open, or when items
	 * exist and the scanner's forced update is still pending. On an empty scan, allItems keeps its
	 * old content and a reload is requested only when it is empty.
	 */
	final boolean refreshApList() {
		if (this.inputDialogShowing) {
			return false;
		}

		// While items are shown and the scanner still has a forced update pending, the old list is
		// kept until fresh results arrive.
		if (!ListUtils.isEmpty(allItems)
				&& this.wifiManager.isForceUpdate()) {
			return false;
		}

		List<IKWiFiInfo> targetList = this.wifiManager.getApList();
		if (ListUtils.isEmpty(targetList)) {
			if (ListUtils.isEmpty(allItems)) {
				this.wifiManager.reloadApList(context);
			}
			String sDetailOne = "null";
			String sDetailTwo = "null";
			if (targetList == null) {
				sDetailOne = "null";
			} else {
				sDetailOne = "empty";
			}
			if (allItems == null) {
				sDetailTwo = "null";
			} else {
				sDetailTwo = "empty";
			}
			Logger.log(TAG,
					"ERROR !! [getApList] : " + sDetailOne
							+ " mAllItemList:" + sDetailTwo);
			return false;
		}
		// Sorting happens before the wrappers are built, so allItems and both groups keep signal
		// order.
		Collections.sort(targetList, WifiUtils.getSignalComparator());
		allItems.clear();
		for (IKWiFiInfo iwifiInfo : targetList) {
			allItems.add(new KWiFiItem(iwifiInfo));
		}
		return true;
	}

	/**
	 * Rebuilds the grouped list. refreshCurrent re-reads the platform connection state first, and
	 * forceRefresh also reloads the access points and always regroups. When only the state is
	 * re-read and currentItem is still the same object, the listener is told and the groups are
	 * left alone.
	 */
	public final void refreshList(boolean refreshCurrent, boolean forceRefresh) {
		// A failed reload ends the refresh here, but the listener is still told so the UI can show
		// that nothing changed.
		if (allItems.isEmpty() || forceRefresh) {
			if (!refreshApList()) {
				if (listener != null) {
					listener.onDataChanged();
				}
				return;
			}
		}
		if (refreshCurrent || forceRefresh) {
			// Kept to test by identity afterwards whether the state handling replaced or cleared
			// the current item.
			ApViewData previousItem = currentItem;
			List<KWiFiItem> itemList = allItems;

			WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
			NetworkInfo networkInfo = this.wifiManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			DetailedState stateWifi = WifiInfo.getDetailedStateOf(wifiInfo
					.getSupplicantState());
			NetworkInfo.DetailedState stateNet = networkInfo.getDetailedState();
			boolean disconnected = false;
			if (currentItem != null) {
				// VERIFYING_POOR_LINK exists only from JELLY_BEAN on, so the SDK check comes
				// before the comparison.
				boolean poorlink = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
						&& stateNet == NetworkInfo.DetailedState.VERIFYING_POOR_LINK;
				if (poorlink)
					Logger.debug(TAG, "poor_link");
				if (poorlink) {
					currentItem.poorLink = true;
					Logger.log(TAG, "poorlink");
				}
			}

			// While the ChinaNet state is 0, all connection-state handling below is skipped and
			// only the regrouping runs.
			if (ChinaNetStateManager.getInstance().getState() == 0) {
				Logger.log("ChinaNet", "open carding  disConnect wifi");
				
			} else {
				Logger.log(TAG, new StringBuilder().append("[refreshCurrentWiFi] CurrentWiFi:").
						append(currentItem == null ? "null" : currentItem.item.getSsid()+"  nwid:"+currentItem.item.getNetworkId()).toString());
				Logger.log(TAG, new StringBuilder().append("[refreshCurrentWiFi] WSSID:").
						append(wifiInfo.getSSID()).append(" status:").
						append(stateWifi).toString());
				Logger.log(TAG, new StringBuilder().append("[refreshCurrentWiFi] NSSID:").
						append(networkInfo.getExtraInfo()).append(" status:").
						append(networkInfo.getDetailedState()).toString());
			
				// Switches on the supplicant-derived state, while most branches also check the
				// network state, since the two can disagree during a connection.
				switch (stateWifi) {
				case OBTAINING_IPADDR:{
					NetworkInfo.DetailedState newState = networkInfo
							.getDetailedState();
					// A true result from matchConnectedItem guarantees a non-null currentItem, so
					// the dereferences below cannot meet null.
					if (matchConnectedItem(wifiInfo, itemList)) {
						if (newState == DetailedState.CONNECTED) {
							// The old status is kept so the listener can learn whether this
							// refresh finished a connecting attempt.
							KWiFiItem.ConnectStatus status = currentItem.item
									.getConnectStatus();
							if (status != KWiFiItem.ConnectStatus.CONNECTED) {
								cancelTimeout();
								currentItem.ipAddress = wifiInfo.getIpAddress();
								currentItem.linkSpeed = wifiInfo.getLinkSpeed();
								checkCurrent();
								currentItem.item
										.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTED);
								// report connect result
								reportConnectResult(0);

								// The password is stored only when the pending SSID and security
								// type match the new connection; pendingConnect is cleared either
								// way, so a stale password cannot be stored later.
								if (pendingConnect != null) {
									// store the password of the network that has just been connected
									if (WifiUtils.matchesNetwork(currentItem.item.getSsid(),
											currentItem.item.getSecurityType(),
											pendingConnect.ssid,
											pendingConnect.encryptType)) {
										String ssid = pendingConnect.ssid;
										int encType = pendingConnect.encryptType;
										String pwd = pendingConnect.password;
										String[] selectionArgs = {ssid, "" + encType};
										ContentValues values = new ContentValues();
										// The password is encrypted before it goes into the
										// provider row matched by SSID and encryption type;
										// update_dt gets the current time in milliseconds.
										values.put("pwd", AesCipher.encrypt(pwd));
										values.put("update_dt",
												Long.valueOf(System.currentTimeMillis()));
										KWifiApplication.getInstance().getContentResolver()
												.update(WifiDataContract.CONTENT_URI, values,
														"ssid=? and enc_type = ?", selectionArgs);
									}
									pendingConnect = null;
								}
								if (listener != null) {
									listener.onRefresh(status == KWiFiItem.ConnectStatus.CONNECTING);
								}
							}
							break;
						}
						// "verify new status"
						else if (currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED
								&& WifiUtils.matchesExactly(currentItem.item.getSsid(),
										currentItem.item.getNetworkId(), wifiInfo.getSSID(),
										wifiInfo.getNetworkId())) {
							// A connection that is already CONNECTED stays so while the platform
							// checks link quality or a captive portal; the break skips the reset
							// to CONNECTING below.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
									&& newState == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
								Logger.log(TAG, "poor_link");
								break;
							}
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
									&& newState == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
								Logger.log(TAG,
										"CAPTIVE_PORTAL_CHECK");
								break;
							}
						}
						// Reached when the network is not yet CONNECTED, or when a CONNECTED item
						// meets any other in-between network state.
						currentItem.item.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
					}

					break;
				}
				// connecting
				case AUTHENTICATING:
				case CONNECTING:
					// The network state is checked as well, since the supplicant can be
					// authenticating while the network already reports DISCONNECTED.
					disconnected = (stateNet == DetailedState.DISCONNECTED);
					if (matchConnectedItem(wifiInfo, itemList)) {
						currentItem.item.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
					}
					break;
				case SCANNING:
					disconnected = (stateNet == DetailedState.DISCONNECTED);
					// A finished connection that falls back to scanning is dropped; an attempt
					// still CONNECTING is only marked disconnected, so the timing checks below
					// decide whether to retry or give up.
					if (currentItem != null) {
						if (currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED) {
							clearCurrent();
						} else if (currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
							disconnected = true;
						}
						// Runs after a possible clearCurrent, so a matching network can become
						// current again here.
						if (matchConnectedItem(wifiInfo, itemList)) {
							currentItem.item.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
						}
					}
					break;
				default: {
					if (currentItem != null) {
						// current one
						if (WifiUtils.matchesExactly(currentItem.item.getSsid(),
								currentItem.item.getNetworkId(), wifiInfo.getSSID(),
								wifiInfo.getNetworkId())) {
							// The platform has left the network this attempt was for, so a
							// still-connecting attempt counts as failed, with code 1, or 6 on a
							// poor link.
							if (currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
								// report connect result
								reportConnectResult(currentItem.poorLink ? 6 : 1);

								ChinaNetStateManager.getInstance().getCode();
								ReportHelper.reportWifiItem(currentItem);

								ToastUtils.showToast(
										this.context,
										this.context
												.getString(R.string.connection_failure));
							}

							clearCurrent();
						} else if (currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED) {
							// item connect other network
							clearCurrent();
						} else if (currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
							disconnected = true;
						}
					}
					break;
				}
				}

				// Timing is measured from the current item's startTime. For example, with
				// startTime 0, a refresh at 7000 ms retries once by re-enabling the network. A
				// refresh at 16000 ms reports code 2 (6 on a poor link), disconnects and shows a
				// timeout toast.
				if (disconnected && (currentItem != null)
						&& (currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING)) {
					if ((currentItem.startTime + 15000L) < System.currentTimeMillis()) {
						// report connect result
						reportConnectResult(currentItem.poorLink ? 6 : 2);
						ChinaNetStateManager.getInstance().getCode();
						ReportHelper.reportWifiItem(currentItem);
						clearCurrent();
						this.wifiManager.disconnect();
						ToastUtils.showToast(
								this.context,
								this.context
										.getString(R.string.connection_timeout));
					} else if (((currentItem.startTime + 5000L) < System
							.currentTimeMillis()) && (!currentItem.retried)) {
						try {
							currentItem.retried = true;
							final String SSID = currentItem.item.getSsid();
							Logger.log(TAG,
									"[refreshCurrentWiFi] retry connect SSID:"
											+ SSID);
							boolean succ = this.wifiManager
									.enableNetworkById(currentItem.item.getNetworkId());
							if (!succ) {
								Logger.log(TAG,
										"connect fail");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Flags that the link went through one of these states, so the view data can tell
				// that the connection moved.
				if ((stateWifi == DetailedState.AUTHENTICATING
						|| stateWifi == DetailedState.OBTAINING_IPADDR || stateWifi == DetailedState.DISCONNECTED)
						&& (currentItem != null)) {
					currentItem.stateChanged = true;
				}
			}

			// Compared by identity: clearCurrent or a new ApViewData counts as a change and
			// regroups the list, while status changes on the same object only notify.
			if (!forceRefresh && (previousItem == currentItem)) {
				if (listener != null) {
					listener.onDataChanged();
				}
				return;
			}
		}
		// clear item list
		for (ArrayList<KWiFiItem> itemGroup : itemGroups) {
			itemGroup.clear();
		}

		final long now = System.currentTimeMillis();
		final long last = PreferenceStore.getLongOrDefault("last_ap_ind_report_time",
				-1);
		// AP indicator stats are reported at most once every two hours
		boolean statApIndicator = false;
		// The limit is 3600 * 2 * 1000 = 7,200,000 ms. The time is saved as soon as a report is
		// chosen, so a first run with no saved time (-1) reports, and any run within two hours
		// after it does not.
		if (last == -1 || (now - last >= 3600 * 2 * 1000)) {
			statApIndicator = true;
			PreferenceStore.putLong("last_ap_ind_report_time", now);
		}
		ApIndicatorStat indicatorStat = null;
		// 1 when the current AP matched an item that is not carded
		int numConnectAp = 0;
		if (statApIndicator) {
			indicatorStat = new ApIndicatorStat();
			indicatorStat.setTotalCount(allItems.size());
		}
		// The item matching the current connection goes into neither group. Open items go to group
		// 1 when carded and to group 0 otherwise. Secured items go to group 1 only when they are
		// unmarked, unsaved and have no server password; all other secured items go to group 0.
		for (KWiFiItem item : this.allItems) {
			int networkId = item.getNetworkId();
			final KAPProducerMgr.KProducerInfo info = item.info.getProducerInfo();

			if (indicatorStat != null) {
				if (info != null) {
					if(info.isVerified()){
						indicatorStat.addVerified();
					}else{
						indicatorStat.addUnverified();
					}
					
					if(info.isMerchant()){
						indicatorStat.addMerchant();
					}else if(info.isPersonal()){
						indicatorStat.addPersonal();
					}
				}
				if (WifiUtils.isOperatorAp(item)) {
					indicatorStat.addOperatorAp();
				} else if (WifiUtils.isPortalAp(item)) {
					indicatorStat.addPortalAp();
				} else if (WifiUtils.isPublicAp(item)) {
					indicatorStat.addPublicAp();
				} else if (WifiUtils.isEnterpriseAp(item)) {
					indicatorStat.addEnterpriseAp();
				}
				final int status = item.getMarkState();
				if (status == KWiFiItem.MARKED) {
					indicatorStat.addMarked();
				}
			}

			boolean carded = info != null && info.isCarded();
			boolean connected = false;

			if (currentItem != null
					&& WifiUtils.matchesNetwork(currentItem.item.getSsid(),
							currentItem.item.getSecurityType(), item.getSsid(),
							item.getSecurityType())) {
				// Only the current item's link speed is refreshed here, even though one
				// connection-info read is made for each matching item.
				currentItem.linkSpeed = wifiManager.getConnectionInfo().getLinkSpeed();
				currentItem.item.updateFrom(item);
				connected = true;
				if (!carded)
					numConnectAp = 1;
			} else if ((!(item.getMarkState() == KWiFiItem.MARKED) && networkId < 0 && !item.info.hasServerPassword())
					|| item.getSecurityType() == 0) {
				if (item.getSecurityType() == 0) {
					if (carded) {
						itemGroups.get(1).add(item);
					} else {
						itemGroups.get(0).add(item);
					}
				} else {
					itemGroups.get(1).add(item);
				}
			} else {
				itemGroups.get(0).add(item);
			}
			if (statApIndicator) {
				new OpenStat().fill(item, connected).report();
			}
		}
		if (indicatorStat != null) {
			// For example, a current uncarded match plus three items in group 0 gives a
			// connectable count of 4.
			indicatorStat.setConnectableCount(numConnectAp + itemGroups.get(0).size());
			indicatorStat.report();
		}
		if (listener != null)
			listener.onDataChanged();
	}

	/**
	 * The single place that clears currentItem; it also stops the timeout cycle, so no more timed
	 * refreshes follow an abandoned attempt.
	 */
	public final void clearCurrent() {
		currentItem = null;
		if (this.listener != null)
			listener.onCollapse();

		cancelTimeout();
	}

	public final void markConnected() {
		if (currentItem != null)
			currentItem.item.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTED);
	}

	// //////////////////////////////////////////////////////////////////
	// utilities
	// //////////////////////////////////////////////////////////////////

	private boolean matchConnectedItem(WifiInfo wifiInfo,
			List<KWiFiItem> itemList) {
		boolean result = false;
		if (wifiInfo != null) {
			if (currentItem != null
					&& WifiUtils.matchesExactly(currentItem.item.getSsid(),
							currentItem.item.getNetworkId(), wifiInfo.getSSID(),
							wifiInfo.getNetworkId())) {
				result = true;
			} else {
				for (KWiFiItem item : itemList) {
					if (WifiUtils.matchesExactly(item.getSsid(), item.getNetworkId(),
							wifiInfo.getSSID(), wifiInfo.getNetworkId())) {
						// Switching to another network ends the current connecting attempt, which
						// is reported with code 5, or 6 on a poor link, before it is replaced.
						if (currentItem != null
								&& currentItem.item.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
							reportConnectResult(currentItem.poorLink ? 6
									: 5);

							ChinaNetStateManager.getInstance().getCode();
							ReportHelper.reportWifiItem(currentItem);
						}
						// The adopted item gets a new view object and stat but not the
						// connectStarted and userInputPassword flags that onConnected sets.
						currentItem = new ApViewData(item);
						connectReport = new ConnectApStat();
						result = true;
						break;
					}
				}
				if (!result) {
					this.scanEmpty = true;
					this.wifiManager.startScan();
				}
			}
		}
		return result;
	}

	private ConnectApStat connectReport = null;

	/**
	 * Does nothing unless there is a stat and a current item, and clears the stat after sending
	 * it, so each attempt is reported at most once. The connect time is the milliseconds since
	 * currentItem.startTime.
	 */
	private void reportConnectResult(int errorCode) {
		if (connectReport != null && currentItem != null) {
			connectReport.fill(currentItem);
			connectReport.setError(errorCode);
			connectReport.setConnectTime(System.currentTimeMillis()
					- currentItem.startTime);
			connectReport.report();
			connectReport = null;
		}
	}

	// //////////////////////////////////////////////////////////////////
	// context menu callback
	// //////////////////////////////////////////////////////////////////

	public final void onStatusChanged(KWiFiItem.ConnectStatus state) {
		boolean succ = true;
		if (state == KWiFiItem.ConnectStatus.CONNECTED) {
			succ = wifiManager.disconnect();
		} else if (state == KWiFiItem.ConnectStatus.CONNECTING) {
			succ = wifiManager.cancelConnect();
		}
		if (state == KWiFiItem.ConnectStatus.CONNECTED) {
			if (succ) {
				ToastUtils.showToast(context,
						context.getString(R.string.msg_disconnect_success));
			} else {
				ToastUtils.showToast(context,
						context.getString(R.string.msg_disconnect_failure));
			}
		} else if (state == KWiFiItem.ConnectStatus.CONNECTING) {
			if (succ) {
				ToastUtils.showToast(context, context
						.getString(R.string.msg_cancel_connect_success));
			} else {
				ToastUtils.showToast(context, context
						.getString(R.string.msg_cancel_connect_failure));
			}
		}
		if (succ) {
			clearCurrent();
			this.refreshList(false, false);
		}
	}

	private static final String TAG = "WifiListOperation";

	/**
	 * Chooses the path in order: an unsaved item with a known password, then a saved network, then
	 * an open one; any other item opens the password dialog right away. A failed secured attempt
	 * reopens the dialog with the error title.
	 */
	public final void connectItem(KWiFiItem item) {
		// Recorded before any connect attempt, so getSelectedItem returns this item even if the
		// connection fails.
		selectedItem = new ApViewData(item);

		// Leaving ChinaNet state 0 disconnects first and moves the state to -1, so refreshList
		// stops skipping its connection-state handling.
		if (ChinaNetStateManager.getInstance().getState() == 0) {
			KWifiManager.getInstance().disconnect();
			ChinaNetStateManager.getInstance().setState(-1);
		}

		autoConnecting = false;
		boolean connected = false;

		// connect
		if (item.hasPassword() && !item.isSavedNetwork()) {
			connected = connectWithSecurity(item.getNetworkId(), item,
					item.getPassword(), false, false);
		} else if (item.isSavedNetwork()) {
			connected = connectSaved(item);
		} else if (item.getSecurityType() == 0) {
			// Direct connect if the Wi-FI hotspot has no authentication.
			connected = connectWithSecurity(item.getNetworkId(), item, null,
					false, false);
		}else{
			showPasswordDialog(item, false).show();
			return;
		}

		// Show password dialog
		if (!connected) {
			if(item.getSecurityType() != 0) {
				showPasswordDialog(item, true).show();
			}
		}
	}

	private ApViewData selectedItem;

	public final ApViewData getSelectedItem() {
		return this.selectedItem;
	}

	/** Takes the newest scan data for the item and redraws the list. */
	public final void refreshItem(KWiFiItem item) {
		for (KWiFiItem scanned : allItems) {
			if (scanned != item && scanned.isSameAp(item)) {
				item.updateFrom(scanned);
				break;
			}
		}
		if (listener != null) {
			listener.onDataChanged();
		}
	}

	final FloatingWindow showChinaNetDialog(int notify,
			final Context context) {
		final ChinaNetLayout layout = new ChinaNetLayout(context);
		layout.setNotifyType(notify);

		final DialogBuilder dialogBuilder = new DialogBuilder(context);

		// Only one ChinaNet dialog is kept at a time: an open one is dismissed before the new one
		// replaces it in the field.
		if (chinaNetDialog != null && chinaNetDialog.isShowing()) {
			chinaNetDialog.dismiss();
		}

		chinaNetDialog = dialogBuilder.setTitle(R.string.string_chinanet_title)
				.setTitleColor(context.getResources().getColor(R.color.orange_f57505))
				.setContent(new TextDialogHelper(layout).setClickListener(R.id.button_ok, null).setOnDismissListener(
						new FloatingWindow.KDialogInterfaceOnDismissListener() {
							@Override
							public void onDismiss() {
								chinaNetDialog = null;
							}
						})).create();
		chinaNetDialog.show();

		Map<String, String> reportData = new HashMap<String, String>();
		reportData.put("notify", Integer.toString(notify));
		// Each display of the dialog is reported with its notify type.
		KinfocReporter.report(reportData, "mwifi_chinanet_notify",false);
		
		return chinaNetDialog;
	}
	
	/**
	 * Marks the dialog as open before building it, so list reloads and scans pause until Connect
	 * or dismiss clears the flag. prohibit selects the error title and prefills the last typed
	 * password.
	 */
	final FloatingWindow showPasswordDialog(final KWiFiItem item,
			final boolean prohibit) {
		inputDialogShowing = true;

		final InputLayout layout = new InputLayout(context);
		layout.setItem(item);

		final DialogBuilder dialogBuilder = new DialogBuilder(context);

		Resources res = context.getResources();
		String title = item.getSsid();
		if (prohibit) {
			title = String.format(context.getString(R.string.string_input_pwd_err), item.getSsid());
		}
		FloatingWindow dialog = dialogBuilder
				.setTitle(title)
				.setTitleColor(res.getColor(R.color.orange_f57505))
				.setContent(new TextDialogHelper(layout)
						.setClickListener(R.id.btn_cancel, null)
						.setClickListener(R.id.btn_connect,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										inputDialogShowing = false;
										savedPassword = layout.getPassword();
										// The flag is cleared first so the refresh done by a
										// successful connect is not blocked; a failed attempt
										// opens a new error dialog, which sets the flag again.
										if (!connectWithSecurity(item.getNetworkId(), item, savedPassword, false, true)) {
											showPasswordDialog(item, true).show();
										}
									}
								})).create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setOnDismissListener(new FloatingWindow.KDialogInterfaceOnDismissListener() {
			@Override
			public void onDismiss() {
				inputDialogShowing = false;
			}
		});
		// An empty saved password is not prefilled, so the field starts blank.
		if (prohibit && !TextUtils.isEmpty(savedPassword)) {
			layout.setPassword(savedPassword);
		}
		return dialog;
	}
	
	public final boolean checkCurrent() {
		if (this.currentItem != null) {
			WifiUtils.getInstance();
		}
		return false;
	}

	/**
	 * Starts a connection to the given network with no password; any failure is only logged, and
	 * currentItem and the list are left as they are.
	 */
	public final void connectChinaNet(KWiFiItem item) {
		 try {
             Logger.log("ChinaNet", "connect chinanet " + item.getSsid()
                             + WifiUtils.rssiToLevel(item.getSignalLevel(), 100, 0));
             this.wifiManager.connect(-1, item.getSsid(), null,
                             item.getSecurityType(), false);
         } catch (Exception e) {
                 e.printStackTrace();
                 Logger.log(TAG, "connectChinaNet fail");
         }
	}
}
