/*
 * Custom View that draws a small circular activation indicator. It paints a gradient centre dot,
 * then a full track ring, then a progress ring over it. The ring is sized from circleWidth alone,
 * which leaves a margin of circleWidth/2 inside the view's edge. setColors selects static or
 * animated mode. Animated mode sweeps a gradient arc in from 0 to 360 degrees, then shows a solid
 * ring under a rotating highlight arc, redrawing every 10 ms and advancing currentProgress and
 * topCurProgress once per frame.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.ScreenUtils;

public class ForcedSmallActivateCircle  extends View {
    private static final String TAG = "ForcedActivateCircle";
    //圆的半径
    private int roundRadius = 40;
    //新进度条的宽度
    private int circleWidth = 20;
    //是否是异步加载
    private boolean isAnimNow = false;
    //最大进度
    private int max = 100;
    //当前的角度
    private int currentProgress = 0;
    //如果当前是顶层的动画，则此为动画的自增当前角度
    private int topCurProgress = 1;
    //圆心Paint
    private Paint bitPaint;
    //进度条底
    private Paint firstOutPaint;
    //进度条
    private Paint outPaint;
    //上半部分进度条
    private Paint topOutPaint;
    private Context mContext;
    //颜色设置
    int[] colors = {Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"), Color.parseColor("#48DAFA")};
    //同步加载，上层一排的颜色
    int[] topColors = {0x00000000, Color.parseColor("#DBF8FF"),0x00000000, 0x00000000};

    private int centre = 0;
    private int innerRadius = 0;
    private RectF oval;


    public ForcedSmallActivateCircle(Context context) {
        this(context, null);
    }

    public ForcedSmallActivateCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes are converted from dp once: a 9 dp centre dot radius and a 12 dp stroke shared by the
     * track, progress and highlight layers.
     */
    public ForcedSmallActivateCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        roundRadius = ScreenUtils.dip2px(context, 9);
        circleWidth = ScreenUtils.dip2px(mContext, 12);

        //圆心
        bitPaint = new Paint();
        bitPaint.setStyle(Paint.Style.FILL);
        bitPaint.setAntiAlias(true);

        oval = new RectF();

        //进度条
        outPaint = new Paint();
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setStrokeWidth(circleWidth);
        outPaint.setAntiAlias(true);
        outPaint.setStrokeCap(Paint.Cap.ROUND);

        //第二层进度条（底层）
        firstOutPaint = new Paint();
        firstOutPaint.setStyle(Paint.Style.STROKE);
        firstOutPaint.setStrokeWidth(circleWidth);
        firstOutPaint.setAntiAlias(true);
        firstOutPaint.setStrokeCap(Paint.Cap.ROUND);
        firstOutPaint.setColor(context.getResources().getColor(R.color.activate_down));

        //为了实现圆的旋转一次，同步加载的动画
        topOutPaint = new Paint();
        topOutPaint.setStyle(Paint.Style.STROKE);
        topOutPaint.setStrokeWidth(circleWidth);
        topOutPaint.setAntiAlias(true);
        topOutPaint.setStrokeCap(Paint.Cap.ROUND);
        topOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centre = getWidth() / 2; //获取圆心的x坐标
        // Width 200 with circleWidth 36 gives centre 100 and innerRadius 64; the stroke is centred
        // on that radius, spanning 46 to 82 and leaving an 18 px margin.
        innerRadius = centre-circleWidth; //圆环的半径
        setCentrePaint(canvas);
        if (oval == null) {
            oval = new RectF(centre - innerRadius , centre - innerRadius, centre + innerRadius, centre
                    + innerRadius); //用于定义的圆弧的形状和大小的界限
        } else {
            // oval exists from the constructor, so its fields are rewritten in place each frame
            // instead of allocating a new rectangle.
            oval.left = centre - innerRadius ;
            oval.top = centre - innerRadius ;
            oval.right = centre + innerRadius ;
            oval.bottom = centre + innerRadius ;
        }

        setUnderCircle(canvas);
        if (isAnimNow) {
            // Including max lets the final frame draw the full 360-degree sweep; the next frame,
            // at progress 101, switches to the solid ring plus highlight.
            if (currentProgress <= max) {
                setProgressCircle(canvas,true);
            } else{
                setProgressCircle(canvas,false);
                setTopProgressCircle(canvas);
            }
            // Reschedules a redraw about every 10 ms only while animating; static mode draws once
            // per setColors call or system redraw.
            postInvalidateDelayed(10);
        } else {
            setProgressCircle(canvas,false);
        }

    }

    private void setTopProgressCircle(Canvas canvas) {
        SweepGradient sweepGradient = new SweepGradient(centre, centre, topColors, null);
        Matrix gradientMatrix = new Matrix();
        //渐变色在旋转
        gradientMatrix.setRotate(180 + topCurProgress * 360 / max, centre, centre);
        sweepGradient.setLocalMatrix(gradientMatrix);
        topOutPaint.setShader(sweepGradient);
        canvas.drawArc(oval, 180 + topCurProgress * 360 / max, 350, false, topOutPaint);
        topCurProgress += 1;
        // Wrapping at max gives one full revolution every 100 frames.
        if (topCurProgress == max)
            topCurProgress = 0;
    }

    private void setProgressCircle(Canvas canvas,boolean isTopAnim) {
        if (isTopAnim){
            SweepGradient sweepGradient = new SweepGradient(centre, centre, colors, null);
            Matrix gradientMatrix = new Matrix();
            gradientMatrix.setRotate(-90, centre, centre);
            sweepGradient.setLocalMatrix(gradientMatrix);
            outPaint.setShader(sweepGradient);
            // Integer sweep: progress 50 gives 50*360/100 = 180 degrees, half the ring.
            canvas.drawArc(oval, -90, currentProgress * 360 / max, false, outPaint);
            currentProgress += 1;
        }else if (isAnimNow){
            //异步加载则，渐变色的中间的颜色
            outPaint.setShader(null);
            outPaint.setColor(colors[1]);
            canvas.drawArc(oval, -90, 360, true, outPaint);
        }else{
            SweepGradient sweepGradient = new SweepGradient(centre, centre, colors, null);
            Matrix gradientMatrix = new Matrix();
            gradientMatrix.setRotate(-90, centre, centre);
            sweepGradient.setLocalMatrix(gradientMatrix);
            outPaint.setShader(sweepGradient);
            canvas.drawArc(oval, -90, 360, true, outPaint);
        }
    }

    private void setUnderCircle(Canvas canvas) {
        canvas.drawArc(oval, -90, 360, false, firstOutPaint);
    }

    private void setCentrePaint(Canvas canvas) {
        // The dot's gradient runs vertically from colors[0] at its top edge to colors[1] at its
        // bottom, clamped beyond them.
        LinearGradient linearGradient = new LinearGradient(centre, centre - roundRadius, centre, centre + roundRadius, colors[0], colors[1], Shader.TileMode.CLAMP);
        bitPaint.setShader(linearGradient);
        canvas.drawCircle(centre, centre, roundRadius, bitPaint);
    }

    /**
     * Stores the caller's array, which needs at least two entries since colors[0] and colors[1]
     * are read. Resetting both counters restarts the sweep-in, and postInvalidate lets callers run
     * off the UI thread.
     */
    public synchronized void setColors(int[] colors, boolean animNow) {
        if (colors == null)
            throw new IllegalArgumentException("colors not less than null");
        this.colors = colors;
        isAnimNow = animNow;
        currentProgress = 0;
        topCurProgress = 1;
        this.postInvalidate();
    }
}
