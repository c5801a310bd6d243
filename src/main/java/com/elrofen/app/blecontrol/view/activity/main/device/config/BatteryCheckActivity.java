/*
 * Runs a timed five-item vehicle check screen and shows the last saved result. initData reads the
 * stored score. With none stored, it starts a check at once; otherwise it shows the old score and
 * time and waits for the start button. startCheckingCar drives a one-second Timer whose ticks are
 * posted to the main thread. Every third tick calls checkCarNumber, which grades the previous item
 * from CarConfig.ybCode and marks the next one as testing, while a ValueAnimator animates the
 * progress text. stopAnimator ends the run, turns the failure count in list into a score, and
 * saves the score and time to SharedPreferences for the next visit.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.CarConfig;
import com.elrofen.app.blecontrol.view.dialog.QuitConfimDialog;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both the back key and the toolbar back action ask for confirmation while isChecking is true.
 * Confirming ends the run early, and a partial score is still saved.
 */
public class BatteryCheckActivity extends BaseActivity {
    private TextView toolbar_tv_title;
    private ImageView iv_car_status;
    private LinearLayout ll_check_result;
    private RelativeLayout rl_check_item;

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_instrument_status;
    private TextView tv_big_light_status;
    private TextView tv_brake_lever_status;
    private TextView tv_battery_status;
    private TextView tv_controller_status;
    private TextView tv_check_status;
    private TextView tv_car_checking;
    private TextView tv_start_check;

    /**
     * Created lazily in startCheckingCar and set to null in stopAnimator after a cancel, so the
     * next run builds and registers a fresh one.
     */
    private ValueAnimator valueAnimator;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True from startCheckingCar until stopAnimator. back and onKeyDown use it to choose between
     * finishing at once and asking first.
     */
    private boolean isChecking = false;
    /**
     * Index of the item under test, 1 to 5, shown as the numerator of "x/5"; 6 means every item
     * has been graded. The first tick of each run sets it to 1, and stopAnimator uses isItemCheck
     * - 1 as the number of graded items.
     */
    private int isItemCheck = 6;
    /**
     * Three dot suffixes that the animator cycles through after the progress text.
     */
    private String[] dotText = {" . ", " . . ", " . . ."};
    /**
     * Countdown in timer ticks, one per second. The ticks with 15, 12, 9, 6, 3 and 0 each advance
     * to the next item, so a full run lasts about 15 seconds.
     */
    private int time = 15;
    /**
     * Gets one entry per item found abnormal. Only its size is read, giving 0 to 5 failures.
     */
    private ArrayList<Integer> list = new ArrayList<>();

    @Override
    protected int getResId() {
        return R.layout.activity_car_check;
    }

    @Override
    protected void findView() {
        toolbar_tv_title = findViewById(R.id.tv_title);
        iv_car_status = findViewById(R.id.iv_car_status);
        ll_check_result = findViewById(R.id.ll_check_result);
        rl_check_item = findViewById(R.id.rl_check_item);

        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        tv_5 = findViewById(R.id.tv_5);
        tv_instrument_status = findViewById(R.id.tv_instrument_status);
        tv_big_light_status = findViewById(R.id.tv_big_light_status);
        tv_brake_lever_status = findViewById(R.id.tv_brake_lever_status);
        tv_battery_status = findViewById(R.id.tv_battery_status);
        tv_controller_status = findViewById(R.id.tv_controller_status);

        tv_check_status = findViewById(R.id.tv_check_status);
        tv_car_checking = findViewById(R.id.tv_car_checking);

        tv_start_check = findViewById(R.id.tv_start_check);
    }

    @Override
    protected void initData() {
        // The default is -1 when nothing is stored, and a mark of -1 goes straight to a new check.
        int mark = (int) SharedPreferencesUtils.getInstance(this).getValue("last_check_mark", -1);

        // Uses the views bound in findView, so it must run after it. A stored mark is one of 0,
        // 20, 40, 60, 80 or 100, as written by stopAnimator. Any other value falls to default,
        // which leaves the image and status text unchanged but still hides the item rows.
        if (mark == -1) {
            //初次使用
            iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_prepare);
            startCheckingCar();
        } else {
            //再次使用
            switch (mark) {
                // Any score below 100 means at least one item failed, so these cases show the
                // error text in #E50E0E together with the saved check time.
                case 0:
                    tv_check_status.setText(R.string.car_error);
                    tv_check_status.setTextColor(Color.parseColor("#E50E0E"));
                    // If no time was saved, last_time falls back to 1 ms, which getCurrentTime
                    // formats as a moment just after the epoch in the device time zone.
                    tv_car_checking.setText(getString(R.string.last_check) + getCurrentTime((long) SharedPreferencesUtils.getInstance(this).getValue("last_time",(long)1)));
                    iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_0);
                    break;
                case 20:
                    tv_check_status.setText(R.string.car_error);
                    tv_check_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_car_checking.setText(getString(R.string.last_check) + getCurrentTime((long) SharedPreferencesUtils.getInstance(this).getValue("last_time",(long)1)));
                    iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_20);
                    break;
                case 40:
                    tv_check_status.setText(R.string.car_error);
                    tv_check_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_car_checking.setText(getString(R.string.last_check) + getCurrentTime((long) SharedPreferencesUtils.getInstance(this).getValue("last_time",(long)1)));
                    iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_40);
                    break;
                case 60:
                    tv_check_status.setText(R.string.car_error);
                    tv_check_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_car_checking.setText(getString(R.string.last_check) + getCurrentTime((long) SharedPreferencesUtils.getInstance(this).getValue("last_time",(long)1)));
                    iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_60);
                    break;
                case 80:
                    tv_check_status.setText(R.string.car_error);
                    tv_check_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_car_checking.setText(getString(R.string.last_check) + getCurrentTime((long) SharedPreferencesUtils.getInstance(this).getValue("last_time",(long)1)));
                    iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_80);
                    break;
                case 100:
                    tv_check_status.setText(R.string.car_perfect);
                    tv_car_checking.setText(getString(R.string.last_check) + getCurrentTime((long) SharedPreferencesUtils.getInstance(this).getValue("last_time",(long)1)));
                    iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_100);
                    break;
                default:
                    break;
            }
            // While an old result is shown, the item rows are hidden and the start button offers a
            // new run.
            rl_check_item.setVisibility(View.GONE);
            tv_start_check.setVisibility(View.VISIBLE);
        }
        // The listener is set in both branches; startCheckingCar hides the button again while a
        // check runs.
        tv_start_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckingCar();
            }
        });
    }

    @Override
    protected void initView() {
        toolbar_tv_title.setText(R.string.dev_check);
    }

    /**
     * Resets the countdown and the failure list before each run, so no result carries over from an
     * earlier run.
     */
    private void startCheckingCar() {
        time = 15;
        list.clear();
        isChecking = true;
        rl_check_item.setVisibility(View.VISIBLE);
        tv_start_check.setVisibility(View.GONE);
        // Glide plays the animated checking image in the same ImageView that later shows the score
        // picture.
        Glide.with(BatteryCheckActivity.this).load(R.mipmap.iv_car_checking_gif).into(iv_car_status);

        // The animator is reused only if it still exists. stopAnimator nulls it only when it was
        // running at the moment of cancel.
        if (valueAnimator == null) {
            // Counts from 0 to 3 over one second and repeats until stopAnimator or onDestroy
            // cancels it.
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int dotIndex = (int) animation.getAnimatedValue();
                    // The animated value can reach 3 at the end of a cycle. The modulo maps 3 back
                    // to index 0, so the values 0, 1, 2, 3 give one, two, three, then one dot
                    // again. It reads isItemCheck, which the timer ticks update.
                    tv_car_checking.setText(getString(R.string.checking) + isItemCheck + "/5" + dotText[dotIndex % dotText.length]);
                }
            });
        }
        valueAnimator.start();


        // A new Timer is made for each run; the previous one was cancelled in stopAnimator.
        timer = new Timer();
        // The first tick fires at once, then one fires every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on a background thread, so each tick is posted to the main
                // looper, and checkCarNumber, the views and time are touched only on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks arrive with time 15, 14, …, 0, and only multiples of 3 act. For
                        // example, the tick with time 9 grades item 2 and starts item 3. The tick
                        // with time 0 grades item 5 and then stops the run.
                        if (time == 15) {
                            isItemCheck = 1;
                            checkCarNumber(isItemCheck);
                        } else if (time == 12) {
                            isItemCheck = 2;
                            checkCarNumber(isItemCheck);
                        } else if (time == 9) {
                            isItemCheck = 3;
                            checkCarNumber(isItemCheck);
                        } else if (time == 6) {
                            isItemCheck = 4;
                            checkCarNumber(isItemCheck);
                        } else if (time == 3) {
                            isItemCheck = 5;
                            checkCarNumber(isItemCheck);
                        } else if (time == 0) {
                            isItemCheck = 6;
                            checkCarNumber(isItemCheck);
                            stopAnimator();

                        }
                        // Also runs on the final tick after stopAnimator has set time to 15,
                        // leaving it at 14; the next startCheckingCar sets it back to 15.
                        time--;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Ends a run, either after the last item or early from the quit dialog's confirm, then shows
     * and stores the result.
     */
    private void stopAnimator() {
        isChecking = false;
        // Nulling the animator makes the next startCheckingCar create and register a new one.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if (timer != null) {
            timer.cancel();
            time = 15;
        }

        //项目结束的操作
        if (isItemCheck > 5) {
            // This branch is a full run: isItemCheck - 1 = 5 items were graded, and list.size() of
            // them are reported as failed.
            if (list.size() != 0) {
                tv_check_status.setText(R.string.car_error);
                tv_check_status.setTextColor(Color.parseColor("#e50e0e"));
                tv_car_checking.setText(String.format(getString(R.string.check_error_result), isItemCheck - 1, list.size()));
            } else {
                tv_check_status.setText(R.string.car_perfect);
                tv_check_status.setTextColor(Color.parseColor("#242424"));
                tv_car_checking.setText(String.format(getString(R.string.check_correct_result), isItemCheck - 1));
            }
        } else {
            // This branch is an early stop: only isItemCheck - 1 items were graded. For example,
            // stopping while item 3 is testing gives isItemCheck 3, so 2 items are reported. A
            // clean partial run uses check_correct_keep and keeps the current text color.
            if (list.size() != 0) {
                tv_check_status.setText(R.string.car_error);
                tv_check_status.setTextColor(Color.parseColor("#e50e0e"));
                tv_car_checking.setText(String.format(getString(R.string.check_error_result), isItemCheck - 1, list.size()));
            } else {
                tv_check_status.setText(R.string.car_perfect);
                tv_car_checking.setText(String.format(getString(R.string.check_correct_keep), isItemCheck - 1));
            }
        }

        // The score drops 20 per failed item: 2 failures give 100 - 2 * 20 = 60, which matches one
        // of the six mark images. A partial run is scored the same way, so items not yet graded
        // count as passed.
        setImageResourceByMarkUpdataStatus(100 - list.size() * 20);

        // initData reads last_time back and shows it through getCurrentTime.
        SharedPreferencesUtils.getInstance(this).save("last_time",Calendar.getInstance().getTimeInMillis()); //记录本次时间
        // initData reads this value on the next visit to show the last score.
        SharedPreferencesUtils.getInstance(this).save("last_check_mark", 100 - list.size() * 20); //记录本次检测分数
    }

    /**
     * Picks the score image for a mark from 0 to 100 in steps of 20; any other value leaves the
     * current image in place.
     */
    private void setImageResourceByMarkUpdataStatus(int i) {
        switch (i) {
            case 0:
                iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_0);
                break;
            case 20:
                iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_20);
                break;
            case 40:
                iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_40);
                break;
            case 60:
                iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_60);
                break;
            case 80:
                iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_80);
                break;
            case 100:
                iv_car_status.setImageResource(com.elrofen.app.blecontrol.R.mipmap.ic_car_check_mark_100);
                break;
            default:
                break;
        }
    }

    /**
     * Follows the same rule as the back key in onKeyDown: leave at once when idle, otherwise ask
     * before abandoning the run.
     */
    public void back(View view) {
        if (!isChecking) {
            finish();
        } else {
            showPermissionDialog("你好");
        }
    }

    /**
     * Called once per item step from the timer. An index n from 2 to 6 grades item n - 1 from
     * CarConfig.ybCode and moves the testing mark to item n; index 1 only resets every row. Each
     * failure adds one entry to list and colors the row and its number #E50E0E. Pending rows use
     * #999999, and the active or passed row uses #242424.
     */
    private void checkCarNumber(int index) {
        switch (index) {
            case 1:
                tv_1.setTextColor(Color.parseColor("#242424"));
                tv_2.setTextColor(Color.parseColor("#999999"));
                tv_3.setTextColor(Color.parseColor("#999999"));
                tv_4.setTextColor(Color.parseColor("#999999"));
                tv_5.setTextColor(Color.parseColor("#999999"));
                tv_big_light_status.setTextColor(Color.parseColor("#999999"));
                tv_brake_lever_status.setTextColor(Color.parseColor("#999999"));
                tv_battery_status.setTextColor(Color.parseColor("#999999"));
                tv_instrument_status.setTextColor(Color.parseColor("#242424"));
                tv_controller_status.setTextColor(Color.parseColor("#999999"));
                tv_instrument_status.setText(R.string.testing);
                tv_big_light_status.setText(R.string.waiting);
                tv_brake_lever_status.setText(R.string.waiting);
                tv_battery_status.setText(R.string.waiting);
                tv_controller_status.setText(R.string.waiting);
                break;
            case 2:
                // The instrument row fails when ybCode is 11 or 12.
                if (CarConfig.ybCode.equals("11") || CarConfig.ybCode.equals("12")) {
                    tv_instrument_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_1.setTextColor(Color.parseColor("#E50E0E"));
                    tv_instrument_status.setText(R.string.abnormal);
                    list.add(0);
                } else {
                    tv_instrument_status.setText(R.string.normal);
                    tv_1.setTextColor(Color.parseColor("#242424"));
                }
                tv_2.setTextColor(Color.parseColor("#242424"));
                tv_big_light_status.setText(R.string.testing);
                tv_3.setTextColor(Color.parseColor("#999999"));
                tv_4.setTextColor(Color.parseColor("#999999"));
                tv_5.setTextColor(Color.parseColor("#999999"));
                tv_big_light_status.setTextColor(Color.parseColor("#242424"));
                tv_brake_lever_status.setTextColor(Color.parseColor("#999999"));
                tv_battery_status.setTextColor(Color.parseColor("#999999"));
                tv_controller_status.setTextColor(Color.parseColor("#999999"));
                tv_brake_lever_status.setText(R.string.waiting);
                tv_battery_status.setText(R.string.waiting);
                tv_controller_status.setText(R.string.waiting);
                break;
            case 3:
                // The big light row fails when ybCode is 18.
                if (CarConfig.ybCode.equals("18")) {
                    tv_big_light_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_2.setTextColor(Color.parseColor("#E50E0E"));
                    tv_big_light_status.setText(R.string.abnormal);
                    list.add(0);
                } else {
                    tv_big_light_status.setText(R.string.normal);
                    tv_2.setTextColor(Color.parseColor("#242424"));
                }
                tv_3.setTextColor(Color.parseColor("#242424"));
                tv_4.setTextColor(Color.parseColor("#999999"));
                tv_5.setTextColor(Color.parseColor("#999999"));
                tv_brake_lever_status.setTextColor(Color.parseColor("#242424"));
                tv_battery_status.setTextColor(Color.parseColor("#999999"));
                tv_controller_status.setTextColor(Color.parseColor("#999999"));
                tv_brake_lever_status.setText(R.string.testing);
                tv_battery_status.setText(R.string.waiting);
                tv_controller_status.setText(R.string.waiting);
                break;
            case 4:
                tv_4.setTextColor(Color.parseColor("#242424"));
                tv_5.setTextColor(Color.parseColor("#999999"));
                // The brake lever row fails when ybCode is 19 or 20.
                if (CarConfig.ybCode.equals("19") || CarConfig.ybCode.equals("20")) {
                    tv_brake_lever_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_3.setTextColor(Color.parseColor("#E50E0E"));
                    tv_brake_lever_status.setText(R.string.abnormal);
                    list.add(0);
                } else {
                    tv_brake_lever_status.setText(R.string.normal);
                    tv_3.setTextColor(Color.parseColor("#242424"));
                }
                tv_battery_status.setTextColor(Color.parseColor("#242424"));
                tv_controller_status.setTextColor(Color.parseColor("#999999"));
                tv_battery_status.setText(R.string.testing);
                tv_controller_status.setText(R.string.waiting);
                break;
            case 5:
                tv_5.setTextColor(Color.parseColor("#242424"));
                // The battery row fails when ybCode is 01 or 02.
                if (CarConfig.ybCode.equals("01") || CarConfig.ybCode.equals("02")) {
                    tv_battery_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_4.setTextColor(Color.parseColor("#E50E0E"));
                    tv_battery_status.setText(R.string.abnormal);
                    list.add(0);
                } else {
                    tv_battery_status.setText(R.string.normal);
                    tv_4.setTextColor(Color.parseColor("#242424"));
                }
                tv_controller_status.setTextColor(Color.parseColor("#242424"));
                tv_controller_status.setText(R.string.testing);
                break;
            // Index 6 has no next item, so it only grades the controller row, which fails when
            // ybCode is 05, 06 or 15.
            case 6:
                if (CarConfig.ybCode.equals("05") ||
                        CarConfig.ybCode.equals("06") ||
                        CarConfig.ybCode.equals("15")) {
                    tv_controller_status.setTextColor(Color.parseColor("#E50E0E"));
                    tv_5.setTextColor(Color.parseColor("#E50E0E"));
                    tv_controller_status.setText(R.string.abnormal);
                    list.add(0);
                } else {
                    tv_controller_status.setText(R.string.normal);
                    tv_controller_status.setTextColor(Color.parseColor("#242424"));
                    tv_5.setTextColor(Color.parseColor("#242424"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancel keeps the run going. Confirm calls stopAnimator, which saves the partial score, and
     * only then finishes the activity.
     */
    private void showPermissionDialog(String message) {
        final QuitConfimDialog dialog = new QuitConfimDialog(this);
        dialog.setOnClickCancelListener(new QuitConfimDialog.OnClickCancelListener() {

            @Override
            public void cancel() {
                dialog.dismiss();
            }

            @Override
            public void confirm() {
                stopAnimator();
                dialog.dismiss();
                finish();
            }
        });
        // Outside taps can't dismiss the dialog, so the user must choose cancel or confirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key in both cases, so the default back handling never runs
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isChecking) {
                finish();
            } else {
                showPermissionDialog("你好");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks and the animation so they stop driving this activity's views. Unlike
        // the dialog's confirm path, this saves no score.
        if (timer != null) {
            timer.cancel();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone,
     * creating a new formatter on each call.
     */
    public String getCurrentTime(long timeInMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timeInMillis);
        return simpleDateFormat.format(date);
    }
}
