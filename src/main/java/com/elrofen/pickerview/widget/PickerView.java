package com.elrofen.pickerview.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of text items: the row in the middle is the selected one, the rows above and
 * below fade to the outer size and colour. Drag or fling to scroll; it always comes to rest on a
 * whole row and then reports that row. The static defaults are read when a PickerView is made.
 */
public class PickerView extends View {

    public static int sDefaultVisibleItemCount = 5;
    // row height in dp
    public static int sDefaultItemSize = 50;
    // whether the last row is followed by the first again
    public static boolean sDefaultIsCirculation = false;
    // text sizes in sp
    public static int sOutTextSize = 14;
    public static int sCenterTextSize = 18;
    public static int sCenterColor = Color.BLACK;
    public static int sOutColor = Color.GRAY;

    public interface OnSelectedListener {
        void onSelected(PickerView view, int position);
    }

    private int mVisibleItemCount = sDefaultVisibleItemCount;
    private final int mItemSize;
    private final boolean mIsCirculation = sDefaultIsCirculation;
    private final float mOutTextSize;
    private final float mCenterTextSize;
    private final int mCenterColor = sCenterColor;
    private final int mOutColor = sOutColor;
    private final DefaultCenterDecoration mDecoration = new DefaultCenterDecoration();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator mArgb = new ArgbEvaluator();
    private final OverScroller mScroller;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastY;

    private List<? extends CharSequence> mItems = new ArrayList<>();
    private int mSelected;
    /**
     * How far the wheel is turned, in pixels: row i is in the middle at i * mItemSize.
     */
    private float mScroll;
    private OnSelectedListener mListener;

    public PickerView(Context context) {
        super(context);
        mItemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sDefaultItemSize, getResources().getDisplayMetrics());
        mOutTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sOutTextSize, getResources().getDisplayMetrics());
        mCenterTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sCenterTextSize, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Rows shown at once; the view is that many rows high.
     */
    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
        requestLayout();
    }

    /**
     * Replaces the rows and puts row selected in the middle, without reporting it.
     */
    public void setItems(List<? extends CharSequence> items, int selected) {
        mItems = items;
        mSelected = Math.max(0, Math.min(selected, items.size() - 1));
        mScroller.forceFinished(true);
        mScroll = mSelected * mItemSize;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(mItemSize * mVisibleItemCount, heightMeasureSpec));
    }

    private int positionOf(int row) {
        int n = mItems.size();
        return ((row % n) + n) % n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = mItems.size();
        if (n == 0) return;
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int first = (int) Math.floor((mScroll - centerY) / mItemSize) - 1;
        int last = (int) Math.ceil((mScroll + centerY) / mItemSize) + 1;
        for (int row = first; row <= last; row++) {
            if (!mIsCirculation && (row < 0 || row >= n)) continue;
            float distance = row * mItemSize - mScroll;
            // 0 in the middle, 1 from one row away on
            float fraction = Math.min(1f, Math.abs(distance) / mItemSize);
            mPaint.setTextSize(mCenterTextSize + (mOutTextSize - mCenterTextSize) * fraction);
            mPaint.setColor((Integer) mArgb.evaluate(fraction, mCenterColor, mOutColor));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float baseline = centerY + distance - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mItems.get(positionOf(row)).toString(), centerX, baseline, mPaint);
        }
        int top = (int) (centerY - mItemSize / 2f);
        mDecoration.drawIndicator(canvas, 0, top, getWidth(), top + mItemSize);
    }

    private float minScroll() {
        return mIsCirculation ? Integer.MIN_VALUE / 2f : 0;
    }

    private float maxScroll() {
        return mIsCirculation ? Integer.MAX_VALUE / 2f : (mItems.size() - 1) * mItemSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down turns earlier rows into the middle.
                mScroll = Math.max(minScroll(), Math.min(maxScroll(), mScroll - (event.getY() - mLastY)));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mScroller.fling(0, (int) mScroll, 0, (int) -velocity, 0, 0, (int) minScroll(), (int) maxScroll());
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScroll = mScroller.getCurrY();
            if (mScroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Turns to the nearest whole row; once there, reports it if it changed.
     */
    private void settle() {
        int row = Math.round(mScroll / mItemSize);
        int target = row * mItemSize;
        if ((int) mScroll != target) {
            mScroller.startScroll(0, (int) mScroll, 0, target - (int) mScroll, 200);
            postInvalidateOnAnimation();
            return;
        }
        int position = positionOf(row);
        // Back into the first turn, so a circular wheel never runs out of range.
        mScroll = position * mItemSize;
        invalidate();
        if (position != mSelected) {
            mSelected = position;
            if (mListener != null) mListener.onSelected(this, position);
        }
    }
}
