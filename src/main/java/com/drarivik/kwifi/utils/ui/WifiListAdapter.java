/*
 * Backs an expandable list with two parallel collections: group i's header is groups[i] and its
 * rows are items.get(i), so both need the same length and order. Views are inflated once and then
 * reused; each bind rereads the KWiFiItem and installs new click listeners that forward to
 * whatever OnItemActionListener is set when a tap happens. Ids are plain positions.
 */
package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import java.util.ArrayList;

/**
 * The Wi-Fi list: one group per entry of the group names, each row an AP with its name, signal,
 * lock and producer, a connect button (button_option) and a details button (button_more).
 */
public final class WifiListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final String[] groups;
	/**
	 * Kept by reference, not copied; getChildrenCount indexes it by group position, so it needs at
	 * least as many lists as there are group names.
	 */
	private final ArrayList<ArrayList<KWiFiItem>> items;
	/**
	 * May stay null; taps are then ignored.
	 */
	private OnItemActionListener listener;

	public WifiListAdapter(Context context, String[] groups, ArrayList<ArrayList<KWiFiItem>> items) {
		this.context = context;
		this.groups = groups;
		this.items = items;
	}

	public void setItemActionListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	/** True when there are rows to redraw. */
	public boolean refreshItems(boolean all) {
		// Returns true at the first group that has a row; only when every group is empty does all
		// decide, so three empty groups with all false give false.
		for (ArrayList<KWiFiItem> group : items) {
			if (!group.isEmpty()) {
				return true;
			}
		}
		return all;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public KWiFiItem getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so an id moves to another AP whenever the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled header is reused; the layout's root is cast to TextView, so it must be
			// one.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
		}
		((TextView) convertView).setText(groups[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false);
		}
		final KWiFiItem item = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.text_ssid)).setText(item.getSsid());
		// With no producer the text is set to empty, so a reused row does not keep an earlier AP's
		// name.
		KProducerInfo producer = item.info.getProducerInfo();
		((TextView) convertView.findViewById(R.id.text_producer)).setText(
				producer != null ? producer.getDisplayName() : "");
		((ImageView) convertView.findViewById(R.id.image_signal)).setImageResource(
				WifiUtils.signalIconRes(item.getSignalLevel()));
		// INVISIBLE keeps the lock's space, so rows line up whether or not they are locked.
		convertView.findViewById(R.id.image_lock).setVisibility(
				item.getSecurityType() != 0 ? View.VISIBLE : View.INVISIBLE);
		// A new listener per bind holds this row's item, so a recycled view never reports the AP
		// it showed before; listener is read at tap time, so a later setItemActionListener takes
		// effect.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemAction(v, item);
				}
			}
		};
		convertView.findViewById(R.id.button_option).setOnClickListener(click);
		// Both buttons share one listener; the view it passes on tells which was tapped.
		convertView.findViewById(R.id.button_more).setOnClickListener(click);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
