/*
 * Animates a scan pulse on a KDetectSpeedView. Every 40 ms it steps view.pulse and posts a redraw.
 * After 41 ticks, about 1.6 s, it sets all four icon indices to state true with 255, marks
 * view.scanFinished, zeroes the speed and reports a speed event of 0.
 */
package com.drarivik.kwifi.widget;

/**
 * 脉冲闪动动画线程
 */
final class ScanPulseThread extends Thread {

	int tick;
	final KDetectSpeedView view;
	boolean reverse;

	ScanPulseThread(KDetectSpeedView speedView) {
		view = speedView;
		view.pulse = 1;
		view.scanFinished = 0;
	}

	@Override
	public final void run() {
		while (true) {
			KDetectSpeedView.sleepQuietly(40L);

			// Starting from 1, pulse rises to 10, flips and falls to 0, then flips again. It
			// therefore always stays between 0 and 10.
			if (view.pulse % 10 == 0) {
				reverse = !reverse;
			}

			view.pulse = reverse ? view.pulse - 1 : view.pulse + 1;
			tick++;
			// The 41st tick ends the thread without a final redraw.
			if (tick > 40) {
				if (view.iconController != null) {
					view.iconController.onIconStateChanged(true, 0, 255);
					view.iconController.onIconStateChanged(true, 1, 255);
					view.iconController.onIconStateChanged(true, 2, 255);
					view.iconController.onIconStateChanged(true, 3, 255);
				}

				view.scanFinished = 1;
				view.currentSpeed = 0;
				if (view.iconController != null) {
					view.iconController.onSpeedEvent(0);
				}
				return;
			} else {
				view.postInvalidate();
			}
		}
	}
}
