/*
 * Paints a TextView's glyphs with a horizontal linear gradient. setColor stores two colours and
 * sets a flag. Each onDraw then puts a new shader on the view's own text paint before the normal
 * text drawing runs. Until setColor is called, the text is drawn unchanged.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose text is painted with a left-to-right gradient once setColor has been called.
 */
public class GradientColorTextView extends AppCompatTextView {

    private int mStartColor;
    private int mEndColor;
    private boolean hasGradient;

    public GradientColorTextView(Context context) {
        this(context, null);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        hasGradient = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasGradient) {
            // Spans the text itself, so short labels show the whole gradient.
            float textWidth = getPaint().measureText(getText().toString());
            float start = getPaddingLeft();
            // The width is at least 1, so empty text still gives two distinct gradient points.
            // Past the end of the text, CLAMP repeats the end colour.
            getPaint().setShader(new LinearGradient(start, 0, start + Math.max(textWidth, 1), 0,
                    mStartColor, mEndColor, Shader.TileMode.CLAMP));
        }
        // The shader has to be on the paint before this call, because super.onDraw draws the text
        // with getPaint().
        super.onDraw(canvas);
    }
}
