/*
 * Draws a connection progress bar whose filled part and head image move right from x = 0 toward
 * the screen width. start() resets the state and begins a 1 ms Handler tick loop. Both the tick
 * and onDraw add speed to progress, and onDraw also decides speed from how far along the bar is.
 * finish() sets a catch-up speed. When progress then reaches maxProgress, onDraw stops the loop
 * and posts a message that calls the listener's onFinish.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.PhoneInfo;

/**
 * Draws a fake progress bar across the screen width. Progress grows by `speed` per step, mostly
 * stalls past 80%, and stops at 96% until finish() sets a catch-up speed. Once it reaches
 * maxProgress, the listener's onFinish runs 500 ms later.
 */
public class ConnectView extends ImageView {
    private Bitmap lightBitmap;
    private Bitmap headBitmap;
    private Bitmap bgBitmap;
    private Paint paint;
    /**
     * Pixels added to progress per step; onDraw overwrites it past 80% until finish() is called,
     * and finish() and reset() replace it.
     */
    private float speed = 5f;

    private Rect headSrc = new Rect();
    private Rect bgSrc = new Rect();
    private Rect headDest = new Rect();
    private Rect bgDest = new Rect();

    /**
     * Filled width in pixels, which is also the x position the bar and head images are drawn up
     * to.
     */
    int progress = 0;

    private int lightOffset = 0;

    /**
     * Full bar width in pixels, taken from the screen width by reset(); it stays 0 until then, and
     * onDraw does not advance progress while it is 0.
     */
    int maxProgress = 0;
    private boolean finished = false;

    private boolean running = false;

    int barHeight;

    ConnectListener listener;

    public ConnectView(Context context) {
        super(context);
        initViews();
    }

    public ConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ConnectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffe9a6"));
        paint.setAntiAlias(true);

        lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbarlight);
        headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbarhead);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg);

        // The head image's height sets the bar height: the track fills its lower half and the
        // midline is drawn at barHeight / 2.
        barHeight = headBitmap.getHeight();

        headSrc.left = 0;
        headSrc.top = 0;
        headSrc.right = headBitmap.getWidth();
        headSrc.bottom = headBitmap.getHeight();

        bgSrc.left = 0;
        bgSrc.top = 0;
        bgSrc.right = bgBitmap.getWidth();
        bgSrc.bottom = bgBitmap.getHeight();

        // bgDest.right is set to progress on every frame in onDraw, so only left, top and bottom
        // are fixed here.
        bgDest.left = 0;
        bgDest.bottom = bgBitmap.getHeight();
        bgDest.top = 0;

        headDest.left = 0;
        headDest.top = 0;
        headDest.right = 0;
        headDest.bottom = headBitmap.getHeight();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });

        // Created on the thread that builds the view, so both messages are handled on that
        // thread's Looper: 1 is the progress tick and 0 delivers onFinish.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (running) {
                        // Message 1 is a self-reposting tick. It runs every 1 ms while running is
                        // true, and onDraw also adds speed on each frame.
                        // The int cast drops fractions, so a speed below 1 never moves the bar.
                        progress = (int) (progress + speed);
                        invalidate();
                        handler.sendEmptyMessageDelayed(1, 1);
                    }
                } else if (msg.what == 0) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    Handler handler;

    public final void start() {
        // reset() runs first so maxProgress holds the screen width before the tick loop and onDraw
        // start advancing progress.
        reset();
        running = true;
        finished = false;
        postInvalidate();
        handler.sendEmptyMessageDelayed(1, 1);
    }

    public final void finish() {
        // Both operands are ints, so the division truncates before the result becomes a float:
        // with maxProgress 1080 and progress 1036 (just under 96%), speed = 44 / 5 = 8, and
        // progress can pass maxProgress on the last step.
        speed = (maxProgress - progress) / 5;
        finished = true;
    }

    public final void reset() {
        speed = 5f;
        progress = 0;
        maxProgress = PhoneInfo.getScreenWidth();
        finished = false;
        running = false;
        finished = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#f7f7f7"));
        // Track: a strip over the lower half of the bar height across the full width, plus a
        // darker line along its top edge starting at x = 20.
        canvas.drawRect(0, barHeight / 2, maxProgress, barHeight, paint);

        paint.setColor(Color.parseColor("#d9d9d9"));
        canvas.drawLine(20, barHeight / 2, maxProgress, barHeight / 2, paint);

        // The background bitmap is stretched from 0 to progress, and the head is placed so its
        // right edge sits 20 px ahead of the filled edge.
        bgDest.right = progress;
        headDest.right = progress + 20;
        headDest.left = headDest.right - headBitmap.getWidth();

        canvas.drawBitmap(bgBitmap, bgSrc, bgDest, null);
        canvas.drawBitmap(headBitmap, headSrc, headDest, null);

        // A light image sweeps right 10 px per frame once a third of the bar is filled; when its
        // right edge reaches progress it jumps back to start fully off the left edge.
        if (progress >= maxProgress / 3) {
            if ((lightOffset + lightBitmap.getWidth()) >= progress) {
                lightOffset = -lightBitmap.getWidth();
            } else {
                lightOffset += 10;
            }

            canvas.drawBitmap(lightBitmap, lightOffset, 0, null);
        }

        // Without finish(), speed is left as is up to 80%, mostly 0 with an occasional 1 up to
        // 96%, and always 0 beyond, so the bar never fills on its own.
        if (running && maxProgress != 0) {
            if (!finished) {
                if (progress <= (int) (maxProgress * 0.96f)) {
                    if (progress <= (int) (maxProgress * 0.8f)) {

                    } else {
                        // past 80%, mostly stall and only creep forward now and then
                        if (Math.random() > 0.2f) {
                            speed = 0f;
                        } else {
                            speed = 1.0f;
                        }
                    }
                } else {
                    speed = 0f;
                }
            }

            progress = (int) (progress + speed);

            if (finished && progress < maxProgress) {
                invalidate();
            } else {
                invalidate();
                // Only a finished bar with a listener leaves the loop: running turns false, which
                // also stops the tick, and onFinish is scheduled 500 ms later.
                if (listener != null && finished) {
                    running = false;
                    Message message = handler.obtainMessage(0);
                    handler.sendMessageDelayed(message, 500);
                }
            }
        }

        super.onDraw(canvas);
    }

    public final void setConnectListener(ConnectListener connectListener) {
        listener = connectListener;
    }

    public final int getBarHeight() {
        return barHeight;
    }
}
