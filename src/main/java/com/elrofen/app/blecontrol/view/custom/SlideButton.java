/*
 * Tracks one horizontal drag of a thumb as wide as the view is high, across a travel of width
 * minus height. While the status is false, a DOWN at or left of the thumb's right edge starts the
 * drag, and each MOVE clamps the thumb to 0..travel. An UP at 95 % of travel or more calls
 * setChecked(true) and tells the listener. An earlier UP or any CANCEL calls setChecked(false)
 * without a callback. Once checked, touches are refused until setChecked(false), and onSizeChanged
 * recomputes the thumb position from the status because travel depends on size.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-lock button: a rounded track with a round thumb that is dragged from left to right.
 * Released past the end (95 % of the way) it stays at the right, the status becomes true and
 * the listener hears onStatusChange(true); released earlier it slides back. setChecked(false)
 * puts it back to the start.
 */
public class SlideButton extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mStatus;
    private float mThumbX;
    private float mTouchOffset;
    private boolean isDragging;
    private OnSlideListender mListener;

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getStatus() {
        return mStatus;
    }

    public void setChecked(boolean checked) {
        mStatus = checked;
        mThumbX = checked ? travel() : 0;
        invalidate();
    }

    public void setOnSlideListender(OnSlideListender listener) {
        mListener = listener;
    }

    /**
     * How far the thumb's left edge can move; it is 0 when the view is taller than it is wide. A
     * 300 x 60 view gives 240.
     */
    private float travel() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mThumbX = mStatus ? travel() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false while checked makes the view ignore the whole gesture.
                if (mStatus || event.getX() > mThumbX + getHeight()) {
                    return false;
                }
                // The grab offset inside the thumb keeps it from jumping under the finger.
                mTouchOffset = event.getX() - mThumbX;
                isDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // With a grab offset of 20, a move to x 150 puts the thumb at 130, which is
                    // then clamped to 0..travel.
                    mThumbX = Math.max(0, Math.min(travel(), event.getX() - mTouchOffset));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {
                    return true;
                }
                isDragging = false;
                // A CANCEL never completes the slide. With travel 240 the thumb must reach 228; an
                // UP at 227 sends it back.
                boolean done = event.getAction() == MotionEvent.ACTION_UP && mThumbX >= travel() * 0.95f;
                // setChecked also snaps mThumbX to one end, so after release the thumb rests at 0
                // or at travel.
                setChecked(done);
                if (done && mListener != null) {
                    mListener.onStatusChange(true);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        if (h <= 0) {
            return;
        }
        float radius = h / 2f;
        mRect.set(0, 0, getWidth(), h);
        mPaint.setColor(Color.parseColor("#E3E3E8"));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The part the thumb has passed is filled in the accent colour.
        mRect.set(0, 0, mThumbX + h, h);
        mPaint.setColor(Color.parseColor("#4E4DF8"));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The thumb sits in the rounded right end of the accent part, 3 px smaller than half the
        // height.
        canvas.drawCircle(mThumbX + radius, radius, radius - 3, mPaint);
    }

    public interface OnSlideListender {
        void onStatusChange(boolean status);
    }
}
