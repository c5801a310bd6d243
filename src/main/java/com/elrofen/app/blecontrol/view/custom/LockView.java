package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-lock/unlock bar drawn from two images: the background stretched over the view and
 * a square block (as high as the view) that the finger drags to the right. On release the block
 * either went through (its right edge at the end: it stays there and the listener hears
 * setUnLocked(false), the cue to send the command) or not (it goes back to the start and the
 * listener hears setUnLocked(true)). reset() brings it back to the start.
 */
public class LockView extends View {

    private final RectF mRect = new RectF();
    private Bitmap mBackground;
    private Bitmap mBlock;
    private float mOffset;
    private float mDownX;
    private boolean isDragging;
    private OnUnLockListener mListener;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideUnlockBackground(int resId) {
        mBackground = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setSlideUnlockBlock(int resId) {
        mBlock = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void reset() {
        mOffset = 0;
        isDragging = false;
        invalidate();
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        mListener = listener;
    }

    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the block starts a slide.
                if (event.getX() < mOffset || event.getX() > mOffset + getHeight()) {
                    return false;
                }
                mDownX = event.getX() - mOffset;
                isDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    mOffset = Math.max(0, Math.min(maxOffset(), event.getX() - mDownX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {
                    return true;
                }
                isDragging = false;
                boolean through = event.getAction() == MotionEvent.ACTION_UP && mOffset >= maxOffset() * 0.9f;
                mOffset = through ? maxOffset() : 0;
                invalidate();
                if (mListener != null) {
                    mListener.setUnLocked(!through);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackground != null) {
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBackground, null, mRect, null);
        }
        if (mBlock != null) {
            mRect.set(mOffset, 0, mOffset + getHeight(), getHeight());
            canvas.drawBitmap(mBlock, null, mRect, null);
        }
    }

    public interface OnUnLockListener {
        void setUnLocked(boolean isUnlocked);
    }
}
