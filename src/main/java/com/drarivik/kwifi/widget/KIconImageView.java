package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

/**
 * One of the four icons around the speed gauge, drawn centred in its box. It is gray below its
 * speed level and orange from it on. Turning orange plays IconBounceThread; appearing plays
 * IconFadeInThread. Both may be started from any thread.
 */
public class KIconImageView extends View {

    private final Bitmap grayBitmap;
    private final Bitmap orangeBitmap;

    /** Places the bitmap while an animation runs; at rest the bitmap is simply centred. */
    final Matrix matrix = new Matrix();
    /** The bitmap's centre, which the animations scale about. */
    final PointF pivot = new PointF();
    /** The room this view leaves around the bitmap; half of it centres the bitmap. */
    final Point bounds = new Point();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /** True while IconBounceThread runs. */
    volatile boolean animating;
    /** True while IconFadeInThread runs. */
    volatile boolean running;

    private volatile boolean shown = true;
    private volatile boolean active;

    public KIconImageView(Context context, int grayRes, int orangeRes) {
        super(context);
        grayBitmap = BitmapFactory.decodeResource(getResources(), grayRes);
        orangeBitmap = BitmapFactory.decodeResource(getResources(), orangeRes);
    }

    public final int getIconWidth() {
        return grayBitmap.getWidth();
    }

    public final int getIconHeight() {
        return grayBitmap.getHeight();
    }

    /**
     * Shows or hides the icon and sets its alpha. An icon that appears fades in.
     */
    public final void setState(boolean show, int alpha) {
        boolean appearing = show && !shown;
        shown = show;
        paint.setAlpha(alpha);
        if (appearing && !running) {
            running = true;
            new IconFadeInThread(this).start();
        }
        postInvalidate();
    }

    /**
     * Orange (true) or gray. Turning orange bounces the icon.
     */
    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (active && shown && !animating) {
            animating = true;
            new IconBounceThread(this).start();
        }
        postInvalidate();
    }

    /** Measures the box and puts the matrix at the rest position; the animation threads call it. */
    final void prepareAnimation() {
        pivot.set(getIconWidth() / 2f, getIconHeight() / 2f);
        bounds.set(getWidth() - getIconWidth(), getHeight() - getIconHeight());
        matrix.reset();
        matrix.postTranslate(bounds.x / 2, bounds.y / 2);
    }

    static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The animations only pace themselves with this sleep.
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) {
            return;
        }
        Bitmap bitmap = active ? orangeBitmap : grayBitmap;
        if (animating || running) {
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2,
                    (getHeight() - bitmap.getHeight()) / 2, paint);
        }
    }
}
