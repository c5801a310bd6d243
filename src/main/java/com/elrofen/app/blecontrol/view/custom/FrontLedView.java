/*
 * Draws a front-lamp shape: a closed curved outline whose points are scaled from a 375 by 288
 * reference layout, stroked twice as a faint halo and then filled. A java.util.Timer ticks every
 * 70 ms and either fades the alpha up and down or blinks it on and off. Each tick rebuilds mColor
 * from the RGB kept in oldColor and posts invalidate to the UI thread. endAnim stops the timer and
 * puts the base color back.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elrofen.baseapp.utils.DisplayUtils;
import com.elrofen.baseapp.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 前灯
 */
public class FrontLedView extends View {

    private static final String TAG = "FrontLedView";
    public static final int MODE_BREATH = 0;   //呼吸模式
    public static final int MODE_TWINKLE = 1;  //闪烁模式

    private int mColor = 0xFFFF0000;
    private Path path;
    private Paint mPaint;
    private int width = 0;
    private int height = 0;

    /**
     * Reference coordinates for a 375 by 288 layout. For example, a 750 px wide view gets left =
     * 79 * 750 / 375 = 158.
     */
    private int leftX = 79;
    private int rightX = 214;
    private int widthX = 375;
    private int topY = 103;
    private int bottomY = 108;
    private int heightY = 288;

    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    private int centerX = 0;
    private int centerY = 0;
    private Timer timer;
    private TimerTask task;
    /**
     * Base color whose RGB every animation step reuses and which endAnim restores into mColor.
     */
    private int oldColor = 0;
    private final int MAX_LIGHT = 50;
    /**
     * Brightness step for changeLight, kept between 10 and MAX_LIGHT.
     */
    private int light = 50;
    private boolean isAdd = false;
    /**
     * Alpha on a 0..100 scale, multiplied by 2.55 to reach 0..255.
     */
    private int alpha = 100;
    private int mMode = MODE_BREATH;
    private boolean isShow = false;
    /**
     * Tick counter that slows twinkle toggling to every sixth tick.
     */
    private int count = 0;

    public FrontLedView(Context context) {
        this(context, null);
    }

    public FrontLedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrontLedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FrontLedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) return;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 1));
        mPaint.setAntiAlias(true);

        oldColor = mColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        left = leftX * width / widthX;
        right = rightX * width / widthX;

        top = topY * height / heightY;
        bottom = height * bottomY / heightY;

        // Control point for both curves, at x 110 and y 95 in reference units.
        centerX = width * 110 / widthX;
        centerY = height * 95 / heightY;

        initPath();
    }

    private void initPath() {
        int leftOffset = DisplayUtils.dip2px(getContext(), 2);
        int cornerSize = DisplayUtils.dip2px(getContext(), 1);
        path = new Path();
        path.moveTo(left, top + leftOffset);
        // The curve bends toward (centerX, centerY), then short cornerSize curves round off the
        // right-hand corners.
        path.quadTo(centerX, centerY, right - cornerSize, top);
        path.quadTo(right, top, right, top + cornerSize);
        path.quadTo(right, bottom, right - cornerSize, bottom);
        // The control point sits (centerY - top) below bottom, the same offset the top curve's
        // control has from top, so the bottom edge follows the top edge's bend.
        path.quadTo(centerX, ((centerY - top) + (bottom)), left, bottom + leftOffset);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 2));
        // With alpha 100 this gives 76, and the outer halo below gives 25; the value is shifted
        // into the top byte over oldColor's RGB.
        int strokeAlpha = (int) (alpha * 2.55 * 0.3);  //描边 外线
        mPaint.setColor((Math.min(255, Math.max(0, strokeAlpha)) << 24) + (oldColor & 0x00FFFFFF));
        canvas.drawPath(path, mPaint);

        mPaint.setStrokeWidth(DisplayUtils.dip2px(getContext(), 4));
        strokeAlpha = (int) (alpha * 2.55 * 0.1);  //描边外虚线
        mPaint.setColor((Math.min(255, Math.max(0, strokeAlpha)) << 24) + (oldColor & 0x00FFFFFF));
        canvas.drawPath(path, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // The fill uses mColor, which carries the animated alpha.
        mPaint.setColor(mColor);       //填充内容
        canvas.drawPath(path, mPaint);
    }

    public void startAnim() {
        // A second call while running is ignored, so only one timer exists.
        if (null != timer) return;
        oldColor = mColor;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The mode is read on each tick on the timer thread, so invalidate must be posted
                // to the UI thread.
                if (mMode == MODE_BREATH) {
                    changeTrans();
                } else {
                    changeByTwinkle();
                }
            }
        };
        timer.schedule(task, 100, 70);
    }

    public void changeTrans() {
        // The color uses alpha before it is stepped. With steps of 4, a full fade from 100 to 0
        // takes 25 ticks, about 1.75 s.
        mColor = (Math.min(255, Math.max(0, (int) (alpha * 2.55))) << 24) + (oldColor & 0x00FFFFFF);
        if (isAdd) {
            alpha += 4;
        } else {
            alpha -= 4;
        }
        if (alpha <= 0) {
            alpha = 0;
            isAdd = true;
        } else if (alpha > 100) {
            alpha = 100;
            isAdd = false;
        }

        post(this::invalidate);
    }

    public void changeMode(int mode) {
        // An unchanged mode leaves any running animation alone; otherwise the timer is restarted.
        if (mMode == mode) return;
        mMode = mode;
        if (isAnim()) {
            endAnim();
            startAnim();
        }
    }

    public void changeLight() {
        float[] hsv = new float[3];
        Color.colorToHSV(oldColor, hsv);
        // Brightness is light / MAX_LIGHT, so light 25 gives value 0.5.
        if (light != 0)
            hsv[2] = 1.0f * light / MAX_LIGHT;
        else hsv[2] = 0;
        if (isAdd) {
            light++;
        } else {
            light--;
        }
        if (light < 10.0f) {
            light = 10;
            isAdd = true;
        } else if (light >= MAX_LIGHT) {
            light = MAX_LIGHT;
            isAdd = false;
        }

        mColor = Color.HSVToColor(hsv);

        // Formatting only the low 24 bits and parsing them as a six-digit color makes the result
        // fully opaque.
        String colorStr = String.format("%06X", 0x00FFFFFF & mColor);
        LogUtils.i(TAG, "转换之后的颜色：" + colorStr);
        mColor = Color.parseColor("#" + colorStr);
        post(this::invalidate);
    }

    private void changeByTwinkle() {
        count++;
        // Only every sixth 70 ms tick toggles, so the lamp flips about every 420 ms.
        if (count % 6 != 0) return;
        if (isShow) {
            alpha = 100;
        } else {
            alpha = 0;
        }
        isShow = !isShow;

        mColor = (Math.min(255, Math.max(0, (int) (alpha * 2.55))) << 24) + (oldColor & 0x00FFFFFF);
        post(this::invalidate);
    }

    public boolean isAnim() {
        return (null != timer);
    }

    public void endAnim() {
        if (!isAnim()) return;
        // Restores the base color without posting a redraw.
        mColor = oldColor;
        task.cancel();
        timer.cancel();
        timer = null;
    }

    public void setColor(int color) {
        mColor = color;
        // oldColor also changes, so a running animation uses the new RGB from its next tick.
        oldColor = mColor;
        post(this::invalidate);
    }
}
