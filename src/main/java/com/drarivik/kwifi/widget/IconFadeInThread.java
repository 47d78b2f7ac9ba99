/*
 * Pulses a KIconImageView's scale and alpha every 100 ms from a background thread. It stops after
 * frame 14, restoring full alpha and clearing view.running. It advances only while view.animating
 * is false, so it waits out a running bounce before it starts.
 */
package com.drarivik.kwifi.widget;

/**
 * 图标alpha改变的线程
 */
final class IconFadeInThread extends Thread {

	final KIconImageView view;
	float scale;

	IconFadeInThread(KIconImageView iconView) {
		scale = 1.0F;
		view = iconView;
		view.prepareAnimation();
	}

	int frame;

	@Override public final void run() {
		while (true) {
			KIconImageView.sleepQuietly(100L);
			if (!view.animating) {
				frame++;
				view.matrix.reset();
				// Every sixth frame restarts the pulse. Frames 1 to 5 give scale 1.1 to 1.5 and
				// alpha 230 down to 130. Frame 6 resets the scale to 1.0, then draws at 1.1 with
				// alpha 255.
				if (frame % 6 == 0) {
					scale = 1.0F;
				}
				scale = (float) (0.1D + scale);
				view.matrix.postScale(scale, scale, view.pivot.x, view.pivot.y);
				view.paint.setAlpha(255 - (frame % 6) * 25);
				view.matrix.postTranslate(view.bounds.x / 2, view.bounds.y / 2);
				view.postInvalidate();
				if (frame >= 14) {
					view.paint.setAlpha(255);
					view.postInvalidate();
					view.running = false;
					return;
				}
			}
		}
	}

}
