/*
 * Runs a ten-second speed test. start resets the countdown, schedules a CountdownTask every second
 * after a one-second delay, and begins the SpeedTestCore downloads. Each tick reaches the handler
 * as message 0 on the handler's thread. The listener hears the remaining seconds until the count
 * reaches 1; then the core is stopped, the timer is cancelled, and onTestFinished gets the current
 * speed.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;

public final class SpeedTester {
	SpeedTestCore core;
	static String tag = "KSpeedTester";
	Timer timer;
	int countdown;

	Handler handler;

	public SpeedTester(Context context, final SpeedTestListener listener) {
		Log.d(tag, "KSpeedTester start");
		this.core = new SpeedTestCore(context);

		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Starting from 10, the first nine ticks report 9 down to 1, and the tenth
					// tick, about ten seconds in, finishes the test.
					if (SpeedTester.this.countdown > 1) {
						SpeedTester.this.countdown -= 1;
						Log.d(SpeedTester.tag,
								"[speedTesterEvents]onCountingDown : "
										+ SpeedTester.this.countdown);
						listener.onCountingDown(SpeedTester.this.countdown);
					} else {
						SpeedTester.this.core.stop();
						cancelTimer();
						Log.d(SpeedTester.tag, "[speedTesterEvents]onTestFinish");
						listener.onTestFinished(getSpeed());
					}
					break;
				}
			}
		};
	}

	public final void start() {
		Log.d(tag,
				new StringBuilder("startSpeedTest start, countDown:10")
						.toString());
		this.countdown = 10;

		cancelTimer();

		this.timer = new Timer();
		this.timer.schedule(new CountdownTask(this), 1000L, 1000L);
		// A download failure is only logged; the timer keeps running and the test still finishes
		// with whatever speed was measured.
		try {
			this.core.startDownload();
		} catch (Exception e) {
			Log.d(tag,
					new StringBuilder("startSpeedCheckDownload. err:").append(
							e.getMessage()).toString());
			e.printStackTrace();
		}
	}

	public final void stop() {
		Log.d(tag, "stopSpeedTester");
		this.core.stop();
		cancelTimer();
	}

	private void cancelTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	/** True from start until the test finishes or is stopped. */
	public final boolean isRunning() {
		return this.timer != null;
	}

	public final int getSpeed() {
		return this.core.getSpeed();
	}

	public final boolean hasReceivedData() {
		return this.core.receiving;
	}
}
