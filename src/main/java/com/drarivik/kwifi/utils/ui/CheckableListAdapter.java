package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.viewdata.CheckableItem;

import java.util.ArrayList;

/**
 * Shows CheckableItems as rows with a check mark. The rows are read from the items each time
 * they are drawn, so changing an item shows on the next redraw.
 */
public class CheckableListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<CheckableItem> items;

	public CheckableListAdapter(Context context, ArrayList<CheckableItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CheckableItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) inflater.inflate(R.layout.item_checkable, parent, false);
		}
		CheckableItem item = items.get(position);
		row.setText(item.getTitle());
		row.setChecked(item.isChecked());
		return row;
	}
}
