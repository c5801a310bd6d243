package com.elrofen.app.blecontrol.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow made through a Builder: content view, size, dimming of the activity behind it,
 * animation and outside touch. ViewInterFace hands the content view to the caller once, in
 * creat(), before the window is shown.
 */
public class CustomPopWindow extends PopupWindow {

    private final Context mContext;
    /**
     * Alpha of the activity window while the popup shows; 1 leaves it undimmed.
     */
    private final float mBackGroundLevel;

    private CustomPopWindow(Builder builder) {
        super(builder.mView, builder.mWidth, builder.mHeight);
        mContext = builder.mContext;
        mBackGroundLevel = builder.mBackGroundLevel;
        if (builder.mAnimationStyle != 0) {
            setAnimationStyle(builder.mAnimationStyle);
        }
        // A background lets the window see touches outside its content.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.mOutSideTouchable);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(mBackGroundLevel);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setWindowAlpha(mBackGroundLevel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params.alpha == alpha) {
            return;
        }
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Gives the caller the content view and the popup, to find children and attach listeners.
     * layoutResId is 0, as the content is always handed over as a view.
     */
    public interface ViewInterFace {
        void getChildView(View view, int layoutResId, PopupWindow popupWindow);
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float mBackGroundLevel = 1.0f;
        private int mAnimationStyle;
        private boolean mOutSideTouchable;
        private ViewInterFace mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            mBackGroundLevel = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            mAnimationStyle = animationStyle;
            return this;
        }

        public Builder setOutSideTouchable(boolean touchable) {
            mOutSideTouchable = touchable;
            return this;
        }

        public Builder setViewOnClickListener(ViewInterFace listener) {
            mListener = listener;
            return this;
        }

        public CustomPopWindow creat() {
            CustomPopWindow popWindow = new CustomPopWindow(this);
            if (mListener != null && mView != null) {
                mListener.getChildView(mView, 0, popWindow);
            }
            return popWindow;
        }
    }
}
