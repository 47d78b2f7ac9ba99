/*
 * Timer task posting empty message 0 to the SpeedTester handler on each run.
 */
package com.drarivik.kwifi.logic.internet;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	final SpeedTester owner;

	CountdownTask(SpeedTester mgr) {
		this.owner = mgr;
	}

	@Override
	public final void run() {
		this.owner.handler.sendEmptyMessage(0);
	}
}
