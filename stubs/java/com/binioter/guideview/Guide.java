/*
 * A bare rectangle is cut out of the dim layer, with no rounded or circular highlight, padding or
 * enter and exit animation, unlike GuideView, whose builder offers these.
 */
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stands in for GuideView's Guide (binioter GuideView is not served): a
 * full-screen layer over the activity that dims everything but the target view and shows the
 * components' tip views beside it.
 */
public class Guide {

    private GuideBuilder builder;
    private Overlay overlay;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        if (builder == null || overlay != null) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        overlay = new Overlay(activity);
        int[] rootPos = new int[2];
        int[] targetPos = new int[2];
        root.getLocationInWindow(rootPos);
        builder.target.getLocationInWindow(targetPos);
        overlay.hole.set(targetPos[0] - rootPos[0], targetPos[1] - rootPos[1],
                targetPos[0] - rootPos[0] + builder.target.getWidth(), targetPos[1] - rootPos[1] + builder.target.getHeight());
        for (Component component : builder.components) {
            View tip = component.getView(LayoutInflater.from(activity));
            tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.leftMargin = tipX(component, tip.getMeasuredWidth(), overlay.hole) + component.getXOffset();
            lp.topMargin = tipY(component, tip.getMeasuredHeight(), overlay.hole) + component.getYOffset();
            overlay.addView(tip, lp);
        }
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    private static int tipX(Component c, int w, Rect t) {
        switch (c.getAnchor()) {
            case 1:
                return t.left - w;
            case 3:
                return t.right;
            default:
                return align(c.getFitPosition() & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT, t.left, t.right, w);
        }
    }

    private static int tipY(Component c, int h, Rect t) {
        switch (c.getAnchor()) {
            case 2:
                return t.top - h;
            case 4:
                return t.bottom;
            default:
                return align(c.getFitPosition() & Gravity.VERTICAL_GRAVITY_MASK, Gravity.CENTER_VERTICAL, Gravity.BOTTOM, t.top, t.bottom, h);
        }
    }

    /**
     * Places a tip of the given size along one side of the target: centred, at its end, or at
     * its start.
     */
    private static int align(int gravity, int center, int end, int start, int stop, int size) {
        if (gravity == center) {
            return (start + stop - size) / 2;
        }
        return gravity == end ? stop - size : start;
    }

    public void dismiss() {
        if (overlay == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        overlay = null;
        if (builder != null && builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    /**
     * Lets go of the target, the components and the listener.
     */
    public void clear() {
        builder = null;
    }

    private class Overlay extends FrameLayout {
        final Rect hole = new Rect();
        private final Paint paint = new Paint();

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(Color.argb(builder.alpha, 0, 0, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, hole.top, paint);
            canvas.drawRect(0, hole.bottom, w, h, paint);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
            canvas.drawRect(hole.right, hole.top, w, hole.bottom, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (builder != null && !builder.overlayTarget && hole.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP && builder != null && builder.autoDismiss) {
                dismiss();
            }
            return true;
        }
    }
}
