package com.drarivik.kwifi.viewdata;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;

import java.util.ArrayList;

/** The security report dialog's content: a line per check, a back and a switch button. */
public final class SecuriryDialogContent extends LinearLayout {
	public SecuriryDialogContent(Context context) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_security_dialog, this);
	}

	/** Safe checks are shown in gray with a tick, unsafe ones in orange with a cross. */
	public void setItems(ArrayList<SecurityCheckItem> items) {
		LinearLayout list = findViewById(R.id.layout_items);
		list.removeAllViews();
		for (SecurityCheckItem item : items) {
			TextView line = new TextView(getContext());
			line.setGravity(Gravity.CENTER_VERTICAL);
			line.setText((item.safe ? "\u2713 " : "\u2717 ") + item.text);
			line.setTextColor(getResources().getColor(item.safe ? R.color.gray_999999 : R.color.orange_f57505));
			list.addView(line);
		}
	}
}
