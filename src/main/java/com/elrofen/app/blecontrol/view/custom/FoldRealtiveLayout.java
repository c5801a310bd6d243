/*
 * A RelativeLayout that folds its own height between zero and the height it had at its first
 * layout, animating the change. Construction posts a task that records that height in viewHeight
 * once the view is laid out, then shrinks the view to zero. expand, collapse and toggleExpand set
 * mIsExpand and run a 300 ms linear height animation. They do so only after
 * setmSupportExpand(true); otherwise they do nothing and the flag keeps its value.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class FoldRealtiveLayout extends RelativeLayout {

    private boolean mIsExpand = false;
    private boolean mSupportExpand = false;
    /**
     * Full height read on the first post-layout pass and used as the expanded target; it stays 0
     * until that task runs, so expanding earlier animates from 0 to 0.
     */
    private int viewHeight;
    private View layoutView;
    public FoldRealtiveLayout(Context context) {
        super(context);
        initView();
    }

    public FoldRealtiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor and the one-argument one capture the full height and start collapsed.
        initView();
    }

    public FoldRealtiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        layoutView = this;
        setViewDimensions();
    }

    public boolean getmSupportExpand() {
        return mSupportExpand;
    }

    public void setmSupportExpand(boolean mSupportExpand) {
        this.mSupportExpand = mSupportExpand;
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.requestLayout();
    }

    private void setViewDimensions() {
        layoutView.post(new Runnable() {
            @Override
            public void run() {
                if (viewHeight <= 0) {
                    viewHeight = layoutView.getHeight();
                    Log.i("-----3333", viewHeight+"");
                    // Resolves to the one-argument instance overload, so it resizes layoutView
                    // itself through its existing layout params.
                    setViewHeight(0); //设置为收起
                }
            }
        });
    }

    //动画切换显示与收起状态
    private void animateToggle() {

        ValueAnimator animator;
        // Each run starts from a fixed end, not the current height: with viewHeight 200, expanding
        // always goes 0 to 200, even if a collapse was halfway, so the height can jump before
        // animating.
        if (mIsExpand) {
            animator = ValueAnimator.ofFloat(0, viewHeight);
        } else {
            animator = ValueAnimator.ofFloat(viewHeight, 0);
        }
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float floatValue = (float) animation.getAnimatedValue();
                // The animated float is truncated, so 133.7 becomes a height of 133.
                setViewHeight((int) floatValue);
            }
        });
        animator.start();
    }

    public void setViewHeight(int height) {
        ViewGroup.LayoutParams paramsV = layoutView.getLayoutParams();
        paramsV.height = height;
        layoutView.requestLayout();
    }

    public boolean ismIsExpand() {
        return mIsExpand;
    }

    public void collapse() {
        if (mSupportExpand) {
            mIsExpand = false;
            animateToggle();
        }
    }


    public void expand() {
        if (mSupportExpand) {
            mIsExpand = true;
            animateToggle();
        }
    }

    //当前显示收起则expand(),当前为显示则collapse()
    public void toggleExpand() {
        // Relies on expand and collapse to check mSupportExpand, so with support off this call
        // changes nothing.
        if (mIsExpand) {
            collapse();
        } else {
            expand();
        }
    }

}
