/*
 * Carries a fling on a WheelView, running as a repeated TimerTask. Each tick moves the wheel's
 * total scroll by a hundredth of the current velocity, slows the velocity by 20, and posts message
 * 1000 to the view's handler. On a non-looping wheel it pins the scroll at the first or last item
 * and sets a small reverse velocity. Once the speed is 20 or less, it calls cancelFuture and posts
 * message 2000.
 */
package com.elrofen.app.blecontrol.view.custom.wheel.task;

import com.elrofen.app.blecontrol.view.custom.wheel.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {

    private final float mFirstVelocityY;
    private final WheelView mWheelView;
    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView wheelView, float initialVelocityY) {
        mWheelView = wheelView;
        mFirstVelocityY = initialVelocityY;
        // Integer.MAX_VALUE marks the velocity as not yet set; the first run replaces it.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            //判断是否超过2000f
            if (Math.abs(mFirstVelocityY) > 2000f) {
                // The starting speed is capped at 2000 in either direction, so 3500 starts as 2000
                // and -2600 starts as -2000.
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000f : -2000f;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        // A speed of 20 or less ends the fling without moving the wheel on this tick.
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            // smooth scroll message
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // A velocity of 2000 moves 20 px per tick. The cast truncates, so -150 gives -1.
        int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            // top and bottom are the scroll offsets of the first and last items relative to the
            // initial position. For example, initPosition 2 with 5 items of height 40 gives top
            // -80 and bottom 80.
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // When a step lands within a quarter item of an end, that end is reset to the scroll
            // value before this step. The check below then holds the wheel there instead of
            // letting it pass further.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }

            // At an end, the scroll is pinned and the velocity set to ±40 toward the inside. The
            // friction step below cuts it to ±20, so the next tick ends the fling.
            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        // Friction moves the speed 20 closer to zero each tick, so 2000 takes 99 ticks to reach
        // 20.
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        // invalidate view message
        mWheelView.getHandler().sendEmptyMessage(1000);
    }

}
