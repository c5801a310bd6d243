/*
 * Lets the user page through four dial-interface previews and ask the connected car to switch to
 * one of them. initData reads the car's current style and mode from the shared CarDevice and maps
 * them to a page index kept in curPosition, then builds the pager. Selecting a page updates the
 * label and enables the set button only for a page other than curPosition, recording that page in
 * curPage. The set button posts command 24 on the EventBus and starts a 15-second timeout. The
 * EventBus handlers, registered only between onResume and onPause, either cancel the timeout and
 * report failure or, on a confirmed command 24, write the new style and mode back into the device
 * object.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.DialStyleConfig;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.custom.viewpager.ViewPagerSkip;
import com.elrofen.app.blecontrol.view.custom.viewpager.adapter.ViewPagerAdapter;
import com.elrofen.app.blecontrol.view.custom.viewpager.transformer.DoubleAddPageTransformer;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.DisplayUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 仪表表界面样式
 */
public class DialInterfaceStyleActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivBack;

    private ViewPagerSkip vpsView;
    private TextView tvDialInterfaceStyle;
    private Button btnSet;

    /**
     * Preview image resources indexed by page; the order here fixes the page-to-style mapping that
     * onPageSelected, the set button and the success handler all rely on.
     */
    private List<Integer> dataList;

    /**
     * Page index of the style the car currently reports; -1 until initData finds a connected car,
     * and changed afterwards only when the car confirms a new style.
     */
    private int curPosition = -1;
    /**
     * Last page chosen that differed from curPosition; it stays -1 until the user swipes to
     * another page, so the set button shows a selection prompt instead of sending.
     */
    private int curPage = -1;
    private CarDevice device;

    private Dialog loadDialog;

    /**
     * Main-looper handler that runs the response timeout, so the timeout runnable can update views
     * directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        vpsView = findViewById(R.id.vps_view);
        tvDialInterfaceStyle = findViewById(R.id.tv_dial_interface_style);
        btnSet = findViewById(R.id.btn_set);
    }

    @Override
    protected void initData() {
        // Shared current-car object; its dialStyleInfo is read here and updated by onRevData after
        // a confirmed change.
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        if(device.isConnected) {
            // Each accepted style/mode pair maps to one page, e.g. style 1 with mode 1 is classic
            // dark on page 2; any other pair falls back to page 0 with the fiction dark label.
            if ((device.dialStyleInfo.curStyle == 1) && (device.dialStyleInfo.curMode == 1)) {
                curPosition = 2;
                tvDialInterfaceStyle.setText(R.string.classic_dark);
            } else if ((device.dialStyleInfo.curStyle == 2) && (device.dialStyleInfo.curMode == 0)) {
                curPosition = 3;
                tvDialInterfaceStyle.setText(R.string.classic_daytime);
            } else if ((device.dialStyleInfo.curStyle == 3) && (device.dialStyleInfo.curMode == 1)) {
                curPosition = 0;
                tvDialInterfaceStyle.setText(R.string.fiction_dark);
            } else if ((device.dialStyleInfo.curStyle == 4) && (device.dialStyleInfo.curMode == 0)) {
                curPosition = 1;
                tvDialInterfaceStyle.setText(R.string.fiction_daytime);
            } else {
                curPosition = 0;
                tvDialInterfaceStyle.setText(R.string.fiction_dark);
            }
            // The first page shown is the current one, so the button starts in its disabled
            // 'current' state.
            btnSet.setText(R.string.current_dial_style);
            btnSet.setBackgroundResource(R.drawable.icon_btn_exit);
            btnSet.setClickable(false);
        }else{
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
        }

        // Runs whether or not the car is connected; when it is disconnected, curPosition is still
        // -1 here.
        initViewPager();
    }

    private void initViewPager() {
        dataList = new ArrayList<>();
        dataList.add(R.mipmap.icon_dial_ui_fiction_dark);
        dataList.add(R.mipmap.icon_dial_ui_fiction);
        dataList.add(R.mipmap.icon_dial_ui_classic_dark);
        dataList.add(R.mipmap.icon_dial_ui_classic);

        vpsView.setScrollDuration(1000);
        ViewPagerAdapter adapter = new ViewPagerAdapter(dataList, this);
        // A limit of 3 keeps all four pages created at the same time.
        vpsView.setOffscreenPageLimit(3);
        vpsView.setPageMargin(20);
        vpsView.setPageTransformer(true, new DoubleAddPageTransformer(3, DisplayUtils.dip2px(this , 32.0F)));


        vpsView.setAdapter(adapter);
        // The jump happens before the listener is added, so this initial move does not go through
        // onPageSelected and does not touch the button.
        vpsView.setCurrentItem(curPosition, false);
        vpsView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Labels follow the dataList order: 0 fiction dark, 1 fiction daytime, 2 classic
                // dark, 3 classic daytime.
                if(position == 0) {
                    tvDialInterfaceStyle.setText(R.string.fiction_dark);
                }else if(position == 1){
                    tvDialInterfaceStyle.setText(R.string.fiction_daytime);
                }else if(position == 2) {
                    tvDialInterfaceStyle.setText(R.string.classic_dark);
                }else if(position == 3) {
                    tvDialInterfaceStyle.setText(R.string.classic_daytime);
                }

                // Swiping back onto the current page disables the button but leaves curPage at the
                // earlier choice.
                if(position != curPosition){
                    btnSet.setText(R.string.set_current_dial_style);
                    btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    btnSet.setClickable(true);
                    curPage = position;
                }else {
                    btnSet.setText(R.string.current_dial_style);
                    btnSet.setBackgroundResource(R.drawable.icon_btn_exit);
                    btnSet.setClickable(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.instrument_dial);
        ivBack.setOnClickListener(view -> {
            goBack();
        });

        btnSet.setOnClickListener(view -> {
            // No page other than the current one has been chosen yet.
            if(curPage == -1){
                ToastUtils.showToastView(this, getString(R.string.dial_style_select));
            }else {
                // checkToSet shows its own toast when it refuses, so returning here needs no
                // further message.
                if (!checkToSet()) {
                    return;
                }
                showProgressDialog(getString(R.string.modifying));
                // For each page, the first and third constructor values equal the curStyle and
                // curMode stored on success. For example, page 2 sends 1 and 1 and later records
                // style 1 with mode 1. The middle value is always 0 here.
                DialStyleConfig config = null;
                if (curPage == 0) {
                    config = new DialStyleConfig(3, 0, 1);
                } else if (curPage == 1) {
                    config = new DialStyleConfig(4, 0, 0);
                } else if (curPage == 2) {
                    config = new DialStyleConfig(1, 0, 1);
                } else if (curPage == 3) {
                    config = new DialStyleConfig(2, 0, 0);
                }
                // The command number 24 must match the cmd checked in onRevData, which is how the
                // success reply is recognised.
                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 24, new CarPackage(24, config, CarCmdFlag.getCmdNo())));
                // If no reply removes it, mRevRunnable runs after 15 × 1000 = 15000 ms.
                mHandler.postDelayed(mRevRunnable, 15 * 1000L);

                // The button stays disabled while the request is pending so it cannot be sent
                // twice; the failure and timeout paths re-enable it.
                btnSet.setText(R.string.current_dial_style);
                btnSet.setBackgroundResource(R.drawable.icon_btn_exit);
                btnSet.setClickable(false);
            }
        });
    }

    @Override
    protected int getResId() {
        return R.layout.activity_dial_interface_style;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack so it behaves like the toolbar arrow, and the key is
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack(){
        // When the car has disconnected, the activity stack is cleared down to the main activity
        // and a PageJump(1) event is posted instead of returning a result.
        if(! device.isConnected){
            ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
            EventBus.getDefault().post(new PageJump(1));
            finish();
        }else{
            Intent intent = new Intent();
            // Returns the last confirmed page index, not the page currently being viewed.
            intent.putExtra("dial_style", curPosition);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration configuration = getResources().getConfiguration();
        changeStatusBar(configuration);

        // Guarded because EventBus throws on a second registration of the same subscriber, and
        // onResume runs every time the screen returns.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating reruns initData, so curPage and any unsent selection are lost.
        this.recreate();
    }

    private void changeStatusBar(Configuration configuration) {
        // Keeps only the night-mode bits; an undefined night mode matches neither case and leaves
        // the status bar unchanged.
        int mode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                //白天
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The screen gets no events while paused; a pending timeout still runs on the handler.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the timeout first stops it from touching views or the dialog after destruction.
        mHandler.removeCallbacks(mRevRunnable);
        super.onDestroy();
    }

    public void showProgressDialog(String tips) {
        // Overwrites loadDialog, so hideProgressDialog closes only the most recently created
        // dialog.
        loadDialog = LoadDialog.createLoadingDialog(this, tips);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevData(CmdResultEvent revResultEvent) {
        if (revResultEvent == null) {
            return;
        }
        if (!revResultEvent.isSuccess) {
            mHandler.removeCallbacks(mRevRunnable);
            hideProgressDialog();
            ToastUtils.showToastView(this, getString(R.string.dial_failed));
            btnSet.setText(R.string.set_current_dial_style);
            btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
            btnSet.setClickable(true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevData(CmdRevEvent revResultEvent) {
        if (revResultEvent == null) {
            return;
        }
        // A non-zero result counts as a refusal for any command. A zero result counts only when
        // cmd is 24; otherwise the event is ignored and the timeout stays pending.
        if (revResultEvent.object.result != 0) {
            mHandler.removeCallbacks(mRevRunnable);
            hideProgressDialog();
            ToastUtils.showToastView(this, getString(R.string.dial_failed));
            btnSet.setText(R.string.set_current_dial_style);
            btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
            btnSet.setClickable(true);
        } else {
            if (revResultEvent.object.cmd == 24) {
                mHandler.removeCallbacks(mRevRunnable);
                hideProgressDialog();
                ToastUtils.showToastView(this, getString(R.string.set_success));
                // The confirmed page becomes current, so swiping back to it now shows the
                // 'current' state.
                curPosition = curPage;
                // Writes the same style/mode pair that initData maps to this page, so reopening
                // the screen lands on this page.
                if(curPage == 0){
                    device.dialStyleInfo.curStyle = 3;
                    device.dialStyleInfo.curMode = 1;
                }else if(curPage == 1){
                    device.dialStyleInfo.curStyle = 4;
                    device.dialStyleInfo.curMode = 0;
                }else if(curPage == 2){
                    device.dialStyleInfo.curStyle = 1;
                    device.dialStyleInfo.curMode = 1;
                }else if(curPage == 3){
                    device.dialStyleInfo.curStyle = 2;
                    device.dialStyleInfo.curMode = 0;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent reportEvent) {
        switch (reportEvent.revResult.cmd) {

        }
    }


    /**
     * Timeout path, run on the main looper 15 s after a send unless a reply handler removed it.
     */
    private Runnable mRevRunnable = () -> {
        // checkToSet shows its own toast when it returns false. In that case, only the failure
        // toast below is skipped.
        boolean canSet = checkToSet();
        hideProgressDialog();
        if (canSet) {
            ToastUtils.showToastView(this, getString(R.string.dial_failed));
        }
        btnSet.setText(R.string.set_current_dial_style);
        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
        btnSet.setClickable(true);
    };


    /**
     * Checks run in order: connection, lock flag, charging flag. The first failing check shows its
     * toast and returns false, so only one message appears.
     */
    private boolean checkToSet() {
        if (!device.isConnected) {
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
            return false;
        }
        if (device.carRunState.lock == 1) {
            ToastUtils.showToastView(this, getString(R.string.lock_tips));
            return false;
        }
        if (device.carRunState.chargeFlag == 1) {
            ToastUtils.showToastView(this, getString(R.string.charging_disconnect));
            return false;
        }
        return true;
    }
}
