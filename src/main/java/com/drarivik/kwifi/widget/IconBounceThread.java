/*
 * Plays a one-shot bounce on a KIconImageView from a background thread. Every 70 ms it rebuilds
 * the view's shared matrix, scaling about view.pivot and shifting by half of view.bounds, and
 * posts a redraw. When it finishes it clears view.animating.
 */
package com.drarivik.kwifi.widget;

/**
 * 图标放大缩小回弹动画线程
 */
final class IconBounceThread extends Thread {

	final KIconImageView view;
	float scale;

	IconBounceThread(KIconImageView iconView) {
		scale = 1.0F;
		view = iconView;
		view.prepareAnimation();
		frame = 0;
	}

	int frame;

	@Override public final void run() {
		while (true) {
			KIconImageView.sleepQuietly(70L);
			frame++;
			view.matrix.reset();
			// Frames 1 to 4 grow the scale by 0.1 each, from 1.1 to 1.4. Frames 5 to 9 shrink it
			// from 1.3 down to 0.9.
			if (frame < 5) {
				scale = (float) (0.1D + scale);
				view.matrix.postScale(scale, scale, view.pivot.x,
						view.pivot.y);
			} else {
				// On frame 10 the matrix has just been reset, so the last redraw uses the plain
				// matrix with no scale or shift.
				if (frame > 9) {
					view.postInvalidate();
					view.animating = false;
					return;
				}
				scale = (float) (scale - 0.1D);
				view.matrix.postScale(scale, scale, view.pivot.x,
						view.pivot.y);
			}
			view.matrix.postTranslate(view.bounds.x / 2, view.bounds.y / 2);
			view.postInvalidate();
		}
	}

}
