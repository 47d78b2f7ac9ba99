/*
 * Moves the speed needle of a KDetectSpeedView. While view.animating is set, each step calls
 * prepareFrame and sleeps for a shrinking frameDelay. Otherwise currentSpeed drops by 1 every 30
 * ms. The main loop ends once currentSpeed meets baseSpeed, or when view.stopping or view.aborted
 * is set. It then clears view.running and lets the needle sink further in a bounded tail.
 */
package com.drarivik.kwifi.widget;

/**
 * 测速指针滚动并回落的线程
 */
final class SpeedDecayThread extends Thread {

	final KDetectSpeedView view;

	SpeedDecayThread(KDetectSpeedView view) {
		this.view = view;
	}

	final void updateLagOffset(float target) {
		// lagOffset is 40 when target is more than 200 above currentSpeed, else 0; for example
		// target = 500 and currentSpeed = 250 gives 40.
		view.lagOffset = target - view.currentSpeed > 200F ? 40 : 0;
	}

	@Override
	public final void run() {
		super.run();
		boolean done = false;
		do {
			if (view.animating) {
				view.prepareFrame();
				try {
					// frameDelay falls by 1 each frame but never below 5. Starting from the 30
					// that SpeedRollThread sets, it reaches 5 after 25 frames.
					view.frameDelay--;
					if (view.frameDelay <= 5) {
						view.frameDelay = 5;
					}
					Thread.sleep(view.frameDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// lagOffset only shrinks once the needle is within 40 of peakSpeed, and it is
				// clamped at 0.
				if (view.peakSpeed - view.currentSpeed <= 40) {
					view.lagOffset--;
				}
				if (view.lagOffset < 0) {
					view.lagOffset = 0;
				}
				done = false;
				// Reaching baseSpeed snaps the needle onto it and ends the loop.
				if (view.currentSpeed >= view.baseSpeed) {
					view.currentSpeed = (int) view.baseSpeed;
					view.lagOffset = 0;
					done = true;
				}
				view.drawSpeed(view.currentSpeed);
			} else {
				view.lagOffset = 0;
				KDetectSpeedView.sleepQuietly(30L);
				view.currentSpeed--;
				boolean reachedBase = false;
				if (view.currentSpeed <= view.baseSpeed) {
					view.currentSpeed = (int) view.baseSpeed;
					reachedBase = true;
				}
				view.drawSpeedDecay(view.currentSpeed);
				done = reachedBase;
			}
			view.postInvalidate();
		} while (!done && !view.stopping && !view.aborted);

		view.running = false;
		// The tail runs at most 101 steps of 40 ms each. It stops early if another thread sets
		// view.running, view.stopping or view.aborted, or once speed is 30 or less. For example,
		// from 100 it stops at 30 after 70 steps.
		for (int i = 0; i <= 100; i++) {
			if (view.stopping || view.aborted || view.running
					|| view.currentSpeed <= 30) {
				view.running = false;
				break;
			}
			KDetectSpeedView.sleepQuietly(40L);
			view.currentSpeed--;
			view.drawSpeedDecay(view.currentSpeed);
			view.postInvalidate();
		}
	}
}
