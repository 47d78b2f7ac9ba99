package com.drarivik.kwifi.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.DensityUtils;

/**
 * Builds a FloatingWindow: a title (with an optional icon and a Close button), an optional tips
 * line, and the content view. The setters return this for chaining.
 */
public final class DialogBuilder {
	private final Context context;
	private CharSequence title;
	private boolean hasTitleColor;
	private int titleColor;
	private int titleSize;
	private int titleIcon;
	private String tips;
	private int padding;
	private boolean closeButton = true;
	private DialogContentBuilder content;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public DialogBuilder setTitle(int resId) {
		return setTitle(context.getString(resId));
	}

	public DialogBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	/** A colour value, not a resource id. */
	public DialogBuilder setTitleColor(int color) {
		hasTitleColor = true;
		titleColor = color;
		return this;
	}

	/** In sp. */
	public DialogBuilder setTitleSize(int size) {
		titleSize = size;
		return this;
	}

	/** Drawn before the title. */
	public DialogBuilder setTitleIcon(int resId) {
		titleIcon = resId;
		return this;
	}

	/** A line of text under the title. */
	public DialogBuilder setTips(String tips) {
		this.tips = tips;
		return this;
	}

	/** Padding around the content view, in dp. */
	public DialogBuilder setPadding(int padding) {
		this.padding = padding;
		return this;
	}

	public DialogBuilder setContent(DialogContentBuilder content) {
		this.content = content;
		return this;
	}

	/** Leaves out the title's Close button, for content that has its own buttons. */
	public DialogBuilder withoutButtons() {
		closeButton = false;
		return this;
	}

	/**
	 * Makes the window and lets the content bind its clicks to it. Close cancels the window, as
	 * the back key does.
	 */
	public FloatingWindow create() {
		final FloatingWindow window = new FloatingWindow(context);
		View frame = LayoutInflater.from(context).inflate(R.layout.widget_dialog, null);

		TextView titleView = (TextView) frame.findViewById(R.id.dialog_title);
		titleView.setText(title);
		if (hasTitleColor) {
			titleView.setTextColor(titleColor);
		}
		if (titleSize > 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		}
		titleView.setCompoundDrawablesWithIntrinsicBounds(titleIcon, 0, 0, 0);

		TextView tipsView = (TextView) frame.findViewById(R.id.dialog_tips);
		if (!TextUtils.isEmpty(tips)) {
			tipsView.setText(tips);
			tipsView.setVisibility(View.VISIBLE);
		}

		View close = frame.findViewById(R.id.dialog_close);
		if (closeButton) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.cancel();
				}
			});
		} else {
			close.setVisibility(View.GONE);
		}

		FrameLayout contentFrame = (FrameLayout) frame.findViewById(R.id.dialog_content);
		int px = DensityUtils.dpToPx(context, padding);
		contentFrame.setPadding(px, px, px, px);
		if (content != null && content.getView() != null) {
			contentFrame.addView(content.getView(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// As wide as the screen less a margin on each side, at most 400dp.
		int width = Math.min(context.getResources().getDisplayMetrics().widthPixels
				- 2 * DensityUtils.dpToPx(context, 24), DensityUtils.dpToPx(context, 400));
		window.setContentView(frame, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		window.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (content != null) {
			content.bindClickListeners(window);
		}
		return window;
	}
}
