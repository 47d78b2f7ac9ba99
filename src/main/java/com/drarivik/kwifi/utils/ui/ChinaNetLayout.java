package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;

/** The ChinaNet notice: one text by notice type, and an OK button. */
public final class ChinaNetLayout extends LinearLayout {
	public ChinaNetLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_chinanet, this);
	}

	public void setNotifyType(int type) {
		((TextView) findViewById(R.id.text_info)).setText(getContext().getResources()
				.getStringArray(R.array.chinanet_notify)[type == 2 ? 1 : 0]);
	}
}
