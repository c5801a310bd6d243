/*
 * Draws a grey ring with centered helmet and voice bitmaps, plus a gradient arc that starts at
 * twelve o'clock and sweeps in proportion to currentProgress / max. The constructor loads the
 * bitmaps and takes max from the media maximum volume through AudioUtil. Setters swap bitmaps or
 * progress and call postInvalidate, so callers on any thread can request a redraw.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.AudioUtil;

public class HelmetVoiceCircle extends View {  // 圆形

    private Paint innerPaint;
    /**
     * Stroke width in pixels of the background ring; it also insets the ring and arc radii.
     */
    private int roundWidth = 40;
    private Paint outPaint;
    private RectF oval;
    private ValueAnimator animator;
    private boolean isAnimNow = false;
    private SweepGradient sweepGradient;

    /**
     * Default that the constructor replaces with the media maximum volume.
     */
    private int max = 15;
    private int currentProgress;
    private int currenVocieValue = 0;
    private int direction = 1;

    int[] colors = new int[]{0xff192129, 0xff9ca4ad}; // 设置圆渐变颜色
    Matrix matrix = new Matrix();

    private Bitmap mHelmetBitMap, mBitmapVoice;
    private Paint bitPaint;
    private BitmapFactory.Options options;

    private Context mContext;


    public HelmetVoiceCircle(Context context) {
        this(context, null);
    }

    public HelmetVoiceCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelmetVoiceCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        bitPaint = new Paint();
        innerPaint = new Paint(); // 圆环的辅助画笔
        oval = new RectF(); // 圆弧的范围
        innerPaint.setColor(context.getResources().getColor(R.color.roundProgressBar)); // 辅助圆环的颜色
        innerPaint.setStyle(Paint.Style.STROKE); // 设置为空心
        innerPaint.setStrokeWidth(roundWidth); // 设置圆弧宽度
        innerPaint.setAntiAlias(true);
        outPaint = new Paint();
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setStrokeWidth(10);
        outPaint.setAntiAlias(true);
        outPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角
        options = new BitmapFactory.Options();
        // inScaled false decodes the bitmaps at their pixel size, without density scaling.
        options.inScaled = false;
        mHelmetBitMap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_helmet_head_set_back, options);
        mBitmapVoice = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_voice_blue, options);
        currenVocieValue = AudioUtil.getInstance(mContext).getMediaVolume();
        max = AudioUtil.getInstance(MyApplication.getContext()).getMediaMaxVolume();
        colors = new int[]{mContext.getResources().getColor(R.color.sweep_gradient), mContext.getResources().getColor(R.color.sweep_gradient1)};
    }

    @Override
    protected void onDraw(Canvas canvas) { // 画自建辅助圆环
        super.onDraw(canvas);
        /*
         * 画辅助圆环
         */
        int centre = getWidth() / 2; // 获取圆心x坐标
        // The centre on both axes comes from width, so the ring is centred vertically only when
        // height equals width. With width 400, centre is 200 and radius is 180, so the 40 px ring
        // spans 160 to 200 from the centre.
        int radius = centre - roundWidth / 2; // 圆环半径


        canvas.drawCircle(centre, centre, radius, innerPaint); // 辅助圆环

        //画内部图
        float x = (float) (getWidth() / 2 - mHelmetBitMap.getWidth() / 2);
        float y = (float) (getHeight() / 2 - mHelmetBitMap.getHeight() / 2);

        canvas.drawBitmap(mHelmetBitMap, x, y, bitPaint);//居中画入原图

        x = (float) (getWidth() / 2 - mBitmapVoice.getWidth() / 2);
        y = (float) (getHeight() / 2 - mBitmapVoice.getHeight() / 2);
        canvas.drawBitmap(mBitmapVoice, x, y, bitPaint);//居中画入原图


        if (oval == null) {
            // Insetting by roundWidth / 2 puts the arc on the ring's inner edge. With the example
            // above, the bounds run from 40 to 360, a radius of 160.
            oval = new RectF(centre - radius + roundWidth / 2, centre - radius + roundWidth / 2, centre + radius - roundWidth / 2, centre + radius - roundWidth / 2); // 用于定义的圆弧的形状和大小的界限
        } else {
            oval.set(centre - radius + roundWidth / 2, centre - radius + roundWidth / 2, centre + radius - roundWidth / 2, centre + radius - roundWidth / 2); // 用于定义的圆弧的形状和大小的界限
        }
        // The gradient is built once from the first centre. Rotating it by -90 moves its start
        // from three o'clock to twelve o'clock, where the arc begins at 270 degrees.
        if (null == sweepGradient) {
            sweepGradient = new SweepGradient(centre, centre, colors, null);
            matrix.setRotate(-90, centre, centre);
            sweepGradient.setLocalMatrix(matrix);
            outPaint.setShader(sweepGradient);
        }
        // Integer sweep: progress 5 of max 15 gives 120 degrees.
        canvas.drawArc(oval, 270, 360 * currentProgress / max, false, outPaint); // 根据进度画圆弧
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A new bitmap is decoded on every call: blue when connected, the grey variant otherwise.
     */
    public void changeConnectStatus(boolean connectStatus) {
        //根据连接状态切换音量图标
        if (connectStatus) {
            mBitmapVoice = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_voice_blue, options);
        } else {
            mBitmapVoice = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_voice_unblue, options);
        }
        postInvalidate();
    }

    /**
     * Negative values throw, and no redraw is posted.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        // Values above max are clamped, so 20 with max 15 draws a full circle.
        if (progress > max) {
            progress = max;
        }

        if (progress <= max) {
            currentProgress = progress;
            postInvalidate();
        }
    }

    public synchronized void setHelmetColor(String color) {
        // Only the string "1" selects the black helmet; any other value selects the default image.
        if (color.equals("1")) {  //黑色
            mHelmetBitMap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_helmet_head_set_back_black, options);
        } else {
            mHelmetBitMap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_helmet_head_set_back, options);
        }
        postInvalidate();
    }


}
