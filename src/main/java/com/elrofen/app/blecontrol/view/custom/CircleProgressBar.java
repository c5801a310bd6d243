/*
 * Each frame draws three layers from the view size and mProgress: the faint full track, the
 * gradient arc for the current speed, then the ticks. setProgress clamps the value and requests a
 * redraw.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed gauge: a 270 degree arc open at the bottom, filled clockwise from the lower left with a
 * blue-to-red gradient in proportion to the speed (0..120 km/h), with a tick every 20 km/h.
 */
public class CircleProgressBar extends View {

    private static final float MAX = 120f;
    /**
     * Canvas angles run clockwise from 3 o'clock, so 135 is the lower left and the arc ends at
     * 405, the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private double mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(double progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 14f;
        // Half a stroke is taken off so the thick arc stays inside the square. A 140 pixel view
        // gives stroke 10 and radius 65.
        float radius = (size - stroke) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#1F000000"));
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        // The paint's alpha also scales the shader, so it goes back to opaque first.
        mPaint.setColor(Color.BLACK);
        // Stops are fractions of a turn from 3 o'clock. The arc starts at the light-blue stop
        // (0.375), is deepest blue at the top (0.75) and reaches red at 3 o'clock (1.0).
        mPaint.setShader(new SweepGradient(cx, cy, new int[]{Color.parseColor("#E53935"),
                Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"), Color.parseColor("#E53935")},
                new float[]{0f, START_ANGLE / 360f, (START_ANGLE + 135f) / 360f, 1f}));
        // For example, 60 km/h sweeps 270 * 60 / 120 = 135 degrees and ends at the top.
        canvas.drawArc(mOval, START_ANGLE, (float) (SWEEP_ANGLE * mProgress / MAX), false, mPaint);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(stroke / 4f);
        mPaint.setColor(Color.parseColor("#757575"));
        float inner = radius - stroke;
        // Speeds 0 to 120 in steps of 20 give seven ticks, 45 degrees apart. Each is one stroke
        // long and starts one stroke inside the arc's centre line.
        for (int speed = 0; speed <= MAX; speed += 20) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * speed / MAX);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + (inner - stroke) * cos, cy + (inner - stroke) * sin, mPaint);
        }
    }
}
