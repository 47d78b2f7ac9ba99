/*
 * Base for the app's single-screen activities. It registers each instance with KWifiApplication
 * for its lifetime and gives subclasses a title bar, found by the id R.id.titlebar in their
 * layout. Every setContentView variant looks the bar up again, so the title and button helpers
 * must run after setContentView. Until then, or when the layout has no such view, those helpers
 * throw InstantiationError. The initBackButton variants add a left button that finishes the
 * activity.
 */
package com.drarivik.kwifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.utils.PhoneInfo;
import com.drarivik.kwifi.widget.TitleBarLayout;

public abstract class BaseActivity extends Activity {
	private TitleBarLayout mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhoneInfo.initScreenSize(this);
		// Registered here and removed in onDestroy before super.onDestroy, so the application
		// tracks this activity between those two callbacks.
		KWifiApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		KWifiApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void setContentView(View contentView) {
		super.setContentView(contentView);
		mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void setContentView(View contentView,
			android.view.ViewGroup.LayoutParams params) {
		super.setContentView(contentView, params);
		mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	/**
	 * The two initBackButton variants differ only in taking a string resource or plain text for
	 * the label.
	 */
	protected void initBackButton(int resid) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		mTitleBar.addLeftButton(getString(resid), R.drawable.back_selector, 0)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	protected void initBackButton(String text) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		mTitleBar.addLeftButton(text, R.drawable.back_selector, 0)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * These return the button view with no listener attached; the caller adds one, as
	 * AddWiFiNetwork does.
	 */
	protected View getLeftButton(int resId) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		return mTitleBar.addLeftButton(getString(resId), 0,
				R.drawable.small_button_selector);
	}

	protected View getLeftButton(int resId, int iconResId) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		return mTitleBar.addLeftButton(getString(resId), iconResId, 0);
	}

	protected View getLeftButton(String text) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		return mTitleBar.addLeftButton(text, R.drawable.back_selector, 0);
	}

	protected View getOptionButton() {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		// Adds a right button with no text, showing only the option drawable.
		return mTitleBar.addRightButton(null, R.drawable.title_option_selector, 0);
	}

	protected View getRightButton(int resId) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		return mTitleBar.addRightButton(getString(resId), 0,
				R.drawable.small_button_selector);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		mTitleBar.setTitleText(title);
	}

	@Override
	public void setTitle(int titleId) {
		if (mTitleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		mTitleBar.setTitleText(titleId);
	}

	// 返回当前activity
	protected Activity getActivity() {
		return this;
	}
}
