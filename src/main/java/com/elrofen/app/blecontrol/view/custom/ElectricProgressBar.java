/*
 * Draws a battery level as radial ticks. setProgress clamps the percentage to 0..100 and asks for
 * a redraw. onDraw then recomputes the geometry from the current size on every pass, paints the
 * first lit ticks in the charge colour and paints the rest in a faint colour. The clamped
 * percentage and one reused Paint are the only state kept between draws.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge as a ring of 20 segments around the centre; one segment lights per 5 % of
 * charge, clockwise from 12 o'clock, green above 20 % and red at or below.
 */
public class ElectricProgressBar extends View {

    private static final int SEGMENTS = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public ElectricProgressBar(Context context) {
        this(context, null);
    }

    public ElectricProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer end of each tick sits a twentieth of the size inside the edge, and each tick
        // is an eighth of the size long; a 200 px view gives outer 90, inner 65 and a stroke of
        // about 6.7.
        float outer = size / 2f - size / 20f;
        float inner = outer - size / 8f;
        mPaint.setStrokeWidth(size / 30f);
        // 0 % lights none, 1..5 % one, and 100 % all 20.
        int lit = (int) Math.ceil(mProgress / (100f / SEGMENTS));
        // The colour uses the same 20 % boundary as the class comment. For 37 %, lit above is
        // ceil(37 / 5) = ceil(7.4) = 8, so segments 0 to 7 take the on colour.
        int onColor = mProgress <= 20 ? Color.parseColor("#E53935") : Color.parseColor("#43A047");
        for (int i = 0; i < SEGMENTS; i++) {
            // The angle starts at -90 degrees, which is 12 o'clock on a canvas where y grows
            // downward, and steps 18 degrees per segment clockwise.
            double angle = Math.toRadians(-90 + 360.0 * i / SEGMENTS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            mPaint.setColor(i < lit ? onColor : Color.parseColor("#1F000000"));
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, mPaint);
        }
    }
}
