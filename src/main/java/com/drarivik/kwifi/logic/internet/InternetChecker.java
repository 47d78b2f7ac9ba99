/*
 * Runs one connectivity and security check at a time for a KCheckBase and reports the verdict to
 * the UI handler given at construction. startCheck resets the shared state and starts an HTTP
 * worker, a ping worker and a security worker, which post results to the internal handler. That
 * handler runs on the thread that created the checker and fills checkResults, pingResult and
 * arpOk. A report goes out on the fifth failed HTTP result, when one result decides and the
 * security result is in, or on the five-second timeout. Callers stop reporting once reportState is
 * 2, so a check yields at most two UI messages.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.NetworkProber;
import com.drarivik.kwifi.utils.WifiUtils;

public final class InternetChecker {
	private HttpCheckThread httpThread = null;
	private PingThread pingThread = null;
	private SecurityThread securityThread = null;

	/**
	 * Check in progress; messages whose KCheckBase is not isSame with it are ignored as stale.
	 */
	KCheckBase currentCheck = null;

	private Handler uiHandler = null;
	/**
	 * Set when the HTTP results allow a verdict; reportIfReady also needs securityChecked.
	 */
	boolean resultReady;
	private boolean securityChecked;
	int pingResult;
	private boolean arpOk = true;
	/**
	 * Indexed by the slot a worker sends as arg1; -1 means no answer yet.
	 */
	int[] checkResults = new int[5];
	boolean pingOk = false;
	int failCount = 0;
	/**
	 * 0 before any UI message, 1 after the first, 2 after the second.
	 */
	int reportState = 0;

	public InternetChecker(Handler handler) {
		this.uiHandler = handler;
	}

	public final KCheckBase startCheck(KCheckBase base, boolean isByProducer) {
		// The previous check's workers and pending timeout are cancelled before the shared state
		// is reset.
		stopThreads();
		handler.removeMessages(7);

		this.currentCheck = base;

		for (int i = 0; i < checkResults.length; i++) {
			checkResults[i] = -1;
		}
		this.failCount = 0;
		this.currentCheck.state = 1;
		this.resultReady = false;

		this.securityChecked = false;
		this.reportState = 0;
		this.pingResult = -1;
		this.pingOk = false;
		this.arpOk = true;
		if (this.currentCheck.securityInfo == null) {
			this.currentCheck.securityInfo = new KSecurityInfo();
		}

		// With authType 0 and isByProducer, a known producer is reported at once as type 1, result
		// 3, and no workers start.
		if ((this.currentCheck.authType == 0) && (isByProducer)) {
			boolean knownPrd = WifiUtils.isKnownProducer(this.currentCheck.ssid,
					this.currentCheck.bssid, this.currentCheck.authType);
			if (knownPrd) {
				this.currentCheck.securityInfo = buildSecurityInfo(3);
				reportToUi(this.currentCheck, 1, 3);
			} else {
				knownPrd = false;
			}
			if (knownPrd) {
				return this.currentCheck;
			}
		}

		// Workers get a new KCheckBase built from base, so their messages are matched to
		// currentCheck by isSame rather than by identity.
		KCheckBase cbase = new KCheckBase(base);
		this.httpThread = new HttpCheckThread(this, handler, cbase);
		this.pingThread = new PingThread(this, handler, cbase);
		this.securityThread = new SecurityThread(this, handler, cbase);

		// Timeout: if nothing has been sent within 5000 ms, message 7 reports whatever has
		// arrived.
		Message msg = this.handler.obtainMessage(7);
		msg.obj = this.currentCheck;
		this.handler.sendMessageDelayed(msg, 5000L);

		this.httpThread.start();
		this.pingThread.start();
		this.securityThread.start();

		return this.currentCheck;
	}

	final void stopThreads() {
		// Queued HTTP result messages (what 1) are dropped before the workers are cancelled.
		handler.removeMessages(1);

		if (httpThread != null) {
			httpThread.cancel();
			httpThread = null;
		}

		if (pingThread != null) {
			pingThread.cancel();
			pingThread = null;
		}

		if (securityThread != null) {
			SecurityThread.cancel();
			securityThread = null;
		}
	}

	/**
	 * Updates the current check's securityInfo in place and returns that object. Producer flag 1
	 * marks the network as known and trusted, and flag 2 marks it as known only. With no producer,
	 * all four producer fields are false.
	 */
	private KSecurityInfo buildSecurityInfo(int result) {
		KProducerInfo producer = KAPProducerMgr.getInstance().getProducer(
				this.currentCheck.bssid, this.currentCheck.ssid,
				this.currentCheck.authType);

		KSecurityInfo info = this.currentCheck.securityInfo;
		info.result = result;
		info.privateDns = NetworkProber.isPrivateDnsServer(this.currentCheck.dhcpInfo);
		info.arpSafe = arpOk;
		if (producer != null) {
			info.fake = producer.isFake();
			info.knownProducer = ((producer.getFlags() == 1) || (producer.getFlags() == 2));
			info.trustedProducer = (producer.getFlags() == 1);
			info.fishing = producer.isFishing();
		} else {
			info.fake = false;
			info.knownProducer = false;
			info.trustedProducer = false;
			info.fishing = false;
		}
		info.securityType = this.currentCheck.authType;
		Logger.debug("KInternetCheck", "getSecurityInfo:" + info.privateDns + "-"
				+ info.arpSafe);
		return info;
	}

	/**
	 * Scans the slots in order and stops at the first decisive one. Within a slot, 3 (login) is
	 * tested before 1 (online), which is tested before 4 (portal). pingResult is tested alongside
	 * each slot, so a decisive ping settles the result at slot 0. Otherwise a local tally returns
	 * 2 when failures outnumber other values, and -1 if they do not; e.g. {2,2,2,-1,-1} with
	 * pingResult -1 gives 3 against 2, so 2.
	 */
	final int computeResult() {
		int successCount = 0;
		int failCount = 0;
		boolean isOnline = false;
		boolean isLogin = false;
		boolean isPortal = false;

		for (int i = 0; i < this.checkResults.length; i++) {
			if ((this.checkResults[i] == 3) || (this.pingResult == 3)) {
				isLogin = true;
				break;
			}
			if ((this.checkResults[i] == 1) || (this.pingResult == 1)) {
				isOnline = true;
				break;
			}
			if ((this.checkResults[i] == 4) || (this.pingResult == 4)) {
				isPortal = true;
				break;
			}
			if ((this.checkResults[i] == 2) || (this.pingResult == 2))
				failCount++;
			else {
				successCount++;
			}
		}
		int finalResult = isPortal ? 4 : isLogin ? 3
				: isOnline ? 1 : failCount > successCount ? 2
						: -1;

		return finalResult;
	}

	/**
	 * Runs on the handler thread with the ARP verdict, where 1 means safe; it reports only if the
	 * HTTP side is already ready.
	 */
	public final void onSecurityResult(int result, KCheckBase base) {
		Logger.debug("KInternetCheck",
				new StringBuilder(" handleSecurityResult:").append(base.ssid)
						.append("-").append(this.reportState).append("-arpok:")
						.append(result).toString());
		if ((this.currentCheck == null) || (!this.currentCheck.isSame(base))) {
			return;
		}
		this.securityChecked = true;
		this.arpOk = (result == 1);
		if (this.reportState != 2)
			reportIfReady(base);
	}

	/**
	 * The message type comes from the rebuilt securityInfo.
	 */
	private void reportIfReady(KCheckBase base) {
		int finalResult = computeResult();
		Logger.debug(
				"KInternetCheck",
				new StringBuilder(" checkToReportToUI:").append(this.resultReady)
						.append("-").append(this.securityChecked).toString());
		if ((!this.resultReady) || (!this.securityChecked)) {
			return;
		}
		base.securityInfo = buildSecurityInfo(finalResult);
		reportToUi(base, base.securityInfo.getType(), finalResult);
	}

	final void reportToUi(KCheckBase base, int type, int result) {
		if ((this.currentCheck == null) || (!this.currentCheck.isSame(base))) {
			return;
		}
		handler.removeMessages(7);

		Message msg = null;
		// The first report goes out as what 1 and the second as what 2.
		if (this.reportState == 1) {
			msg = this.handler.obtainMessage(2);
			this.reportState = 2;
		} else {
			msg = this.handler.obtainMessage(1);
			this.reportState = 1;
		}
		msg.arg1 = type;
		msg.arg2 = result;
		msg.obj = base;
		// The message was obtained from the internal handler, but sendMessage makes uiHandler its
		// target.
		this.uiHandler.sendMessage(msg);
		Logger.debug(
				"KInternetCheck",
				new StringBuilder(" reportResultToUI:").append(this.reportState)
						.append("-").append(msg.arg2).append("-")
						.append(base.ssid).toString());
	}

	/**
	 * Collects messages: 1 for an HTTP result (arg1 slot, arg2 result), 3 for a ping, 4 for
	 * security and 7 for the timeout. obj carries the KCheckBase each message belongs to.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			KCheckBase base = (KCheckBase) msg.obj;
			switch (msg.what) {
			case 1: {
				handleCheckResult(msg.arg1, msg.arg2, base);
				break;
			}
			case 3: {
				handlePingResult(msg.arg1, msg.arg2, base);
				break;
			}
			case 4: {
				handleSecurityResult(msg.arg1, base);
				break;
			}
			case 7: {
				handleReportToUI(base);
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		}

		private void handleCheckResult(int what, int result, KCheckBase base) {
			if ((currentCheck == null) || (!currentCheck.isSame(base))) {
				return;
			}
			Logger.debug(
					"KInternetCheck",
					new StringBuilder(" handleCheckResult:").append(what)
							.append("-").append(result).append("-")
							.append(base.ssid).append("-").append(reportState)
							.toString());

			// arg1 is used as an index, so it must lie within 0 to 4.
			checkResults[what] = result;
			// Results 2 and -1 are failures; the fifth one (one per slot) triggers the report. Any
			// other result stops the threads and reports at once.
			if ((result == 2) || (result == -1)) {
				if (++failCount == 5) {
					resultReady = true;
					if (reportState != 2) {
						base.securityInfo = buildSecurityInfo(computeResult());
						reportToUi(base, base.securityInfo.getType(), computeResult());
					}
				}
			} else {
				// A deciding answer cancels the remaining workers; the report may still wait for
				// securityChecked.
				stopThreads();
				resultReady = true;
				if (reportState != 2) {
					reportIfReady(base);
				}
			}
		}

		private void handlePingResult(int result, int state, KCheckBase base) {
			Logger.debug(
					"KInternetCheck",
					new StringBuilder(" handlePingResult:").append(result)
							.append("-").append(state).append("-")
							.append(base.ssid).append("-").append(reportState)
							.toString());
			if ((currentCheck == null) || (!currentCheck.isSame(base))) {
				return;
			}
			// The ping result is only stored; it takes part in the next computeResult but never
			// triggers a report itself.
			pingResult = state;
			pingOk = (result == 1);
		}

		private void handleSecurityResult(int result, KCheckBase base) {
			onSecurityResult(result, base);
		}

		private void handleReportToUI(KCheckBase base) {
			Logger.debug("KInternetCheck", new StringBuilder(" handleReportToUI:")
					.append(base.ssid).append("-").append(reportState).toString());
			if ((currentCheck == null) || (!currentCheck.isSame(base))) {
				return;
			}

			// Reports only if nothing was sent yet, without waiting for resultReady or
			// securityChecked; it also copies pingOk onto base.
			if (reportState == 0) {
				base.securityInfo = buildSecurityInfo(computeResult());
				base.pingOk = pingOk;
				reportToUi(base, base.securityInfo.getType(), computeResult());
			}
		}
	};
}
