package com.elrofen.pickerview.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The two lines above and below a PickerView's centre row. The static defaults are read when a
 * PickerView is made.
 */
public class DefaultCenterDecoration {

    // line width in pixels
    public static float sDefaultLineWidth = 1f;
    public static int sDefaultLineColor = Color.LTGRAY;
    /**
     * Pixels taken off each side of the centre row; negative values move a line outwards.
     */
    public static Rect sDefaultMarginRect = new Rect();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mMargin;

    public DefaultCenterDecoration() {
        mPaint.setColor(sDefaultLineColor);
        mPaint.setStrokeWidth(sDefaultLineWidth);
        mMargin = new Rect(sDefaultMarginRect);
    }

    /**
     * left, top, right and bottom are the bounds of the centre row.
     */
    public void drawIndicator(Canvas canvas, int left, int top, int right, int bottom) {
        float l = left + mMargin.left;
        float r = right - mMargin.right;
        float t = top + mMargin.top;
        float b = bottom - mMargin.bottom;
        canvas.drawLine(l, t, r, t, mPaint);
        canvas.drawLine(l, b, r, b, mPaint);
    }
}
