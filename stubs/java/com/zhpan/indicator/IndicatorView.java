/*
 * Draws one rounded bar per page and centres the row in the view, using the bar height as the gap
 * between bars. setup sets the count and sizes, select moves the checked bar, and nothing is drawn
 * until setup gives a page count.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for zhpan's IndicatorView (not served): one rounded bar per banner
 * page, the current page's bar in the checked colour and width, centred in the view.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private int pageSize;
    private int current;
    private int normalColor;
    private int checkedColor;
    private int normalWidth;
    private int checkedWidth;
    private int barHeight;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by BannerViewPager with its pages and its indicator settings.
     */
    public void setup(int pageSize, int normalColor, int checkedColor, int normalWidth, int checkedWidth, int height) {
        this.pageSize = pageSize;
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
        barHeight = height;
        invalidate();
    }

    public void select(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageSize == 0) {
            return;
        }
        int gap = barHeight;
        float x = (getWidth() - (normalWidth * (pageSize - 1) + checkedWidth + gap * (pageSize - 1))) / 2f;
        float top = (getHeight() - barHeight) / 2f;
        for (int i = 0; i < pageSize; i++) {
            int width = i == current ? checkedWidth : normalWidth;
            paint.setColor(i == current ? checkedColor : normalColor);
            bar.set(x, top, x + width, top + barHeight);
            canvas.drawRoundRect(bar, barHeight / 2f, barHeight / 2f, paint);
            x += width + gap;
        }
    }
}
