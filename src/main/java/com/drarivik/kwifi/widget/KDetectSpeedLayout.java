/*
 * Wraps the speed-test group view with a countdown line and a cancel button, and owns the
 * SpeedTester that runs the test. startDetect resets the shared NetworkSpeed, starts the tester,
 * starts the group's sampling timer and tells the listener the test began. The tester's callback
 * updates the countdown. setSpeedListener must be called before startDetect or a cancel click,
 * since both use the listener without a null check.
 */
package com.drarivik.kwifi.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.internet.NetworkSpeed;
import com.drarivik.kwifi.logic.internet.SpeedTester;

public class KDetectSpeedLayout extends LinearLayout implements View.OnClickListener{
    KDetectSpeedGroupView groupView;

    private TextView timerText;

    private TextView cancelButton;

    private Context context;

    private SpeedTester speedMonitor;

    private SpeedListener speedListener;

    public KDetectSpeedLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public KDetectSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KDetectSpeedLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public final void stop() {
        if (groupView != null) {
            groupView.stop();
        }
    }

    private void initView(){
        this.setOrientation(VERTICAL);
        View v = View.inflate(getContext(), R.layout.layout_detect_speed, this);
        
        groupView = (KDetectSpeedGroupView) v.findViewById(R.id.layout_detectspeed_view);
        timerText = (TextView) v.findViewById(R.id.textview_surplus_timer);
        cancelButton = (TextView) v.findViewById(R.id.button_cancel);

        cancelButton.setOnClickListener(this);

        // Starts at 9. DetectSpeedCallback updates it on each tick of the test.
        showCountdown(9);

        // The callback gets this layout so it can call showCountdown while the tester runs.
        speedMonitor = new SpeedTester(context, new DetectSpeedCallback(this));
    }
    
    void showCountdown(int time) {
        String text = context.getString(R.string.string_surplus_timer,
                time);
        timerText.setText(text);
    }
    
    /**
     * 取消网络速度检测
     */
    public final void cancelDetect() {
        speedMonitor.stop();
        groupView.cancel();
    }
    
    /**
     * 开始网络速度检测
     */
    public final void startDetect() {
        // NetworkSpeed is reset before the tester starts, so readings from an earlier test are not
        // carried into this one.
        NetworkSpeed.getInstance().reset();
        speedMonitor.start();
        // The group view reads speeds from this same tester on its 2-second timer.
        groupView.startMonitor(speedMonitor);
        speedListener.onDetectStart();
    }
    
    public final void setSpeedListener(SpeedListener listener) {
        groupView.setSpeedListener(listener);
        speedListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_cancel:
            cancelDetect();
            // A cancelled test is reported as ending with speed 0 and level 0; showSpeedResult
            // treats level 0 as nothing to show.
            speedListener.onDetectEnd(0, 0);
            break;

        default:
            break;
        }
    }
}
