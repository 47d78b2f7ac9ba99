package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.DensityUtils;

/**
 * The content of a popup menu: a column of items, each a text with an optional icon before it.
 * A tap passes the item view, whose id is the item's id, to the click listener.
 */
public class MenuView extends LinearLayout {
	private View.OnClickListener itemClickListener;

	public MenuView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.dialog_bg);
	}

	/** Also applies to the items added before. */
	public MenuView setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
		return this;
	}

	/** ids, texts and iconRes go together by index (0 for no icon). */
	public MenuView addItems(int[] ids, String[] texts, int[] iconRes) {
		for (int i = 0; i < ids.length; i++) {
			addMenuItem(ids[i], texts[i], iconRes[i]);
		}
		return this;
	}

	/** Adds an item without an icon; the item is a TextView with the given id. */
	public MenuView addItem(int id, String text) {
		addMenuItem(id, text, 0);
		return this;
	}

	private void addMenuItem(int id, String text, int iconRes) {
		Context context = getContext();
		TextView item = new TextView(context);
		item.setId(id);
		item.setText(text);
		item.setTextColor(getResources().getColor(R.color.black_323232));
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setSingleLine(true);
		item.setBackgroundResource(R.drawable.list_item_selector);
		item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		item.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 10));
		int padding = DensityUtils.dpToPx(context, 12);
		item.setPadding(padding, 0, padding, 0);
		item.setOnClickListener(itemClickListener);
		addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 46)));
	}
}
