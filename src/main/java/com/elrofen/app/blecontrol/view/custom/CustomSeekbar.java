/*
 * Draws a horizontal gear selector with a grey track, a gradient fill up to the current stop, a
 * knob, one dot per stop and a label under each dot. The stop labels must be supplied with
 * initData before the view is measured, because onMeasure divides the usable width into equal
 * steps from the label count. Touches snap cur_sections to a stop index and trigger a redraw. On
 * finger lift, the final index is passed to the ResponseOnTouch listener, and setProgress lets
 * callers move the selection from outside.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.SystemUtils;

import java.util.ArrayList;

/**
 * The stops sit at x = bitMapHeight + perWidth * i, so index 0 is at the left inset and the last
 * index is at width - bitMapHeight.
 */
public class CustomSeekbar extends View {
    private final String TAG = CustomSeekbar.class.getSimpleName();
    private Paint mPaint, mTextPaint, buttonPaint;
    private ResponseOnTouch responseOnTouch;
    private Bitmap bitmap, thumb, spot, spot_on;
    private Canvas canvas;
    private int width, height;
    private int downX = 0, downY = 0, upX = 0, upY = 0, moveX = 0, moveY = 0;
    private int textSize;
    private float scale = 0;
    private int perWidth = 0;
    private ArrayList<String> section_title;
    private float textWidth = 0;// 每段文字间距
    /**
     * Index of the selected stop, counted from 0, not a count of stops.
     */
    private int cur_sections = 2;// 当前档位
    /**
     * Replaced in the constructor by half the knob height, which is then used as the horizontal
     * inset at both track ends.
     */
    private int bitMapHeight = 38;

    private int[] colors = {0xFFDF5600, 0x33000000, 0xFFFFFFFF};
    private int color[] = {Color.parseColor("#8534FC"), Color.parseColor("#69BBFC"), Color.parseColor("#64F180"),
            Color.parseColor("#ADF681"), Color.parseColor("#FCFD84"), Color.parseColor("#FD5B44")};
    private float position[] = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};

    public CustomSeekbar(Context context) {
        this(context, null, 0);
        // This runs after the three-argument constructor has set cur_sections to 1, so views
        // created in code start at index 2.
        cur_sections = 2;
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        section_title = new ArrayList<>();
        cur_sections = 1;
        bitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_gears_knob);
        spot = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_gears_selected);
        spot_on = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_gears_default);
        // Half the knob height serves as the margin, so the knob centred on an end stop stays
        // within the view.
        bitMapHeight = thumb.getHeight() / 2;
        textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // 准备画笔
        mPaint = new Paint(Paint.DITHER_FLAG);// 设置画笔
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3);// 设置画笔宽度
        mTextPaint = new Paint(Paint.DITHER_FLAG);// 设置文本画笔
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);// 设置文本大小
        mTextPaint.setColor(getResources().getColor(R.color.battery_information));// 设置文本颜色
        mTextPaint.setTextAlign(Paint.Align.CENTER);// 设置文本对齐方式
        mTextPaint.setStyle(Paint.Style.FILL);// 设置填充
        mTextPaint.setFakeBoldText(true);
        buttonPaint = new Paint(Paint.DITHER_FLAG);
        buttonPaint.setAntiAlias(true);
    }

    /**
     * Labels are appended, not replaced, so a second call adds duplicates and changes the step
     * count. The first flag picks the three drive labels, and the second picks the four-speed set
     * over the three-speed set.
     */
    public void initData(boolean isd, boolean isde) {
        String[] stringData;
        if (isd) {
            stringData = new String[]{"AWD", "FWD", "RWD"};
        } else {
            if (isde) {
                if(SystemUtils.currentLanguage(MyApplication.getContext()).equals("en")){
                    stringData = new String[]{"ECO", "Standard", "HighSpeed", "Boost"};
                } else {
                    stringData = new String[]{"ECO", "LowSpeed", "HighSpeed", "Boost"};
                }
            } else {
                stringData = new String[]{"ECO", "LowSpeed", "HighSpeed"};
            }
        }
        for(int i = 0; i < stringData.length; i++){
            section_title.add(stringData[i]);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        width = widthSize;
        scale = Math.max((float) (widthSize / 1080), (float) (heightSize / 1920));
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        setMeasuredDimension(width, height);
        int thumbWidth = (section_title.size() == 3)?2:3;
        // With at least two labels, the inner width is split into size - 1 steps. For example,
        // width 1080, inset 40 and 3 labels give perWidth = 1000 / 2 = 500.
        perWidth = (width - bitMapHeight * 2) / (section_title.size() - 1);
        // Label spacing also subtracts part of the knob width: half of it for three labels, a
        // third otherwise. With a 60 px knob in the example above, textWidth = (1000 - 30) / 2 =
        // 485.
        textWidth = (width - bitMapHeight * 2 - thumb.getWidth() *1/thumbWidth) / (section_title.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.reset();// 让画笔复原
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(20);
        mPaint.setColor(colors[1]);
        // The background track spans the whole inset width, a third of the way down the view and
        // 20 px tall.
        canvas.drawRoundRect(new RectF(bitMapHeight, height * 1/3, width - bitMapHeight, height * 1/3 + 20), 20, 20, mPaint);
        LinearGradient gradient = new LinearGradient(0, 0, getWidth(), 400, color, position, Shader.TileMode.CLAMP);
        mPaint.setColor(colors[2]);
        mPaint.setShader(gradient);
        // The coloured fill ends at the selected stop, since (cur - 1) * perWidth + perWidth
        // equals cur * perWidth.
        canvas.drawRoundRect(new RectF(bitMapHeight, height * 1/3, bitMapHeight + ((cur_sections - 1) * perWidth + perWidth), height * 1/3 + 20), 20, 20, mPaint);
        // The knob is centred horizontally on the selected stop.
        canvas.drawBitmap(thumb, bitMapHeight + ((cur_sections - 1) * perWidth + perWidth) - thumb.getWidth() / 2, height * 1/4, buttonPaint);
        for (int i = 0; i < section_title.size(); i++) {
            canvas.drawText(section_title.get(i), bitMapHeight + textWidth * i, height * 4/5, mTextPaint);
            if (i == cur_sections) {
                // Both dot images are offset by the width of spot_on, so they are centred on the
                // stop only if the two images are the same width.
                canvas.drawBitmap(spot, bitMapHeight - spot_on.getWidth() / 2 + perWidth * i, height * 3/5, buttonPaint);
            } else {
                canvas.drawBitmap(spot_on, bitMapHeight - spot_on.getWidth() / 2 + perWidth * i, height * 3/5, buttonPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture, so this view keeps receiving MOVE and UP events after
        // DOWN.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                responseTouch(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                responseTouch(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                responseTouch(upX, upY);
                // The listener is called only on lift and must have been set beforehand.
                responseOnTouch.onTouchResponse(cur_sections);
                break;
        }
        return true;
    }

    private void responseTouch(int x, int y) {
        // Any touch within half an inset of the right edge selects the last stop.
        if(x > width - bitMapHeight/2){
            cur_sections = section_title.size() - 1;
        }else{
            // Adding a third of a step moves the selection to the next stop once the touch passes
            // two thirds of a step. With perWidth 300, x = 200 gives (200 + 100) / 300 = 1, while
            // x = 190 gives 0.
            cur_sections = Math.max(0, (x + (perWidth/3))/perWidth);
        }
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch touch) {
        this.responseOnTouch = touch;
    }

    public interface ResponseOnTouch {
        void onTouchResponse(int cur_percent);
    }

    public void setProgress(int progress) {
        // The value is stored as the stop index exactly as given and then drawn on the next pass.
        this.cur_sections = progress;
        invalidate();
    }
}
