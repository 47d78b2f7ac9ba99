/*
 * Runs an endless sampling thread. About once a second it compares the device's total byte count
 * with its owner's baseline and publishes bytes per second into NetworkSpeed's static fields.
 * Nothing ends the loop; an interrupt only prints the exception.
 */
package com.drarivik.kwifi.logic.internet;

import java.util.Date;

import com.drarivik.base.util.TrafficStatsUtil;

final class NetworkSpeedSampler extends Thread {
	final NetworkSpeed owner;

	public NetworkSpeedSampler(NetworkSpeed mgr) {
		this.owner = mgr;
	}

	@Override
	public final void run() {
		while (true) {
			long currentBytes = TrafficStatsUtil.getTotalBytes();
			long currentTime = new Date().getTime();

			long dur = currentTime - this.owner.lastTime;
			long deltaSize = currentBytes - this.owner.lastBytes;

			// A negative delta, for example after the counter resets, is skipped and the
			// baseline moves to the new count.
			if ((dur >= 50L) && (deltaSize >= 0L)) {
				this.owner.lastTime = currentTime;
				this.owner.lastBytes = currentBytes;

				// e.g. 512000 bytes over 1000 ms gives 1000*512000/1000 = 512000. Intervals under
				// 50 ms keep accumulating against the old baseline.
				long currentSpeed = 1000L * deltaSize / dur;

				NetworkSpeed.totalTime += dur;
				NetworkSpeed.totalBytes += deltaSize;

				if (currentSpeed > NetworkSpeed.maxSpeed) {
					NetworkSpeed.maxSpeed = currentSpeed;
				}
				NetworkSpeed.currentSpeed = currentSpeed;
			} else if (deltaSize < 0L) {
				this.owner.lastTime = currentTime;
				this.owner.lastBytes = currentBytes;
			}

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
