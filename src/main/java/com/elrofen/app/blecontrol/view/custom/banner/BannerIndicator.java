package com.elrofen.app.blecontrol.view.custom.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Page dots under a paged list: one dot per item of the list's adapter, centred in a row; the
 * selected page's dot is a wider dark pill, the others light circles.
 */
public class BannerIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mCount;
    private int mSelected;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the page count from the list's adapter; call again after the data changes.
     */
    public void setUpWidthViewPager(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        mCount = adapter == null ? 0 : adapter.getItemCount();
        invalidate();
    }

    public void onPageSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount <= 0) {
            return;
        }
        float dot = Math.min(getHeight() / 3f, 6 * getResources().getDisplayMetrics().density);
        float gap = dot;
        float selectedWidth = dot * 3;
        float total = (mCount - 1) * (dot + gap) + selectedWidth;
        float x = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            float width = i == mSelected ? selectedWidth : dot;
            mPaint.setColor(i == mSelected ? Color.parseColor("#192129") : Color.parseColor("#33192129"));
            mRect.set(x, cy - dot / 2, x + width, cy + dot / 2);
            canvas.drawRoundRect(mRect, dot / 2, dot / 2, mPaint);
            x += width + gap;
        }
    }
}
