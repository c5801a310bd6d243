package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow above a pop-up card: a white triangle pointing up, drawn at the view's left edge,
 * so the left margin decides where it points.
 */
public class SharpView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public SharpView(Context context) {
        this(context, null);
    }

    public SharpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float base = Math.min(getWidth(), h * 1.5f);
        mPath.reset();
        mPath.moveTo(0, h);
        mPath.lineTo(base / 2f, 0);
        mPath.lineTo(base, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
