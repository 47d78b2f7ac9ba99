/*
 * Receives SpeedTester's remaining countdown seconds and, at the end, its speed.
 */
package com.drarivik.kwifi.logic.internet;

public abstract interface SpeedTestListener {
	public abstract void onTestFinished(int result);

	public abstract void onCountingDown(int secs);
}
