package com.drarivik.kwifi.widget;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.WifiUtils;

/**
 * Shows the current AP's signal, speed and check result as icons, in the registered image views
 * of a row: image_signal, image_speed and internet_check.
 */
public final class SignalIndicator {
	private final View root;
	private final SparseArray<ImageView> views = new SparseArray<ImageView>();
	private int level;

	SignalIndicator(View root) {
		this.root = root;
	}

	public void registerView(int id) {
		View view = root.findViewById(id);
		if (view instanceof ImageView) {
			views.put(id, (ImageView) view);
		}
	}

	/** Registers the three icons of the row. */
	public void setup() {
		registerView(R.id.image_signal);
		registerView(R.id.image_speed);
		registerView(R.id.internet_check);
	}

	private void show(int id, int icon) {
		ImageView view = views.get(id);
		if (view != null) {
			view.setImageResource(icon);
		}
	}

	/** The signal in dBm; 0 clears it. */
	public void setLevel(int rssi) {
		level = rssi;
		show(R.id.image_signal, rssi == 0 ? R.drawable.signal_icon0 : WifiUtils.signalIconRes(rssi));
	}

	public int getLevel() {
		return level;
	}

	public void setSignalLevel(int rssi) {
		setLevel(rssi);
	}

	/** The current speed in bytes per second. */
	public void setSpeed(int speed) {
		setSpeedType(WifiUtils.speedLevel(speed));
	}

	/** 1 chat, 2 web pages, 3 games, 4 video. */
	public void setSpeedType(int type) {
		switch (type) {
		case 1:
			show(R.id.image_speed, R.drawable.chat_icon);
			break;
		case 2:
			show(R.id.image_speed, R.drawable.internet_icon);
			break;
		case 3:
			show(R.id.image_speed, R.drawable.game_icon);
			break;
		case 4:
			show(R.id.image_speed, R.drawable.video_icon);
			break;
		default:
			break;
		}
	}

	/** The internet check's state, as KCheckBase numbers it. */
	public void setCheckStatus(int status) {
		switch (status) {
		case 1:
			show(R.id.internet_check, R.drawable.check_security_icon);
			break;
		case 2:
			show(R.id.internet_check, R.drawable.result_safe_icon);
			break;
		case 3:
			show(R.id.internet_check, R.drawable.result_unaccess_internet_icon);
			break;
		case 4:
		case 8:
			show(R.id.internet_check, R.drawable.result_redirect_icon);
			break;
		case 5:
		case 6:
			show(R.id.internet_check, R.drawable.result_warning_icon);
			break;
		case 7:
			show(R.id.internet_check, R.drawable.result_danger_icon);
			break;
		default:
			break;
		}
	}
}
