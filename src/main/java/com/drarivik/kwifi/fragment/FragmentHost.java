package com.drarivik.kwifi.fragment;

import android.support.v4.app.Fragment;

/**
 * The activity that shows a screen's fragments. Its fragments reach it through getActivity().
 */
public interface FragmentHost {
	/** Adds a fragment to the host's content. */
	void addFragment(Fragment fragment);

	/** Tells the host that this fragment is now the one shown. */
	void switchFragment(Fragment fragment);
}
