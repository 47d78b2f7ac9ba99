package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.WifiUtils;

/**
 * The speed gauge: a 240-degree dial with a needle, the speed as text in its middle and a mark at
 * the highest reading. Speeds on the dial are in degrees (see convertSpeed).
 *
 * start() plays a scan pulse (ScanPulseThread). Each reading from updateSpeed() rolls the needle
 * to it and lets it drift back (SpeedDecayThread). showResult() rolls the needle to the final
 * speed (SpeedRollThread) and then tells the controller. The icons follow the needle by speed
 * level.
 */
public class KDetectSpeedView extends View {

    /** The dial runs clockwise from lower left (150 degrees) through the top to lower right. */
    private static final float START_ANGLE = 150f;
    private static final float SWEEP = 240f;
    /** Speeds in KB/s at the dial's marks, one mark every 30 degrees. */
    private static final int[] MARKS = {0, 25, 50, 100, 150, 300, 600, 1200, 2400};
    private static final float SEGMENT = SWEEP / (MARKS.length - 1);

    private static final int ORANGE = 0xFFF57505;
    private static final int GRAY = 0xFFD1D1D3;
    private static final int TEXT = 0xFF323232;

    private static final int ICON_COUNT = 4;

    SpeedItemController iconController;

    /** Scan pulse step, 0 to 10, and whether the scan is over (1) or playing (0). */
    int pulse;
    volatile int scanFinished = 1;

    /** Needle position in degrees; the threads move it. */
    volatile int currentSpeed;
    /** Width in degrees of the shadow behind a needle that is still far from its reading. */
    int lagOffset;
    /** Milliseconds between rising frames of SpeedDecayThread. */
    int frameDelay;
    /** The highest reading of this test, in degrees. */
    volatile float peakSpeed;
    /** The reading the needle heads for, in degrees. */
    volatile float baseSpeed;

    /** True while the needle rises to a reading, false while it falls to it. */
    volatile boolean animating;
    /** True while SpeedDecayThread moves the needle to a reading. */
    volatile boolean running;
    /** Set by showResult and stop: no more readings. */
    volatile boolean stopping;
    /** Set by cancel. */
    volatile boolean aborted;

    private SpeedDecayThread decayThread;
    /** The roll to the result; cleared by cancel and start so a stale roll reports nothing. */
    private volatile SpeedRollThread rollThread;

    /** What onDraw shows: needle, shadow width and, once the roll is over, the result in KB/s. */
    private volatile int shownSpeed;
    private volatile int shownLag;
    private volatile int resultSpeed = -1;
    private int shownLevel;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int size;
    private final float stroke;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public KDetectSpeedView(Context context) {
        super(context);
        size = getResources().getDimensionPixelSize(R.dimen.detect_speed_gauge_size);
        stroke = getResources().getDimension(R.dimen.detect_speed_gauge_stroke);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.detect_speed_text_size));
    }

    public final void setController(SpeedItemController controller) {
        iconController = controller;
    }

    public final int getViewWidth() {
        return size;
    }

    public final int getViewHeight() {
        return size;
    }

    /** Resets the dial, hides the icons and plays the scan pulse; readings count after it. */
    public final void start() {
        aborted = false;
        stopping = false;
        rollThread = null;
        resultSpeed = -1;
        currentSpeed = 0;
        baseSpeed = 0;
        peakSpeed = 0;
        lagOffset = 0;
        drawSpeedDecay(0);
        if (iconController != null) {
            for (int i = 0; i < ICON_COUNT; i++) {
                iconController.onIconStateChanged(false, i, 0);
            }
        }
        new ScanPulseThread(this).start();
        postInvalidate();
    }

    /** Takes no more readings; the needle stops moving. */
    public final void stop() {
        stopping = true;
    }

    /** Stops everything; a roll under way will not report. */
    public final void cancel() {
        aborted = true;
        rollThread = null;
        postInvalidate();
    }

    /** A reading in KB/s. Ignored while the scan plays and after stop, cancel or showResult. */
    public final synchronized void updateSpeed(int speed) {
        if (scanFinished == 0 || stopping || aborted) {
            return;
        }
        float target = convertSpeed(speed);
        if (target > peakSpeed) {
            peakSpeed = target;
        }
        baseSpeed = target;
        animating = currentSpeed < target;
        if (decayThread != null && decayThread.isAlive()) {
            if (running) {
                // Still heading for the last reading: it now heads for this one.
                decayThread.updateLagOffset(target);
                return;
            }
            // Drifting after the last reading: running ends the drift within 40 ms.
            running = true;
            try {
                decayThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        running = true;
        frameDelay = 30;
        decayThread = new SpeedDecayThread(this);
        decayThread.updateLagOffset(target);
        decayThread.start();
    }

    /** The final speed in KB/s: the needle rolls to it, then the controller hears event 2. */
    public final synchronized void showResult(int speed) {
        if (aborted) {
            return;
        }
        stopping = true;
        lagOffset = 0;
        resultSpeed = speed;
        baseSpeed = convertSpeed(speed);
        if (baseSpeed > peakSpeed) {
            peakSpeed = baseSpeed;
        }
        SpeedRollThread roll = new SpeedRollThread(this, speed);
        rollThread = roll;
        roll.start();
    }

    /** Moves the needle one step toward baseSpeed: bigger steps while it is far. */
    final void prepareFrame() {
        int step = 1 + (int) (baseSpeed - currentSpeed) / 20;
        currentSpeed += Math.max(1, step);
    }

    /** Shows a rising needle, with its shadow. */
    final void drawSpeed(int speed) {
        shownLag = lagOffset;
        showSpeed(speed);
    }

    /** Shows a falling needle. */
    final void drawSpeedDecay(int speed) {
        shownLag = 0;
        showSpeed(speed);
    }

    /** Called by SpeedRollThread when the needle has reached the result. */
    final void onRollFinished() {
        if (rollThread != Thread.currentThread()) {
            return;
        }
        rollThread = null;
        currentSpeed = (int) baseSpeed;
        drawSpeedDecay(currentSpeed);
        postInvalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!aborted && iconController != null) {
                    iconController.onSpeedEvent(2);
                }
            }
        });
    }

    private void showSpeed(int speed) {
        shownSpeed = speed;
        int kb = toKbps(speed);
        int level = kb <= 0 ? 0 : WifiUtils.speedLevel(kb * 1024);
        if (level == shownLevel || iconController == null) {
            return;
        }
        shownLevel = level;
        for (int i = 0; i < ICON_COUNT; i++) {
            if (i < level) {
                iconController.onIconActivated(i);
            } else {
                iconController.onIconDeactivated(i);
            }
        }
    }

    static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The threads only pace themselves with this sleep.
        }
    }

    /**
     * KB/s to degrees on the dial, linear between marks: 0 gives 0, 50 gives 60, 150 gives 120,
     * 2400 and more give 240.
     */
    static float convertSpeed(int speed) {
        if (speed <= 0) {
            return 0f;
        }
        for (int i = 1; i < MARKS.length; i++) {
            if (speed < MARKS[i]) {
                return SEGMENT * (i - 1 + (float) (speed - MARKS[i - 1]) / (MARKS[i] - MARKS[i - 1]));
            }
        }
        return SWEEP;
    }

    /** Degrees back to KB/s, the reverse of convertSpeed. */
    private static int toKbps(int degrees) {
        if (degrees <= 0) {
            return 0;
        }
        int i = (int) (degrees / SEGMENT);
        if (i >= MARKS.length - 1) {
            return MARKS[MARKS.length - 1];
        }
        float part = (degrees - i * SEGMENT) / SEGMENT;
        return Math.round(MARKS[i] + part * (MARKS[i + 1] - MARKS[i]));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = size / 2f;
        float cy = size / 2f;
        float radius = size / 2f - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The dial and its marks.
        arcPaint.setColor(GRAY);
        arcPaint.setAlpha(255);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP, false, arcPaint);
        fillPaint.setColor(GRAY);
        for (int i = 0; i < MARKS.length; i++) {
            drawRay(canvas, i * SEGMENT, radius - stroke * 2.2f, radius - stroke * 1.2f, stroke / 4);
        }

        if (scanFinished == 0) {
            // The scan: a ring that swells and fades with the pulse.
            fillPaint.setColor(ORANGE);
            fillPaint.setAlpha(200 - pulse * 15);
            canvas.drawCircle(cx, cy, radius * (0.3f + pulse * 0.05f), fillPaint);
            fillPaint.setAlpha(255);
            canvas.drawText(getContext().getString(R.string.detect_speed_measuring), cx,
                    cy + radius * 0.6f, textPaint);
            return;
        }

        float angle = Math.max(0, Math.min(SWEEP, shownSpeed));
        arcPaint.setColor(ORANGE);
        if (angle > 0) {
            canvas.drawArc(arcRect, START_ANGLE, angle, false, arcPaint);
        }
        int lag = Math.min(shownLag, (int) angle);
        if (lag > 0) {
            fillPaint.setColor(ORANGE);
            fillPaint.setAlpha(60);
            canvas.drawArc(arcRect, START_ANGLE + angle - lag, lag, true, fillPaint);
            fillPaint.setAlpha(255);
        }
        if (peakSpeed > 0) {
            fillPaint.setColor(ORANGE);
            drawRay(canvas, Math.min(SWEEP, peakSpeed), radius + stroke * 0.6f, radius + stroke, stroke / 3);
        }

        // The needle and its hub.
        fillPaint.setColor(TEXT);
        drawRay(canvas, angle, 0, radius - stroke * 1.5f, stroke / 3);
        canvas.drawCircle(cx, cy, stroke * 0.8f, fillPaint);

        int kb = resultSpeed >= 0 && rollThread == null ? resultSpeed : toKbps((int) angle);
        canvas.drawText(TextFormatUtils.formatSpeed(kb * 1024, kb >= 1024 ? 1 : 0), cx,
                cy + radius * 0.6f, textPaint);
    }

    /** A line from the centre's from to to, at the given degrees along the dial. */
    private void drawRay(Canvas canvas, float degrees, float from, float to, float width) {
        double rad = Math.toRadians(START_ANGLE + degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float c = size / 2f;
        fillPaint.setStrokeWidth(width);
        canvas.drawLine(c + cos * from, c + sin * from, c + cos * to, c + sin * to, fillPaint);
    }
}
