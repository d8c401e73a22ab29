/*
 * Handles one gesture at a time through a small state machine. ACTION_DOWN from idle starts a
 * press, the long-press timeout moves toward recording through CaptureListener2, and ACTION_UP
 * ends either a picture or a recording. The listener answers each stage through a VoidCallback.
 * After a recording ends or is refused, the button stays busy until its owner calls resetState.
 */
package com.zhihu.matisse.video.captureLayout;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The round capture button. A tap takes a picture. With video on (BUTTON_STATE_BOTH), a long
 * press records until release while a ring shows the time left; a hold shorter than the minimum
 * duration ends through recordShort instead of recordEnd.
 */
public class CaptureButton3 extends View {
    /**
     * Any other value turns the long press off, which leaves tap-to-photo only.
     */
    public static final int BUTTON_STATE_BOTH = 0x103;

    /**
     * Idle takes a press; press waits for the long-press timeout; busy waits on the listener and
     * refuses touches; recording runs until release.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PRESS = 1;
    private static final int STATE_BUSY = 2;
    private static final int STATE_RECORDING = 3;

    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as one instance, so removeCallbacks cancels exactly what postDelayed queued.
     */
    private final Runnable longPress = this::prepareRecord;
    private CaptureListener2 captureListener;
    private int buttonFeatures = BUTTON_STATE_BOTH;
    private int state = STATE_IDLE;
    /**
     * True once the finger has lifted in this gesture; it is read when the callback from
     * recordPrepare arrives.
     */
    private boolean released;
    private int duration;
    private int minDuration;
    private long progress;
    private long recordStart;

    public CaptureButton3(Context context, int size) {
        super(context);
        this.size = size;
    }

    public void setCaptureListener(CaptureListener2 listener) {
        captureListener = listener;
    }

    /** Back to idle: the button takes a new press. */
    public void resetState() {
        removeCallbacks(longPress);
        state = STATE_IDLE;
        progress = 0;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMinDuration(int duration) {
        minDuration = duration;
    }

    /** The recording time left, in milliseconds: the ring shows it as a share of the duration. */
    public void updateProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public void setButtonFeatures(int features) {
        buttonFeatures = features;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = size / 2f;
        boolean recording = state == STATE_RECORDING;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFBBBBBB);
        canvas.drawCircle(center, center, center, paint);
        paint.setColor(recording ? 0xFFE53935 : 0xFFFFFFFF);
        canvas.drawCircle(center, center, center * (recording ? 0.5f : 0.75f), paint);
        // The arc starts at the top (-90 degrees) and sweeps clockwise by the share left; e.g.
        // progress 2500 of duration 10000 draws 90 degrees. A zero duration skips the arc and
        // avoids dividing by zero.
        if (recording && duration > 0) {
            // The ring is inset by half its stroke so that it stays inside the view: size 150
            // gives a stroke of 10 and bounds from 5 to 145.
            float stroke = size / 15f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(0xFF43A047);
            canvas.drawArc(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2, -90, 360f * progress / duration, false, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (state != STATE_IDLE || captureListener == null) {
                    // Returning false refuses the whole gesture, so its later events do not arrive
                    // here.
                    return false;
                }
                state = STATE_PRESS;
                released = false;
                if (buttonFeatures == BUTTON_STATE_BOTH) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting before the timeout cancels the pending long press, so the gesture counts
                // as a tap.
                removeCallbacks(longPress);
                released = true;
                if (state == STATE_PRESS) {
                    state = STATE_BUSY;
                    // Only the listener's callback brings the button back to idle after a picture.
                    captureListener.takePictures(() -> state = STATE_IDLE);
                } else if (state == STATE_RECORDING) {
                    // If the finger lifts while recording is still being prepared, nothing ends
                    // here; the prepare callback sees released and ends the recording.
                    endRecord();
                }
                return true;
            default:
                return true;
        }
    }

    private void prepareRecord() {
        // Busy from here blocks new presses; a missing RECORD_AUDIO permission leaves the button
        // busy.
        state = STATE_BUSY;
        if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            captureListener.recordPermissionError();
            return;
        }
        captureListener.recordPrepare(() -> {
            state = STATE_RECORDING;
            recordStart = SystemClock.uptimeMillis();
            invalidate();
            // Let go while the camera was getting ready: the recording ends at once.
            if (released) {
                endRecord();
            }
        });
    }

    private void endRecord() {
        long time = SystemClock.uptimeMillis() - recordStart;
        state = STATE_BUSY;
        invalidate();
        // E.g. with minDuration 1500, a 900 ms hold gives recordShort(900), and a hold of 1500 ms
        // or more gives recordEnd.
        if (time < minDuration) {
            captureListener.recordShort(time);
        } else {
            captureListener.recordEnd(time);
        }
    }
}
