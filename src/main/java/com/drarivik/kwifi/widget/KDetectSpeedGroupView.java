/*
 * Lays out a KDetectSpeedView with four activity icons (chat, web page, game, movie) around it,
 * and acts as that view's SpeedItemController. The speed view calls back by index 0 to 3 to fade,
 * activate or deactivate an icon, and sends speed events here. startMonitor runs a Timer that
 * pushes a SpeedTester reading, divided by 1024, into the speed view every 2 seconds. showResult
 * stops that timer and stores the final value, and event 2 later reports it to the SpeedListener.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.internet.SpeedTester;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.WifiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class KDetectSpeedGroupView extends ViewGroup implements SpeedItemController{

    /**
     * Child 0: the speed dial, which drives the icons through the controller callbacks.
     */
    KDetectSpeedView speedView;
    
    private KIconImageView chatIcon;
    private KIconImageView webpageIcon;
    private KIconImageView gameIcon;
    private KIconImageView movieIcon;
    
    /**
     * All four icons are laid out using the chat icon's width, so they are assumed to share one
     * size.
     */
    private int iconSize;
    /**
     * The last value passed to showResult, kept undivided so event 2 can report it and its level.
     */
    private int speed;
    
    private Rect speedRect;
    private Rect tempRect;
    
    private Context context;
    
    // 获取实时网速定时器
    private Timer timer;
    
    private SpeedListener speedListener;
    
    //网络模式分析管理器
    SpeedTester speedMonitor;
    
    /**
     * Only the two-argument constructor, which layout inflation uses, creates the children, the
     * rects and the timer; this one and the three-argument one leave them unset.
     */
    public KDetectSpeedGroupView(Context context) {
        super(context);
    }

    public KDetectSpeedGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this turns drawing back on.
        this.setWillNotDraw(false);
        this.context=context;
        
        chatIcon=new KIconImageView(context, R.drawable.nsm_webchat_gray,R.drawable.nsm_webchat_orange);
        webpageIcon=new KIconImageView(context, R.drawable.nsm_webpage_gray,R.drawable.nsm_webpage_orange);
        gameIcon=new KIconImageView(context, R.drawable.nsm_game_gray,R.drawable.nsm_game_orange);
        movieIcon=new KIconImageView(context, R.drawable.nsm_movie_gray,R.drawable.nsm_movie_orange);
        iconSize=chatIcon.getIconWidth();
        
        speedView = new KDetectSpeedView(context);
        speedView.setController(this);
        
        // The order of addView fixes the child indices that onLayout switches on: 0 speed view, 1
        // chat, 2 web page, 3 game, 4 movie.
        addView(speedView);
        addView(chatIcon,chatIcon.getIconWidth(),chatIcon.getIconHeight());
        addView(webpageIcon,chatIcon.getIconWidth(),chatIcon.getIconHeight());
        addView(gameIcon,chatIcon.getIconWidth(),chatIcon.getIconHeight());
        addView(movieIcon,chatIcon.getIconWidth(),chatIcon.getIconHeight());
        
        speedRect=new Rect();
        tempRect=new Rect();
        
        timer = new Timer();
    }

    public KDetectSpeedGroupView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * 结束
     */
    public final void stop() {
        if(speedView!=null){
            speedView.stop();
        }
    }

    public final void setSpeedListener(SpeedListener listener) {
        speedListener = listener;
    }

    /**
     * 实时网速监听
     */
    public final void startMonitor(final SpeedTester tester) {
        // A cancelled Timer cannot schedule again, so any earlier timer is cancelled and a new one
        // is made; this also keeps repeated starts from stacking tasks.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        
        // 获取wifi 网络速度监听器对象
        this.speedMonitor = tester;
        speedView.start();
        
        timer=new Timer();
        
        // 开始网速检测
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 实时显示网速
                speedView.updateSpeed(speedMonitor.getSpeed() / 1024);
            }
        }, 0, 2000);
    }

    public final void showResult(int result) {
        // Only stops the sampling timer and keeps the reference; startMonitor or cancel replace or
        // clear it.
        if(timer!=null){
            timer.cancel();
        }
        
        // 获取网络速度测试结果
        speed = result;
        speedView.showResult(speed/1024);
    }
    
    public final void cancel(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        
        speedView.cancel();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The speed view is centred horizontally 20 dp from the top, and its frame reaches 60 dp
        // below speedRect. Example: width 1080 and a view width of 600 give left = 540 − 300 =
        // 240.
        int width=r-l;
        
        for(int i=0;i<getChildCount();i++){
            View view=getChildAt(i);
            
            switch (i){
            case 0:
                speedRect.left=width/2-speedView.getViewWidth()/2;
                speedRect.top=DensityUtils.dpToPx(context, 20f);
                speedRect.right=speedRect.left+speedView.getViewWidth();
                speedRect.bottom=speedRect.top+speedView.getViewHeight();
                
                view.layout(speedRect.left, speedRect.top, speedRect.right, speedRect.bottom+DensityUtils.dpToPx(context, 60f));
                break;
            case 1:
                // Chat sits in a 2 × iconSize square at the lower-left corner of the dial, moved
                // 10 dp right and 50 dp up.
                tempRect.left=speedRect.left-iconSize*2;
                tempRect.top=speedRect.bottom-iconSize*2;
                tempRect.right=speedRect.left;
                tempRect.bottom=speedRect.bottom;
                tempRect.offset(DensityUtils.dpToPx(context, 10f), -DensityUtils.dpToPx(context, 50f));
                
                view.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
                break;
            case 2:
                // Web page sits at the upper-left corner, moved 40 dp right and 40 dp up.
                tempRect.left=speedRect.left-iconSize*2;
                tempRect.top=speedRect.top;
                tempRect.right=speedRect.left;
                tempRect.bottom=speedRect.top+iconSize*2;
                tempRect.offset(DensityUtils.dpToPx(context, 40f), -DensityUtils.dpToPx(context, 40f));
                
                view.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
                break;
            case 3:
                // Game sits at the upper-right corner, moved 50 dp left and 40 dp up.
                tempRect.left=speedRect.right;
                tempRect.top=speedRect.top;
                tempRect.right=speedRect.right+iconSize*2;
                tempRect.bottom=speedRect.top+iconSize*2;
                tempRect.offset(-DensityUtils.dpToPx(context, 50f),-DensityUtils.dpToPx(context, 40f));
                
                view.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
                break;
            case 4:
                // Movie sits at the lower-right corner, moved 10 dp left and 50 dp up.
                tempRect.left=speedRect.right;
                tempRect.top=speedRect.bottom-iconSize*2;
                tempRect.right=speedRect.right+iconSize*2;
                tempRect.bottom=speedRect.bottom;
                tempRect.offset(-DensityUtils.dpToPx(context, 10f), -DensityUtils.dpToPx(context, 50f));
                
                view.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
                break;
                default:
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int count=getChildCount();
        for(int i=0;i<count;i++){
            // Each child is measured with this group's own specs; onLayout then places them by the
            // speed view's reported size and iconSize, not by these measurements.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final void onIconStateChanged(boolean shown, int index, int alpha) {
        // Index order matches onLayout: 0 chat, 1 web page, 2 game, 3 movie; any other index is
        // ignored, as in the two methods below.
        switch(index){
        case 0:
            chatIcon.setState(shown,alpha);
            break;
        case 1:
            webpageIcon.setState(shown,alpha);
            break;
        case 2:
            gameIcon.setState(shown,alpha);
            break;
        case 3:
            movieIcon.setState(shown,alpha);
            break;
        }
    }
    
    @Override
    public final void onIconDeactivated(int index) {
        switch(index){
        case 0:
            chatIcon.setActive(false);
            break;
        case 1:
            webpageIcon.setActive(false);
            break;
        case 2:
            gameIcon.setActive(false);
            break;
        case 3:
            movieIcon.setActive(false);
            break;
        }
    }

    @Override
    public final void onIconActivated(int index) {
        switch(index){
        case 0:
            chatIcon.setActive(true);
            break;
        case 1:
            webpageIcon.setActive(true);
            break;
        case 2:
            gameIcon.setActive(true);
            break;
        case 3:
            movieIcon.setActive(true);
            break;
        }
    }
    
    @Override
    public final void onSpeedEvent(int event) {
        // Event 0 pulls a fresh reading at once and needs speedMonitor from startMonitor; event 2
        // reports the stored result with WifiUtils' level for it. Other events are ignored.
        switch (event) {
        case 0:
            speedView.updateSpeed(speedMonitor.getSpeed() / 1024);
            break;

        case 2:
            if (speedListener != null ){
                speedListener.onDetectEnd(speed, WifiUtils.speedLevel(speed));
            }
            break;
        }
    }
}
