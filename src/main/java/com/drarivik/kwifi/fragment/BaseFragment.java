package com.drarivik.kwifi.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: support-library fragments, shown by a FragmentHost activity.
 */
public abstract class BaseFragment extends Fragment {
}
