/*
 * Implements a three-position slider. onTouchEvent maps the finger's x to a 0..100 progress along
 * a track whose ends are inset by the thumb radius, and it reports that progress live while
 * dragging. On release or cancel it snaps to the closest gear and reports again through the second
 * callback. onDraw uses the same radius, trackLeft and trackWidth helpers, so touch positions and
 * drawn positions agree. setProgress moves the thumb without calling the listener.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gear slider: a track with three gear marks at progress 8, 43 and 78 (of 0..100 along the
 * track) and a thumb. The thumb follows the finger; on release it snaps to the nearest mark and
 * the listener hears onStopTrackingTouch with that mark's progress.
 */
public class GearAdjustView extends View {

    /**
     * Gear positions in progress units; the first one is also the initial thumb position, and
     * snapping walks them in this order.
     */
    private static final float[] GEARS = {8, 43, 78};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress = GEARS[0];
    private OnStateChangeListener mListener;

    public GearAdjustView(Context context) {
        this(context, null);
    }

    public GearAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * The thumb radius is limited by both height and width: a 400 x 80 view gives min(20, 40) =
     * 20.
     */
    private float radius() {
        return Math.min(getHeight() / 4f, getWidth() / 10f);
    }

    private float trackLeft() {
        return getPaddingLeft() + radius();
    }

    /**
     * The width between the thumb centres at either end; for a narrow view it can be zero or
     * negative, which touch handling and drawing both treat as nothing to do.
     */
    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here refuses the gesture, so the rest of its events are not delivered to
        // this view.
        if (trackWidth() <= 0) {
            return false;
        }
        // With trackLeft 20 and trackWidth 360, x = 200 gives (200 - 20) * 100 / 360 = 50; a touch
        // past either end clamps to 0 or 100.
        float progress = Math.max(0, Math.min(100, (event.getX() - trackLeft()) * 100f / trackWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the thumb jumps to the touch point
            case MotionEvent.ACTION_MOVE:
                mProgress = progress;
                invalidate();
                if (mListener != null) {
                    mListener.OnStateChangeListener(this, mProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snapping starts from the last DOWN or MOVE value, not from the up event's own x.
                // The strict less-than keeps the earlier gear on a tie, so 25.5 snaps to 8. A
                // release at 62 gives 16 to 78 against 19 to 43 and snaps to 78.
                float nearest = GEARS[0];
                for (float gear : GEARS) {
                    if (Math.abs(gear - mProgress) < Math.abs(nearest - mProgress)) {
                        nearest = gear;
                    }
                }
                mProgress = nearest;
                invalidate();
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this, mProgress);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = trackWidth();
        if (width <= 0) {
            return;
        }
        float left = trackLeft();
        float cy = getHeight() / 2f;
        float radius = radius();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(radius / 2f);
        mPaint.setColor(Color.parseColor("#E3E3E8"));
        canvas.drawLine(left, cy, left + width, cy, mPaint);
        // The filled part runs from the track start to the thumb, and marks at or left of the
        // thumb take the active colour.
        float thumbX = left + width * mProgress / 100f;
        mPaint.setColor(Color.parseColor("#4E4DF8"));
        canvas.drawLine(left, cy, thumbX, cy, mPaint);
        for (float gear : GEARS) {
            mPaint.setColor(gear <= mProgress ? Color.parseColor("#4E4DF8") : Color.parseColor("#B0B3BA"));
            canvas.drawCircle(left + width * gear / 100f, cy, radius / 2f, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, cy, radius, mPaint);
        // The outline is stroked over the white fill, and the style is set back to FILL afterwards
        // because the same Paint draws the filled mark circles on the next pass.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 4f);
        mPaint.setColor(Color.parseColor("#4E4DF8"));
        canvas.drawCircle(thumbX, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public interface OnStateChangeListener {
        void OnStateChangeListener(View v, float mCurrentProgress);

        void onStopTrackingTouch(View v, float mCurrentProgress);
    }
}
