/*
 * Slide-out detail panel for the connected network. Its reach is held in currentTop and runs from
 * itemHeight (collapsed) to expandedTop (fully open). Every move goes through setPanelTop, whether
 * it comes from a finger drag in onTouch, a Scroller fling replayed by computeScroll, or a
 * changeState request. setPanelTop clamps the value and derives from it the content offset, the
 * fade of the content and extra layouts, the size and position of the two floating views, the
 * panel's own visibility and the StateChangeListener notifications. The geometry is only filled in
 * by the first global layout pass, so movement expects to run after that pass, which then calls
 * the ready callback. A speed-check overlay can replace the detail view; its result comes back
 * through the Handler, which updates the check icon and returns to the detail view one second
 * later.
 */
package com.drarivik.kwifi.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.apscan.ApDao;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.logic.internet.NetworkSpeed;
import com.drarivik.kwifi.utils.InputUtils;
import com.drarivik.kwifi.utils.ReportHelper;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.viewdata.ApViewData;
import com.drarivik.kwifi.viewdata.KWiFiItem;

public class ConnectDetailLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, PanelController {
    /**
     * Message codes for handler. MSG_SHOW_STATE is the 15-second fallback posted by
     * showCheckResult, and MSG_SHOW_CHECK returns from the speed overlay to the detail view.
     */
    private static final int MSG_SPEED_COMPLETE = 109;
    private static final int MSG_SHOW_CHECK = 119;
    private static final int MSG_SHOW_CHECK_RESULT = 120;
    private static final int MSG_SHOW_STATE = 122;

    /**
     * Arguments accepted by changeState; any other value does nothing there. STATE_SHOW_CHECK and
     * STATE_HIDE_IMMEDIATE set itemHeight to 0, so the panel travels from or to the very top
     * instead of the list item height.
     */
    private static final int STATE_COLLAPSE = 1;
    private static final int STATE_EXPAND = 2;
    private static final int STATE_SHOW_CHECK = 3;
    private static final int STATE_HIDE_IMMEDIATE = 4;
    private static final int STATE_HIDE_FLOAT = 7;

	/**
	 * Layout geometry filled by the first global layout pass. expandedTop is this view's height
	 * minus the connected item's, collapseRange is expandedTop minus itemHeight, and contentTop
	 * comes from contentLayout.measureContent. itemHeight is the lower clamp of currentTop; some
	 * states set it to 0 and it is later restored from the dimension resource.
	 */
	int itemHeight; // item's height
	int expandedTop;
	int collapseRange;
	int contentTop;
	/**
	 * Passed as the second argument of the kind-1 notification when the panel hides, then reset to
	 * 0. resetPendingResult sets it to 999 for the next hide.
	 */
	private int pendingResult; 
	
	private static final int VELOCITY_UNITS = 250;
	
	private KDetectSpeedLayout speedCheckLayout;
	private AlphaLinearLayout extraLayout;
	ConnectController controller;
	private ImageView floatSignalIcon;
	
	View floatLayout, checkFloatLayout;
	DetailLayout contentLayout;
	/**
	 * Current extent of the panel in pixels. setPanelTop keeps it within itemHeight..expandedTop,
	 * though changeState and the layout pass also write it directly.
	 */
	int currentTop = 0;
	int iconMarginTop, checkMarginTop, iconLeft, iconMarginLeft;
	/**
	 * Drives flings. Its Y value is the target currentTop, which computeScroll feeds back into
	 * setPanelTop.
	 */
	private Scroller scroller;
	Runnable readyCallback = null;
	
	/**
	 * floatWidth is two thirds of contentWidth; the floating layout grows from it to contentWidth
	 * as the panel opens.
	 */
	int floatWidth, contentWidth, iconSize, checkWidth;
	private int maxIconSize;
	private int minIconSize;
	/**
	 * One sixth of collapseRange. Within this distance of expandedTop the content layout fades in
	 * and the extra layout stays transparent.
	 */
	int snapThreshold;
	/**
	 * 0 until the first layout pass finishes, then 1. A 2 set by setStateLocked before that pass
	 * makes it open the panel fully.
	 */
	int state = 0;// loading
	private View connectedItem;
	private int floatMarginTop;
	private int contentPaddingTop;
	
	/**
	 * All UI follow-ups are posted here so they run on the thread that created this view. The
	 * speed result arrives with arg1 = speed and arg2 = speed level.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Fires 15 seconds after a status-1 check result if no other status replaced it, and
			// shows status 3.
			case MSG_SHOW_STATE:
				if (viewData != null) showCheckResult(viewData, 3);
				break;
			// Runs on this view's thread after onDetectEnd reports a non-zero level. It shows the
			// result, tells the signal indicator and picks the check icon for levels 1 to 4; other
			// levels keep the current icon. It then notifies the listener with kind 6 and returns
			// to the detail view a second later.
			case MSG_SPEED_COMPLETE: {
				contentLayout.showSpeedResult(msg.arg1, msg.arg2);
				controller.getSignal().setSpeedType(msg.arg2);
				
				checkFloatLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				switch (msg.arg2) {
				case 1:
					((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.chat_icon);
					break;
				case 3:
					((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.game_icon);
					break;
				case 4:
					((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.video_icon);
					break;
				case 2:
					((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.internet_icon);
					break;
				}
				
				if (stateListener != null) {
					stateListener.onStateChanged(6, msg.arg2);
				}
				handler.sendEmptyMessageDelayed(MSG_SHOW_CHECK, 1000);
				break;
			}
			case MSG_SHOW_CHECK: {
				animateToDetail();
				
				break;
			}
			// Posted 500 ms after changeState(STATE_SHOW_CHECK), so the current status from
			// InternetServiceClient is applied once the slide is under way.
			case MSG_SHOW_CHECK_RESULT:
				if (viewData != null) contentLayout.handleCheckResult(viewData.item, InternetServiceClient.getInstance().getStatus());
				break;
			}
		}
	};
	/**
	 * True while a changeState slide with a zero itemHeight runs. setPanelTop then leaves the
	 * alpha values alone and clears the flag when the slide reaches its end.
	 */
	boolean animating = false;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int maxFlingVelocity;
	/**
	 * Raw screen point of ACTION_DOWN, used on release to tell a tap from a drag.
	 */
	PointF touchDownPoint = new PointF();
	SpeedListener speedListener;

	StateChangeListener stateListener;

	ApViewData viewData;

	OnClickListener moreClickListener;

	public ConnectDetailLayout(final Context context) {
		super(context);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ConnectDetailLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public final void stopSpeedCheck() {
		if (speedCheckLayout != null) {
			speedCheckLayout.stop();
		}
	}

	/**
	 * Must be set before the first global layout pass, since the callback runs once at the end of
	 * that pass and never again.
	 */
	public final void setReadyCallback(final Runnable callback) {
		readyCallback = callback;
	}

	public ConnectDetailLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * Inflates the layout, looks up the children and wires the listeners. Every size-dependent
	 * value waits for a one-shot global layout listener, because widths and heights are still zero
	 * here.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.layout_connect_detail, this);
		
		// An interpolator factor of 2 makes flings slow down sharply toward their end.
		scroller = new Scroller(getContext(), new DecelerateInterpolator(2));
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity =  configuration.getScaledMaximumFlingVelocity();
		
		controller = new ConnectController(this);
		controller.getSignal().registerView(R.id.image_speed);
		controller.getSignal().registerView(R.id.image_signal);
		controller.getSignal().registerView(R.id.internet_check);
		speedCheckLayout = (KDetectSpeedLayout) findViewById(R.id.layout_check_speed);
		contentLayout = (DetailLayout) findViewById(R.id.layout_content);
		connectedItem = findViewById(R.id.item_connected);
		connectedItem.findViewById(R.id.button_more).setOnClickListener(this);
		extraLayout = (AlphaLinearLayout) findViewById(R.id.layout_extra);
		InputUtils.setupView(extraLayout);
		InputUtils.setupView(contentLayout);
		
		floatLayout = findViewById(R.id.layout_float);
		checkFloatLayout = findViewById(R.id.layout_check_float);
		InputUtils.setupView(checkFloatLayout);
		floatSignalIcon = (ImageView) floatLayout.findViewById(R.id.image_float_signal);
		
		contentLayout.setDetailListener(this);
		
		connectedItem.setOnClickListener(this);
		
		maxIconSize = getResources().getDimensionPixelSize(R.dimen.icon_max_size);
		minIconSize = getResources().getDimensionPixelSize(R.dimen.icon_min_size);
		floatMarginTop = getResources().getDimensionPixelSize(R.dimen.float_small_margin_top);
		// setPanelTop adds floatMarginTop to the float layout's top margin, so it is taken off
		// here to keep the total at the connect_detail_padding_top dimension.
		contentPaddingTop = getResources().getDimensionPixelSize(R.dimen.connect_detail_padding_top) - floatMarginTop;
		
		// Drags on the content layout's arrow are handled by this view's onTouch.
		contentLayout.setArrowTouchListener(this);
		// Forwards start and end events to the external speedListener before acting on them.
		speedCheckLayout.setSpeedListener(new SpeedListener() {
			@Override
			public final void onDetectEnd(final int speed, final int level) {
				if (speedListener != null) speedListener.onDetectEnd(speed, level);
				
				// Level 0 returns to the detail view at once and reports kind 3. Other levels record
				// the measured speed first, then go through MSG_SPEED_COMPLETE. A positive speed
				// is reported as kind 1 and zero as kind 2. Reported speed is in units of 1024,
				// e.g. 3072 -> 3.
				if (level == 0) {
					animateToDetail();
					if (viewData != null) ReportHelper.reportSpeedTest(speed / 1024, viewData.item.getSecurityType(),3, viewData.item.getSsid(), viewData.item.getBssid(), WifiUtils.getItemKind(viewData.item));
				} else {
					if (viewData != null) {
						KWiFiItem item = viewData.item;
						ApDao.updateMaxSpeed(item.getSsid(), item.getSecurityType(), speed);
						ReportHelper.reportSpeedTest(speed / 1024, viewData.item.getSecurityType(), speed > 0 ? 1 : 2, viewData.item.getSsid(), viewData.item.getBssid(), WifiUtils.getItemKind(viewData.item));
					}
					handler.obtainMessage(MSG_SPEED_COMPLETE, speed, level).sendToTarget();
				}
			}
			
			@Override
			public final void onDetectStart() {
				if (speedListener != null) speedListener.onDetectStart();
			}
		});
		
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				View view = findViewById(R.id.item_connected);
				// Example: with a view 1100 px high, a 100 px connected item and a 100 px item
				// height, expandedTop is 1000, collapseRange is 900 and snapThreshold is 150.
				expandedTop = getHeight() - view.getHeight();
				itemHeight = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
				collapseRange = expandedTop - itemHeight;
				contentWidth = contentLayout.getWidth();
				// A content width of 900 px gives a float layout 600 px wide.
				floatWidth = contentWidth * 2 / 3;
				snapThreshold = collapseRange / 6;
				currentTop = itemHeight;
				contentTop = contentLayout.measureContent(expandedTop);
				
				checkWidth = contentLayout.findViewById(R.id.layout_check).getMeasuredWidth();
				iconMarginLeft = getResources().getDimensionPixelSize(R.dimen.icon_margin_left);
				// Centres the check view vertically in the content area for the fully expanded
				// position.
				checkMarginTop = (int) ((float) (contentLayout.getContentHeight() - checkWidth) / 2);
				iconMarginTop = getResources().getDimensionPixelSize(R.dimen.float_small_margin_top2);
				// Centres the collapsed check icon horizontally within the leftmost strip of width
				// contentWidth - floatWidth.
				iconLeft = (contentWidth - floatWidth - getResources().getDimensionPixelSize(R.dimen.icon_min_size2)) / 2;
				iconSize = getResources().getDimensionPixelSize(R.dimen.icon_min_size2);
				InputUtils.setBounds(checkFloatLayout, iconLeft, iconMarginTop, iconSize, iconSize);
				InputUtils.setSize(floatLayout, floatWidth, LayoutParams.MATCH_PARENT);
				// Opening fully goes through setPanelTop, so visibility and the listeners update.
				// Otherwise only the content is shifted up by collapseRange to match the collapsed
				// currentTop, and nobody is notified.
				if (state == 2) {
					setPanelTop(expandedTop);
				} else {
					contentLayout.setPadding(0, -collapseRange, 0, 0);
				}
				
				state = 1;
				// Removed so the geometry is computed only once; later size changes are not picked
				// up.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				if (readyCallback != null) {
					readyCallback.run();
				}
			}
		});
	}

	/**
	 * Affects the panel only before the first layout pass, which reads 2 as "open fully" and then
	 * overwrites it with 1.
	 */
	public final void setStateLocked() {
		state = 2;
	}

	public final int getState() {
		return state;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_connected:
			if (speedCheckLayout.getVisibility() != View.VISIBLE) changeState(STATE_COLLAPSE);
			break;
		case R.id.button_more:
			if (!isSpeedCheckShown()) {
				changeState(STATE_COLLAPSE);
				if (moreClickListener != null) moreClickListener.onClick(v);
			}
			break;
		}
	}
	
	/**
	 * Switches to the speed overlay at once and starts measuring. animateToSpeedCheck reaches the
	 * same state with fades.
	 */
	public final void showSpeedCheck() {
		speedCheckLayout.setVisibility(View.VISIBLE);
		
		setBackgroundResource(R.drawable.connect_detail_bg);
		floatLayout.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		checkFloatLayout.setVisibility(View.INVISIBLE);
		
		speedCheckLayout.startDetect();
	}
	
	/**
	 * One fade-out instance is shared by the content and check views. The background and float
	 * layout change when it starts, so they switch as the fade begins.
	 */
	final void animateToSpeedCheck() {
		speedCheckLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
		speedCheckLayout.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationStart(Animation animation) {
				setBackgroundResource(R.drawable.connect_detail_bg);
				floatLayout.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public final void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public final void onAnimationEnd(Animation animation) {
			}
		});
		checkFloatLayout.setAnimation(animation);
		contentLayout.setAnimation(animation);
		contentLayout.setVisibility(View.INVISIBLE);
		checkFloatLayout.setVisibility(View.INVISIBLE);
		
		speedCheckLayout.startDetect();
	}

	/**
	 * Instant counterpart of animateToDetail; both cancel detection in the speed layout.
	 */
	public final void showDetail() {
		speedCheckLayout.setVisibility(View.INVISIBLE);
		
		setBackgroundColor(Color.TRANSPARENT);
		floatLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		checkFloatLayout.setVisibility(View.VISIBLE);
		
		speedCheckLayout.cancelDetect();
	}

	/**
	 * The background and float layout wait for the fade-in to end, so the float layout appears
	 * only after the content has faded in.
	 */
	final void animateToDetail() {
		speedCheckLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
		speedCheckLayout.setVisibility(View.INVISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationStart(Animation animation) {
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
				setBackgroundColor(Color.TRANSPARENT);
				floatLayout.setVisibility(View.VISIBLE);
			}
		});
		checkFloatLayout.setAnimation(animation);
		contentLayout.setAnimation(animation);
		contentLayout.setVisibility(View.VISIBLE);
		checkFloatLayout.setVisibility(View.VISIBLE);
		
		speedCheckLayout.cancelDetect();
	}

	public final boolean isSpeedCheckShown() {
		return speedCheckLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Public entry to animateToDetail, which is package-private.
	 */
	public final void animateDetailOpen() {
		animateToDetail();
	}
	
	/**
	 * Pushes one speed value to both the signal indicator and the content layout.
	 */
	public final void setSpeedProgress(final int speed) {
		controller.getSignal().setSpeed(speed);
		contentLayout.updateRealTimeSpeed(speed);
	}
	
	/**
	 * Maps the level to a single icon resource and applies it to the content layout and the
	 * floating signal icon, besides passing the level to the indicator.
	 */
	public final void setSignalLevel(final int level) {
		controller.getSignal().setSignalLevel(level);
		
		int icon = WifiUtils.signalIconRes(level);
		contentLayout.updateSignal(level, icon);
		floatSignalIcon.setImageResource(icon);
	}
	
	public final boolean isChecking() {
		return contentLayout.isChecking();
	}
	
	/**
	 * Exact comparison, so it is true only once the panel has settled at expandedTop.
	 */
	public final boolean isFullyExpanded() {
		return currentTop == expandedTop;
	}
	
	/**
	 * Null data only clears viewData, and the views keep what they showed before. Non-null data
	 * also refreshes the signal level and the current speed from NetworkSpeed.
	 */
	public final void bindData(final ApViewData data) {
		viewData = data;
		if (viewData != null) {
			controller.bindData(viewData);
			setSignalLevel(viewData.item.getSignalLevel());
			setSpeedProgress(NetworkSpeed.getCurrentSpeed());
		}
	}
	
	/**
	 * Apart from storing the data, this does nothing while the speed overlay is visible.
	 */
	public final void showCheckResult(final ApViewData data, final int status) {
		viewData = data;
		if (!isSpeedCheckShown()) {
			controller.getSignal().setCheckStatus(status);
			
			// Removing the pending fallback first means only the latest status counts. A later
			// non-1 status cancels the fallback, and a repeated status 1 restarts its 15-second
			// wait.
			handler.removeMessages(MSG_SHOW_STATE);
			// still checking: fall back to the "no internet" result if nothing arrives in time
			if (status == 1) handler.sendEmptyMessageDelayed(MSG_SHOW_STATE, 15000);
			
			if (viewData != null) contentLayout.handleCheckResult(viewData.item, status);
			// Status 1 shows the spinner. Every other listed status hides it and sets an icon,
			// with 5 and 6 sharing one icon and 4 and 8 sharing another. Unlisted values leave the
			// icon as it was.
			switch (status) {
			case 2:
				checkFloatLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				((ImageView) checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_safe_icon);

				break;
			case 5:
			case 6:
				checkFloatLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				((ImageView) checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_warning_icon);
				
				break;
			case 3:
				checkFloatLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				((ImageView) checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_unaccess_internet_icon);

				break;
			case 1:
				checkFloatLayout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				((ImageView) checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.check_security_icon);

				break;
			case 4:
			case 8:
				checkFloatLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				((ImageView) checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_redirect_icon);

				break;
			case 7:
				checkFloatLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
				((ImageView) checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_danger_icon);
				break;
			}
		}
	}

	public final void setSpeedListener(final SpeedListener listener) {
		speedListener = listener;
	}

	@Override
	public final void dragBy(final float dy) {
		setPanelTop(currentTop + Math.round(dy));
	}
	
	/**
	 * Distance of currentTop above itemHeight, kept by setPanelTop to scale the float layout.
	 */
	private int dragOffset;
	
	/**
	 * Each known value ends in setPanelTop, either directly or through an animated fling, and the
	 * method always returns true. The parameter shadows the state field, which this method never
	 * touches.
	 */
	public final boolean changeState(final int state) {
		switch (state) {
		case STATE_COLLAPSE:
			itemHeight = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
			
			collapseStep();
			break;
		case STATE_EXPAND:
			itemHeight = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
			// Resetting to itemHeight makes the slide always start from the collapsed position.
			currentTop = itemHeight;
			
			expandStep();
			break;
		// Jumps to the collapsed position with no animation.
		case STATE_HIDE_FLOAT:
			setPanelTop(itemHeight);
			break;
		// Starts the slide from the very top with the float views hidden and the content opaque.
		// setPanelTop shows the float views again and restores itemHeight when the slide reaches
		// expandedTop.
		case STATE_SHOW_CHECK:
			itemHeight = 0;
			currentTop = 0;
			animating = true;
			floatLayout.setVisibility(View.INVISIBLE);
			checkFloatLayout.setVisibility(View.INVISIBLE);
			contentLayout.setAlphaValue(255);
			extraLayout.setAlphaValue(0);
			extraLayout.invalidate();
			
			handler.sendEmptyMessageDelayed(MSG_SHOW_CHECK_RESULT, 500);

			expandStep();
			break;
		// Collapses to a zero itemHeight. Once currentTop reaches 0, setPanelTop shows the float
		// views and makes the extra layout opaque, and itemHeight stays 0 until another state
		// resets it.
		case STATE_HIDE_IMMEDIATE:
			itemHeight = 0;
			animating = true;
			floatLayout.setVisibility(View.INVISIBLE);
			checkFloatLayout.setVisibility(View.INVISIBLE);
			contentLayout.setAlphaValue(255);
			extraLayout.setAlphaValue(0);
			extraLayout.invalidate();
			
			collapseStep();
			break;
		}
		return true;
	}

	/**
	 * Jumps to fully expanded with no animation.
	 */
	public final void restoreTop() {
		setPanelTop(expandedTop);
	}

	/**
	 * Leaves itemHeight at 0, so later drags and flings can reach the very top until changeState
	 * or a full expansion restores it.
	 */
	public final void hideAll() {
		floatLayout.setVisibility(View.INVISIBLE);
		checkFloatLayout.setVisibility(View.INVISIBLE);
		itemHeight = 0;
		setPanelTop(itemHeight);
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Starting from itemHeight, the 10 px nudge puts currentTop at itemHeight + 10. That is where
	 * setPanelTop makes the panel visible, so it appears and notifies at once; the fling then
	 * animates the rest.
	 */
	private void expandStep() {
		dragBy(10);
		fling(1);
	}
	
	/**
	 * Mirror of expandStep. From the collapsed position the nudge is clamped away and only the
	 * fling remains.
	 */
	private void collapseStep() {
		dragBy(-10);
		fling(-1);
	}

	public final void resetPendingResult() {
		pendingResult = 999;
	}
	
	/**
	 * Clamps newTop to itemHeight..expandedTop and does nothing more when the result equals the
	 * current value, so repeated calls at a limit send no repeated notifications.
	 */
	final void setPanelTop(int newTop) {
		int fromTop = currentTop;
		if (newTop > expandedTop) {
			newTop = expandedTop;
		} else {
			if (newTop < itemHeight) newTop = itemHeight;
		}
		currentTop = newTop;
		if (currentTop != fromTop) {
			dragOffset = currentTop - itemHeight;
			// The content is shifted up by the distance still left to open. Its padding is 0 at
			// expandedTop and -collapseRange at the normal collapsed position.
			contentLayout.setPadding(0, -(expandedTop - currentTop), 0, 0);
			if (!animating) {
				if (extraLayout.getVisibility() != View.VISIBLE) extraLayout.setVisibility(View.VISIBLE);
				
				// Example with expandedTop 1000, collapseRange 900 and snapThreshold 150:
				// currentTop 550 gives an extra alpha of (450 - 150) * 80 / 750 = 32, rising to 80
				// at the collapsed end. Within 150 px of expandedTop the extra alpha is 0.
				int targetAlpha;
				if (expandedTop - currentTop > snapThreshold) {
					targetAlpha = (expandedTop - currentTop - snapThreshold) * 80 / (collapseRange - snapThreshold);
				} else {
					targetAlpha = 0;
				}
				if (extraLayout.getAlphaValue() != targetAlpha) {
					extraLayout.setAlphaValue(targetAlpha);
				
					extraLayout.invalidate();
				}
				
				// Content alpha works the other way round: 0 when farther than snapThreshold from
				// expandedTop, then rising linearly to 255. With the numbers above, currentTop 925
				// gives 255 - 75 * 255 / 150 = 128.
				targetAlpha = (expandedTop - currentTop) > snapThreshold ? 0 : 255 - (expandedTop - currentTop) * 255 / snapThreshold;
				if (contentLayout.getAlphaValue() != targetAlpha) {
					contentLayout.setAlphaValue(targetAlpha);
				}
			}
			
			// handle float view
			int y = expandedTop - currentTop;
			float childOffset;
			// Near the top the float layout follows the content one to one. Beyond snapThreshold
			// its offset is scaled by dragOffset down to 0 at the collapsed end, and the two
			// branches meet at y == snapThreshold.
			if (y <= snapThreshold) {
				childOffset = contentTop - y + contentPaddingTop;
			} else {
				childOffset = ((float) (contentTop - snapThreshold + contentPaddingTop) * dragOffset) / (collapseRange - snapThreshold);
			}
			RelativeLayout.LayoutParams params = (LayoutParams) floatLayout.getLayoutParams();
			// Width and height grow linearly from floatWidth and minIconSize and reach their caps
			// once dragOffset reaches collapseRange - snapThreshold. With the numbers above and
			// 900 px content, dragOffset 375 gives a width of 600 + 375 * 300 / 750 = 750.
			int width = Math.min((int) ((float) dragOffset * (contentWidth - floatWidth) / (collapseRange - snapThreshold) + floatWidth), contentWidth);
			int height = Math.min((int) ((float) dragOffset * (maxIconSize - minIconSize) / (collapseRange - snapThreshold) + minIconSize), maxIconSize);
			
			params.width = width;
			params.height = height;
			params.topMargin = (int) childOffset + floatMarginTop;
			
			floatLayout.setLayoutParams(params);
			
			// The check view is interpolated over total, which uses the current itemHeight, so
			// with itemHeight 0 it moves over the whole height. Halfway, its size, left and top
			// are the means of their collapsed and expanded values.
			int total = expandedTop - itemHeight;
			int animOffset = currentTop - itemHeight;
			int targetWidth = (int) (iconSize + (float) (checkWidth - iconSize) * animOffset * 1.f / total);
			int left = (int) ((float) iconLeft + (float) (iconMarginLeft - iconLeft) * animOffset * 1.f / total);
			int top = (int) ((float) iconMarginTop + (float) (checkMarginTop - iconMarginTop) * animOffset * 1.f / total);
			InputUtils.setBounds(checkFloatLayout, left, top, targetWidth, targetWidth);
			// Within 10 px of itemHeight the panel counts as hidden. Crossing upward makes it
			// visible and sends kind 2; on a STATE_SHOW_CHECK slide it also shows status 1 in the
			// content.
			if (currentTop >= itemHeight + 10) {
				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
					if (stateListener != null) stateListener.onStateChanged(2, 0);
					if (animating && itemHeight == 0) {
						contentLayout.handleCheckResult(null, 1);
					}
				}
				// Each arrival at expandedTop ends a changeState slide by showing both float
				// views, restores itemHeight from the dimension and sends kind 5.
				if (currentTop == expandedTop) {
					if (animating) {
						animating = false;
						
						if (floatLayout.getVisibility() != View.VISIBLE) {
							floatLayout.setVisibility(View.VISIBLE);
						}
						
						if (checkFloatLayout.getVisibility() != View.VISIBLE) {
							checkFloatLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.showicon));
							checkFloatLayout.setVisibility(View.VISIBLE);
						}
					}
					itemHeight = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
					if (stateListener != null) stateListener.onStateChanged(5, 0);
				}
			} else {
				// Hiding sends kind 1 with pendingResult only once per hide, because the
				// visibility check stops repeats.
				if (getVisibility() == View.VISIBLE) {
					if (stateListener != null) stateListener.onStateChanged(1, pendingResult);
					pendingResult = 0;
					setVisibility(View.INVISIBLE);
				}
				// Ends a collapse slide: the float views are shown again and the extra layout is
				// made opaque, while the panel itself stays hidden.
				if (animating && currentTop == itemHeight) {
					animating = false;
					if (floatLayout.getVisibility() != View.VISIBLE) {
						floatLayout.setVisibility(View.VISIBLE);
					}
					if (checkFloatLayout.getVisibility() != View.VISIBLE) {
						checkFloatLayout.setVisibility(View.VISIBLE);
					}
					extraLayout.setAlphaValue(255);
				}
			}
		}
	}

	@Override
	public final void fling(final int direction) {
		int dest;
		if (direction > 0) {
			dest = expandedTop;
		} else {
			if (direction < 0 || (currentTop - itemHeight) <= collapseRange / 2) {
				dest = itemHeight;
			} else {
				dest = expandedTop;
			}
		}
		int dy = dest - currentTop;
		// Long moves take half a millisecond per pixel, and moves under half of expandedTop take
		// one millisecond per pixel. With expandedTop 1000, an 800 px move takes 400 ms and a 300
		// px move takes 300 ms.
		int duration = Math.abs(dy) / 2;
		
		if (Math.abs(dy) < expandedTop / 2) {
			duration = Math.abs(dy);
		}
		
		// Any running fling is stopped so the new one starts from the current top.
		if (!scroller.isFinished()) scroller.abortAnimation();
		scroller.startScroll(0, currentTop, 0, dy, duration);
		// The redraw calls computeScroll, which starts stepping the scroller.
		invalidate();
	}

	@Override
	public final boolean isPanelVisible() {
		return getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setPanelTop(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return true; // prevent touch to other views
	}
	
	/**
	 * -1 means no gesture is in progress; the first event of a gesture seeds it, so the first move
	 * measures from a real point.
	 */
	private float lastTouchY = -1;
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (lastTouchY == -1) {
			lastTouchY = event.getRawY();
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownPoint.set(event.getRawX(), event.getRawY());
			if (!scroller.isFinished()) scroller.abortAnimation();
			// Stops a scrolling parent from taking over the gesture while the panel is dragged;
			// this is released on up or cancel.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchY = event.getRawY();
			
			break;
		case MotionEvent.ACTION_CANCEL:
			// fallthrough
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			lastTouchY = -1;
			
			// A release within touchSlop of the down point on both axes counts as a tap and
			// collapses the panel, the same as tapping the connected item.
			if ((Math.abs(touchDownPoint.x - event.getRawX()) < touchSlop) && (Math.abs(touchDownPoint.y - event.getRawY()) < touchSlop)) {
				changeState(STATE_COLLAPSE);
			} else {
				// VELOCITY_UNITS (250) gives velocity in pixels per 250 ms. The int cast
				// turns anything under 1 into 0, which makes fling snap to the nearer end.
				velocityTracker.computeCurrentVelocity(VELOCITY_UNITS, maxFlingVelocity);
				fling(((int) velocityTracker.getYVelocity()));
			}
			
			// The tracker is recycled after each gesture and obtained again on the next event.
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - lastTouchY;
			lastTouchY = event.getRawY();
			
			dragBy(dy);
			break;
		}
		return true;
	}

	public final void setStateListener(final StateChangeListener listener) {
		stateListener = listener;
	}

	public final void setMoreClickListener(final OnClickListener listener) {
		moreClickListener = listener;
	}

	public final void setContentVisible(final boolean visible) {
		contentLayout.setExpanded(visible);
	}
}
