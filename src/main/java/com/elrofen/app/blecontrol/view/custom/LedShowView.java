/*
 * Renders a fixed dot matrix in which each dot's brightness comes from level(). That brightness
 * depends on the mode and on mPhase, which runs from 0 to 1 every two seconds while the animator
 * is on. onDraw fits square cells into the view and centres the grid. A dot with level 0 or below
 * is drawn in the off colour; any other dot is drawn in the chosen colour with its alpha scaled by
 * the level. changeMode and setColor only redraw, so without startAnim the animated modes show
 * their phase-0 frame, and endAnim, also run on detach, drops the animator and resets the phase.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Preview of the helmet's rear light: a 6 x 16 grid of LED dots in the chosen colour, animated
 * by the riding mode: 0 steady, 1 spiral (a turning sector), 2 firework (a ring growing from the
 * centre), 3 breathe (all dots fade in and out), 4 flow (a band running left to right). Unlit
 * dots are drawn grey.
 */
public class LedShowView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 16;
    private static final int COLOR_OFF = Color.parseColor("#EAEAEC");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.RED;
    private int mMode;
    /**
     * Animation progress from 0 to 1; only the animator writes it, and endAnim sets it back to 0.
     */
    private float mPhase;
    private ValueAnimator mAnimator;

    public LedShowView(Context context) {
        this(context, null);
    }

    public LedShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void changeMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public boolean isAnim() {
        return mAnimator != null;
    }

    /**
     * Runs the current mode's animation; a call while running keeps the running one.
     */
    public void startAnim() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void endAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        endAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are square and take the smaller of width / 16 and height / 6. A 320 x 60 view
        // gives min(20, 10) = 10, so the grid is 160 wide and starts 80 px in from the left.
        float cell = Math.min((float) getWidth() / COLUMNS, (float) getHeight() / ROWS);
        if (cell <= 0) {
            return;
        }
        float left = (getWidth() - cell * COLUMNS) / 2f;
        float top = (getHeight() - cell * ROWS) / 2f;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                float level = level(row, col);
                mPaint.setColor(level <= 0 ? COLOR_OFF : mColor);
                // The alpha is set after setColor because setColor replaces the alpha as well; off
                // dots keep full opacity.
                mPaint.setAlpha(level <= 0 ? 255 : (int) (255 * level));
                // A dot radius of 0.38 of a cell leaves a gap between neighbouring dots.
                canvas.drawCircle(left + cell * (col + 0.5f), top + cell * (row + 0.5f), cell * 0.38f, mPaint);
            }
        }
    }

    /**
     * Brightness 0..1 of one dot at the current phase.
     */
    private float level(int row, int col) {
        // These are offsets from the grid centre. Row offsets are doubled, so in the circular
        // modes the 6 rows span -5..5, closer to the columns' -7.5..7.5.
        float dx = col - (COLUMNS - 1) / 2f;
        float dy = (row - (ROWS - 1) / 2f) * 2f;
        switch (mMode) {
            case 1: {
                // This is the dot's angle as a fraction of a turn, in 0..1. A dot lights while it
                // is less than a quarter turn ahead of the phase, fading from 1 to 0 across that
                // quarter. With angle 0.3 and phase 0.2, diff is 0.1 and the level is 0.6.
                double angle = (Math.atan2(dy, dx) / (2 * Math.PI) + 1) % 1;
                double diff = (angle - mPhase + 1) % 1;
                return diff < 0.25 ? 1f - (float) diff * 4f : 0f;
            }
            case 2: {
                // The farthest offset is hypot(7.5, 5), about 9.01, so the ring reaches the
                // corners at phase 1. Dots within 1.5 of the ring radius are fully lit and all
                // others are off.
                float maxDistance = (float) Math.hypot((COLUMNS - 1) / 2f, ROWS - 1);
                float ring = mPhase * maxDistance;
                return Math.abs((float) Math.hypot(dx, dy) - ring) < 1.5f ? 1f : 0f;
            }
            case 3:
                // A cosine wave goes from 0.15 at phase 0 up to 1 at phase 0.5, so in this mode
                // the dots never go fully dark.
                return 0.15f + 0.85f * (float) (0.5 - 0.5 * Math.cos(mPhase * 2 * Math.PI));
            case 4: {
                // The head crosses 20 columns per cycle, 4 more than the grid, so the 4-column
                // tail can leave past the right edge. At phase 0.5 the head is at 10, and column
                // 8, being 2 behind, gets 0.5.
                float head = mPhase * (COLUMNS + 4);
                float behind = head - col;
                return behind >= 0 && behind < 4 ? 1f - behind / 4f : 0f;
            }
            default:
                return 1f;
        }
    }
}
