/*
 * Rolls a KDetectSpeedView's currentSpeed toward a converted target every 30 ms. It then calls
 * onRollFinished exactly once and exits. While view.running is set it only waits, so it does not
 * draw over a SpeedDecayThread that still owns the needle.
 */
package com.drarivik.kwifi.widget;

/**
 * 控制速度变化的线程
 */
final class SpeedRollThread extends Thread {

	final KDetectSpeedView view;
	/**
	 * 是否升序滚动(否则为降序)
	 */
	boolean rising;
	int targetSpeed;

	SpeedRollThread(KDetectSpeedView view, int speed) {
		this.view = view;
		// Resets the frame delay that SpeedDecayThread later shrinks.
		this.view.frameDelay = 30;
		targetSpeed = (int) KDetectSpeedView.convertSpeed(speed);
		// The direction compares the start speed with baseSpeed, not with the target.
		rising = !(view.currentSpeed > view.baseSpeed);
	}

	@Override
	public final void run() {
		super.run();
		while (true) {
			KDetectSpeedView.sleepQuietly(30L);// 数字越小,变化速度越快
			// 运行中时等待
			if (view.running) {
				continue;
			}
			// The rising branch does not change currentSpeed itself; it keeps redrawing until
			// currentSpeed reaches targetSpeed. The falling branch lowers the speed by 1 per step.
			if (rising) {
				view.prepareFrame();
				view.drawSpeed(view.currentSpeed);
				if (view.currentSpeed < targetSpeed) {
					view.postInvalidate();
					continue;
				}
			} else {
				view.currentSpeed--;
				view.drawSpeedDecay(view.currentSpeed);
				if (view.currentSpeed > targetSpeed) {
					view.postInvalidate();
					continue;
				}
			}
			view.onRollFinished();
			break;
		}
	}
}
