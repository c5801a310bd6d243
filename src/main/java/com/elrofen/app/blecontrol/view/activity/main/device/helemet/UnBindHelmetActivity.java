/*
 * Lets the user remove the current helmet's pairing with the current car and then unbind the
 * helmet from the account. initData takes the current helmet from the OkDeviceManagerUtils
 * singleton. initView shows the remove-pair controls when the current car is paired to that
 * helmet's sn. Remove-pair first passes the connection checks in beforeDealOperate and then calls
 * the presenter; toRelievePairSuccess sets isPairComplete, which changes what back navigation
 * does. Unbinding is confirmed in a dialog; on success the device list is fetched again, and
 * getUserCarListSuccessful rewrites the shared car, knapsack and helmet objects and
 * MyApplication.DEVICE_PAGE before restarting the main activity.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.database.HeadSetManager;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.UnBindHelmetContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.UnBindHelmetPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.UnbindDeviceDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the view side of the unbind contract: the presenter built in creatPresenter reports
 * each request's result through the View methods at the end of this class.
 */
public class UnBindHelmetActivity extends BaseMvpActivity<UnBindHelmetPresenter, UnBindHelmetContract.View> implements UnBindHelmetContract.View {
    private static final String TAG = "UnBindHelmetActivity";
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_remove_tip)
    TextView tvRemoveTip;

    @BindView(R.id.btn_remove)
    Button btnRemove;



    @BindView(R.id.btn_unbind)
    Button btnUnbind;



    @BindView(R.id.iv_helmet_unbind)
    ImageView ivHelmetUnbind;


    /**
     * Loading dialog that showDialog creates and hideDialog closes through LoadDialog.closeDialog.
     */
    private Dialog loadDialog;
    /**
     * Confirmation dialog for unbinding; showUnbindDialog replaces it with a new instance each
     * time.
     */
    private UnbindDeviceDialog promptsDialog;
    /**
     * Set to true by toRelievePairSuccess. While true, activityBack clears the car's helmet sn and
     * asks the main activity to open page 6 instead of just finishing.
     */
    private boolean isPairComplete = false;
    /**
     * Current helmet taken in initData; its sn is compared with the car's helemetSn both in
     * initView and on unbind clicks.
     */
    private HelemetDevice helemetDevice;
    /**
     * Page number that mRunnable posts in PageJump; beforeDealOperate sets it just before each
     * scheduleJump.
     */
    private int page = 0;

    @Override
    protected UnBindHelmetPresenter creatPresenter() {
        return new UnBindHelmetPresenter(this);
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // The same shared helmet object is read again in JudgeIsCurrentDevice, so pairing flags
        // changed there are visible here.
        helemetDevice = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        // A stored color of "1" selects the black logo variant; any other stored value shows the
        // default logo.
        if (ShareUtils.getDeviceColor(UnBindHelmetActivity.this).equals("1")) {
            ivHelmetUnbind.setImageResource(R.mipmap.icon_helmet_unbind_logo_black);
        } else {
            ivHelmetUnbind.setImageResource(R.mipmap.icon_helmet_unbind_logo);
        }
    }

    @Override
    protected void initView() {
        LogUtils.i(TAG, "helemetSn:" + OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn);
        //判断车辆是否已确认配对
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari) {
            if (helemetDevice.sn.equals(OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn)) {
                //已配对
                ViewUtils.showView(tvRemoveTip);
                ViewUtils.showView(btnRemove);
                // The muted unbind color matches onViewClick, where unbinding in this state only
                // shows the remove-pair tip.
                btnUnbind.setTextColor(getResources().getColor(R.color.view_line2));
            } else {
                //解安装
                ViewUtils.hideView(tvRemoveTip);
                ViewUtils.hideView(btnRemove);
                // Accent color marks unbinding as available; toRelievePairSuccess sets the same
                // color after a successful unpair.
                btnUnbind.setTextColor(Color.parseColor("#FE6347"));
            }
        } else {
            //解安装
            ViewUtils.hideView(tvRemoveTip);
            ViewUtils.hideView(btnRemove);
            btnUnbind.setTextColor(Color.parseColor("#FE6347"));
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_unbind_helmet;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the status bar matches the current day or night mode after
        // returning from another screen.
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        changeStatusBar(mConfiguration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating reloads the layout and resources for the new mode; the recreated instance
        // applies the status bar again in onResume.
        this.recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Masking keeps only the night-mode bits. Night mode passes false and day mode passes
        // true, both with white; an undefined mode leaves the status bar untouched.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES://深色
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_NO://浅色
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            default:
                break;
        }
    }

    /**
     * Called after a successful unbind. For page 1 it checks the current car, for 5 the current
     * knapsack, and for 6 the current helmet. Only when that device's sn equals the unbound sn
     * does it clear isPari and post BleDevConActionEvent(1, null), the same event posted where the
     * code disconnects. Any other page value does nothing.
     */
    public void JudgeIsCurrentDevice(int devicePage, String sn) {
        switch (devicePage) {
            case 1:
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(sn)) {
                    //当前蓝牙车
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = false;
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                break;
            case 5:
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(sn)) {
                    //当前蓝牙包
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = false;
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                break;
            case 6:
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(sn)) {
                    //当前蓝牙头盔
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = false;
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                break;


        }
    }



    /***************************************************device control event**************************************************/
    @OnClick({R.id.btn_remove,R.id.btn_unbind,R.id.iv_back})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_remove:
                if (!judgeOnSingleClick()) {
                    //短时间内再次点击无效
                    return;
                }
                //判断车辆是否蓝牙连接
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    //蓝牙已连接
                    if (!beforeDealOperate()) {
                        return;
                    }
                    // The result comes back through toRelievePairSuccess, or through
                    // sendMessageTimerOut if the send times out.
                    getPresenter().removeDevicePair(this, helemetDevice.name, helemetDevice.sn, "helmet");
                } else {
                    //蓝牙未连接
                    ToastUtils.showToastView(this, getResources().getString(R.string.helmet_remove_pair_tip));
                }
                break;
            case R.id.btn_unbind:
                //判断车辆是否已确认配对
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari) {
                    if (helemetDevice.sn.equals(OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn)) {
                        //已配对
                        ToastUtils.showToastView(this, getResources().getString(R.string.helmet_remove_pair_tip));
                    }else {
                        //解安装
                        showUnbindDialog();
                    }
                } else {
                    //解安装
                    showUnbindDialog();
                }
                break;
            case R.id.iv_back:
                activityBack();
                break;
        }
    }

    private void showUnbindDialog() {
        // Dismissing a visible dialog before creating a new one keeps two confirmation dialogs
        // from stacking after repeated taps.
        if (null != promptsDialog && promptsDialog.isShowing()) {
            promptsDialog.dismiss();
        }
        promptsDialog = new UnbindDeviceDialog(this);
        promptsDialog.setOnClickListener(new UnbindDeviceDialog.onClickListener() {
            @Override
            public void onclickConfirm() {
                // The outcome arrives in toRemoveBindingSuccessful or toRemoveBindingFail.
                getPresenter().toRemoveDeviceBinding(UnBindHelmetActivity.this, "helmet", helemetDevice.sn);
            }

            @Override
            public void onclickCancel() {
                promptsDialog.dismiss();

            }
        });
        // Touching outside does not close the dialog, so the user has to choose confirm or cancel.
        promptsDialog.setCanceledOnTouchOutside(false);
        promptsDialog.show();
    }



    private void activityBack() {
        // After a completed unpair, this posts the disconnect event and clears the car's helmet
        // sn. It then closes every activity except KtxFragmentMainActivity and posts PageJump(6)
        // for it to handle. This screen finishes in both cases.
        if (isPairComplete) {
            //返回主页
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = "";
            ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
            EventBus.getDefault().post(new PageJump(6));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When a check fails, the key is consumed and the scheduled jump leaves the screen
            // after two seconds, so back does nothing right away.
            if (!beforeDealOperate()) {
                return true;
            }
            activityBack();
            // Returning true keeps the system's default back handling from running on top of
            // activityBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On page 1, three checks run in order: the car is connected, the car is not locked (lock ==
     * 1), and the car reports its helmet connected. On any other page, only the helmet's own
     * connection is checked. The first failure shows a toast, stores the page to jump to
     * (DEVICE_PAGE on page 1, otherwise 6), schedules the jump and returns false. Example: page 1,
     * car connected, lock == 1 gives the car_lock_part toast, page = 1, and the jump after 2000
     * ms.
     */
    private boolean beforeDealOperate() {
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                //当前车辆蓝牙未连接
                ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                //车辆锁车
                ToastUtils.showToastView(this, getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            } else if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
                //头盔未连接
                ToastUtils.showToastView(this, getString(R.string.helement_state_disconn));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
        }else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                //头盔未连接
                ToastUtils.showToastView(this, getString(R.string.helement_state_disconn));
                page = 6;
                scheduleJump();
                return false;
            }
        }
        return true;
    }

    /**
     * Bound to the main looper, so the delayed jump runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads page when it runs, not when it was posted, so the latest value set by
     * beforeDealOperate is used. It keeps KtxFragmentMainActivity, posts the jump for it, and
     * finishes this screen.
     */
    private Runnable mRunnable = () -> {
        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
        EventBus.getDefault().post(new PageJump(page));
        finish();
    };

    private void scheduleJump() {
        // Removing the pending runnable first means repeated failed checks restart the two-second
        // delay instead of queueing several jumps.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        // Keeps a pending jump from finishing activities and posting events after this screen is
        // destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /***************************************************device control event**************************************************/

    @Override
    public void showDialog(String msg) {
        // A new loading dialog is created only when none is showing. Calls made while one is
        // visible keep the existing dialog, including its message.
        if (null == loadDialog || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(UnBindHelmetActivity.this, msg);
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void showError(int errorCode, String msg) {

    }

    @Override
    public void sendMessageTimerOut(int sendIndex) {
        // sendIndex is not used; every timeout shows the same toast.
        ToastUtils.showToastView(UnBindHelmetActivity.this, getResources().getString(R.string.send_timeout));
    }

    @Override
    public void complete() {

    }

    @Override
    public void toRemoveBindingFail(String msg) {
        ToastUtils.showToastView(UnBindHelmetActivity.this, msg);
    }

    @Override
    public void toRelievePairSuccess() {
        //解除配对成功
        ViewUtils.hideView(tvRemoveTip);
        ViewUtils.hideView(btnRemove);
        btnUnbind.setTextColor(Color.parseColor("#FE6347"));
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = false;
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = "";
        isPairComplete = true;
    }

    @Override
    public void toRemoveBindingSuccessful(String type, String sn) {
        // Asks HeadSetManager to unpair its devices, then clears local pairing state for the
        // unbound sn before the list is fetched again.
        HeadSetManager.getInstance(UnBindHelmetActivity.this).unPairAllDevices("");
        JudgeIsCurrentDevice(MyApplication.DEVICE_PAGE, sn);
        // Fetches the user's device list again; the reply goes to getUserCarListSuccessful or
        // getUserCarListFail.
        getPresenter().getUserCarListDate(this, true, false);
    }

    @Override
    public void getUserCarListSuccessful(List<DeviceMessageBean> deviceMessageBeanList, boolean isFindNewest, boolean isModify) {
        // First pass: for each entry whose partsCode matches the current car, knapsack or helmet,
        // copy its pair flag. Car entries also update helemetSn and knapsackSn, but only when the
        // helmet or backpack object is non-null, so a missing one keeps the old sn. Entries
        // matching no current device are skipped.
        for (int i = 0; i < deviceMessageBeanList.size(); i++) {
            DeviceMessageBean deviceMessageBean = deviceMessageBeanList.get(i);
            if (deviceMessageBean.getType().equals("device")) {
                //设备
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(deviceMessageBean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
                    if(deviceMessageBean.getHelmet()!=null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = deviceMessageBean.getHelmet().getHelmetCode();
                    }
                    if(deviceMessageBean.getBackpack()!=null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = deviceMessageBean.getBackpack().getBackpackSn();
                    }
                }
            } else if (deviceMessageBean.getType().equals("backpack")) {
                //背包
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(deviceMessageBean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = deviceMessageBean.isPair();

                }
            } else if (deviceMessageBean.getType().equals("helmet")) {
                //头盔
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(deviceMessageBean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = deviceMessageBean.isPair();
                }
            }
        }
        // Second pass: the first entry with newest == 1 becomes the current device of its type and
        // sets DEVICE_PAGE (1 car, 5 backpack, 6 helmet). The method then goes to backControlView
        // and returns, so later entries and the isModify toast are skipped. If no entry is newest,
        // it goes to backMainView.
        if (isFindNewest) {
            for (int i = 0; i < deviceMessageBeanList.size(); i++) {
                DeviceMessageBean deviceMessageBean = deviceMessageBeanList.get(i);
                if (deviceMessageBean.getNewest() == 1) {
                    //当前连接
                    if (deviceMessageBean.getType().equals("device")) {
                        //设备
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = deviceMessageBean.getUserDeviceInfoDto().getName();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = deviceMessageBean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = deviceMessageBean.getUserDeviceInfoDto().getMacAddress();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = deviceMessageBean.getUserDeviceInfoDto().getLatitude();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = deviceMessageBean.getUserDeviceInfoDto().getLongitude();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
                        // isNotOwner is true only when authUser is exactly "Y". The backpack and
                        // helmet branches also write this flag on the car object.
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                        // Color is stored per device model; initData reads it back through
                        // getDeviceColor to choose the logo.
                        ShareUtils.setDeviceColor(this, deviceMessageBean.getUserDeviceInfoDto().getDeviceModel(), String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
                        MyApplication.DEVICE_PAGE = 1;
                        // A new CarRunState replaces the old one. Mileage and power are parsed
                        // with Integer.valueOf, and power is 0 when there is no battery object.
                        CarRunState carRunState = new CarRunState();
                        carRunState.totalMileage = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getTotalMileage());
                        if (deviceMessageBean.getUserDeviceInfoDto().getBatteryDto() != null) {
                            carRunState.power = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getBatteryDto().getPower());
                        } else {
                            carRunState.power = 0;
                        }
                        if(deviceMessageBean.getHelmet()!=null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = deviceMessageBean.getHelmet().getHelmetCode();
                        }
                        if(deviceMessageBean.getBackpack()!=null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = deviceMessageBean.getBackpack().getBackpackSn();
                        }
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = carRunState;
                        // ybShowMode is 1 only when the unit is exactly "km"; any other unit
                        // string gives 0.
                        if (!deviceMessageBean.getUserDeviceInfoDto().getUnit().equals("km")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
                        } else {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
                        }
                        // Model substrings are checked in this order and the first match sets the
                        // type code; for example, a model containing "ES500A" becomes "S500T". A
                        // model matching none of them is used as the type unchanged.
                        if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES500A")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S500T";
                        } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES200")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S205T";
                        } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES050B")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S052T";
                        } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("EA10-BT")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "A010T";
                        } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES520")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S522T";
                        } else {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = deviceMessageBean.getUserDeviceInfoDto().getDeviceModel();
                        }
                    } else if (deviceMessageBean.getType().equals("backpack")) {
                        //背包
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = deviceMessageBean.getBackpack().getBleName();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = deviceMessageBean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = deviceMessageBean.getBackpack().getMacAddress();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = deviceMessageBean.getBackpack().getModel();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = deviceMessageBean.isPair();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner  = deviceMessageBean.getAuthUser().equals("Y");
                        MyApplication.DEVICE_PAGE = 5;
                        // The new report state holds only the open state from the server; its
                        // other fields keep their defaults.
                        KReportStateInfo kReportStateInfo = new KReportStateInfo();
                        kReportStateInfo.openState = deviceMessageBean.getBackpack().getBackpackState();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = kReportStateInfo;
                    } else if (deviceMessageBean.getType().equals("helmet")) {
                        //头盔
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = deviceMessageBean.getHelmet().getName();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = deviceMessageBean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = deviceMessageBean.getHelmet().getMacAddress();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = deviceMessageBean.getHelmet().getModel();
                        // Helmet report fields are filled from the server copy so the control page
                        // shows them before any BLE report arrives.
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode =  deviceMessageBean.getHelmet().getRidingMode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery =  deviceMessageBean.getHelmet().getBatteryCapacity();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime =  deviceMessageBean.getHelmet().getDurationHour();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState =  deviceMessageBean.getHelmet().getSteeringMode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode =  deviceMessageBean.getHelmet().getReturnMode();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();
                        ShareUtils.setDeviceColor(this, deviceMessageBean.getHelmet().getModel(), String.valueOf(deviceMessageBean.getHelmet().getColor()));
                        MyApplication.DEVICE_PAGE = 6;
                    }
                    backControlView();
                    return;
                }
            }
            backMainView();
        } else {
            // Without the newest search, only an empty list triggers an action: post the
            // disconnect event if the car is connected, restart the main activity with autoConnect
            // and show the no-binding toast. A non-empty list leaves this screen open.
            if (deviceMessageBeanList.size() == 0) {
                //当前无对应设备
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    //断开连接
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                backControlView();
                ToastUtils.showToastView(this, getString(R.string.current_no_binding));
            }

        }
        // Shown after the list handling when the request was a modification, unless a newest
        // device was found and the method returned early.
        if (isModify) {
            ToastUtils.showToastView(UnBindHelmetActivity.this, getString(R.string.modify_successed));
        }
    }

    @Override
    public void getUserCarListFail(boolean findLocalNewest) {
        // If the request asked to fall back to the locally stored newest device, the main activity
        // starts without autoConnect. Otherwise it starts with autoConnect and a network-error
        // toast is shown.
        if (findLocalNewest) {
            backMainView();
        }else {
            backControlView();
            ToastUtils.showToastView(this, getString(R.string.net_error));
        }
    }

    /**
     * Clears the whole activity stack, starts KtxFragmentMainActivity with autoConnect true, and
     * finishes this screen with the slide animation.
     */
    private void backControlView() {
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(UnBindHelmetActivity.this, KtxFragmentMainActivity.class);
        intent.putExtra("autoConnect", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.from_slide_right, R.anim.out_slide_left);
    }
    /**
     * Same as backControlView, except autoConnect is false so the main activity does not start
     * connecting on its own.
     */
    private void backMainView() {
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(UnBindHelmetActivity.this, KtxFragmentMainActivity.class);
        intent.putExtra("autoConnect", false);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.from_slide_right, R.anim.out_slide_left);



    }

}
