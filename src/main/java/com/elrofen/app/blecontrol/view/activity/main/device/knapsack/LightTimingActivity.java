/*
 * Shows a knapsack device's LED timing entries in a list and lets the user enable, disable,
 * delete, edit or add entries. The presenter reads the table and calls back `refreshList`,
 * `commandSuccess`, `commandFailed` and `sendMessageTimerOut`, while user actions go out through
 * `sendCmd`. Entries whose `openWeek` is "0" count as empty slots: they stay in `ledInfos` but are
 * filtered out of the shown `mData`. Editing and adding open `ModifyLedTimingActivity` with
 * request code 1001, and a `RESULT_OK` return triggers a fresh read. Every device action first
 * passes `beforeDealOperate`, which also sets the `page` that `goBack` posts.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedControl;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadOutLedInfo;
import com.elrofen.app.blecontrol.mvp.contract.activity.LightTimingContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.LightTimingPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.adapter.LedTimingAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LightTimingActivity
        extends
        BaseMvpActivity<LightTimingPresenter, LightTimingContract.View>
        implements
        LightTimingContract.View {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_complete)
    TextView tvComplete;
    @BindView(R.id.cl_timing_no_data)
    ConstraintLayout clTimingNoData;
    @BindView(R.id.ll_add)
    LinearLayout llAdd;
    @BindView(R.id.cl_timing_list)
    ConstraintLayout clTimingList;
    @BindView(R.id.rv_led_timing)
    RecyclerView rvLedTiming;
    @BindView(R.id.ll_edit)
    LinearLayout llEdit;
    @BindView(R.id.ll_increase)
    LinearLayout llIncrease;
    /**
     * Slot number sent to the edit screen as "num". The add button sets it to 1 and the increase
     * button to the first empty slot; if no slot is empty it keeps its previous value.
     */
    private int nextNum = 0;
    private Intent intent;
    private LedTimingAdapter adapter;
    /**
     * Full slot table from the device, including empty slots. `ledInfos` is used to find a free
     * slot, and `mData` holds only the used entries and enforces the size limit.
     */
    private List<KReadOutLedInfo> ledInfos;
    private List<KReadOutLedInfo> mData;
    private Dialog loadDialog;
    /**
     * Page index posted in `PageJump` when leaving after a failed check; `beforeDealOperate` sets
     * it to `DEVICE_PAGE` or 3.
     */
    private int page = 0;

    @Override
    protected LightTimingPresenter creatPresenter() {
        return new LightTimingPresenter();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_light_timing;
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        recreate();
    }

    /**
     * Passes true for day mode and false for night mode; any other night value leaves the bar as
     * it is.
     */
    private void changeStatusBar(Configuration config) {
        switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.icon_person_fragment);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.icon_person_fragment);
                break;
        }
    }

    // Command 113 reads the timing list, command 104 sends a light control
    @Override
    protected void initData() {
        // The first read is sent only when the connection checks pass, but the list and adapter
        // are still set up so the screen works empty.
        changeStatusBar(getResources().getConfiguration());
        if (beforeDealOperate()) {
            getPresenter().sendCmd(113, null);
        }
        if (ledInfos == null) {
            ledInfos = new ArrayList<>();
        }
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // The null guards keep the adapter, its listener and the presenter's periodic refresh from
        // being created twice if `initData` runs again.
        if (adapter == null) {
            adapter = new LedTimingAdapter(this, null, false);
            adapter.setHasStableIds(true);
            adapter.setOnItemClickListener(new LedTimingAdapter.onItemClickListener() {
                @Override
                public void onModifyTime(KReadOutLedInfo ledInfo) {
                    if (!beforeDealOperate()) {
                        return;
                    }
                    if (judgeOnSingleClick()) {
                        intent = new Intent(LightTimingActivity.this, ModifyLedTimingActivity.class);
                        intent.putExtra("clock_info", ledInfo);
                        startActivityForResult(intent, 1001);
                    }
                }

                @Override
                public void onDeleteTime(KReadOutLedInfo ledInfo) {
                    if (!beforeDealOperate()) {
                        return;
                    }
                    if (judgeOnSingleClick()) {
                        showProgressDialog(getString(R.string.loading));
                        // Action code 3 with the entry's own fields removes it; the loading dialog
                        // is closed in `commandSuccess`, `commandFailed` or the 104 timeout.
                        KOutLedControl control = new KOutLedControl(3, ledInfo.num, ledInfo.openWeek, ledInfo.openHour, ledInfo.openMin, ledInfo.closeHour, ledInfo.closeMin);
                        getPresenter().sendCmd(104, control);
                    }
                }

                @Override
                public void onOpenTime(boolean open, KReadOutLedInfo ledInfo) {
                    if (!beforeDealOperate()) {
                        return;
                    }
                    if (judgeOnSingleClick()) {
                        KOutLedControl control = null;
                        // The switch state picks action 1 for on and 0 for off; slot number and
                        // times are copied unchanged from the entry.
                        if (open) {
                            control = new KOutLedControl(1,
                                    ledInfo.num,
                                    ledInfo.openWeek,
                                    ledInfo.openHour,
                                    ledInfo.openMin,
                                    ledInfo.closeHour,
                                    ledInfo.closeMin);
                        } else {
                            control = new KOutLedControl(0,
                                    ledInfo.num,
                                    ledInfo.openWeek,
                                    ledInfo.openHour,
                                    ledInfo.openMin,
                                    ledInfo.closeHour,
                                    ledInfo.closeMin);
                        }
                        getPresenter().sendCmd(104, control);
                    }
                }
            });
            rvLedTiming.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // The cast assumes the default animator. Turning off change animations stops changed
            // rows from cross-fading when the list is refreshed.
            DefaultItemAnimator itemAnimator = (DefaultItemAnimator) rvLedTiming.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            rvLedTiming.setAdapter(adapter);
            // Started once with the adapter and stopped in `onDestroy`.
            getPresenter().refreshListTime();
        }
    }

    @Override
    protected void initView() {
        // Starts in the empty state until the first `refreshList` arrives.
        gone(clTimingList);
        visible(clTimingNoData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPresenter().stopRefreshList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // `goBack` already finishes the activity, so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When a connection check fails, clears every activity except the main one and asks it to
     * switch page. For example, with `DEVICE_PAGE` 1 and the knapsack disconnected, `page` becomes
     * 3 and `PageJump(3)` is posted. The activity finishes in every case.
     */
    private void goBack() {
        if (!beforeDealOperate()) {
            if (MyApplication.DEVICE_PAGE == 1) {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(page));
            } else {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(MyApplication.DEVICE_PAGE));
            }
        }
        finish();
    }

    @OnClick({R.id.iv_back, R.id.tv_complete, R.id.ll_add, R.id.ll_edit, R.id.ll_increase})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_complete:
                // Leaves edit mode: shows back instead of complete and switches the rows back to
                // normal view.
                gone(tvComplete);
                visible(ivBack);
                adapter.refreshView(false);
                break;
            case R.id.ll_add:
                if (!beforeDealOperate()) {
                    return;
                }
                // No more than 10 used entries are allowed.
                if (mData.size() == 10) {
                    ToastUtils.showToastView(this, getString(R.string.led_timing_list_size_limit));
                    return;
                }
                // The add button always targets slot 1.
                nextNum = 1;
                if (judgeOnSingleClick()) {
                    intent = new Intent(this, ModifyLedTimingActivity.class);
                    intent.putExtra("num", nextNum);
                    startActivityForResult(intent, 1001);
                }
                break;
            case R.id.ll_edit:
                visible(tvComplete);
                gone(ivBack);
                adapter.refreshView(true);
                break;
            case R.id.ll_increase:
                if (!beforeDealOperate()) {
                    return;
                }
                if (mData.size() == 10) {
                    ToastUtils.showToastView(this, getString(R.string.led_timing_list_size_limit));
                    return;
                }
                // Finds the first empty slot, numbered from 1. For example, if slots 1 and 2 are
                // used and slot 3 has `openWeek` "0", `nextNum` becomes 3.
                for (int i = 0; i < ledInfos.size(); i++) {
                    if (ledInfos.get(i).openWeek.equals("0")) {
                        nextNum = i + 1;
                        break;
                    }
                }
                if (judgeOnSingleClick()) {
                    intent = new Intent(this, ModifyLedTimingActivity.class);
                    intent.putExtra("num", nextNum);
                    startActivityForResult(intent, 1001);
                }
                break;
        }
    }

    @Override
    public void refreshList(List<KReadOutLedInfo> ledInfoList) {
        // A null list is ignored, so the previous lists and views stay.
        if (ledInfoList == null) {
            return;
        }
        this.ledInfos = ledInfoList;
        // Keeps only used slots, in device order.
        List<KReadOutLedInfo> list = new ArrayList<>();
        for (int i = 0; i < ledInfoList.size(); i++) {
            if (!ledInfoList.get(i).openWeek.equals("0")) {
                list.add(ledInfoList.get(i));
            }
        }
        mData = list;
        // With nothing to show, edit mode is also left so the complete button does not linger.
        if (list.size() == 0) {
            gone(clTimingList);
            visible(clTimingNoData);
            gone(tvComplete);
            visible(ivBack);
        } else {
            gone(clTimingNoData);
            visible(clTimingList);
            adapter.refreshList(list);
        }
    }

    @Override
    public void sendMessageTimerOut(int cmd) {
        // A read timeout only shows a toast; a control timeout also closes the loading dialog.
        if (cmd == 113) {
            ToastUtils.showToastView(this, getResources().getString(R.string.read_config_failed));
        } else if (cmd == 104) {
            hideProgressDialog();
            ToastUtils.showToastView(this, getResources().getString(R.string.opera_failed));
        }
    }

    @Override
    public void commandSuccess(int cmd) {
        // After a successful control the table is read again so the list reflects the device.
        if (cmd == 104) {
            hideProgressDialog();
            ToastUtils.showToastView(this, getString(R.string.opera_success));
            getPresenter().sendCmd(113, null);
        }
    }

    @Override
    public void commandFailed(int cmd) {
        if (cmd == 104) {
            hideProgressDialog();
            ToastUtils.showToastView(this, getResources().getString(R.string.opera_failed));
        }
    }

    @Override
    public void refreshListView() {
        adapter.refreshView(false);
    }

    @Override
    public void disConnect() {
        ToastUtils.showToastView(this, getString(R.string.connect_dis));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("onActivityResult", "onActivityResult:" + requestCode);
        // Only a successful return from the edit screen re-reads the table and leaves edit mode.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            getPresenter().sendCmd(113, null);
            gone(tvComplete);
            visible(ivBack);
            adapter.refreshView(false);
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int errorCode, String msg) {

    }

    public void showProgressDialog(String msg) {
        loadDialog = LoadDialog.createLoadingDialog(LightTimingActivity.this, msg);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * Returns false with a toast at the first failed check. In the car context (`DEVICE_PAGE` 1)
     * it checks, in order, that the car is connected, that its lock state is not 1, and that the
     * knapsack is connected. Otherwise it checks only the current knapsack's connection.
     */
    private boolean beforeDealOperate() {
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                return false;
            }
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                ToastUtils.showToastView(this, getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                return false;
            }
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().
                    knapsackStatusConnect) {
                ToastUtils.showToastView(this, getString(R.string.knap_state_disconn));
                // A knapsack disconnect in the car context sends the user to page 3 instead of the
                // current device page.
                page = 3;
                return false;
            }
        } else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                ToastUtils.showToastView(this, getString(R.string.knap_state_disconn));
                return false;
            }
        }
        return true;
    }

}
