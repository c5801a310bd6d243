/*
 * Keeps one scroll value, mTotalScrollY, that all scrolling shares. Touch moves write it on the
 * main thread, InertiaTimerTask writes it from the shared executor thread through the accessors
 * below, and onDraw turns it into which rows are drawn and where. A fling hands control to
 * InertiaTimerTask, whose messages come back through mHandler. Settling after a fling, drag or tap
 * is done by mSmoothStep on the main thread and ends with the listener call. Starting a new scroll
 * first cancels the running fling and the pending smooth step.
 */
package com.elrofen.app.blecontrol.view.custom.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.wheel.adpater.WheelAdapter;
import com.elrofen.app.blecontrol.view.custom.wheel.listener.IPickerViewData;
import com.elrofen.app.blecontrol.view.custom.wheel.listener.OnItemSelectedListener;
import com.elrofen.app.blecontrol.view.custom.wheel.task.InertiaTimerTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wheel picker: the adapter's items in rows, the selected one in the middle between two divider
 * lines and drawn in the centre colour, its neighbours in the outer colour. Dragging scrolls the
 * rows, a fling runs on in InertiaTimerTask, a tap on a row brings it to the middle; when the
 * wheel comes to rest on a row the listener hears that row's index. Without setCyclic(false) the
 * rows wrap around.
 * totalScrollY is how far the rows have moved up, in pixels, since the item set by
 * setCurrentItem (initPosition) was in the middle.
 */
public class WheelView extends View {

    /**
     * FILL is the only value, and onDraw draws the two divider lines only for it.
     */
    public enum DividerType {
        FILL
    }

    /** Redraw, sent by InertiaTimerTask after each step. */
    private static final int MSG_INVALIDATE = 1000;
    /** The fling stopped: settle on the nearest row. */
    private static final int MSG_SMOOTH_SCROLL = 2000;
    /**
     * Posted by mSmoothStep once it reaches its target; the handler then reports
     * getSelectedIndex().
     */
    private static final int MSG_ITEM_SELECTED = 3000;
    /** Fling steps run every 5 ms off the main thread. */
    private static final long FLING_PERIOD_MS = 5;

    /**
     * One daemon thread, shared by every WheelView, runs all fling tasks, so flings in several
     * wheels take turns on it.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WheelView");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Bound to the main looper, so messages posted from the fling thread are handled on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this::handleWheelMessage);
    private final GestureDetector mGestureDetector;
    private final Paint mPaintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;

    private WheelAdapter<?> mAdapter;
    private OnItemSelectedListener mListener;
    private DividerType mDividerType = DividerType.FILL;
    private boolean isLoop = true;
    private int mItemsVisible = 5;
    private float mLineSpacingMultiplier = 1.6f;
    private float mItemHeight;
    private int mInitPosition;
    /**
     * Marked volatile because the fling thread writes it while the main thread reads it in onDraw.
     */
    private volatile float mTotalScrollY;
    /**
     * Holds the scheduled fling, so that any new gesture or scroll can cancel it.
     */
    private ScheduledFuture<?> mFuture;

    /**
     * The scroll value that mSmoothStep moves toward, always a row offset from nearestRowOffset.
     */
    private float mSmoothTarget;
    private final Runnable mSmoothStep = new Runnable() {
        @Override
        public void run() {
            // Each run, 10 ms apart, closes a fifth of the gap: from 50 px away it moves 10 px,
            // then 8 px, then 6.4 px. Below 5 px it moves 1 px per run, and within 1 px it snaps,
            // redraws and posts MSG_ITEM_SELECTED.
            float remaining = mSmoothTarget - mTotalScrollY;
            if (Math.abs(remaining) <= 1) {
                mTotalScrollY = mSmoothTarget;
                invalidate();
                mHandler.sendEmptyMessage(MSG_ITEM_SELECTED);
                return;
            }
            // A fifth of the way per step, at least one pixel.
            float step = Math.abs(remaining) * 0.2f < 1 ? Math.signum(remaining) : remaining * 0.2f;
            mTotalScrollY += step;
            invalidate();
            mHandler.postDelayed(this, 10);
        }
    };
    /**
     * mPreviousY gives the drag distance for each event; mDownY is kept to tell a tap from a drag.
     */
    private float mPreviousY;
    private float mDownY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movement shorter than this distance between down and up counts as a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaintOuterText.setTextAlign(Paint.Align.CENTER);
        mPaintCenterText.setTextAlign(Paint.Align.CENTER);
        mPaintOuterText.setColor(getResources().getColor(R.color.picker_out_text_color));
        mPaintCenterText.setColor(getResources().getColor(R.color.picker_center_text_color));
        mPaintIndicator.setColor(getResources().getColor(R.color.picker_default_line_color));
        // Also computes mItemHeight, so the wheel has a row height for measuring before any caller
        // sets a size.
        setTextSize(16);
        // Only flings are handled here. The detector returns true on the up event that ends a
        // fling, and onTouchEvent uses that to skip its own settling.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityY);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Puts the item at index in the middle, without telling the listener.
     */
    public void setCurrentItem(int currentItem) {
        // A running fling or settle would otherwise keep changing the scroll after the reset.
        cancelFuture();
        mHandler.removeCallbacks(mSmoothStep);
        // The index is stored as given; onDraw wraps it when cyclic and otherwise leaves out rows
        // that fall outside the list.
        mInitPosition = currentItem;
        mTotalScrollY = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public void setItemsVisibleCount(int visibleCount) {
        mItemsVisible = visibleCount;
        // The measured height depends on the visible count.
        requestLayout();
    }

    public void setDividerType(DividerType dividerType) {
        mDividerType = dividerType;
        invalidate();
    }

    public void setDividerWidth(int dividerWidth) {
        mPaintIndicator.setStrokeWidth(dividerWidth);
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        mPaintIndicator.setColor(dividerColor);
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        mPaintOuterText.setColor(textColorOut);
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        mPaintCenterText.setColor(textColorCenter);
        invalidate();
    }

    /**
     * size in sp.
     */
    public void setTextSize(float size) {
        // Zero or negative sizes are ignored.
        if (size <= 0) {
            return;
        }
        float px = size * getResources().getDisplayMetrics().scaledDensity;
        mPaintOuterText.setTextSize(px);
        mPaintCenterText.setTextSize(px);
        updateItemHeight();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        if (lineSpacingMultiplier <= 0) {
            return;
        }
        mLineSpacingMultiplier = lineSpacingMultiplier;
        updateItemHeight();
    }

    private void updateItemHeight() {
        Paint.FontMetrics fm = mPaintCenterText.getFontMetrics();
        // Row height is the text's ascent-to-descent height times the spacing; for example, 38 px
        // × 1.6 = 60.8 px.
        float itemHeight = (fm.descent - fm.ascent) * mLineSpacingMultiplier;
        // The same row stays in the middle.
        if (mItemHeight > 0) {
            // Rescaling keeps the same number of rows scrolled: 120 px at 60 px per row becomes
            // 160 px at 80 px per row, still two rows.
            mTotalScrollY = mTotalScrollY * itemHeight / mItemHeight;
        }
        mItemHeight = itemHeight;
        requestLayout();
        invalidate();
    }

    private boolean handleWheelMessage(Message msg) {
        switch (msg.what) {
            case MSG_INVALIDATE:
                invalidate();
                return true;
            case MSG_SMOOTH_SCROLL:
                smoothScrollTo(nearestRowOffset(getTotalScrollY()));
                return true;
            case MSG_ITEM_SELECTED:
                // The count check also keeps getSelectedIndex from taking a remainder by zero.
                if (mListener != null && getItemsCount() > 0) {
                    mListener.onItemSelected(getSelectedIndex());
                }
                return true;
            default:
                return false;
        }
    }

    // ---- read and moved by InertiaTimerTask ----

    @Override
    public Handler getHandler() {
        // Overrides View.getHandler, so InertiaTimerTask always gets this main-thread handler,
        // whether or not the view is attached.
        return mHandler;
    }

    public void cancelFuture() {
        if (mFuture != null && !mFuture.isCancelled()) {
            // cancel(false) does not interrupt a step already running on the fling thread, so that
            // step can still finish.
            mFuture.cancel(false);
            mFuture = null;
        }
    }

    public float getTotalScrollY() {
        return mTotalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        // The value is stored as given, without clampScroll.
        mTotalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public float getItemHeight() {
        return mItemHeight;
    }

    public int getInitPosition() {
        return mInitPosition;
    }

    public int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    // ---- scrolling ----

    private void fling(float velocityY) {
        cancelFuture();
        mHandler.removeCallbacks(mSmoothStep);
        // Runs the task at once and then 5 ms after each run ends, on the shared thread, until it
        // is cancelled.
        mFuture = EXECUTOR.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, FLING_PERIOD_MS,
                TimeUnit.MILLISECONDS);
    }

    private void smoothScrollTo(float target) {
        cancelFuture();
        mHandler.removeCallbacks(mSmoothStep);
        mSmoothTarget = target;
        // Posted rather than run directly, so even the first step runs as a later main-thread
        // message.
        mHandler.post(mSmoothStep);
    }

    /**
     * Without looping, the scroll stays between the first and the last item.
     */
    private float clampScroll(float scrollY) {
        if (isLoop) {
            return scrollY;
        }
        // These bounds put the first item (top) or the last item (bottom) in the middle; 10 items,
        // a start index of 3 and 60 px rows give -180 to 360.
        float top = -mInitPosition * mItemHeight;
        float bottom = (getItemsCount() - 1 - mInitPosition) * mItemHeight;
        return Math.max(top, Math.min(bottom, scrollY));
    }

    private float nearestRowOffset(float scrollY) {
        // Rounds to the nearest whole row and then clamps: 95 px with 60 px rows rounds 1.58 to 2
        // and gives 120.
        return clampScroll(Math.round(scrollY / mItemHeight) * mItemHeight);
    }

    private int getSelectedIndex() {
        int count = getItemsCount();
        // The middle row is the start index plus the whole rows scrolled. Cyclic wheels wrap it,
        // so 10 items and an index of -2 give 8; other wheels clamp it to 0..count-1.
        int index = mInitPosition + Math.round(mTotalScrollY / mItemHeight);
        if (isLoop) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event drops the whole gesture while there is nothing to
        // scroll.
        if (getItemsCount() == 0 || mItemHeight <= 0) {
            return false;
        }
        // Every event goes to the detector first, so it sees the whole gesture and can report a
        // fling on the up event.
        boolean flung = mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                mHandler.removeCallbacks(mSmoothStep);
                mPreviousY = mDownY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the value: going from y 400 to y 380 adds 20 px,
                // clamped when the wheel is not cyclic.
                mTotalScrollY = clampScroll(mTotalScrollY + mPreviousY - event.getY());
                mPreviousY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a fling, its task settles the wheel once it stops.
                if (flung) {
                    break;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // A tap: the tapped row comes to the middle.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    smoothScrollTo(nearestRowOffset(mTotalScrollY + rows * mItemHeight));
                } else {
                    // A drag that ends, or a cancelled gesture, settles on the nearest row.
                    smoothScrollTo(nearestRowOffset(mTotalScrollY));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        // Drops pending redraws, settle steps and the selection message, so none of them run on a
        // detached view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    // ---- measuring and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the visible rows plus padding, for example 5 × 60.8 px, which rounds up
        // to 304 px; resolveSize lets the parent's limit win.
        int height = (int) Math.ceil(mItemHeight * mItemsVisible) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight <= 0) {
            return;
        }
        int width = getWidth();
        float centerY = getHeight() / 2f;
        float bandTop = centerY - mItemHeight / 2f;
        float bandBottom = centerY + mItemHeight / 2f;
        // Splits the scroll into whole rows and a fraction: 150 px at 60 px gives base 2 and
        // fraction 0.5. -30 px gives base -1 and fraction 0.5, because floor rounds down.
        float offsetItems = mTotalScrollY / mItemHeight;
        int base = (int) Math.floor(offsetItems);
        float fraction = offsetItems - base;
        // One extra row is drawn on each side so that rows partly in view at the edges still
        // appear; five visible rows draw i from -3 to 3.
        int half = mItemsVisible / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mInitPosition + base + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Row i sits (i - fraction) rows from the middle.
            float rowCenter = centerY + (i - fraction) * mItemHeight;
            // Rows whose centre lies half a row or more beyond the visible rows are skipped; with
            // five rows, the limit is 3 row heights from the centre.
            if (Math.abs(rowCenter - centerY) >= (mItemsVisible / 2f + 0.5f) * mItemHeight) {
                continue;
            }
            String text = getContentText(mAdapter.getItem(index));
            // Each part of a row takes the colour of the area it is in, so a row changes colour
            // as it crosses the divider lines.
            drawClipped(canvas, text, rowCenter, mPaintOuterText, 0, bandTop, width);
            drawClipped(canvas, text, rowCenter, mPaintOuterText, bandBottom, getHeight(), width);
            drawClipped(canvas, text, rowCenter, mPaintCenterText, bandTop, bandBottom, width);
        }
        // The dividers are drawn after the text, so they lie on top of it.
        if (mDividerType == DividerType.FILL) {
            canvas.drawLine(0, bandTop, width, bandTop, mPaintIndicator);
            canvas.drawLine(0, bandBottom, width, bandBottom, mPaintIndicator);
        }
    }

    private void drawClipped(Canvas canvas, String text, float rowCenter, Paint paint, float top, float bottom, int width) {
        // Skips a band with no height.
        if (bottom <= top) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.save();
        canvas.clipRect(0, top, width, bottom);
        // Shifting the baseline by half of ascent plus descent centres the text on rowCenter, so
        // the three clipped parts line up.
        canvas.drawText(text, width / 2f, rowCenter - (fm.ascent + fm.descent) / 2f, paint);
        canvas.restore();
    }

    private static String getContentText(Object item) {
        // Null items show as empty rows; IPickerViewData items show their picker text, and any
        // other item shows its toString().
        if (item == null) {
            return "";
        }
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item.toString();
    }
}
