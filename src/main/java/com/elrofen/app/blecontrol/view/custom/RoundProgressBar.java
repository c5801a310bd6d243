/*
 * Draws a circular percentage ring. setProgress clamps the percentage, stores the charging flag
 * and redraws. onDraw paints a faint full track and then an arc over it. The arc colour is checked
 * in order: charging, then 20 or less, then the normal colour read in the constructor, so charging
 * wins even at a low level.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elrofen.app.blecontrol.R;

/**
 * Battery ring of the helmet: a grey full ring with a clockwise arc from 12 o'clock for the
 * battery percentage. The arc is green while charging, red at 20 % or less, else blue.
 */
public class RoundProgressBar extends View {

    private static final int COLOR_CHARGING = Color.parseColor("#43A047");
    private static final int COLOR_LOW = Color.parseColor("#E53935");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mNormalColor;
    private int mProgress;
    private boolean isCharging;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The normal arc colour is read once here and kept in a final field.
        mNormalColor = context.getResources().getColor(R.color.roundProgressBar);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * progress is the battery in percent and is clamped to 0..100.
     */
    public void setProgress(int progress, boolean charging) {
        mProgress = Math.max(0, Math.min(100, progress));
        isCharging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the smaller side, and the oval is inset by half a stroke so
        // the stroke stays within bounds; a 120 px view gives stroke 10 and radius 55.
        float stroke = size / 12f;
        float radius = (size - stroke) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#1F000000"));
        canvas.drawOval(mOval, mPaint);
        if (isCharging) {
            mPaint.setColor(COLOR_CHARGING);
        } else if (mProgress <= 20) {
            mPaint.setColor(COLOR_LOW);
        } else {
            mPaint.setColor(mNormalColor);
        }
        // The sweep starts at -90 degrees, which is 12 o'clock, and runs clockwise; 45 % gives 360
        // * 45 / 100 = 162 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mPaint);
    }
}
