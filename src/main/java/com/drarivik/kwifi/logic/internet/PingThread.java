/*
 * Runs one HttpChecker.check on hosts[0] with argument 5000. It posts the outcome to the
 * InternetChecker handler as message 3, with arg1 0 and the result in arg2, and the checker stores
 * that result as pingResult. The stopped flag set by cancel is only logged; a result for a
 * superseded check is dropped by the checker's isSame test.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;

import com.drarivik.common.util.log.Logger;

final class PingThread extends Thread {
	final InternetChecker owner;
	private final String[] hosts = { "203.0.113.10", "203.0.113.10", };
	Handler handler;
	KCheckBase checkBase;
	boolean stopped;

	public PingThread(InternetChecker mgr, Handler handler, KCheckBase base) {
		this.owner = mgr;
		this.stopped = false;
		this.handler = handler;
		this.checkBase = base;
	}

	public final void cancel() {
		this.stopped = true;
	}

	@Override
	public final void run() {
		this.checkBase.pingOk = false;
		Logger.debug("KInternetCheck", "It is not ExampleWifi, start to ping");
		int checkResult = HttpChecker.check(this.hosts[0], 5000);
		Logger.debug(
				"KInternetCheck",
				new StringBuilder("Http Check Result:").append(checkResult)
						.append("-").append(this.stopped).toString());
		Message msg = this.handler.obtainMessage(3);
		msg.arg1 = 0;
		msg.arg2 = checkResult;
		msg.obj = this.checkBase;

		this.handler.sendMessage(msg);
	}
}
