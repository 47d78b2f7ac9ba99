/*
 * Streams a test file for a SpeedTestCore. It tries the primary URL first and, if that attempt
 * throws IOException, tries the backup URL once. Each read marks the core as receiving. When the
 * core has no traffic-stats support, the thread also computes speed itself from its own byte count
 * and the core's shared lastTime/lastBytes baseline. Ending a stream sets the core's stopped flag,
 * which also ends the read loops of the other threads sharing that core.
 */
package com.drarivik.kwifi.logic.internet;

import com.drarivik.kwifi.utils.ServerAddress;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class DownloadThread extends Thread {
	String url;

	String backupUrl;
	final SpeedTestCore owner;

	public DownloadThread(SpeedTestCore mgr, String url, String mirror) {
		this.owner = mgr;
		this.url = url;
		this.backupUrl = mirror;
	}

	@Override
	public final void run() {
		boolean isRetry = false;
		URL url;
		InputStream inputStream = null;
		long currentBytes = 0L;
		for (int i = 0; i < 2; i++) {
			try {
				// after a failed attempt the backup URL is used
				if (isRetry) {
					url = new URL(ServerAddress.apply(this.backupUrl));
				} else {
					url = new URL(ServerAddress.apply(this.url));
				}
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(5000);
				inputStream = conn.getInputStream();

				byte[] buffer = new byte[1500];

				while (!this.owner.stopped) {
					int len = inputStream.read(buffer);
					if (len == -1)
						break;
					this.owner.receiving = true;

					if (!this.owner.supportsTrafficStats) {

						currentBytes += len;

						long currentTime = System.currentTimeMillis();

						int dur = (int) (currentTime - this.owner.lastTime);
						int deltaSize = (int) (currentBytes - this.owner.lastBytes);

						// Speed is sampled only after a full second has passed; e.g. deltaSize
						// 300000 over dur 1500 gives 300000*1000/1500 = 200000 bytes per second.
						if (dur >= 1000) {
							this.owner.lastTime = currentTime;
							this.owner.lastBytes = currentBytes;

							int currentSpeed = deltaSize * 1000 / dur;
							this.owner.totalTime += dur;
							this.owner.totalBytes += deltaSize;

							if (currentSpeed > this.owner.maxSpeed)
								this.owner.maxSpeed = currentSpeed;
							this.owner.currentSpeed = currentSpeed;
						}
					}

					if (this.owner.lowCpu)
						try {
							Thread.sleep(0L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
				this.owner.stopped = true;
				inputStream.close();
				// A finished attempt leaves the loop, so the backup URL is used only after an
				// IOException.
				break;
			} catch (IOException e) {
				e.printStackTrace();
				isRetry = true;
				// The failed attempt's stream is closed before the backup is tried.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		// Cleared after success or after both attempts fail, so receiving reads false once any
		// thread exits.
		this.owner.receiving = false;
	}
}
