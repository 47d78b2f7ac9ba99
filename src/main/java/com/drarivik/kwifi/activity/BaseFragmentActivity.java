/*
 * Base for activities that host fragments. Like BaseActivity, it looks up the title bar by
 * R.id.titlebar after each setContentView and throws InstantiationError from its title helpers
 * when the bar is missing, but it does not register with KWifiApplication. replaceFragment swaps
 * fragments into the R.id.layout_content_main container with slide animations and a back-stack
 * entry. replaceFragmentWithAnim swaps them in with caller-given animations and no back-stack
 * entry.
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.fragment.FragmentHost;
import com.drarivik.kwifi.utils.PhoneInfo;
import com.drarivik.kwifi.widget.TitleBarLayout;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		FragmentHost {
	protected TitleBarLayout titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhoneInfo.initScreenSize(this);
	}

	/**
	 * The layout-id variant is final, so subclasses cannot skip the title bar lookup for it; the
	 * View variants can still be overridden.
	 */
	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void setContentView(View contentView) {
		super.setContentView(contentView);
		titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void setContentView(View contentView,
			android.view.ViewGroup.LayoutParams params) {
		super.setContentView(contentView, params);
		titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void addFragment(Fragment fragment) {
		// not to supporrt
	}

	/**
	 * Does nothing here. Hosts that follow which fragment is shown override it.
	 */
	@Override
	public void switchFragment(Fragment fragment) {
	}

	public final void replaceFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The four animations are enter and exit, plus the pop enter and pop exit used when the
		// back-stack entry is reversed.
		transaction.setCustomAnimations(R.anim.slide_left_in,
				R.anim.slide_left_out, R.anim.slide_right_in,
				R.anim.slide_right_out);
		transaction.replace(R.id.layout_content_main, fragment);
		// Adding the transaction under tag lets the back key undo this replacement.
		transaction.addToBackStack(tag);
		// commit only schedules the transaction; it runs later on the main thread, not before this
		// method returns.
		transaction.commit();

	}

	public final void replaceFragmentWithAnim(Fragment fragment,
			int enterAnimationId, int exitAnimationId) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// There is no back-stack entry here, so back does not restore the fragment replaced by
		// this call.
		transaction.setCustomAnimations(enterAnimationId, exitAnimationId);
		transaction.replace(R.id.layout_content_main, fragment);
		transaction.commit();
	}

	protected final void initIdentifyButton() {
		if (titleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}
		titleBar.addLeftButton(getString(R.string.verify_wifi_master_identify),
				R.drawable.back_selector, 0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	protected final View addLogoButton(CharSequence text) {
		if (titleBar == null) {
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		}

		return titleBar.addLeftButton(text, R.drawable.logo_icon, 0);
	}

	protected final View getOptionButton() {
		if (titleBar == null) {
			throw new InstantiationError("布局文件没有添加title bar布局，无法使用该操作");
		}
		return titleBar.addRightButton(null, R.drawable.title_option_selector, 0);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (titleBar == null) {
			throw new InstantiationError("布局文件没有添加title bar布局，无法使用该操作");
		}
		titleBar.setTitleText(title);
	}

	@Override
	public void setTitle(int titleId) {
		if (titleBar == null) {
			throw new InstantiationError("布局文件没有添加title bar布局，无法使用该操作");
		}
		titleBar.setTitleText(titleId);
	}
}
