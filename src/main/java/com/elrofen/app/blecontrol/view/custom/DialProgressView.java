package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Battery health dial: a half circle of 50 ticks from left to right; ticks up to the value
 * (0..100) are coloured, green above 60, orange above 30, red below, and the value is written
 * in the middle with one decimal.
 */
public class DialProgressView extends View {

    private static final int TICKS = 50;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mValue;

    public DialProgressView(Context context) {
        this(context, null);
    }

    public DialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#192129"));
    }

    public void setValue(float value) {
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    private int valueColor() {
        if (mValue > 60) {
            return Color.parseColor("#43A047");
        }
        return mValue > 30 ? Color.parseColor("#FB8C00") : Color.parseColor("#E53935");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The half dial is twice as wide as it is high; its centre is on the bottom edge.
        float radius = Math.min(getWidth() / 2f, getHeight()) * 0.92f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = (getHeight() + radius) / 2f;
        float tick = radius / 6f;
        mPaint.setStrokeWidth(radius / 60f + 1);
        int lit = Math.round(mValue / 100f * TICKS);
        for (int i = 0; i <= TICKS; i++) {
            double angle = Math.toRadians(180 + 180.0 * i / TICKS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            mPaint.setColor(i <= lit && mValue > 0 ? valueColor() : Color.parseColor("#1F000000"));
            canvas.drawLine(cx + radius * cos, cy + radius * sin, cx + (radius - tick) * cos, cy + (radius - tick) * sin, mPaint);
        }
        mTextPaint.setTextSize(radius / 3f);
        canvas.drawText(String.format(Locale.US, "%.1f", mValue), cx, cy - radius / 6f, mTextPaint);
    }
}
