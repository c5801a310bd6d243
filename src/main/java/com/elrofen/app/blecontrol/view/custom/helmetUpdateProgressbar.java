/*
 * Draws the whole button in onDraw from two fields: mStatus chooses between the initial state and
 * the download state, and mProgress sets how much of the pill is filled. setStatus switches to the
 * download state and restarts at 0, and setProgress moves the fill; both trigger a redraw.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elrofen.app.blecontrol.R;

/**
 * Update button of the helmet firmware dialog. Before a status is set it reads "Update now";
 * from DownLoadFile on it fills from the left with the progress (0..100) and shows the percent.
 */
public class helmetUpdateProgressbar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private Downstatus mStatus;
    private float mProgress;

    public helmetUpdateProgressbar(Context context) {
        this(context, null);
    }

    public helmetUpdateProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 16 sp converted to pixels.
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStatus(Downstatus status) {
        mStatus = status;
        mProgress = 0;
        invalidate();
    }

    public void setProgress(float progress) {
        // The value is clamped to 0..100; for example, 130 draws as 100 and -5 draws as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // A radius of half the height rounds both ends into semicircles.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(mStatus == null ? Color.parseColor("#4E4DF8") : Color.parseColor("#E3E3E8"));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        String text;
        if (mStatus == null) {
            text = getResources().getString(R.string.lb_update_must);
        } else {
            canvas.save();
            // Clipping to the progress fraction and redrawing the same pill keeps a rounded left
            // end on the filled part. For example, a width of 300 at 40% fills the first 120 px.
            canvas.clipRect(0, 0, getWidth() * mProgress / 100f, getHeight());
            mPaint.setColor(Color.parseColor("#4E4DF8"));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.restore();
            // The cast truncates, so 49.9 reads 49%.
            text = (int) mProgress + "%";
        }
        // The text turns white once the fill reaches half, which is where the fill reaches the
        // centred text.
        mPaint.setColor(mStatus == null || mProgress >= 50 ? Color.WHITE : Color.parseColor("#192129"));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the text vertically.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, mPaint);
    }

    public enum Downstatus {
        DownLoadFile
    }
}
