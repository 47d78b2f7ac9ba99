package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.WifiUtils;

/**
 * One way to prove that the user owns an AP through its signal: the host feeds each scanned level
 * of the AP (setSignalLevel), and once the method's condition is met the screen finishes with
 * RESULT_OK.
 */
public abstract class ConnectStepFragment extends BaseFragment {
	private TextView signalText;

	/** The instructions shown for this method. */
	abstract int getTipText();

	/** True once the levels seen so far (dBm, -100 when the AP is not found) prove ownership. */
	abstract boolean onLevel(int rssi);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify_step, container, false);
		((TextView) view.findViewById(R.id.text_tip)).setText(getTipText());
		signalText = (TextView) view.findViewById(R.id.text_signal);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((FragmentHost) getActivity()).switchFragment(this);
	}

	public void setSignalLevel(int rssi) {
		if (signalText != null) {
			signalText.setText(getString(R.string.real_time_signal,
					rssi <= -100 ? 0 : WifiUtils.rssiToLevel(rssi, 100, 1)));
		}
		if (onLevel(rssi) && getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
}
