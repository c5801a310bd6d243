/*
 * Models an on/off switch with a boolean state and a separate knob fraction that animates toward
 * that state. setOpened sets the state at once and then either animates the fraction over 200 ms
 * or, when the view is not attached, sets it directly. onDraw blends the track colour and places
 * the knob from the fraction alone. Clicks come through performClick: without a listener the
 * switch flips itself, and with one it only reports the requested direction. Detaching cancels any
 * animation and puts the knob at the end that matches the state.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track, coloured when on, with a white knob that slides to the right
 * when on. A tap does not change the state by itself once a listener is set: the listener gets
 * toggleToOn or toggleToOff and decides, by calling setOpened, whether the switch moves.
 */
public class SwitchView extends View {

    private static final int COLOR_ON = Color.parseColor("#4E4DF8");
    private static final int COLOR_OFF = Color.parseColor("#E3E3E8");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean isOpened;
    /**
     * Knob position, 0 at the left (off) to 1 at the right (on).
     */
    private float mFraction;
    private ValueAnimator mAnimator;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Making the view clickable is what lets taps reach performClick.
        setClickable(true);
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        float target = opened ? 1f : 0f;
        // The call returns early only when both the state and the knob already match. The same
        // state with the knob still moving restarts the animation from the knob's current
        // position.
        if (isOpened == opened && mFraction == target) {
            return;
        }
        isOpened = opened;
        if (mAnimator != null) {
            // Cancelling first keeps an older animator from writing mFraction alongside the new
            // one.
            mAnimator.cancel();
        }
        if (!isAttachedToWindow()) {
            mFraction = target;
            invalidate();
            return;
        }
        // Starting from the current fraction lets a reversal mid-way continue from where the knob
        // is, without a jump.
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // super.performClick fires any OnClickListener; its result is ignored and true is returned
        // in every case.
        super.performClick();
        if (mListener == null) {
            setOpened(!isOpened);
        } else if (isOpened) {
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // The animator is dropped here, so the knob is set to the state's end and a reattached
        // view draws it in place.
        mFraction = isOpened ? 1f : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        mRect.set(left, top, left + w, top + h);
        mPaint.setStyle(Paint.Style.FILL);
        // Each RGB channel is blended linearly, so at fraction 0.5 every channel is halfway
        // between the off and on values; the result is opaque.
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mFraction));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The knob sits 2 px inside the track and travels its free width.
        float knobRadius = radius - 2;
        // The knob centre runs from left + radius to left + w - radius. With w 100 and h 40,
        // radius is 20, so the centre moves from 20 to 80 past the left padding and the knob
        // radius is 18.
        float cx = left + radius + (w - 2 * radius) * mFraction;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }

    /**
     * The int casts truncate each channel toward zero.
     */
    private static int blend(int from, int to, float f) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.rgb(r, g, b);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
