package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.DensityUtils;

/**
 * A flat horizontal bar that fills from the left with a progress from 0 to 100.
 */
public class KUpliveProgressBar extends View {
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float progress;

	public KUpliveProgressBar(Context context) {
		this(context, null);
	}

	public KUpliveProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(getResources().getColor(R.color.gray_d1d1d3));
		fillPaint.setColor(getResources().getColor(R.color.orange_f57505));
	}

	/** Percent; values outside 0 to 100 are clamped. */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(100f, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(DensityUtils.dpToPx(getContext(), 6), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		rect.right = getWidth() * progress / 100f;
		canvas.drawRoundRect(rect, radius, radius, fillPaint);
	}
}
