/*
 * Every size is derived from the view's current width and height, so the icon scales to any size.
 * setBattery stores the clamped level and requests a redraw.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon: an outlined body with a cap on the right, filled from the left in proportion to
 * the charge (0..100): green above 20 %, red at or below.
 */
public class BatteryView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mBattery;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBattery(int battery) {
        // Out-of-range input is clamped: 150 draws full and -5 draws empty.
        mBattery = Math.max(0, Math.min(100, battery));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // For 120 by 60: stroke 5, cap 10 wide, body ending at 110. The outline is inset half a
        // stroke so the line stays inside the view.
        float stroke = Math.max(1, h / 12f);
        float capWidth = w / 12f;
        float bodyRight = w - capWidth;
        mPaint.setColor(Color.parseColor("#757575"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke / 2, stroke / 2, bodyRight - stroke / 2, h - stroke / 2);
        canvas.drawRoundRect(mRect, stroke * 2, stroke * 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(bodyRight, h / 3f, w, h * 2 / 3f);
        canvas.drawRect(mRect, mPaint);
        float inset = stroke * 2;
        // The fill is inset two strokes from the body edges. At 50 % on 120 by 60, fillWidth is
        // (110 - 20) * 0.5 = 45, so the bar spans 10 to 55.
        float fillWidth = (bodyRight - 2 * inset) * mBattery / 100f;
        // Exactly 20 already draws red.
        mPaint.setColor(mBattery <= 20 ? Color.parseColor("#E53935") : Color.parseColor("#43A047"));
        mRect.set(inset, inset, inset + fillWidth, h - inset);
        canvas.drawRect(mRect, mPaint);
    }
}
