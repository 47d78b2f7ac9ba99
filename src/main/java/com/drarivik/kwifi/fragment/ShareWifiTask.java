package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.ApStatReporter;
import com.drarivik.kwifi.logic.UserManager;
import com.drarivik.kwifi.utils.ToastUtils;
import com.drarivik.kwifi.viewdata.KWiFiItem;

/** Tells the share server that this user connected to another user's shared AP. */
final class ShareWifiTask extends AsyncTask<KWiFiItem, Void, Boolean> {
	final WifiListFragment fragment;

	ShareWifiTask(WifiListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Boolean doInBackground(KWiFiItem... items) {
		return ApStatReporter.reportConnection(items[0].cloudInfo.srvId, UserManager.getUserId());
	}

	@Override
	protected void onPostExecute(Boolean reported) {
		Activity activity = fragment.getActivity();
		if (!reported && activity != null) {
			ToastUtils.showToastRes(activity, R.string.request_share_wifi_fail);
		}
	}
}
