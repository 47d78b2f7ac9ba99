/*
 * Collapsed bar for the connected network. It inflates its content, passes the signal indicator to
 * a ConnectController, and shows a progress bar while the bound network is connecting.
 * adjustHeight ties the bar's size to that progress bar: it grows the connected item while the
 * progress shows and returns it to the base size recorded on the first layout pass.
 * setFinishListener restores that size when the progress finishes.
 */
package com.drarivik.kwifi.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.viewdata.ApViewData;

public class ConnectLayout extends LinearLayout {
	View connectedItem;
	ConnectController controller;
	private ConnectView progressView;
	/**
	 * The connected item's layout height and bottom padding as first laid out. They stay 0 until
	 * then, which turns adjustHeight into a no-op.
	 */
	int basePadding;
	int baseHeight;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ConnectLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ConnectLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ConnectLayout(final Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.layout_connect, this);
		setId(R.id.connect);
		
		controller = new ConnectController(this);
		controller.getSignal().setup();
		progressView = (ConnectView) findViewById(R.id.progress_connect);
		
		connectedItem = findViewById(R.id.item_connected);
		
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				baseHeight = connectedItem.getLayoutParams().height;
				basePadding = connectedItem.getPaddingBottom();
				
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	public final void setCheckStatus(final int status) {
		controller.getSignal().setCheckStatus(status);
	}
	
	public final void setSpeedType(final int type) {
		controller.getSignal().setSpeedType(type);
	}
	
	public final void finishProgress() {
		progressView.finish();
	}
	
	public final void hideProgress() {
		progressView.reset();
		progressView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Non-null data shows the controller, then starts the progress bar if the network is
	 * connecting or restores the base size if not. Null data hides the bar and resets the
	 * controller.
	 */
	public final void bindData(final ApViewData data) {
		if (data != null) {
			controller.bindData(data);
			if (!controller.isShowing()) {
				controller.show();
			}
			
			boolean canUseSpeed = data.item.isConnecting();
			if (canUseSpeed) {
				if (progressView.getVisibility() != View.VISIBLE) showProgress();
			} else {
				adjustHeight(0);
			}
		} else {
			progressView.setVisibility(View.GONE);
			controller.reset();
			// The bar is gone, so the item keeps its base size.
			adjustHeight(0);
		}
	}
	
	public final void clearSignal() {
		controller.getSignal().setLevel(0);
	}
	
	public final SignalIndicator getSignalIndicator() {
		return controller.getSignal();
	}

	/**
	 * Replaces the progress view's listener, so only the last one registered is called. The
	 * wrapper restores the item size and shows the line view before forwarding.
	 */
	public final void setFinishListener(final ConnectListener listener) {
		progressView.setConnectListener(new ConnectListener() {
			@Override
			public void onFinish() {
				adjustHeight(0);
				findViewById(R.id.line).setVisibility(View.VISIBLE);
				listener.onFinish();
			}
		});
	}
	
	/**
	 * Grows the height and the bottom padding together by half the offset; an offset of 0 restores
	 * the recorded values.
	 */
	final void adjustHeight(final int offset) {
		if (baseHeight != 0) {
			connectedItem.setPadding(connectedItem.getPaddingLeft(), connectedItem.getPaddingTop(), connectedItem.getPaddingRight(), offset == 0 ? basePadding : (basePadding + offset / 2));
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) connectedItem.getLayoutParams();
			params.height = offset == 0 ? baseHeight : (baseHeight + offset / 2);
			connectedItem.setLayoutParams(params);
		}
	}
	
	public final void showProgress() {
		if (progressView.getVisibility() != View.VISIBLE) {
			// Example: a 40 px bar gives an offset of 20, so the item grows 10 px in height and 10
			// px in bottom padding.
			int offset = (int) ((float) progressView.getBarHeight() / 2);
			adjustHeight(offset);
			findViewById(R.id.line).setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			progressView.start();
		}
	}
}
