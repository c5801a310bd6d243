/*
 * Draws an optional bitmap inside a circle and, while animated, a quarter-circle arc turning
 * around it. startAnimation(true) creates a looping ValueAnimator whose updates store the angle
 * and redraw. startAnimation(false), also called on detach, cancels the animator and clears the
 * field. onDraw takes that field being non-null as the sign to draw the arc. Each
 * setBitmapBackground call decodes a new bitmap that replaces the earlier one.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * An image in a circle with a spinner arc around it. The arc turns while the animation is on
 * (startAnimation(true)) and is hidden when it is off.
 */
public class LoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private Bitmap mBitmap;
    private ValueAnimator mAnimator;
    private float mAngle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmapBackground(int resId) {
        mBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    /**
     * Starts or stops the turning arc; a second start while running does nothing.
     */
    public void startAnimation(boolean start) {
        if (!start) {
            if (mAnimator != null) {
                // The field is cleared as well as cancelled, so onDraw hides the arc and a later
                // start builds a fresh animator.
                mAnimator.cancel();
                mAnimator = null;
            }
            invalidate();
            return;
        }
        if (mAnimator != null) {
            return;
        }
        // One full turn per second at constant speed, repeated until cancelled.
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        startAnimation(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke is a sixteenth of the smaller side, and the ring radius is pulled in by half
        // a stroke so the stroke stays inside the view; 160 px gives stroke 10 and radius 75.
        float stroke = size / 16f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2f;
        if (mBitmap != null) {
            // The image fills the circle inside the spinner ring.
            float half = radius - stroke;
            // For 160 px the image is a 130 px square, which leaves half a stroke of gap between
            // it and the inner edge of the ring.
            mRect.set(cx - half, cy - half, cx + half, cy + half);
            // A null source rectangle scales the whole bitmap into the square, whatever its aspect
            // ratio.
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }
        if (mAnimator != null) {
            mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.parseColor("#4E4DF8"));
            // The arc spans 90 degrees. Subtracting 90 starts it at 12 o'clock when mAngle is 0,
            // and it moves clockwise as mAngle grows.
            canvas.drawArc(mRect, mAngle - 90, 90, false, mPaint);
        }
    }
}
