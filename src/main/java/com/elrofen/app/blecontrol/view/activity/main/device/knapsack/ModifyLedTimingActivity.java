/*
 * Lets the user edit one LED timing entry of a knapsack device: the weekdays it applies to, plus
 * an open time and a close time picked on hour and minute wheels. initData reads the entry number
 * and, for entry 0, a parcel with the current values. It fills the day labels and fields, then
 * builds the wheels, whose listeners write straight back into openHour, openMin, closeHour and
 * closeMin. A confirm tap checks the link state and that close is later than open, encodes the
 * days to hex and asks the presenter to send command 104. cmdSuccess(104) then returns RESULT_OK
 * to the caller.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedControl;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadOutLedInfo;
import com.elrofen.app.blecontrol.mvp.contract.activity.ModifyLedTimingContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.ModifyLedTimingPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ClockUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.custom.wheel.WheelView;
import com.elrofen.app.blecontrol.view.custom.wheel.adpater.ArrayWheelAdapter;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.DisplayUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the contract's View callbacks, which the presenter calls with the command code it
 * sent; only code 104 is acted on as a success.
 */
public class ModifyLedTimingActivity extends BaseMvpActivity<ModifyLedTimingPresenter, ModifyLedTimingContract.View> implements ModifyLedTimingContract.View {

    private static final String TAG = "ModifyLedTimingActivity";
    @BindView(R.id.tv_monday)
    TextView tvMonday;
    @BindView(R.id.tv_tuesday)
    TextView tvTuesday;
    @BindView(R.id.tv_wednesday)
    TextView tvWednesday;
    @BindView(R.id.tv_thursday)
    TextView tvThursday;
    @BindView(R.id.tv_friday)
    TextView tvFriday;
    @BindView(R.id.tv_saturday)
    TextView tvSaturday;
    @BindView(R.id.tv_sunday)
    TextView tvSunday;
    @BindView(R.id.et_start)
    EditText etStart;
    @BindView(R.id.btn_complete)
    Button btnComplete;
    @BindView(R.id.wv_hour)
    WheelView wvHour;
    @BindView(R.id.wv_min)
    WheelView wvMin;
    @BindView(R.id.ll_start)
    LinearLayout llStart;
    @BindView(R.id.et_end)
    EditText etEnd;
    @BindView(R.id.wv_end_hour)
    WheelView wvEndHour;
    @BindView(R.id.wv_end_min)
    WheelView wvEndMin;
    @BindView(R.id.ll_end)
    LinearLayout llEnd;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    /**
     * Two-digit labels for 0–23 and 0–59 are built in initData before initWheelView. The label at
     * index i is i itself, so a wheel index is used directly as the hour or minute value.
     */
    private List<String> hourList;
    private List<String> minList;
    /**
     * Entry number from the "num" extra. When a clock_info parcel is shown it is replaced by
     * info.num, and it is sent back inside KOutLedControl.
     */
    private int operaNum = 0;
    /**
     * Weekday mask sent to the device, rebuilt from the day labels by getHexStringWeek on every
     * confirm; this initial value is not read before that.
     */
    private String openWeek = "00000000";
    /**
     * The defaults 08:30–17:30 match the texts restored on blur and are the wheels' starting
     * positions when no entry is loaded.
     */
    private int openHour = 8;
    private int openMin = 30;
    private int closeHour = 17;
    private int closeMin = 30;
    /**
     * Entry passed in as "clock_info", read only when num is 0; it may be null, in which case
     * showClockInfo keeps the defaults.
     */
    private KReadOutLedInfo info;

    //focus监听
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focusing a time field swaps it for its wheel row. Losing focus refills an empty
            // field with the matching default and restyles it, but leaves the row visible and does
            // not copy the wheel values into the text.
            switch (view.getId()) {
                case R.id.et_start:
                    if (hasFocus) {
                        ViewUtils.showView(llStart);
                        ViewUtils.hideView(etStart);
                    } else {
                        if (StringUtils.isEmpty(etStart.getText().toString())) {
                            etStart.setText("08:30");
                        }
                        etStart.setTextColor(getResources().getColor(R.color.device_manager_car_set_title_color));
                        etStart.setBackground(getDrawable(R.drawable.bg_led_timing_set_6));
                    }

                    break;
                case R.id.et_end:
                    if (hasFocus) {
                        ViewUtils.showView(llEnd);
                        ViewUtils.hideView(etEnd);
                    } else {
                        if (StringUtils.isEmpty(etEnd.getText().toString())) {
                            etEnd.setText("17:30");
                        }
                        etEnd.setTextColor(getResources().getColor(R.color.device_manager_car_set_title_color));
                        etEnd.setBackground(getDrawable(R.drawable.bg_led_timing_set_6));
                    }
                    break;
            }
        }
    };
    /**
     * Number of day labels currently selected: raised on select, lowered on deselect, and the
     * confirm controls are clickable only while it is above zero. Selecting Monday and Friday
     * gives 2; clearing both gives 0 and greys them.
     */
    private int isToGray=0;
    /**
     * Tab index posted in PageJump when a status check fails on device page 1; beforeDealOperate
     * sets it to MyApplication.DEVICE_PAGE or to 3.
     */
    private int page=0;

    @Override
    protected ModifyLedTimingPresenter creatPresenter() {
        return new ModifyLedTimingPresenter();
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_modify_led_timing;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the status bar for the new uiMode, then recreate reruns the whole activity setup
        // from the same intent so the layout picks up the new resources.
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        this.recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Masks uiMode down to its night bits: night mode passes false to StatusBarUtil, day mode
        // passes true, and an undefined mode changes nothing.
        int nightMode = newConfig.uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES: //切换到暗黑模式
                StatusBarUtil.setStatusBarMode(this, false, R.color.icon_person_fragment);
                break;
            case Configuration.UI_MODE_NIGHT_NO: //切换到亮色模式
                StatusBarUtil.setStatusBarMode(this, true, R.color.icon_person_fragment);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // The status bar is set here for the starting configuration, since onConfigurationChanged
        // only covers later changes.
        changeStatusBar(getResources().getConfiguration());
        operaNum = getIntent().getIntExtra("num", 0);
        // Entry 0 is prefilled from the parcel before the wheels are built, so initWheelView
        // starts them at the loaded times; isToGrayButton then sets the buttons from the days just
        // counted.
        if (operaNum == 0) {
            info = getIntent().getParcelableExtra("clock_info");
            showClockInfo();
            isToGrayButton();
        } else {
            // For any other entry no day is selected yet, so both confirm controls start greyed
            // and unclickable until onWeekClick selects one.
            btnComplete.setAlpha(0.5f);
            btnComplete.setClickable(false);
            //判断logo按钮是否可以
            tvConfirm.setClickable(false);
            tvConfirm.setAlpha(0.5f);

        }
        LogUtils.i(TAG, "修改第" + operaNum + "个闹钟");
        etStart.setOnFocusChangeListener(onFocusChangeListener);
        etEnd.setOnFocusChangeListener(onFocusChangeListener);
        // The labels must exist before initWheelView hands them to the adapters. Locale.US keeps
        // the digits ASCII, so 7 becomes "07".
        hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String format = String.format(Locale.US, "%02d", i);
            hourList.add(format);
        }
        minList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            String format = String.format(Locale.US, "%02d", i);
            minList.add(format);
        }
        initWheelView();

    }

    @Override
    protected void initView() {
        // Both wheel rows start hidden behind their text fields; focusing a field reveals its row
        // through onFocusChangeListener.
        ViewUtils.hideView(llStart);
        ViewUtils.showView(etStart);
        ViewUtils.hideView(llEnd);
        ViewUtils.showView(etEnd);
        showKeyboardVisible();

    }

    /**
     * Shows tvConfirm while the soft keyboard appears to be open and hides it otherwise, judging
     * this on each global layout pass of the decor view.
     */
    private void showKeyboardVisible() {
        //软键盘和tvconfirm相对应的逻辑--软键盘
        //获取当前视图结构
        final View activityRoot = getWindow().getDecorView();


        // Without a decor view no listener is registered, and tvConfirm keeps its layout
        // visibility.
        if (activityRoot == null)
            return;

        //监听视图变化
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // The Rect is reused on every pass instead of being allocated per layout; the
                    // threshold is 100dp converted to pixels once.
                    private final Rect r = new Rect();
                    private final int visibleThreshold = Math.round(DisplayUtils.dip2px(ModifyLedTimingActivity.this, 100.0f));

                    @Override
                    public void onGlobalLayout() {
                        activityRoot.getWindowVisibleDisplayFrame(r);
                        // Root height minus visible frame height is the space covered by the
                        // keyboard or system bars. With a 2400px root and a 1500px frame the
                        // difference is 900px, which is above a threshold of, for instance, 300px,
                        // so tvConfirm is shown.
                        int heightDiff = activityRoot.getRootView().getHeight() - r.height();
                        boolean isShow = heightDiff > visibleThreshold;
                        if (isShow) {
                            visible(tvConfirm);
                        } else {
                            gone(tvConfirm);
                        }
                    }
                });
    }

    /**
     * Timeout and failure both show the same toast whatever the command code, and the screen stays
     * open so the user can retry.
     */
    @Override
    public void sendMessageTimerOut(int cmd) {
        ToastUtils.showToastView(this, getResources().getString(R.string.opera_failed));
    }

    @Override
    public void cmdSuccess(int cmd) {
        // Only command 104, the one sent from onClick, closes the screen; the caller receives
        // RESULT_OK with result=success.
        if (cmd == 104) {
            Intent intent = new Intent();
            intent.putExtra("result", "success");
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }

    @Override
    public void cmdFailed(int cmd) {
        ToastUtils.showToastView(this, getResources().getString(R.string.opera_failed));
    }

    @Override
    public void disConnect() {
        ToastUtils.showToastView(this, getString(R.string.connect_dis));
    }

    @Override
    public void complete() {
    }

    @Override
    public void showError(int errorCode, String msg) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //按下物理返回键的操作
        // Back is routed through goBack, which finishes the activity itself. super is skipped for
        // this key, so the default back handling is not started as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //按下物理返回键的操作
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If the link check fails, every activity except KtxFragmentMainActivity is finished and
     * PageJump asks it to show a tab. On device page 1 that is the tab chosen by
     * beforeDealOperate; otherwise it is DEVICE_PAGE. If the check passes, the caller gets
     * RESULT_OK with result=success. Either way this activity finishes, and a failing check also
     * shows its toast here.
     */
    private void goBack() {
        if(!beforeDealOperate()){
                    if (MyApplication.DEVICE_PAGE==1){
                        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                        EventBus.getDefault().post(new PageJump(page));
                    }else {
                        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                        EventBus.getDefault().post(new PageJump(MyApplication.DEVICE_PAGE));
                    }
        }else {
            Intent intent = new Intent();
            intent.putExtra("result", "success");
            setResult(Activity.RESULT_OK, intent);
        }


        finish();
    }

    @OnClick({R.id.btn_complete, R.id.tv_cancel, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                goBack();
                break;
            case R.id.tv_confirm:
            case R.id.btn_complete:
                // judgeOnSingleClick comes from the base activity and rejects a tap it treats as a
                // repeat. After that the link must be usable; if not, a toast has already been
                // shown and nothing is sent.
                if(!judgeOnSingleClick()){
                    return;
                }
                if(!beforeDealOperate()){
                    return;
                }
                // The mask is recomputed from the labels at send time, so the latest taps decide
                // what is sent.
                openWeek = getHexStringWeek();
                // Close must be strictly after open on the same day. 08:30–08:30 and 09:00–08:45
                // are rejected, while 08:30–08:31 passes, so a span across midnight cannot be
                // entered.
                if (closeHour < openHour) {
                    ToastUtils.showToastView(this, getString(R.string.led_timing_time));
                    //时间有问题
                } else if ((closeHour == openHour) && (closeMin <= openMin)) {
                    //时间有问题
                    ToastUtils.showToastView(this, getString(R.string.led_timing_time));
                } else {
                    // The times come from the wheel listeners, not from the text fields. The
                    // presenter sends command 104 and answers through cmdSuccess, cmdFailed or
                    // sendMessageTimerOut.
                    KOutLedControl outLedControl = new KOutLedControl(2, operaNum, openWeek, openHour, openMin, closeHour, closeMin);
                    getPresenter().sendCmd(104, outLedControl);
                }

                break;
        }
    }

    /**
     * Each label toggles its selected state and colour and moves isToGray by one in the same
     * direction, so the counter follows the number of selected labels while selection changes only
     * here and in showClockInfo.
     */
    @OnClick({R.id.tv_friday,
            R.id.tv_monday, R.id.tv_saturday,
            R.id.tv_sunday, R.id.tv_thursday, R.id.tv_tuesday, R.id.tv_wednesday})
    public void onWeekClick(View view) {
        switch (view.getId()) {
            case R.id.tv_friday:
                if (tvFriday.isSelected()) {
                    isToGray--;
                    tvFriday.setSelected(false);
                    tvFriday.setTextColor(getResources().getColor(R.color.light_timing_day));
                } else {
                    isToGray++;
                    tvFriday.setSelected(true);
                    tvFriday.setTextColor(getResources().getColor(R.color.text_show));
                }

                break;

            case R.id.tv_monday:
                if (tvMonday.isSelected()) {
                    isToGray--;
                    tvMonday.setSelected(false);
                    tvMonday.setTextColor(getResources().getColor(R.color.light_timing_day));
                } else {
                    isToGray++;
                    tvMonday.setSelected(true);
                    tvMonday.setTextColor(getResources().getColor(R.color.text_show));
                }
                break;
            case R.id.tv_saturday:
                if (tvSaturday.isSelected()) {
                    isToGray--;
                    tvSaturday.setSelected(false);
                    tvSaturday.setTextColor(getResources().getColor(R.color.light_timing_day));
                } else {
                    isToGray++;
                    tvSaturday.setSelected(true);
                    tvSaturday.setTextColor(getResources().getColor(R.color.text_show));
                }
                break;
            case R.id.tv_sunday:
                if (tvSunday.isSelected()) {
                    isToGray--;
                    tvSunday.setSelected(false);
                    tvSunday.setTextColor(getResources().getColor(R.color.light_timing_day));
                } else {
                    isToGray++;
                    tvSunday.setSelected(true);
                    tvSunday.setTextColor(getResources().getColor(R.color.text_show));
                }
                break;
            case R.id.tv_thursday:
                if (tvThursday.isSelected()) {
                    isToGray--;
                    tvThursday.setSelected(false);
                    tvThursday.setTextColor(getResources().getColor(R.color.light_timing_day));
                } else {
                    isToGray++;
                    tvThursday.setSelected(true);
                    tvThursday.setTextColor(getResources().getColor(R.color.text_show));
                }
                break;
            case R.id.tv_tuesday:
                if (tvTuesday.isSelected()) {
                    isToGray--;
                    tvTuesday.setSelected(false);
                    tvTuesday.setTextColor(getResources().getColor(R.color.light_timing_day));
                } else {
                    isToGray++;
                    tvTuesday.setSelected(true);
                    tvTuesday.setTextColor(getResources().getColor(R.color.text_show));
                }
                break;
            case R.id.tv_wednesday:
                if (tvWednesday.isSelected()) {
                    isToGray--;
                    tvWednesday.setSelected(false);
                    tvWednesday.setTextColor(getResources().getColor(R.color.light_timing_day));
                } else {
                    isToGray++;
                    tvWednesday.setSelected(true);
                    tvWednesday.setTextColor(getResources().getColor(R.color.text_show));
                }
                break;
        }

        // Re-evaluated after every toggle, so deselecting the last day greys the confirm controls
        // again.
        isToGrayButton();
    }

    /**
     * With at least one day selected, the controls are clickable at full opacity; otherwise they
     * are unclickable at half opacity. Both confirm controls always change together.
     */
    private void isToGrayButton() {
        if(isToGray>0){
            //判断logo按钮是否可以
            btnComplete.setClickable(true);
            btnComplete.setAlpha(1.0f);
            //判断logo按钮是否可以
            tvConfirm.setClickable(true);
            tvConfirm.setAlpha(1.0f);
        }else {
            btnComplete.setClickable(false);
            btnComplete.setAlpha(0.5f);
            //判断logo按钮是否可以
            tvConfirm.setClickable(false);
            tvConfirm.setAlpha(0.5f);
        }
    }

    private void showClockInfo() {
        // With no parcel the defaults stay, and isToGrayButton in initData then greys the
        // controls, since no day has been counted.
        if (info == null) return;
        // Takes the entry number from the parcel, overriding the "num" extra.
        operaNum = info.num;
        // ClockUtils.analysisWeek turns the stored mask into day indexes. Here 0 maps to Sunday
        // and 1 to Saturday, down to 6 for Monday, and any other value selects nothing.
        List<Integer> list = ClockUtils.analysisWeek(info.openWeek);
        for (int i = 0; i < list.size(); i++) {
            LogUtils.i(TAG, "二进制得到的值：" + list.get(i));
            // Inside the loop the list has at least one entry, so this branch enables both
            // controls; with an empty list the loop body never runs.
            if (list.size()!=0) {
                //判断logo按钮是否可以
                btnComplete.setClickable(true);
                btnComplete.setAlpha(1.0f);
                //判断logo按钮是否可以
                tvConfirm.setClickable(true);
                tvConfirm.setAlpha(1.0f);
            }else {
                btnComplete.setAlpha(0.5f);
                btnComplete.setClickable(false);
                //判断logo按钮是否可以
                tvConfirm.setClickable(false);
                tvConfirm.setAlpha(0.5f);
            }
            // Each matched index also raises isToGray, so later toggles in onWeekClick start from
            // the loaded count; a list naming Sunday and Monday gives 2.
            if (list.get(i) == 0) {
                isToGray++;
                tvSunday.setSelected(true);
                tvSunday.setTextColor(getResources().getColor(R.color.text_show));
            } else if (list.get(i) == 1) {
                isToGray++;
                tvSaturday.setSelected(true);
                tvSaturday.setTextColor(getResources().getColor(R.color.text_show));
            } else if (list.get(i) == 2) {
                isToGray++;
                tvFriday.setSelected(true);
                tvFriday.setTextColor(getResources().getColor(R.color.text_show));
            } else if (list.get(i) == 3) {
                isToGray++;
                tvThursday.setSelected(true);
                tvThursday.setTextColor(getResources().getColor(R.color.text_show));
            } else if (list.get(i) == 4) {
                isToGray++;
                tvWednesday.setSelected(true);
                tvWednesday.setTextColor(getResources().getColor(R.color.text_show));
            } else if (list.get(i) == 5) {
                isToGray++;
                tvTuesday.setSelected(true);
                tvTuesday.setTextColor(getResources().getColor(R.color.text_show));
            } else if (list.get(i) == 6) {
                isToGray++;
                tvMonday.setSelected(true);
                tvMonday.setTextColor(getResources().getColor(R.color.text_show));
            }
        }
        // The fields are set before initWheelView runs, so the wheels start on these values. The
        // texts show them zero-padded, so 7 and 5 appear as 07:05.
        openHour = info.openHour;
        openMin = info.openMin;
        closeHour = info.closeHour;
        closeMin = info.closeMin;
        etStart.setText(String.format(Locale.US, "%02d:%02d", info.openHour, info.openMin));
        etEnd.setText(String.format(Locale.US, "%02d:%02d", info.closeHour, info.closeMin));
    }

    /**
     * Starts from eight zero digits and adds one pattern for each selected label, from Monday in
     * the rightmost digit up to Sunday in the seventh. The combined string goes through
     * ClockUtils.interToHex, and that result is what onClick sends.
     */
    private String getHexStringWeek() {
        String result = "00000000";
        if (tvMonday.isSelected()) {
            //monday
            result = ClockUtils.indexToSum(result, "00000001");
        }

        if (tvTuesday.isSelected()) {
            //tuesday
            result = ClockUtils.indexToSum(result, "00000010");
        }

        if (tvWednesday.isSelected()) {
            //wednesday
            result = ClockUtils.indexToSum(result, "00000100");
        }

        if (tvThursday.isSelected()) {
            //thursday
            result = ClockUtils.indexToSum(result, "00001000");
        }

        if (tvFriday.isSelected()) {
            //friday
            result = ClockUtils.indexToSum(result, "00010000");
        }


        if (tvSaturday.isSelected()) {
            //saturday
            result = ClockUtils.indexToSum(result, "00100000");
        }

        if (tvSunday.isSelected()) {
            result = ClockUtils.indexToSum(result, "01000000");
            //sunday
        }

        LogUtils.i(TAG, "当前二进制显示的值：" + result);
        String hexString = ClockUtils.interToHex(result);
        LogUtils.i(TAG, "当前十六进制显示的值：" + hexString);
        return hexString;
    }

    /**
     * Sets up four non-cyclic wheels showing three rows each: hour and minute for open, then the
     * same for close. Each wheel uses a label list whose index equals its value, so
     * setCurrentItem(openHour) with 8 lands on "08". Selection listeners write the chosen index
     * into the matching field, which onClick later validates and sends. This must run after the
     * lists are built and after showClockInfo.
     */
    private void initWheelView() {

        wvHour.setCyclic(false);
        wvHour.setItemsVisibleCount(3);
        wvHour.setDividerType(WheelView.DividerType.FILL);
        //设置循环占位的Adapter
        wvHour.setAdapter(new ArrayWheelAdapter(hourList));
        //设置中间分界线的宽度
        wvHour.setDividerWidth(0);
        //设置行高的放大倍数
        wvHour.setLineSpacingMultiplier(1.6f);
        //以下是相关设置

        wvHour.setTextColorOut(Color.parseColor("#337B66FD"));

        wvHour.setDividerColor(getResources().getColor(R.color.icon_person_fragment));

        wvHour.setTextColorCenter(Color.parseColor("#7B66FD"));

        wvHour.setCurrentItem(openHour);

        wvMin.setCyclic(false);
        wvMin.setItemsVisibleCount(3);
        wvMin.setDividerType(WheelView.DividerType.FILL);
        //设置循环占位的Adapter
        wvMin.setAdapter(new ArrayWheelAdapter(minList));
        //设置中间分界线的宽度
        wvMin.setDividerWidth(0);
        //设置行高的放大倍数
        wvMin.setLineSpacingMultiplier(1.6f);
        //以下是相关设置

        wvMin.setTextColorOut(Color.parseColor("#337B66FD"));

        wvMin.setDividerColor(getResources().getColor(R.color.icon_person_fragment));

        wvMin.setTextColorCenter(Color.parseColor("#7B66FD"));

        wvMin.setCurrentItem(openMin);

        // The lambda parameters shadow the fields of the same name, hence the explicit this on the
        // assignment.
        wvHour.setOnItemSelectedListener(openHour -> this.openHour = openHour);
        wvMin.setOnItemSelectedListener(openMin -> this.openMin = openMin);

        //结束
        wvEndHour.setCyclic(false);
        wvEndHour.setItemsVisibleCount(3);
        wvEndHour.setDividerType(WheelView.DividerType.FILL);
        //设置循环占位的Adapter
        wvEndHour.setAdapter(new ArrayWheelAdapter(hourList));
        //设置中间分界线的宽度
        wvEndHour.setDividerWidth(0);
        //设置行高的放大倍数
        wvEndHour.setLineSpacingMultiplier(1.6f);
        //以下是相关设置

        wvEndHour.setTextColorOut(Color.parseColor("#337B66FD"));

        wvEndHour.setDividerColor(getResources().getColor(R.color.icon_person_fragment));

        wvEndHour.setTextColorCenter(Color.parseColor("#7B66FD"));

        wvEndHour.setCurrentItem(closeHour);

        wvEndMin.setCyclic(false);
        wvEndMin.setItemsVisibleCount(3);
        wvEndMin.setDividerType(WheelView.DividerType.FILL);
        //设置循环占位的Adapter
        wvEndMin.setAdapter(new ArrayWheelAdapter(minList));
        //设置中间分界线的宽度
        wvEndMin.setDividerWidth(0);
        //设置行高的放大倍数
        wvEndMin.setLineSpacingMultiplier(1.6f);
        //以下是相关设置

        wvEndMin.setTextColorOut(Color.parseColor("#337B66FD"));

        wvEndMin.setDividerColor(getResources().getColor(R.color.icon_person_fragment));

        wvEndMin.setTextColorCenter(Color.parseColor("#7B66FD"));

        wvEndMin.setCurrentItem(closeMin);

        // The close wheels update only the close fields, so the start and end times never affect
        // each other until onClick compares them.
        wvEndHour.setOnItemSelectedListener(closeHour -> this.closeHour = closeHour);
        wvEndMin.setOnItemSelectedListener(closeMin -> this.closeMin = closeMin);

    }

    /**
     * Returns true only when the device link allows a command. On device page 1 it checks, in
     * order, that the car is connected, that carRunState.lock is not 1 and that the knapsack link
     * is up; each failure shows its own toast and records the tab for goBack. On other pages it
     * checks only that the knapsack object is connected and leaves page untouched.
     */
    private boolean beforeDealOperate() {
        if (MyApplication.DEVICE_PAGE==1){
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected){
                ToastUtils.showToastView(this,getString(R.string.car_connect_dis));
                page=MyApplication.DEVICE_PAGE;
                return false;
            }else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock==1){
                ToastUtils.showToastView(this,getString(R.string.car_lock_part));
                page=MyApplication.DEVICE_PAGE;
                return false;
            }else if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect){
                ToastUtils.showToastView(this,getString(R.string.knap_state_disconn));
                page=3;
                return false;
            }
        }else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected){
                ToastUtils.showToastView(this,getString(R.string.knap_state_disconn));
                return false;
            }
        }
        return true;
    }
}
