/*
 * Hosts the main Wi-Fi list screen. onCreate sets up the title bar, places a WifiListFragment in
 * the content area and reports launch statistics; later intents, restarts and key presses are
 * passed on to that fragment. Every entry path goes through handleStartIntent, which reports how
 * the screen was opened and removes one-shot flags from the intent so they are not acted on twice.
 * The overflow menu is a PopupWindow that showMenu builds once and then reuses. initInstallReport
 * starts a Timer that polls for a referral code, and both reportHandler and onDestroy stop it.
 */
package com.drarivik.kwifi.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.common.util.log.Logger;
import com.drarivik.common.kinfoc.KinfocInfo;
import com.drarivik.common.kinfoc.KinfocReporter;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.fragment.WifiListFragment;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.UpdateUiWrapper;
import com.drarivik.kwifi.stat.MainPageBtnStat;
import com.drarivik.kwifi.stat.NotificationStat;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PhoneInfo;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.ReportHelper;
import com.drarivik.kwifi.widget.MenuView;
import com.drarivik.kwifi.widget.NotificationHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Built on the first showMenu call and kept for the life of the activity, so later calls only
	 * position and show it.
	 */
	PopupWindow menuWindow;

	WifiListFragment contentFragment; // 用来显示 wifi列表的 fragment

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置主内容
		setContentView(R.layout.activity_main);

		// The logo button gets a single space as its text, and the logo and title images are drawn
		// around it as left and right compound drawables.
		TextView title = (TextView) addLogoButton(" ").findViewById(R.id.title_btn_left);
		title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_icon, 0, R.drawable.wifi_title_text, 0);
		title.setCompoundDrawablePadding(DensityUtils.dpToPx(MainActivity.this, 1));
		title.setPadding(title.getPaddingLeft(), DensityUtils.dpToPx(this, 2), title.getPaddingRight(), 0);
		RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// Margins and paddings are given in dp and converted for each device; for example, 11.5 dp
		// is about 35 px at a density of 3.
		logoParams.leftMargin = DensityUtils.dpToPx(MainActivity.this, 11.5f);
		title.setLayoutParams(logoParams);

		View optionButton = getOptionButton();
		View menuIcon = optionButton.findViewById(R.id.title_btn_right);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuIcon.getLayoutParams();
		lp.rightMargin = DensityUtils.dpToPx(MainActivity.this, 8);
		menuIcon.setLayoutParams(lp);
		
		optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		// 初始化 宿主content
		contentFragment = new WifiListFragment();
		// The fragment must exist before the intent handlers below run, because they call methods
		// on contentFragment.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.layout_content_main, contentFragment);
		transaction.commit();
		
		// 主页面各个入口跳转统计
		handleStartIntent(getIntent());
		// 统计推荐安装联盟流量
		initInstallReport();
		// 检查一下来自通知栏的信息
		handleNotificationIntent(getIntent());
		
		// 统计总启动次数
		int usedTime = PreferenceStore.getInt("app_used_time");
		// Reads the stored launch count, adds one and writes it back on every onCreate, including
		// when the activity is re-created after a configuration change.
		PreferenceStore.putInt("app_used_time", ++ usedTime);
		
		new MainPageBtnStat(MainPageBtnStat.BTN_1).report();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // onNewIntent does not call setIntent, so getIntent() here is still the intent that
        // created the activity; its start flag was removed when first handled.
        handleStartIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleStartIntent(intent);

		final String LOGIN_STATE = "extra";
        // A "contract" value under the "extra" key puts the list fragment into its disconnected
        // state; this check runs after the start flag has been handled.
        if ("contract".equals(intent.getStringExtra(LOGIN_STATE))) {
        	contentFragment.showDisconnectedState();
        }
        
		handleNotificationIntent(intent);
	}

	/**
	 * Reports how the screen became active, along with the current network type. A "notify" start
	 * reports flag 2. A "showdetail" start reports nothing and opens the connection detail
	 * instead. Any other start reports flag 1. After a flag has been acted on it is removed from
	 * the intent, so when onRestart passes the same intent again it takes the default branch and
	 * counts as a main-page start (flag 1).
	 */
	private void handleStartIntent(Intent intent) {
        final String START_FLAG = "startflag";
        String startFlag = intent.getStringExtra(START_FLAG);
        int netType = PhoneInfo.getNetworkType(MainActivity.this);
        if ("notify".equals(startFlag)) {
        	final int FLAG_NOTIFY = 2;
        	ReportHelper.reportUiActive(netType, FLAG_NOTIFY);
        	
        	// 删除标记
        	intent.removeExtra(START_FLAG);
        	
        } else if ("showdetail".equals(startFlag)) { // 自动显示连接详情
        	if (contentFragment != null) {
        		contentFragment.toggleConnectDetail();
        	}
        	intent.removeExtra(START_FLAG);
        } else {
        	final int FLAG_MAIN = 1;
        	ReportHelper.reportUiActive(netType, FLAG_MAIN);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 检查是否需要检查新版本
		int lastCheckTime = PreferenceStore.getInt("lastCheckTime");
		Calendar calendar = Calendar.getInstance();
		// 当天的日期编码：年 * 1000 + 一年中的第几天
		int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		int netType = PhoneInfo.getNetworkType(this);
		// The update check runs only when the stored code is older than today and the network type
		// is 0; lastCheckTime is not written in this class.
		if(lastCheckTime < today && netType == 0){
			final UpdateUiWrapper wrapper = new UpdateUiWrapper(this);
			wrapper.checkUpdate(true);
		}
	}

	/**
	 * Builds the popup on first use and shows it below the title bar on every call. The five ids,
	 * the strings in R.array.menu_string and the five icons are passed as parallel arrays, so they
	 * must stay in the same order.
	 */
	final void showMenu() {
		if (menuWindow == null) {
			if (this == null) {
				throw new RuntimeException("Context must not be null!");
			}
			String[] menuTxt = getResources().getStringArray(R.array.menu_string);
			int[] menuId = {R.id.refresh, R.id.setting, R.id.update, R.id.feedback, R.id.about};
			MenuView newMenuView = new MenuView(this)
					.setItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.refresh:
						contentFragment.refreshListOrDetail(false);
						break;
					case R.id.setting:
						Intent intent = new Intent(MainActivity.this,
								SettingActivity.class);
						startActivity(intent);
						// Before leaving for another screen, the fragment is asked to skip its
						// next refresh. The feedback and about entries make the same call; the
						// refresh and update entries do not.
						contentFragment.skipNextRefresh();
						break;
					case R.id.update:
						openAppMarket(getPackageName());
						break;
					case R.id.feedback:
						String subject = "CM Wifi Feedback - (ver:%s;aid:%s;aver:%s)";
						String ver = KinfocInfo.getAppVersion(MainActivity.this);
						// The three %s placeholders are filled with the app version, the Android
						// ID and the Android release, in that order.
						subject = String.format(subject, ver, PhoneInfo.getAndroidId(), Build.VERSION.RELEASE);
						Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")); // only email apps should handle this
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
						i.putExtra(Intent.EXTRA_SUBJECT, subject);
						i.putExtra(Intent.EXTRA_TEXT, "");
						File log = Logger.getLogFile("run.log");
						if (log != null) {
							i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + log.getAbsolutePath()));
				        }
						try {
							startActivity(i);
						} catch (Exception e) {
							Toast.makeText(MainActivity.this, R.string.intl_no_have_mail_software, Toast.LENGTH_SHORT).show();
						}
						contentFragment.skipNextRefresh();
						break;
					case R.id.about:
						Intent aboutIntent = new Intent(MainActivity.this,
								KAboutActivity.class);
						startActivity(aboutIntent);
						contentFragment.skipNextRefresh();
						break;
					}
					// After any item, including ids not matched above, the popup is dismissed 10
					// ms later through the content view's message queue, once this click handler
					// has returned.
					menuWindow.getContentView().postDelayed(new Runnable() {
							@Override
							public void run() {
								menuWindow.dismiss();
							}
						}, 10);
				}
			}).addItems(menuId, menuTxt, new int[] { R.drawable.item_menu_refresh, R.drawable.item_menu_set,
				R.drawable.item_menu_update, R.drawable.item_menu_feedback,
				R.drawable.item_menu_about });
			
			int width = DensityUtils.dpToPx(this, 130);
			
			menuWindow = new PopupWindow(newMenuView, width,
					LayoutParams.WRAP_CONTENT);
			// An empty ColorDrawable background, together with the focusable and outside-touchable
			// settings, lets a touch outside the popup or the back key close it.
			menuWindow.setBackgroundDrawable(new ColorDrawable());
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			
			menuWindow.getContentView().setFocusableInTouchMode(true);
			// Because the content view is focusable in touch mode, a menu key released while the
			// popup has focus arrives here and closes the popup, so the same key both opens and
			// closes the menu.
			menuWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
	                    menuWindow.dismiss();
	                    return true;
	                }
					return false;
				}
			});
		}

		// When the title bar starts at the screen's left edge, this offset places the 130 dp popup
		// 4 dp from the right edge. For example, on a 1080 px screen at density 3, 134 dp is 402
		// px, giving an offset of 678 px and a 390 px popup that ends at 1068 px.
		menuWindow.showAsDropDown(titleBar,
				PhoneInfo.getScreenWidth()
						- DensityUtils.dpToPx(this, 134), -DensityUtils.dpToPx(this, 2));
	}

	/** 处理菜单键 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// The menu key always shows the popup and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 显示菜单
			this.showMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps out of the connection detail one level at a time. An expanded detail goes
			// to expandConnectDetail and a visible detail goes to showConnectingState; only when
			// neither applies does the default back handling run.
			if (contentFragment.isConnectDetailExpanded()) {
				contentFragment.expandConnectDetail();
				return true;
			} else if (contentFragment.isConnectDetailVisible()) {
				contentFragment.showConnectingState();
				return true;
			}
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The install-report timer is cancelled here in case no referral code arrived, and the AP
		// scan service is unbound for this activity.
		if (installReportTimer != null) {
			installReportTimer.cancel();
			installReportTimer = null;
		}
		KWifiManager.getInstance().unbindApScanService(this);
	}
	
	/**
	 * Opens the store page for packageName and returns true only if the market intent itself
	 * started. If that start fails, for example because the pinned store class is not installed,
	 * the web store page is opened instead and false is returned whether or not a browser starts.
	 */
	public final boolean openAppMarket(String packageName) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		
		// 避免多个Market共存时，弹出的菜单，不知道应该用哪个程序打开市场
		// 如果有多家Markets存在，就直接选择有Vending标志的Market，即Google Play
		Intent mark = new Intent(Intent.ACTION_VIEW);
		mark.setData(Uri.parse("market://details?id=" + packageName));
		
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				mark, PackageManager.MATCH_DEFAULT_ONLY);
		
		if (list.size() > 1) {
			// NEW_TASK and the explicit class are added only when more than one handler resolves.
			// With one handler or none, the intent goes out unchanged and startActivitySafely
			// reports whether it could be started.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.android.vending",
					"com.google.android.finsky.activities.MainActivity");
		}
		
		if (startActivitySafely(MainActivity.this, intent)) {
			return true;
		}
		
		// Fall back to Google Play website.
		startActivitySafely(MainActivity.this,
				new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
						+ packageName)));
		return false;
	}

	/**
	 * Wraps {@link Context#startActivity(Intent)} and returns false if the
	 * activity could not be started.
	 */
	private static boolean startActivitySafely(final Context context, final Intent intent) {
		// Any exception, not only ActivityNotFoundException, is printed and turned into false, so
		// callers can chain fallbacks on the return value.
		try {
			context.startActivity(intent);
		} catch (final ActivityNotFoundException exc) {
			exc.printStackTrace();
			return false;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// 统计初次打开并且来自安装联盟推荐的流量
	private final int MSG_INSTALL_REPORTED = 2;
	
	Timer installReportTimer;
	/**
	 * Created through the no-argument constructor on the thread that builds the activity, so
	 * MSG_INSTALL_REPORTED from the timer thread is handled on that thread, where the timer is
	 * cancelled and the field cleared; other message codes are ignored.
	 */
	Handler reportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INSTALL_REPORTED:
				if (installReportTimer != null) {
					installReportTimer.cancel();
					installReportTimer = null;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initInstallReport() {
		// The stored flag is checked once per onCreate; after a successful report sets it, later
		// launches start no timer.
		if (!PreferenceStore.getBooleanFlag("isHasReportInstall")) {
			if (installReportTimer == null) {
				installReportTimer = new Timer();
			}
			// Runs at once and then every 10 s while the referral code is empty or "0". Once it is
			// reported, the stored flag stops later launches from scheduling it, and the handler
			// cancels the timer; onDestroy cancels it too.
			installReportTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					
					String ref = KinfocInfo.getRefCode();
					// An empty referral code, or "0" in any letter case, counts as not yet
					// available, and the task waits for the next 10 s run.
					if (!TextUtils.isEmpty(ref) && !ref.equalsIgnoreCase("0")) {
						KinfocReporter.initReporter(MainActivity.this);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("uptime", "0");
						hashMap.put("ref", ref);
						KinfocReporter.reportEvent(hashMap, "mwifi_cpn_ref", false);
						
						// The flag is written before the stop message is sent, so later launches
						// will not schedule the report again even if the activity is destroyed
						// before the handler runs.
						PreferenceStore.putBoolean("isHasReportInstall", true);
						if (reportHandler != null) {
							reportHandler.sendEmptyMessage(MSG_INSTALL_REPORTED);
						}
					}
				}
			}, 0, 10 * 1000); // 每10s尝试一下
		}
	}
	
	/**
	 * 通知栏发送统计
	 */
	private void handleNotificationIntent(Intent intent) {
		// sType x（1：免费wifi运营商推荐通知；2：密码wifi运营商推荐通知；3：wifi测速结果通知）
		byte sType = NotificationStat.VALUE_0;
		// sPosition 表示位置
		byte sPosition = NotificationStat.VALUE_0;
		// sSubType 只针对sType=3的情况下有意义
		byte sSubType = NotificationStat.VALUE_0;
		// Only the first matching extra counts, checked in this order: speed test, encrypted
		// recommendation, free recommendation. Only the speed-test case sets a sub-type (2) and
		// marks the fragment; both recommendation cases record that a recommendation notification
		// was clicked.
		if (null != intent) {
			if (intent.getBooleanExtra("FROM_NOTIFICATION_WIFI_SPEED_TEST", false)) {
				Log.d("MainActivity", "checkFromNotification, FROM_NOTIFICATION_WIFI_SPEED_TEST");
				sType = NotificationStat.TYPE_3;
				sSubType = 2;
				contentFragment.markChinanetFlag();
			} else if (intent.getBooleanExtra("FROM_NOTIFICATION_ENCRYPTED_AP_RECOMMENDED", false)) {
				Log.d("MainActivity", "checkFromNotification, FROM_NOTIFICATION_ENCRYPTED_AP_RECOMMENDED");
				sType = NotificationStat.TYPE_2;
				PreferenceStore.putBoolean("recommended_noti_clicked", true);
			} else if (intent.getBooleanExtra("FROM_NOTIFICATION_FREE_AP_RECOMMENDED", false)) {
				Log.d("MainActivity", "checkFromNotification, FROM_NOTIFICATION_FREE_AP_RECOMMENDED");
				sType = NotificationStat.TYPE_1;
				PreferenceStore.putBoolean("recommended_noti_clicked", true);
			}
			
			// Intents without one of the three extras report nothing. The operation is VALUE_3
			// when the notification's button was used and VALUE_2 otherwise, and sPosition stays
			// VALUE_0. A button click also cancels the notification whose id is in CANCEL_ID, or
			// id 0 if that extra is absent.
			if (sType != NotificationStat.VALUE_0) {
				boolean hasButtonClicked = intent.getBooleanExtra("HAS_BUTTON_CLICK", false);
				byte sOperation = hasButtonClicked ? NotificationStat.VALUE_3 : NotificationStat.VALUE_2;
				NotificationStat stat = new NotificationStat(sOperation, sType, sPosition, sSubType);
				stat.report();
				
				if (hasButtonClicked) {
					int id = intent.getIntExtra("CANCEL_ID", 0);
					NotificationHelper.cancelNotification(this, id);
				}
			}
		}
	}
}
