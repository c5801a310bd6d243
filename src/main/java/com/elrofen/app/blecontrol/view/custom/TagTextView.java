/*
 * Builds the view's text as the tag, a space and the content, and gives only the tag characters a
 * ReplacementSpan that measures and draws them itself. getSize reserves the label's width in the
 * line, and draw paints the rounded background and then the smaller white text. Both work from a
 * copy of the line's paint, so the view's own paint is left unchanged.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose text can start with a small tag: a rounded label in the accent colour,
 * followed by the content (e.g. "Last location" before the vehicle's address).
 */
public class TagTextView extends AppCompatTextView {

    public TagTextView(Context context) {
        this(context, null);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty or null tag shows the content alone.
     */
    public void setContentAndTag(String content, String tag) {
        // Null content becomes an empty string, so the concatenation below never produces the word
        // null.
        String text = content == null ? "" : content;
        if (TextUtils.isEmpty(tag)) {
            setText(text);
            return;
        }
        // The space after the tag lies outside the span, so it keeps the normal paint and
        // separates the label from the content.
        SpannableString spannable = new SpannableString(tag + " " + text);
        // The span covers only the tag characters; density is passed in so the padding and corner
        // radius scale with the screen.
        spannable.setSpan(new TagSpan(getResources().getDisplayMetrics().density), 0, tag.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
    }

    /**
     * Draws its characters in white, smaller, on a rounded accent-coloured label.
     */
    private static class TagSpan extends ReplacementSpan {
        private final float mDensity;
        private final RectF mRect = new RectF();

        TagSpan(float density) {
            mDensity = density;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint tagPaint = tagPaint(paint);
            // Label width is the tag text measured at 80% size plus 4 dp of padding on each side;
            // for example, 60 px of text at density 2 gives 76 px.
            return (int) (tagPaint.measureText(text, start, end) + 8 * mDensity);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint tagPaint = tagPaint(paint);
            float width = tagPaint.measureText(text, start, end) + 8 * mDensity;
            Paint.FontMetrics fm = tagPaint.getFontMetrics();
            float textTop = y + fm.ascent;
            float textBottom = y + fm.descent;
            // The rectangle reaches 1 dp above the small text's ascent and 1 dp below its descent,
            // both measured from the line's baseline y.
            mRect.set(x, textTop - mDensity, x + width, textBottom + mDensity);
            int color = tagPaint.getColor();
            // tagPaint comes back white from tagPaint(); its colour is switched for the fill and
            // then restored, so the text is drawn in white.
            tagPaint.setColor(Color.parseColor("#4E4DF8"));
            canvas.drawRoundRect(mRect, 3 * mDensity, 3 * mDensity, tagPaint);
            tagPaint.setColor(color);
            canvas.drawText(text, start, end, x + 4 * mDensity, y, tagPaint);
        }

        private Paint tagPaint(Paint paint) {
            Paint tagPaint = new Paint(paint);
            tagPaint.setTextSize(paint.getTextSize() * 0.8f);
            tagPaint.setColor(Color.WHITE);
            return tagPaint;
        }
    }
}
