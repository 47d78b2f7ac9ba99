package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.DensityUtils;

/**
 * The title bar each screen draws itself (R.id.titlebar): a centred title and at most one button
 * on each side. The buttons carry the ids R.id.title_btn_left and R.id.title_btn_right.
 */
public class TitleBarLayout extends RelativeLayout {
	private TextView titleView;

	public TitleBarLayout(Context context) {
		this(context, null);
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundResource(R.color.black_323232);
		}
		titleView = new TextView(context);
		titleView.setTextColor(getResources().getColor(android.R.color.white));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);
	}

	/**
	 * Puts a button on the left, replacing any earlier one: the text with the icon before it, on
	 * the background bgRes (0 for none).
	 */
	public View addLeftButton(CharSequence text, int iconRes, int bgRes) {
		return addButton(R.id.title_btn_left, ALIGN_PARENT_LEFT, text, iconRes, bgRes);
	}

	/**
	 * Puts a button on the right, replacing any earlier one. With no text it is the option button
	 * and reads "Menu".
	 */
	public View addRightButton(CharSequence text, int iconRes, int bgRes) {
		if (text == null) {
			text = getContext().getString(R.string.title_menu);
		}
		return addButton(R.id.title_btn_right, ALIGN_PARENT_RIGHT, text, iconRes, bgRes);
	}

	public void setTitleText(CharSequence text) {
		titleView.setText(text);
	}

	public void setTitleText(int resId) {
		titleView.setText(resId);
	}

	private TextView addButton(int id, int alignRule, CharSequence text, int iconRes, int bgRes) {
		View old = findViewById(id);
		if (old != null) {
			removeView(old);
		}
		Context context = getContext();
		TextView button = new TextView(context);
		button.setId(id);
		button.setText(text);
		button.setTextColor(getResources().getColor(android.R.color.white));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setGravity(Gravity.CENTER);
		button.setSingleLine(true);
		button.setClickable(true);
		button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		button.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 4));
		int padding = DensityUtils.dpToPx(context, 8);
		if (bgRes != 0) {
			button.setBackgroundResource(bgRes);
		}
		button.setPadding(padding, 0, padding, 0);
		// A button with a background keeps its own height; a plain one is as tall as the bar.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				bgRes != 0 ? DensityUtils.dpToPx(context, 32) : LayoutParams.MATCH_PARENT);
		lp.addRule(alignRule);
		lp.addRule(CENTER_VERTICAL);
		lp.leftMargin = DensityUtils.dpToPx(context, 4);
		lp.rightMargin = lp.leftMargin;
		addView(button, lp);
		return button;
	}
}
