/*
 * Draws a color wheel as a ring stroked with a sweep gradient, with tick marks and a draggable
 * pointer, and reports the chosen color to a listener. onMeasure makes the view square and derives
 * the wheel radius and the centering offset that onDraw and onTouchEvent both use. The canvas and
 * touch coordinates are shifted so that the view center is the origin. Dragging updates mAngle in
 * radians, calculateColor interpolates the gradient at that angle into mCenterNewColor, and the
 * listener receives that color on release or cancel if it differs from the last color reported.
 * setColor places the pointer from a color's hue.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.utils.LogUtils;

public class ColorPicker extends View {
    private static final String TAG = "ColorPicker";
    /**
     * This field is static, so all instances share one value; init and each onMeasure overwrite
     * it.
     */
    private static int mColorWheelRadius;
    /**
     * The gradient stops are red, magenta, blue, cyan, green, yellow and red again. The repeated
     * red closes the loop, so angles 0 and 2π give the same color, and calculateColor works over
     * the six segments between the stops.
     */
    private final static int[] COLORS = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFFFF00, 0xFFFF0000};
    private RectF mColorWheelRectangle = new RectF();
    private RectF mCenterRectangle = new RectF();
    private Paint mColorWheelPaint;
    private Paint mPointerColor;
    private Paint mPointerHaloPaint;
    private Paint mDialPaint;
    private int mColorWheelThickness;
    private int mColorPointerRadius;
    private int mColorPointerHaloRadius;
    private int mColorCenterRadius;
    private int mColorCenterHaloRadius;
    private int mDialIntervalDegree;
    private float mTranslationOffset;
    private float mSlopX;
    private float mSlopY;
    /**
     * Pointer angle in radians from the positive x axis. Because y grows downward, the angle
     * increases clockwise. It starts at -π/2, which is the top of the wheel.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private float mAngle;
    private int mCenterNewColor;
    private int mCenterOldColor;
    private OnColorSelectedListener onColorSelectedListener;
    private int oldChangedListenerColor;
    /**
     * Last color passed to onColorSelected, used to suppress repeat callbacks. Colors from
     * calculateColor always have alpha 255, so they never equal the initial 0.
     */
    private int oldSelectedListenerColor;
    private int mDialColor;
    private float mDialWidth;
    private PointF markerPoint;
    private boolean mShowCenterOldColor;
    private boolean mShowPointerBigColor;
    private boolean mUserIsMovingPointer = false;
    /**
     * Set to 1 from a successful ACTION_DOWN until release or cancel. While it is non-zero, onDraw
     * enlarges the pointer and fills it with the current color.
     */
    private int mPointer = 0;

    private int mPreferredColorWheelRadius;
    private int mPreferredColorCenterRadius;
    private int mPreferredColorCenterHaloRadius;

    /**
     * When true, a press on the ring band away from the pointer still starts a drag; when false,
     * such presses are declined and returned to the parent.
     */
    private boolean mTouchAnywhereOnColorWheelEnabled = true;

    public ColorPicker(Context context) {
        super(context);
        // These values must be set before init, which builds the dial paint from mDialColor. An
        // interval of 60 degrees gives a tick every sixth of the circle.
        mDialIntervalDegree = 60;
        mDialColor = Color.WHITE;
        markerPoint = new PointF();
        init(null, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialIntervalDegree = 60;
        mDialColor = Color.WHITE;
        markerPoint = new PointF();
        init(attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDialIntervalDegree = 60;
        mDialColor = Color.WHITE;
        markerPoint = new PointF();
        init(attrs, defStyle);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPicker, defStyle, 0);
        final Resources res = getContext().getResources();
        // Each size comes from the XML attribute when it is set, otherwise from the matching
        // dimension resource.
        mColorWheelThickness = a.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_thickness,
                res.getDimensionPixelSize(R.dimen.color_wheel_thickness));
        // The preferred radii keep the configured values, and onMeasure scales the center radii by
        // the ratio of the measured wheel radius to this preferred one.
        mPreferredColorWheelRadius = mColorWheelRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_radius,
                res.getDimensionPixelSize(R.dimen.color_wheel_radius));
        mPreferredColorCenterRadius = mColorCenterRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_center_radius,
                res.getDimensionPixelSize(R.dimen.color_center_radius));
        mPreferredColorCenterHaloRadius = mColorCenterHaloRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_center_halo_radius,
                res.getDimensionPixelSize(R.dimen.color_center_halo_radius));
        mColorPointerRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_radius,
                res.getDimensionPixelSize(R.dimen.color_pointer_radius));
        mColorPointerHaloRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_halo_radius,
                res.getDimensionPixelSize(R.dimen.color_pointer_halo_radius));
        mDialWidth = a.getDimensionPixelSize(R.styleable.ColorPicker_dial_width,
                res.getDimensionPixelSize(R.dimen.dial_width));
        // The TypedArray must be recycled once every attribute has been read.
        a.recycle();
        mAngle = (float) (-Math.PI / 2);
        LogUtils.d(TAG, "mAngle = " + mAngle);
        // The gradient is centered at (0,0) because onDraw translates the canvas so that the view
        // center is the origin.
        SweepGradient mColorWheelShader = new SweepGradient(0, 0, COLORS, null);
        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorWheelPaint.setShader(mColorWheelShader);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeWidth(mColorWheelThickness);
        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(Color.parseColor("#192129"));
        mPointerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerColor.setColor(Color.WHITE);
        // At -π/2 the wheel fraction is 0.75. That falls halfway between green and yellow and
        // gives ARGB (255,128,255,0).
        mCenterNewColor = calculateColor(mAngle);
        mCenterOldColor = calculateColor(mAngle);
        mShowCenterOldColor = false;
        mShowPointerBigColor = true;
        mPointer = 0;
        mDialPaint = new Paint();
        mDialPaint.setAntiAlias(true);
        mDialPaint.setColor(mDialColor);
        mDialPaint.setStrokeWidth(mDialWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every wheel, tick and pointer coordinate below is relative to the view center.
        canvas.translate(mTranslationOffset, mTranslationOffset);
        canvas.drawOval(mColorWheelRectangle, mColorWheelPaint);
        drawDial(canvas);
        float[] pointerPosition = calculatePointerPosition(mAngle);
        // While dragging, the pointer grows to the center halo radius and is filled with the color
        // under it, inset 3 pixels inside the dark halo. Otherwise it is a small white dot inside
        // its halo.
        if (mShowPointerBigColor && mPointer != 0) {
            mPointerColor.setColor(calculateColor(mAngle));
            canvas.drawCircle(pointerPosition[0], pointerPosition[1], mColorCenterHaloRadius, mPointerHaloPaint);
            canvas.drawCircle(pointerPosition[0], pointerPosition[1], mColorCenterHaloRadius - 3, mPointerColor);
        } else {
            mPointerColor.setColor(Color.WHITE);
            canvas.drawCircle(pointerPosition[0], pointerPosition[1], mColorPointerHaloRadius, mPointerHaloPaint);
            canvas.drawCircle(pointerPosition[0], pointerPosition[1], mColorPointerRadius, mPointerColor);
        }
    }

    /**
     * Draws one tick at the top of the ring and then rotates the canvas by the interval before
     * drawing the next. With 60 degrees, i runs from 0 to 6, so seven lines are drawn and the
     * seventh lands on the first.
     */
    private void drawDial(Canvas canvas) {
        int dials = 360 / mDialIntervalDegree;
        // save and restore undo the accumulated rotation, so the pointer drawn afterwards in
        // onDraw is not rotated.
        canvas.save();
        for (int i = 0; i <= dials; i++) {
            // The ring's stroke is centered on the wheel rectangle's edge, so the tick spans half
            // the thickness on each side of top, which equals -radius.
            float top = mColorWheelRectangle.top - mColorWheelThickness / 2;
            float bottom = mColorWheelRectangle.top + mColorWheelThickness / 2;
            float startX = 0;
            float startY = top;
            float end = 0;
            float endY = bottom;
            canvas.drawLine(startX, startY, end, endY, mDialPaint);
            canvas.rotate(mDialIntervalDegree);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural diameter is the preferred wheel radius plus the pointer halo on each side.
        final int intrinsicSize = 2 * (mPreferredColorWheelRadius + mColorPointerHaloRadius);
        final int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        if (measureModeWidth == MeasureSpec.EXACTLY) {
            width = measureWidth;
        } else if (measureModeWidth == MeasureSpec.AT_MOST) {
            width = Math.min(intrinsicSize, measureWidth);
        } else {
            width = intrinsicSize;
        }
        int height;
        if (measureModeHeight == MeasureSpec.EXACTLY) {
            height = measureHeight;
        } else if (measureModeHeight == MeasureSpec.AT_MOST) {
            height = Math.min(intrinsicSize, measureHeight);
        } else {
            height = intrinsicSize;
        }
        // The view is forced square at the smaller side, and the wheel is fitted inside that
        // square.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        mTranslationOffset = min * 0.5f;
        // This leaves room for the ring thickness and the pointer halo. For example, a side of 600
        // with thickness 20 and halo 30 gives a radius of 300 - 20 - 30 = 250.
        mColorWheelRadius = min / 2 - mColorWheelThickness - mColorPointerHaloRadius;
        mColorWheelRectangle.set(-mColorWheelRadius, -mColorWheelRadius, mColorWheelRadius, mColorWheelRadius);
        int preferred_min = mColorWheelRadius;
        // The center radii scale with the wheel. For example, a preferred wheel radius of 250
        // measured at 125 turns a preferred center radius of 80 into 40.
        mColorCenterRadius = (int) (mPreferredColorCenterRadius * ((float) preferred_min / mPreferredColorWheelRadius));
        mColorCenterHaloRadius = (int) (mPreferredColorCenterHaloRadius * ((float) preferred_min / mPreferredColorWheelRadius));
        mCenterRectangle.set(-mColorCenterRadius, -mColorCenterRadius, mColorCenterRadius, mColorCenterRadius);
    }

    /**
     * Linear interpolation from s to e at fraction p, rounded. For example, s 0, e 255 and p 0.5
     * give 128.
     */
    private int ave(int s, int e, float p) {
        return s + Math.round(p * (e - s));
    }

    /**
     * Converts an angle in radians into a fraction of a turn and blends the two gradient stops
     * that bracket it, channel by channel.
     */
    private int calculateColor(float angle) {
        LogUtils.e(TAG, "得到的：" + angle);
        float v = (float) (angle / (Math.PI * 2));
        LogUtils.e(TAG, "弧度1：" + v);
        // atan2 returns angles in (-π, π] and colorToAngle returns angles in (-2π, 0]. Adding 1 to
        // a negative fraction brings both ranges into [0, 1].
        float unit = v < 0 ? 1 + v : v;
        if (unit <= 0) {
            return COLORS[0];
        }
        if (unit >= 1) {
            return COLORS[COLORS.length - 1];
        }
        LogUtils.e(TAG, "弧度2：" + unit);
        // The integer part of p picks the segment and the remainder blends it. For example, unit
        // 0.75 gives p 4.5, which selects segment 4 (green to yellow) at 0.5.
        float p = unit * (COLORS.length - 1);
        LogUtils.e(TAG, "弧度3：" + p);
        int i = (int) p;
        p -= i;
        LogUtils.e(TAG, "弧度4：" + p);
        int c0 = COLORS[i];
        int c1 = COLORS[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        LogUtils.e(TAG, "弧度5：a:" + a + "r:" + r + "g:" + g + "b:" + b);
        LogUtils.e(TAG, "弧度6：" + Color.red(0xFF0DFB00) + "," + Color.red(0xFF03FFFC));   //十六进制一个1占4个bit
        return Color.argb(a, r, g, b);
    }

    /**
     * Returns the latest color set by a drag or by setColor.
     */
    public int getColor() {
        return mCenterNewColor;
    }

    /**
     * Moves the pointer to the color's hue but stores the passed color unchanged, so getColor
     * returns exactly this value. The listener is not called.
     */
    public void setColor(int color) {
        mAngle = colorToAngle(color);
        LogUtils.w(TAG, "获取：" + mAngle);
        mPointerColor.setColor(Color.WHITE);
        setNewCenterColor(color);
    }

    /**
     * Returns the point at this angle on the wheel circle, relative to the center. For example,
     * -π/2 gives (0, -radius), the top.
     */
    private float[] calculatePointerPosition(float angle) {
        float x = (float) (mColorWheelRadius * Math.cos(angle));
        float y = (float) (mColorWheelRadius * Math.sin(angle));
        return new float[]{x, y};
    }

    private float[] getHSVColorAtPoint(float touchX, float touchY) {
        float absolutePointX = touchX - (this.mColorWheelRectangle.left + (float) this.mColorWheelRadius);
        float absolutePointY = touchY - (this.mColorWheelRectangle.top + (float) this.mColorWheelRadius);
        float distance = (float) Math.sqrt((double) (absolutePointX * absolutePointX + absolutePointY * absolutePointY));
        float angle = (float) (Math.atan2((double) absolutePointY, (double) (-absolutePointX)) / 3.141592653589793D * 180.0D) + 180.0F;
        float sat = Math.max(0.0F, Math.min(1.0F, distance / (float) this.mColorWheelRadius));
        return new float[]{angle, sat, 0.0F};
    }

    private int getColorAtPoint(float touchX, float touchY) {
        float absolutePointX = touchX - (this.mColorWheelRectangle.left + (float) this.mColorWheelRadius);
        float absolutePointY = touchY - (this.mColorWheelRectangle.top + (float) this.mColorWheelRadius);
        float distance = (float) Math.sqrt((double) (absolutePointX * absolutePointX + absolutePointY * absolutePointY));
        float angle = (float) (Math.atan2((double) absolutePointY, (double) (-absolutePointX)) / 3.141592653589793D * 180.0D) + 180.0F;
        float sat = Math.max(0.0F, Math.min(1.0F, distance / (float) this.mColorWheelRadius));
        float[] hsv = new float[]{angle, sat, 1.0F};
        return Color.HSVToColor(hsv);
    }


    /**
     * The hue in degrees is negated and converted to radians so that it lines up with the
     * gradient's clockwise order. For example, blue with hue 240 gives -4π/3, which calculateColor
     * maps to fraction 1/3, the blue stop.
     */
    private float colorToAngle(int color) {
        float[] colors = new float[3];
        Color.colorToHSV(color, colors);
        LogUtils.w(TAG, "获取1：" + -colors[0]);
        LogUtils.w(TAG, "获取2：a:" + Color.alpha(color) + "r:" + (color & 0xFF0000) / (1 << 16) + "g:" + (color & 0xFF00) / (1 << 8) + "b:" + (color & 0xFF) / (1));

        return (float) Math.toRadians(-colors[0]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture is claimed from the parents up front and released again on each path that
        // returns false.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        // Shifts the touch point into the center-origin coordinates used for drawing.
        float x = event.getX() - mTranslationOffset;
        float y = event.getY() - mTranslationOffset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float[] pointerPosition = calculatePointerPosition(mAngle);
                // The hit test is a square box of half-width equal to the halo radius around the
                // pointer, not a circle.
                if (x >= (pointerPosition[0] - mColorPointerHaloRadius) && x <= (pointerPosition[0] + mColorPointerHaloRadius)) {
                    if (y >= (pointerPosition[1] - mColorPointerHaloRadius) && y <= (pointerPosition[1] + mColorPointerHaloRadius)) {
                        // The finger's offset from the pointer center is kept so that moves carry
                        // the pointer along without it jumping to the finger.
                        mSlopX = x - pointerPosition[0];
                        mSlopY = y - pointerPosition[1];
                        mUserIsMovingPointer = true;
                        mPointer = 1;
                        invalidate();
                        return true;
                    }
                }
                if (x >= -mColorCenterRadius && x <= mColorCenterRadius && y >= -mColorCenterRadius && y <= mColorCenterRadius && mShowCenterOldColor) {
                    setColor(getOldCenterColor());
                    invalidate();
                } else {
                    // Accepts presses within one halo radius of the ring line. For example, a
                    // radius of 250 and a halo of 30 accept distances from 220 to 280.
                    double sqrt = Math.sqrt((double) ((x * x) + (y * y)));
                    if (!(sqrt <= ((double) (mColorWheelRadius + mColorPointerHaloRadius)) && sqrt >= ((double) (mColorWheelRadius - mColorPointerHaloRadius))) || !mTouchAnywhereOnColorWheelEnabled) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        // With zero slop, the first move snaps the pointer onto the finger's
                        // direction.
                        mSlopX = 0;
                        mSlopY = 0;
                        mUserIsMovingPointer = true;
                        mPointer = 1;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mUserIsMovingPointer) {
                    // Only the direction from the center matters, so the pointer stays on the ring
                    // however far the finger strays.
                    mAngle = (float) Math.atan2(y - mSlopY, x - mSlopX);
                    mPointerColor.setColor(calculateColor(mAngle));
                    mCenterNewColor = calculateColor(mAngle);
                    // setNewCenterColor stores the same color again and triggers a redraw; the
                    // listener is not called during the drag.
                    setNewCenterColor(mCenterNewColor);
                    invalidate();
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                mUserIsMovingPointer = false;
                // The listener fires only once the drag ends, and only when the color differs from
                // the last one it received.
                if (onColorSelectedListener != null && mCenterNewColor != oldSelectedListenerColor) {
                    onColorSelectedListener.onColorSelected(mCenterNewColor);
                    oldSelectedListenerColor = mCenterNewColor;
                }
                mPointer = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports its color the same way as a release.
                if (onColorSelectedListener != null && mCenterNewColor != oldSelectedListenerColor) {
                    onColorSelectedListener.onColorSelected(mCenterNewColor);
                    oldSelectedListenerColor = mCenterNewColor;
                }
                mPointer = 0;
                break;
        }
        // Every action not refused above, including ones not handled by the switch, is consumed.
        return true;
    }

    public int getOldCenterColor() {
        return mCenterOldColor;
    }

    /**
     * Stores the color and redraws without notifying the listener.
     */
    public void setNewCenterColor(int color) {
        mCenterNewColor = color;

        if (color != oldChangedListenerColor) {
            oldChangedListenerColor = color;
        }
        invalidate();
    }

    /**
     * Receives the chosen color when a drag ends by release or cancel.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
