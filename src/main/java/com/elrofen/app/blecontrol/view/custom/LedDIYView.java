/*
 * Draws a 6-row by 16-column grid of round LEDs, lets the user tap them and exchanges their
 * colours as a flat 96-entry array. onMeasure derives every centre and the radius from the view
 * size, and onDraw paints each LED from nowShow. Touch events hit-test against those centres,
 * report the LED to a listener, and track whether the finger stayed on one LED. setPositionColor
 * reads that touch state to decide whether a colour is set or toggled back to the default.
 * getColors and setColors convert between the grid and a serpentine order.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrofen.baseapp.utils.LogUtils;

public class LedDIYView extends View {
    private static final String TAG = "LedDIYView";

    private int width = 0;
    private int height;
    private Paint mPaint;
    /**
     * 灯珠半径
     */
    private float cR;
    //默认颜色
    private final int COLOR_DEFAULT = Color.parseColor("#eaeaec");
    /**
     * 定义一个灯珠坐标（全局）
     */
    private final Position[][] listCircle = new Position[6][16];
    /**
     * 偏移单位
     */
    private final float[] offs = {5f, 3.5f, 2.5f, 2f, 1.5f, 1f, 0.5f, 0f, 0f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3.5f, 5f};
    /**
     * 默认灯的颜色
     */
    private final int[][] DEFAULT_LED = {

            {COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT},
            {COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT},
            {COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT},
            {COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,},
            {COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,},
            {COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,
                    COLOR_DEFAULT,},};
    /**
     * 显示用颜色
     */
    private final int[][] nowShow = new int[6][16];

    public LedDIYView(Context context) {
        this(context, null);
    }

    public LedDIYView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LedDIYView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LedDIYView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(attrs);
    }

    private void initAttr(AttributeSet attrs) {

        copyDataToNow(DEFAULT_LED);
        if (attrs == null)
            return;
        //初始化画笔的属性
        mPaint = new Paint();
        //设置画笔的抗锯齿
        mPaint.setAntiAlias(true);
        //设置画笔的线宽
        mPaint.setStrokeWidth(1f);
        //设置画笔样式
        mPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Copies row by row so nowShow keeps its own arrays and later edits never write into the
     * source.
     */
    private void copyDataToNow(int[][] data) {
        for (int i = 0; i < nowShow.length; i++) {
            System.arraycopy(data[i], 0, nowShow[i], 0, nowShow[0].length);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Positions use the sizes from the measure specs rather than the measured dimensions, and
        // are rebuilt on every measure pass.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        LogUtils.i(TAG, "原始图的宽高：" + width + " 高：" + height);
        //加入offs
        initPosition();
    }

    private void initPosition() {
        // The width is split into 79 units: 16 LEDs at a 5-unit pitch with a 2-unit radius put the
        // last centre at 77 and its edge at 79. For example, width 790 gives oneH = 10 and cR =
        // 20.
        float oneH = width / 79f;
        // The grid needs 34 units of height: 27 for the last row's centre, 5 for the largest shift
        // and 2 for the radius. Any spare height is split evenly above and below, so height 400
        // with oneH 10 gives tp = 60 and tp2 = 30.
        float tp = height - 34 * oneH;
        float tp2 = 0;
        if (tp > 0)
            tp2 = tp / 2;

        //灯的半径为两个单位,1个单位间隙
        cR = 2 * oneH;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 16; j++) {
                float y= (2 + i * 5) * oneH + offs[j] * oneH + tp2;
                // Position receives the column as i and the row as j, so position.i is a column
                // and position.j a row everywhere else in the class.
                listCircle[i][j] = new Position(j, i,(2 + j * 5) * oneH, y);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 16; j++) {
                mPaint.setColor(nowShow[i][j]);
                if ((j == 0) && (i == 0)) {
                    LogUtils.i(TAG, "0,0坐标颜色：" + nowShow[i][j]);
                }
                drawCircle(canvas, listCircle[i][j]);
            }
        }
    }

    private void drawCircle(Canvas canvas, Position p) {
        canvas.drawCircle(p.x, p.y, cR, mPaint);

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private OnDIYClickListener listener;
    private Position clickPosition = null;
    private int lastColor = COLOR_DEFAULT;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE record the LED under the finger; UP decides whether the gesture was a tap
        // on a single LED.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isUp = false;
                Position position;
                position = getCirclePosition(event.getX(), event.getY());
                if (position != null) {
                    // lastColor holds the colour the touched LED had before any listener reacts,
                    // which setPositionColor later compares against.
                    lastColor = nowShow[position.j][position.i];
                    LogUtils.i(TAG, "点击坐标，i" + position.i + " j:" + position.j + " 颜色：" + nowShow[position.j][position.i]);
                    if (listener != null) {
                        listener.clickNoUpPosition(position);
                    }
                    if (clickPosition == null) {
                        clickPosition = position;
                    } else {
                        if (clickPosition.i != position.i || clickPosition.j != position.j) {
                            LogUtils.w(TAG,"移动到其他地方");
                            moveOther = true;

                        }
                    }
                }
                // Returning true keeps the view receiving the rest of the gesture, including the
                // UP event.
                return true;
            case MotionEvent.ACTION_UP:
                isUp = true;
                position = getCirclePosition(event.getX(), event.getY());
                // A tap is reported only when the finger lifts on the LED first touched and never
                // crossed onto a different one.
                if (position != null && clickPosition != null && position.i == clickPosition.i && position.j == clickPosition.j && !moveOther) {
                    LogUtils.i(TAG, "返回点击结果，坐标，i" + clickPosition.i + " j:" + clickPosition.j);
                    if (listener != null) {
                        listener.clickPosition(position);
                    }
                    performClick();
                }
                // Both flags are cleared after the listener runs, so the next gesture starts
                // fresh.
                moveOther = false;
                clickPosition = null;
                return super.onTouchEvent(event);
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * isUp is false from DOWN until UP; moveOther marks a gesture that crossed onto a second LED.
     */
    private boolean isUp = true, moveOther = false;

    /**
     * 设置点击监听，返回当前点击坐标
     */
    public void setOnDIYClickListener(OnDIYClickListener l) {
        listener = l;
    }

    public interface OnDIYClickListener {
        void clickPosition(Position position);

        void clickNoUpPosition(Position position);
    }

    /**
     * 设置坐标颜色
     *
     * @param i     第i列
     * @param j     第j行
     * @param color 颜色
     */
    public void setPositionColor(int i, int j, int color) {
        //抬起状态下，颜色与原颜色相同则恢复默认色
        if (isUp) {
            // While the finger is down the colour is always written. After lifting, a colour equal
            // to the one compared against toggles the LED back to COLOR_DEFAULT, so repeating a
            // colour on an LED clears it.
            if (moveOther) {
                //移动到其他位置后，与当前坐标颜色相同则恢复默认色
                if (color == nowShow[j][i]) {
                    nowShow[j][i] = COLOR_DEFAULT;
                } else {
                    nowShow[j][i] = color;
                }
            } else {
                if (color == lastColor) {
                    nowShow[j][i] = COLOR_DEFAULT;
                } else {
                    nowShow[j][i] = color;
                }
            }
        } else {
            nowShow[j][i] = color;
        }
        // The redraw is posted to the view's message queue instead of drawing immediately.
        post(this::invalidate);
    }

    //返回当前点击的灯珠的i,j坐标
    private Position getCirclePosition(float x, float y) {
        Position position = null;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 16; j++) {
                Position p = listCircle[i][j];

                // The hit box is a square reaching 1.25 radii from the centre, which is 2.5 units.
                // With a 5-unit pitch, neighbouring boxes meet but do not overlap.
                if (x > p.x - 1.25 * cR && x < p.x + 1.25 * cR) {
                    if (y > p.y - 1.25 * cR && y < p.y + 1.25 * cR) {
                        position = p;
                        // break leaves only the column loop; the row loop keeps scanning, and a
                        // later match would replace this one. Null is returned when the touch is
                        // outside every box.
                        break;
                    }
                }
            }
        }

        return position;

    }

    /**
     * 获取96个颜色，按顺序返回颜色数组
     *
     * @return 颜色组
     */
    public int[] getColors() {
        // Entries follow a serpentine order: row r starts at index r * 16.
        int[] colors = new int[96];
        for (int i = 0; i < 6; i++) {
            //偶数行从左向右，获取数据
            if (i % 2 == 0) {
                for (int j = 0; j < 16; j++) {
                    int color = nowShow[i][j];
                    if (color == COLOR_DEFAULT) {
                        // The default grey is exported as 0, so unlit LEDs become 0 in the array.
                        colors[i * 16 + j] = 0;
                    } else {
                        colors[i * 16 + j] = color;
                    }
                }
            } else {
                //奇数行从右向左,获取数据
                for (int j = 15; j >= 0; j--) {
                    LogUtils.i(TAG, "坐标：" + i + " i:" + j);
                    int color = nowShow[i][j];
                    if (color == COLOR_DEFAULT) {
                        // Odd rows are read from right to left. For row 1, column 15 lands at
                        // index 16 and column 0 at index 31.
                        colors[i * 16 + 15 - j] = 0;
                    } else {
                        colors[i * 16 + 15 - j] = color;
                    }
                }
            }
        }
        return colors;
    }

    /**
     * 设置颜色，colors，就是96个颜色，按顺序从左->右，隔行处理
     */
    public void setColors(int[] colors) {
        // Anything other than exactly 96 entries is ignored and the grid is left unchanged.
        if (colors == null || colors.length != 96)
            return;
        for (int i = 0; i < 6; i++) {
            if (i % 2 == 0) {
                for (int j = 0; j < 16; j++) {
                    nowShow[i][j] = colors[i * 16 + j];
                }
            } else {
                for (int j = 15; j >= 0; j--) {
                    // This mirrors getColors, so odd rows fill from the right. Values are stored
                    // as given, so a 0 entry stays 0 rather than turning back into COLOR_DEFAULT.
                    nowShow[i][j] = colors[i * 16 + 15 - j];
                }
            }
        }

    }


    /**
     * 重置，回到默认
     */
    public void resetColors() {
        copyDataToNow(DEFAULT_LED);
        post(this::invalidate);
    }


    /**
     * 当前座标点内部类
     */
    public class Position {
        public int i;
        public int j;
        float x;
        float y;


        public Position(int i, int j, float x, float y) {
            this.i = i;
            this.j = j;
            this.x = x;
            this.y = y;
        }

        /**
         * This form sets only the pixel centre and leaves both grid indices at 0.
         */
        public Position(float x, float y) {

            this.x = x;
            this.y = y;
        }

    }

}
