package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;

/**
 * Asks the check host up to five times, posting each answer as message 1 (arg1 the try, arg2
 * HttpChecker's result); it stops at the first answer that is not a failure, or when cancelled.
 */
final class HttpCheckThread extends Thread {
	private static final String HOST = "203.0.113.10";
	final InternetChecker owner;
	private final Handler handler;
	private final KCheckBase checkBase;
	private volatile boolean stopped;

	HttpCheckThread(InternetChecker owner, Handler handler, KCheckBase base) {
		this.owner = owner;
		this.handler = handler;
		this.checkBase = base;
	}

	final void cancel() {
		this.stopped = true;
	}

	@Override
	public final void run() {
		for (int i = 0; i < 5 && !stopped; i++) {
			int result = HttpChecker.check(HOST, 2000);
			if (stopped) {
				return;
			}
			Message msg = handler.obtainMessage(1, i, result, checkBase);
			handler.sendMessage(msg);
			if (result != 2) {
				return;
			}
		}
	}
}
