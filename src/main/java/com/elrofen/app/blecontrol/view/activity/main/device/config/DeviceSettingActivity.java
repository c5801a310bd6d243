/*
 * Shows and edits the settings of the current car. On start it takes the car object from
 * OkDeviceManagerUtils, shows or hides rows according to the car's type string, and paints the
 * switches, selectors and seekbars from the car's cached run state and report info. A user action
 * first passes checkToSet and, for most driving settings, a speed check of 4 or more. It then goes
 * to the presenter as a command, and the presenter answers through cmdSuccess, cmdFailed or
 * cmdTimerOut with a numeric type. The success handlers flip the switches and write the cached car
 * state, and nowCmd tells the shared type 7 which carConfig field was sent. Firmware versions come
 * from a network query and feed an update dialog. Unbinding reloads the user's device list, which
 * rewrites the shared current car, knapsack and helmet objects and restarts the main activity.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.bean.device.carbean.HeadLightConfig;
import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.DeviceSettingContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.DeviceSettingPresenter;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.DeviceUpdateActivity;
import com.elrofen.app.blecontrol.view.custom.CustomSeekbar;
import com.elrofen.app.blecontrol.view.custom.SwitchView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.PopPromptsDialog;
import com.elrofen.app.blecontrol.view.dialog.ResetDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdataDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;
import com.elrofen.downloadlib.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 车辆设置
 */
public class DeviceSettingActivity extends BaseMvpActivity<DeviceSettingPresenter, DeviceSettingContract.View>
        implements DeviceSettingContract.View {

    private static final String TAG = "DeviceSettingActivity";
    /**
     * The view fields below are set by ButterKnife.bind in findView and stay null until that call,
     * so no code that touches them may run earlier.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sport)
    TextView tvSport;
    @BindView(R.id.tv_normal)
    TextView tvNormal;
    @BindView(R.id.tv_imperial)
    TextView tvImperial;
    @BindView(R.id.tv_metric)
    TextView tvMetric;
    @BindView(R.id.sv_cruise)
    SwitchView svCruise;
    @BindView(R.id.sv_energy)
    SwitchView svEnergy;
    @BindView(R.id.sv_start)
    SwitchView svStart;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.iv_version)
    ImageView ivVersion;
    @BindView(R.id.ll_unit)
    LinearLayout llUnit;
    @BindView(R.id.ll_unit1)
    LinearLayout llUnit1;
    @BindView(R.id.ll_mode)
    LinearLayout llMode;
    @BindView(R.id.ll_energy)
    LinearLayout llEnergy;
    @BindView(R.id.ll_version)
    LinearLayout llVersion;
    @BindView(R.id.ll_unbind)
    LinearLayout llUnbind;
    @BindView(R.id.ll_reset)
    LinearLayout llReset;
    @BindView(R.id.rl_unit)
    RelativeLayout rlUnit;
    @BindView(R.id.tv_metric1)
    TextView tvMetric1;
    @BindView(R.id.tv_imperial1)
    TextView tvImperial1;
    @BindView(R.id.rl_unit1)
    RelativeLayout rlUnit1;
    /**
     * Drive-mode seekbar whose row only setEs800 shows. Its progress mirrors
     * carRunState.driveingMode, and a touch sends driveModeSwitch.
     */
    @BindView(R.id.cs_drive)
    CustomSeekbar csDrive;
    @BindView(R.id.tv_intensify)
    TextView tvIntensify;
    @BindView(R.id.tv_standard)
    TextView tvStandard;
    @BindView(R.id.rl_headlight_level)
    RelativeLayout rlHeadlightLevel;
    @BindView(R.id.view_height)
    View viewHeight;
    @BindView(R.id.rl_cruise)
    RelativeLayout rlCruise;
    @BindView(R.id.ll_dial_language)
    LinearLayout llDialLanguage;
    @BindView(R.id.rl_ambient_light)
    RelativeLayout rlAmbientLight;
    @BindView(R.id.rl_warn)
    RelativeLayout rlWarn;
    @BindView(R.id.sv_warn)
    SwitchView svWarn;
    @BindView(R.id.rl_drive_mode)
    RelativeLayout rlDriveMode;
    @BindView(R.id.ll_headlight_level)
    LinearLayout llHeadlightLevel;
    @BindView(R.id.ll_nfc)
    LinearLayout llNfc;
    @BindView(R.id.rl_dial_style)
    RelativeLayout rlDialStyle;
    @BindView(R.id.tv_dial_style)
    TextView tvDialStyle;
    @BindView(R.id.rl_start)
    RelativeLayout rlStart;
    /**
     * Gear seekbar whose progress mirrors carRunState.accMode. A touch stores the new value in
     * carConfig and sends it with nowCmd 2.
     */
    @BindView(R.id.cs_gear)
    CustomSeekbar csGear;
    /**
     * The cruise, zero-start and sport-mode prompts all use this field, and their callbacks
     * dismiss through it. The callbacks therefore act on whichever prompt was created last.
     */
    private PopPromptsDialog dialog;
    /**
     * Current car, set in initData. Handlers read its carRunState, reportInfo, devStateInfo and
     * dialStyleInfo directly, and success handlers write back into them.
     */
    private CarDevice device;
    /**
     * 0 until a carConfig request is sent. 1 marks a sport/normal mode change, 2 a gear change and
     * 3 a unit change, and cmdSuccess type 7 reads it to know which cached field the confirmation
     * covers.
     */
    private int nowCmd = 0;
    /**
     * Null until the first showProgressDialog, then holds the last dialog created, which
     * hideProgressDialog closes.
     */
    private Dialog loadDialog;
    /**
     * Entries from the last successful firmware query. It is null before the first reply and is
     * cleared when the car's version strings are incomplete. While it is null or empty, the
     * version row triggers a config read instead of the update dialog.
     */
    private List<HardVersion> hardVersions;

    /**
     * The choice made in the update dialog is kept here because neither onRequestPermissionsResult
     * nor the type 6 success path gets it as an argument.
     */
    private HardVersion chosenVersion;
    private FileInfo chosenFileInfo;
    /**
     * Holds the last non-empty device list received while isCheckDevice is false. The callback
     * parameter has the same name, hence the this.data writes there.
     */
    private List<DeviceMessageBean> data = new ArrayList<>();

    @Override
    protected DeviceSettingPresenter creatPresenter() {
        return new DeviceSettingPresenter();
    }

    @Override
    protected void findView() {
        // Binds the annotated fields and the @OnClick handler to the inflated layout, so it must
        // run before initData or initView touch any view.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // When the car is disconnected the views keep their layout defaults and only a toast is
        // shown. device is still set, so later handlers can reach checkToSet, which repeats the
        // disconnected toast.
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        if (!device.isConnected) {
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
            return;
        }
        initShowData();
    }

    @Override
    public void initShowData() {
        // Any nonzero sMode highlights sport; for example, sMode 2 also shows sport.
        setGearAdjust(device.carRunState.sMode != 0);
        device.reportInfo.carConfig.sMode = device.carRunState.sMode;
        csGear.setProgress(device.carRunState.accMode);
        device.reportInfo.carConfig.accMode = device.carRunState.accMode;
        // ybShowMode 1 paints metric, and every other value paints imperial.
        // getUserCarListSuccessful stores 1 for the unit string "km" and 0 for anything else.
        setUnitSwitch(device.reportInfo.carConfig.ybShowMode != 1);
        svCruise.setOpened(device.carRunState.dlccMode != 0);
        // Energy recovery always starts off, and its listener keeps it off.
        svEnergy.setOpened(false);
        // Only brakeState 1 shows the brake-light switch as on; 0 or any other value shows off.
        svWarn.setOpened(device.devStateInfo.brakeState == 1);
        // S800T names its dial from curStyle together with curMode, while other types use curStyle
        // alone.
        if(device.type.equals("S800T")){
            csDrive.setProgress(device.carRunState.driveingMode);
            setHeadlightLevel(device.carRunState.lightMode == 0);
            if(device.dialStyleInfo!=null){
                // Each label needs both values to match. For example, curStyle 0x01 with curMode
                // 0x00 matches no branch and shows "--".
                if (device.dialStyleInfo.curStyle == 0x01 && device.dialStyleInfo.curMode == 0x01) {
                   tvDialStyle.setText(R.string.classic_dark);
                } else if (device.dialStyleInfo.curStyle == 0x02 && device.dialStyleInfo.curMode == 0x00) {
                    tvDialStyle.setText(R.string.classic_daytime);
                } else if (device.dialStyleInfo.curStyle == 0x03 && device.dialStyleInfo.curMode == 0x01) {
                    tvDialStyle.setText(R.string.fiction_dark);
                } else if (device.dialStyleInfo.curStyle == 0x04 && device.dialStyleInfo.curMode == 0x00) {
                    tvDialStyle.setText(R.string.fiction_daytime);
                } else {
                    tvDialStyle.setText("--");
                }
                // For S800T, zero start shows on whenever dial info is present, and its listener
                // forces it back on after any toggle.
                svStart.setOpened(true);
            }
        }else {
            if(device.dialStyleInfo!=null){
                // curStyle 0x00, 0x01 and 0x02 map to the three labels in the same order that
                // onActivityResult uses for indices 0 to 2. Any other value shows "--", and a null
                // dialStyleInfo leaves the label untouched.
                if (device.dialStyleInfo.curStyle == 0x00) {
                    tvDialStyle.setText(R.string.minimalist);
                } else if (device.dialStyleInfo.curStyle == 0x01) {
                    tvDialStyle.setText(R.string.science);
                } else if (device.dialStyleInfo.curStyle == 0x02) {
                    tvDialStyle.setText(R.string.classic);
                } else {
                    tvDialStyle.setText("--");
                }
            }
            // Only driveMode 1 shows zero start as on.
            svStart.setOpened(device.carRunState.driveMode == 1);
        }
    }
    @Override
    protected int getResId() {
        // The base activity inflates this layout, which must contain every id bound above.
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.device_setting);
        /**
         * 设置设备类型对应的功能
         */
        deviceTypeToShowFunction();
        // When the car's version strings are missing this returns without a request. The version
        // label then keeps its layout text until a later config read calls requestUpdateInfo
        // again.
        requestUpdateInfo();
        // accMode is the position the user released the gear seekbar at.
        csGear.setResponseOnTouch(accMode -> {
            if(checkToSet()){
                LogUtils.i(TAG,"选择的模式="+accMode);
                // On a speed block the bar is put back to the car's current accMode, so the UI
                // never shows a gear that was not sent.
                if(device.carRunState.speed>=4){
                    csGear.setProgress(device.carRunState.accMode);
                    ToastUtils.showToastView(this, getString(R.string.speed_max_tip));
                    return;
                }
                // carConfig.accMode now holds the requested gear while carRunState keeps the old
                // one. Only cmdSuccess type 7 with nowCmd 2 copies it across.
                nowCmd = 2;
                device.reportInfo.carConfig.accMode = accMode;
                getPresenter().carConfig(this, nowCmd, device.reportInfo.carConfig);
            }
        });
        // Energy recovery cannot be switched on from this screen. Both directions force the switch
        // off, and turning it on only shows a notice.
        svEnergy.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {//打开能量回收功能
                svEnergy.setOpened(false);
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.recycle_tip));
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svEnergy.setOpened(false);
            }
        });
        svCruise.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {//打开巡航功能

                if(!checkToSet()){
                    return;
                }
                if(device.carRunState.speed>=4){
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.speed_max_tip));
                    return;
                }
                // With accMode 0 the switch is forced back off and nothing is sent.
                if (device.carRunState.accMode == 0) {//E档下不允许开启巡航
                    svCruise.setOpened(false);
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.gear_e_cruise_warn));
                } else {
                    // controlDLCC(1) is sent only from the prompt's confirm button. Cancel forces
                    // the switch off again and sends nothing.
                    dialog = new PopPromptsDialog(DeviceSettingActivity.this);
                    dialog.setOnClickCancelListener(new PopPromptsDialog.OnClickCancelListener() {
                        @Override
                        public void cancel() {
                            svCruise.setOpened(false);
                            dialog.dismiss();
                        }

                        @Override
                        public void confirm() {
                            getPresenter().controlDLCC(DeviceSettingActivity.this, 1);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The prompt text is picked per type by changeDlccTips and is filled in after
                    // show().
                    if (DeviceNameConversionUtils.changeDlccTips(device.type)) {
                        dialog.setDialog_content(getString(R.string.cruise_tip_20));
                    } else {
                        dialog.setDialog_content(getString(R.string.cruise_tip));
                    }
                }
            }
            @Override
            public void toggleToOff(SwitchView view) {//关闭巡航功能
                if(!checkToSet()){
                    return;
                }
                if(device.carRunState.speed>=4){
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.speed_max_tip));
                    return;
                }
                // The switch is forced off here as well, even though the user was switching it
                // off, so the displayed state matches the blocked request.
                if (device.carRunState.accMode == 0) {//E档下不允许设置巡航
                    svCruise.setOpened(false);
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.gear_e_cruise_warn));
                } else {
                    getPresenter().controlDLCC(DeviceSettingActivity.this, 0);
                }
            }
        });
        svStart.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // For S800T zero start is fixed: both directions force the switch back on and show the
            // notice. Other types go through driveModeControl.
            @Override
            public void toggleToOn(SwitchView view) {//打开零启动功能
                if(device.type.equals("S800T")){
                    svStart.setOpened(true);
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.recycle_tip));
                }else {
                    if(!checkToSet()){
                        return;
                    }
                    if(device.carRunState.speed>=4){
                        ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.speed_max_tip));
                        return;
                    }
                    // Gear 0 blocks the change only for types where walkNotZero is true. For other
                    // types accMode 0 still reaches the confirmation prompt.
                    if (device.carRunState.accMode == 0&&DeviceNameConversionUtils.walkNotZero(device.type)) {//E档下不允许设置零启动
                        svStart.setOpened(false);
                        ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.gear_e_start_warn));
                    } else {
                        // driveModeControl(1) is sent only from confirm. Cancel forces the switch
                        // off, and the confirmed result arrives as success type 15.
                        dialog = new PopPromptsDialog(DeviceSettingActivity.this);
                        dialog.setOnClickCancelListener(new PopPromptsDialog.OnClickCancelListener() {

                            @Override
                            public void cancel() {
                                svStart.setOpened(false);
                                dialog.dismiss();
                            }

                            @Override
                            public void confirm() {
                                getPresenter().driveModeControl(DeviceSettingActivity.this, 1);
                                dialog.dismiss();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        dialog.setDialog_content(getString(R.string.zero_start_tip));
                    }
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if(device.type.equals("S800T")){
                    svStart.setOpened(true);
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.recycle_tip));
                }else {
                    if(!checkToSet()){
                        return;
                    }
                    if (device.carRunState.speed >= 4) {
                        ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.speed_max_tip));
                        return;
                    }
                    // The same gear rule as for turning on applies here. When it blocks, the
                    // switch is forced off.
                    if (device.carRunState.accMode == 0 && DeviceNameConversionUtils.walkNotZero(device.type)) {//E档下不允许设置零启动
                        svStart.setOpened(false);
                        ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.gear_e_start_warn));
                    } else {//关闭零启动
                        // Switching zero start off needs no prompt.
                        getPresenter().driveModeControl(DeviceSettingActivity.this, 0);
                    }
                }
            }
        });
        // Unlike the cruise and zero-start switches, the brake-light switch has no speed or gear
        // check and no prompt; only checkToSet gates it. The success type 22 then sets the switch
        // and brakeState.
        svWarn.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if(!checkToSet()){
                    return;
                }
                getPresenter().carWarnConfig(DeviceSettingActivity.this, 1);//开启刹车灯功能

            }
            @Override
            public void toggleToOff(SwitchView view) {
                if(!checkToSet()){
                    return;
                }
                getPresenter().carWarnConfig(DeviceSettingActivity.this, 0);//关闭

            }
        });
        // progress is the chosen drive mode and goes to driveModeSwitch unchanged. On a speed
        // block the bar returns to carRunState.driveingMode.
        csDrive.setResponseOnTouch(progress -> {
            if(!checkToSet()){
                return;
            }
            if(device.carRunState.speed>=4){
                csDrive.setProgress(device.carRunState.driveingMode);
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.speed_max_tip));
                return;
            }
            getPresenter().driveModeSwitch(this, progress);
        });
    }

    /**
     * 设备设备功能对应UI显示
     */
    private void deviceTypeToShowFunction(){
        // With an empty type, every row keeps the visibility given by the layout.
        if(StringUtils.isEmpty(device.type)){
            return;
        }
        // Type codes are grouped into layouts. A type missing from the list falls to default, such
        // as a raw model string stored by getUserCarListSuccessful. The default matches
        // set500AandES200E except that the mode row and the brake-light row stay visible.
        switch (device.type){
            case "S800T":
                setEs800();
                break;
            case "S010H":
            case "S010T":
            case  "S020H":
            case "S020T":
            case "S030T":
            case "S030H":
                setES20();
                break;
            case "S205T":
            case "S500T":
            case "S200T" :
                set500AandES200E();
                break;
            case "S052T":
                set50B();
                break;
            case "S520T":
            case "S521T":
            case "S522T":
                set520();
                break;
            case "A010T":
            case "A012T":
            case "A014T":
            case "A011T":
            case "A015T":
                setEa10();
                break;
            default:
                ViewUtils.hideView(rlDialStyle);
                ViewUtils.hideView(rlAmbientLight);
                ViewUtils.hideView(llNfc);
                ViewUtils.hideView(llDialLanguage);
                ViewUtils.hideView(llEnergy);
                ViewUtils.hideView(rlDriveMode);
                ViewUtils.hideView(rlHeadlightLevel);
                ViewUtils.hideView(rlUnit1);
                ViewUtils.showView(rlUnit);
                ViewUtils.hideView(viewHeight);
                csGear.initData(false,false);
                csDrive.initData(true,false);
                break;
        }
    }

    /**
     * ES500A、ES200 使用
     * （隐藏档位、刹车反馈、仪表风格、环境光）
     */
    private void set500AandES200E() {
        // The mode row is set INVISIBLE directly rather than through hideView, so it keeps its
        // space in the layout.
        llMode.setVisibility(View.INVISIBLE);
        ViewUtils.hideView(rlDialStyle);
        ViewUtils.hideView(llDialLanguage);
        ViewUtils.hideView(rlAmbientLight);
        ViewUtils.hideView(rlWarn);
        ViewUtils.hideView(llNfc);
        ViewUtils.hideView(llEnergy);
        ViewUtils.hideView(rlDriveMode);
        ViewUtils.hideView(rlHeadlightLevel);
        ViewUtils.hideView(rlUnit1);
        ViewUtils.showView(rlUnit);
        ViewUtils.hideView(viewHeight);
        // csGear.initData(false,false) and csDrive.initData(true,false) are the arguments every
        // layout uses except S800T. Only setEs800 passes true as the second csGear argument.
        csGear.initData(false,false);
        csDrive.initData(true,false);
    }

    /**
     * ES520 使用
     * （隐藏刹车反馈、仪表风格、环境光）
     */
    private void set520() {
        // Same rows as set500AandES200E, except that the mode row stays visible, so sport/normal
        // switching is offered to the 520 family.
        ViewUtils.hideView(rlDialStyle);
        ViewUtils.hideView(llDialLanguage);
        ViewUtils.hideView(rlAmbientLight);
        ViewUtils.hideView(rlWarn);
        ViewUtils.hideView(llNfc);
        ViewUtils.hideView(llEnergy);
        ViewUtils.hideView(rlDriveMode);
        ViewUtils.hideView(rlHeadlightLevel);
        ViewUtils.hideView(rlUnit1);
        ViewUtils.showView(rlUnit);
        ViewUtils.hideView(viewHeight);
        csGear.initData(false,false);
        csDrive.initData(true,false);
    }

    /**
     * ES20 使用
     * （隐藏能量回收、刹车反馈）
     */
    private void setES20() {
        // Shows dial style, dial language, ambient light and NFC, keeps the brake-light row
        // hidden, and then starts a dial-style read. The dial-style success handler re-runs
        // initShowData, which fills in the style label.
        ViewUtils.showView(rlDialStyle);
        ViewUtils.showView(llDialLanguage);//仪表语言
        ViewUtils.showView(rlAmbientLight);//环境灯
        ViewUtils.hideView(rlWarn);
        ViewUtils.showView(llNfc);
        ViewUtils.hideView(llEnergy);
        ViewUtils.hideView(rlDriveMode);
        ViewUtils.hideView(rlHeadlightLevel);
        ViewUtils.hideView(rlUnit1);
        ViewUtils.showView(rlUnit);
        ViewUtils.hideView(viewHeight);
        csGear.initData(false,false);
        csDrive.initData(true,false);
        // The read starts during initView, before any checkToSet runs. If the car is not
        // connected, the timeout handler shows the disconnected reason instead of the read-failed
        // toast.
        getPresenter().readDialStyle(DeviceSettingActivity.this);
    }

    /**
     * ES50B使用
     * （隐藏档位、零启动、刹车反馈、仪表风格、环境光、能量回收）
     */
    private void set50B() {
        // This is the only layout that also hides the zero-start row, so for S052T svStart cannot
        // be reached.
        ViewUtils.hideView(rlDialStyle);
        ViewUtils.hideView(llDialLanguage);
        ViewUtils.hideView(rlAmbientLight);
        llMode.setVisibility(View.INVISIBLE);
        ViewUtils.hideView(rlStart);
        ViewUtils.hideView(rlWarn);
        ViewUtils.hideView(llNfc);
        ViewUtils.hideView(llEnergy);
        ViewUtils.hideView(rlDriveMode);
        ViewUtils.hideView(rlHeadlightLevel);
        ViewUtils.hideView(rlUnit1);
        ViewUtils.showView(rlUnit);
        ViewUtils.hideView(viewHeight);
        csGear.initData(false,false);
        csDrive.initData(true,false);
    }

    /**
     * EA10使用
     * （隐藏仪表风格、仪表语言、环境光、能量回收）
     */
    private void setEa10(){
        // Shows NFC but none of the dial rows, and ends with readCarStateInfo instead of
        // readDialStyle.
        ViewUtils.hideView(rlDialStyle);
        ViewUtils.hideView(llDialLanguage);
        ViewUtils.hideView(rlAmbientLight);
        ViewUtils.showView(llNfc);
        ViewUtils.hideView(llEnergy);
        ViewUtils.hideView(rlDriveMode);
        ViewUtils.hideView(rlHeadlightLevel);
        ViewUtils.hideView(rlUnit1);
        ViewUtils.showView(rlUnit);
        ViewUtils.hideView(viewHeight);
        csGear.initData(false,false);
        csDrive.initData(true,false);
        getPresenter().readCarStateInfo(DeviceSettingActivity.this);
    }

    private void setEs800() {
        // This is the only layout that shows drive mode, headlight level and the second unit row
        // while hiding the first unit row and the cruise row. Because either rlUnit or rlUnit1 is
        // visible depending on type, setUnitSwitch paints both label pairs.
        ViewUtils.hideView(llEnergy);
        ViewUtils.showView(rlDriveMode);
        ViewUtils.showView(rlHeadlightLevel);
        ViewUtils.showView(rlUnit1);
        ViewUtils.hideView(rlUnit);
        ViewUtils.showView(viewHeight);
        ViewUtils.hideView(rlCruise);
        ViewUtils.hideView(rlWarn);
        llMode.setVisibility(View.INVISIBLE);
        ViewUtils.showView(llNfc);
        csGear.initData(false,true);
        csDrive.initData(true,false);
        getPresenter().readDialStyle(DeviceSettingActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the translucent status bar each time the screen returns to the foreground.
        StatusBarUtil.setTranslucentStatus(this);
    }

    @OnClick({R.id.iv_back, R.id.ll_unit, R.id.ll_unbind, R.id.ll_reset, R.id.ll_version,
            R.id.ll_unit1, R.id.ll_headlight_level,R.id.ll_nfc,R.id.rl_ambient_light,R.id.ll_dial_language,R.id.ll_mode,R.id.rl_dial_style})
    public void onViewClick(View view) {
        // A single handler, dispatched by view id, serves every id in the @OnClick list; clicks on
        // other views never reach it.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_dial_style:
                if(!checkToSet()){
                    return;
                }
                // Both dial screens use request code 1, which onActivityResult checks before
                // reading the chosen style.
                if(device.type.equals("S800T")){
                    startActivityForResult(new Intent(DeviceSettingActivity.this, DialInterfaceStyleActivity.class),1);
                }else {
                    startActivityForResult(new Intent(DeviceSettingActivity.this,DialStyleActivity.class),1);
                }
                break;
            // Dial language and NFC skip checkToSet, so they open even while the car is
            // disconnected, locked or charging.
            case R.id.ll_dial_language:
                startActivity(new Intent(DeviceSettingActivity.this,DiaLangSetActivity.class));//仪表语言
                break;
            case R.id.ll_nfc:
                // The NFC screen opens only when SystemUtils.hasRepeatedClicks() returns true.
                if (SystemUtils.hasRepeatedClicks()) {
                    startActivity(new Intent(DeviceSettingActivity.this, DeviceNfcConfigActivity.class));
                }
                break;
            case R.id.rl_ambient_light:
                if(!checkToSet()){
                    return;
                }
                if(device.type.equals("S800T")){
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.recycle_tip));
                }else {
                    startActivity(new Intent(DeviceSettingActivity.this,AmbientLightActivity.class));
                }
                break;
            // Both unit rows flip ybShowMode in carConfig before sending; for example, 1 becomes
            // 0. The cached value therefore changes at once, but the labels are repainted and the
            // server is told only after success type 7 with nowCmd 3.
            case R.id.ll_unit://单位设置
            case R.id.ll_unit1:
                if(!checkToSet()){
                    return;
                }
                nowCmd = 3;
                if (device.reportInfo.carConfig.ybShowMode == 1) {
                    device.reportInfo.carConfig.ybShowMode = 0;
                    getPresenter().carConfig(this, nowCmd, device.reportInfo.carConfig);//设置英制
                } else {
                    device.reportInfo.carConfig.ybShowMode = 1;
                    getPresenter().carConfig(this, nowCmd, device.reportInfo.carConfig);//设置公制
                }
                break;
            case R.id.ll_unbind://解除绑定
                // Unbinding is refused while the car is paired if fromTypeSwitchToPart returns
                // true for this type and ownership. Non-owners unbind through
                // toAuthDeviceUnbinding with "N", owners through toRemoveDeviceBinding, and
                // success lands in toRemoveBindingSuccessful.
                if (DeviceNameConversionUtils.fromTypeSwitchToPart(device.type,device.isNotOwner)
                        &&device.isPari) {
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.unbind_pair_fail));
                    return;
                }
                if (device.isNotOwner) {
                    getPresenter().toAuthDeviceUnbinding(this, device.sn, "N");
                } else {
                    getPresenter().toRemoveDeviceBinding(this, "device", device.sn);
                }
                break;
            case R.id.ll_reset: {//恢复默认出厂设置
                // This local ResetDialog is separate from the dialog field, so its callbacks
                // dismiss exactly this dialog.
                ResetDialog dialog = new ResetDialog(this);
                dialog.setOnClickCancelListener(new ResetDialog.OnClickCancelListener() {
                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void confirm() {
                        // A confirmed reset comes back as success type 4, and a timeout takes the
                        // generic failure path.
                        getPresenter().reSetCar(DeviceSettingActivity.this, 2);
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialog.setDialog_content(getString(R.string.has_need_reset));
                break;
            }
            case R.id.ll_version://版本更新
                // With no cached versions the tap only starts a config read. Its success path
                // calls requestUpdateInfo again but does not open the dialog, so the user must tap
                // again once versions arrive.
                if (this.hardVersions == null || this.hardVersions.size() == 0) {
                    getPresenter().readCarConfig(this);
                } else {
                    showHardUpdateDialog(hardVersions);
                }
                break;
            case R.id.ll_headlight_level:
                if(!checkToSet()){
                    return;
                }
                // A toggle: lightMode 1 sends level 0 and any other value sends level 1, with 1 as
                // the first HeadLightConfig argument in both cases.
                if(device.carRunState.lightMode==1){
                    getPresenter().switchHeadlightLevel(this,new HeadLightConfig(1,0));
                }else {
                    getPresenter().switchHeadlightLevel(this,new HeadLightConfig(1,1));
                }
                break;
            case R.id.ll_mode:
                if(!checkToSet()){
                    return;
                }
                if(device.carRunState.speed>=4){
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.speed_max_tip));
                    return;
                }
                // nowCmd 1 makes success type 7 copy the sent sMode into carRunState and repaint
                // the mode selector.
                nowCmd = 1;
                // Going from normal (sMode 0) to sport needs the prompt, while any nonzero sMode
                // is sent back to 0 at once. Both paths copy the live accMode into carConfig
                // first, so a gear left there by an unconfirmed seekbar change is not sent along.
                if(device.carRunState.sMode==0){
                    dialog = new PopPromptsDialog(this);
                    dialog.setOnClickCancelListener(new PopPromptsDialog.OnClickCancelListener() {

                        @Override
                        public void cancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void confirm() {
                            device.reportInfo.carConfig.accMode = device.carRunState.accMode;
                            device.reportInfo.carConfig.sMode = 1;
                            getPresenter().carConfig(DeviceSettingActivity.this, nowCmd, device.reportInfo.carConfig);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    dialog.setDialog_content(getString(R.string.sport_mode_tips));
                }else {
                    device.reportInfo.carConfig.accMode = device.carRunState.accMode;
                    device.reportInfo.carConfig.sMode = 0;
                    getPresenter().carConfig(this, nowCmd, device.reportInfo.carConfig);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1&&resultCode==RESULT_OK){
            if(data!=null){
                int dialStyle = data.getIntExtra("dial_style",-1);
                // For S800T, indices 0 to 3 map to fiction dark, fiction daytime, classic dark and
                // classic daytime; for example, 2 shows classic dark.
                if(device.type.equals("S800T")){
                    if (dialStyle == 0) {
                        tvDialStyle.setText(R.string.fiction_dark);
                    } else if (dialStyle == 1) {
                        tvDialStyle.setText(R.string.fiction_daytime);
                    } else if (dialStyle == 2) {
                        tvDialStyle.setText(R.string.classic_dark);
                    } else if (dialStyle == 3) {
                        tvDialStyle.setText(R.string.classic_daytime);
                    } else {
                        tvDialStyle.setText("--");
                    }
                }else {
                    // Other types use indices 0 to 2, matching the curStyle order in initShowData.
                    if (dialStyle == 0) {
                        tvDialStyle.setText(R.string.minimalist);
                    } else if (dialStyle == 1) {
                        tvDialStyle.setText(R.string.science);
                    } else if (dialStyle == 2) {
                        tvDialStyle.setText(R.string.classic);
                    } else {
                        tvDialStyle.setText("--");
                    }
                }
            }
        }
    }
    /**
     * 设置档位调整
     */
    private void setGearAdjust(boolean isSport) {
        // The selected label gets text_show with its _true background, and the other gets
        // switch_mode with its _false background. cmdSuccess type 7 uses the same pairing for
        // sport/normal.
        if (isSport) {
            tvSport.setTextColor(getResources().getColor(R.color.text_show));
            tvSport.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvNormal.setTextColor(getResources().getColor(R.color.switch_mode));
            tvNormal.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        } else {
            tvSport.setTextColor(getResources().getColor(R.color.switch_mode));
            tvSport.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvNormal.setTextColor(getResources().getColor(R.color.text_show));
            tvNormal.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        }
    }

    /**
     * 设置单位切换
     */
    private void setUnitSwitch(boolean isImperial) {
        // Paints both unit label pairs, since the type layout shows either rlUnit or rlUnit1.
        // Metric reuses the sport-style backgrounds and imperial the normal-style ones.
        if (isImperial) {
            tvMetric.setTextColor(getResources().getColor(R.color.switch_mode));
            tvMetric.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvImperial.setTextColor(getResources().getColor(R.color.text_show));
            tvImperial.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
            tvMetric1.setTextColor(getResources().getColor(R.color.switch_mode));
            tvMetric1.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvImperial1.setTextColor(getResources().getColor(R.color.text_show));
            tvImperial1.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        } else {
            tvMetric.setTextColor(getResources().getColor(R.color.text_show));
            tvMetric.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvImperial.setTextColor(getResources().getColor(R.color.switch_mode));
            tvImperial.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
            tvMetric1.setTextColor(getResources().getColor(R.color.text_show));
            tvMetric1.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvImperial1.setTextColor(getResources().getColor(R.color.switch_mode));
            tvImperial1.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        }
    }
    /**
     * 设置大灯强度
     */
    private void setHeadlightLevel(boolean isIntensify) {
        // initShowData passes true when lightMode is 0, so lightMode 0 highlights intensify and
        // any other value highlights standard.
        if (!isIntensify) {
            tvIntensify.setTextColor(getResources().getColor(R.color.switch_mode));
            tvIntensify.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvStandard.setTextColor(getResources().getColor(R.color.text_show));
            tvStandard.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        } else {
            tvIntensify.setTextColor(getResources().getColor(R.color.text_show));
            tvIntensify.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvStandard.setTextColor(getResources().getColor(R.color.switch_mode));
            tvStandard.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        }
    }

    @Override
    public void showProgressDialog(String requestModuleKey) {
        //防止多次点击创建多个菊花
        if (loadDialog != null && loadDialog.isShowing()) {
            return;
        }
        loadDialog = LoadDialog.createLoadingDialog(this, requestModuleKey);
    }

    @Override
    public void hideProgressDialog() {
        // Called on most response paths. It receives the last created dialog, which is still null
        // if showProgressDialog never ran.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void requestUpdateInfo() {
        // Every type must report BLE and control versions and a type; S010T, S020T and S030T must
        // also report the BLE MCU version. If any is empty, the method logs, clears the cached
        // versions and sends nothing.
        if (device.type.equals("S010T") || device.type.equals("S020T") || device.type.equals("S030T")) {
            if (StringUtils.isEmpty(device.reportInfo.versionInfo.bleSoftVersion)||
                    StringUtils.isEmpty(device.reportInfo.versionInfo.controlSoftVersion)||
                    StringUtils.isEmpty(device.type)||
                    StringUtils.isEmpty(device.reportInfo.versionInfo.bleMcuSoftVersion)) {
                LogUtils.i(TAG,"read_config_failed:requestUpdateInfo");
                if (hardVersions != null) {
                    hardVersions.clear();
                }
                return;
            }
        } else  {
            if (StringUtils.isEmpty(device.reportInfo.versionInfo.bleSoftVersion) ||
                    StringUtils.isEmpty(device.reportInfo.versionInfo.controlSoftVersion)||
                    StringUtils.isEmpty(device.type)) {
                LogUtils.i(TAG,"read_config_failed:requestUpdateInfo");
                if (hardVersions != null) {
                    hardVersions.clear();
                }
                return;
            }
        }
        JsonObject jsonObject = new JsonObject();
        // The values are read again from getCurrentCarObject(), and for types not checked above
        // mcuVersionCode is sent even when it is empty.
        jsonObject.addProperty("bleVersionCode", OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.bleSoftVersion);
        jsonObject.addProperty("controlVersionCode", OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.controlSoftVersion);
        jsonObject.addProperty("mcuVersionCode", OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.bleMcuSoftVersion);
        jsonObject.addProperty("deviceModel", OkDeviceManagerUtils.getInstance().getCurrentCarObject().type);
        // The response passes through ResponseTransformer.handleResult and the scheduler
        // transformer. Success delivers the list of versions and errors go to the second lambda,
        // and addRx registers the subscription with the base activity.
        addRx(RetrofitManager.getRequest().queryNewCodeVersion(jsonObject).
                compose(ResponseTransformer.handleResult()).
                compose(SchedulerProvider.getInstance().applySchedulers()).subscribe(data -> {
            hideProgressDialog();
            // The list is created on the first reply and reused afterwards, so callers holding
            // hardVersions see the refreshed contents.
            if (hardVersions == null) {
                this.hardVersions = new ArrayList<>();
            } else {
                hardVersions.clear();
            }
            // A non-empty reply only means the server returned entries. showHardUpdateDialog later
            // drops entries whose type is "-1" and, if none remain, resets the label to latest.
            if (data.size() != 0) {
                this.hardVersions.addAll(data);
                tvVersion.setText(R.string.has_version);
            } else {
                tvVersion.setText(R.string.current_latest);
            }

        }, e -> {
            ApiException ex = ((ApiException) e);
            LogUtils.i("DeviceSettingActivity","获取固件更新-请求网络失败："+ex.getCode());
            hideProgressDialog();
            // The display-message toast appears only when responseErrorCode returns true for this
            // error.
            if (!ResultErrorCode.responseErrorCode(this, e)) return;
            ToastUtils.showToastView(DeviceSettingActivity.this, ex.getDisplayMessage());
        }));
    }

    @Override
    public void toRemoveBindingSuccessful(String type, String sn) {
        ToastUtil.showShort(this, getResources().getString(R.string.unbind_succcess));
        // MyApplication.DEVICE_PAGE decides which current object is compared: 1 car, 5 knapsack, 6
        // helmet.
        JudgeIsCurrentDevice(MyApplication.DEVICE_PAGE, sn);
        getPresenter().getUserCarListDate(this, true, false);
    }
    private void backControlView() {
        // Finishes every activity tracked by ActivityManagerUtils and starts
        // KtxFragmentMainActivity with autoConnect true. backMainView does the same with
        // autoConnect false. The slide animation applies to the transition started just before.
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(DeviceSettingActivity.this, KtxFragmentMainActivity.class);
        intent.putExtra("autoConnect", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.from_slide_right, R.anim.out_slide_left);
    }
    private void backMainView() {
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(DeviceSettingActivity.this, KtxFragmentMainActivity.class);
        intent.putExtra("autoConnect", false);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.from_slide_right, R.anim.out_slide_left);
    }

    /**
     * 判断当前解除绑定的设备是否是进入控制页面的设备
     */
    public void JudgeIsCurrentDevice(int type, String sn) {
        // Only a matching sn clears isPari on that object and posts BleDevConActionEvent(1, null).
        // Any other type value, or a different sn, changes nothing.
        switch (type) {
            case 1://车辆
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(sn)) {
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = false;
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                break;
            case 5://背包
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(sn)) {
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = false;
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                break;
            case 6://头盔
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(sn)) {
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = false;
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void toRemoveBindingFail(int code, String message) {
        // Shows the message passed in and does not reload the device list.
        ToastUtils.showToastView(this, message);
    }

    @Override
    public void getUserCarListSuccessful(List<DeviceMessageBean> data, boolean isCheckDevice, boolean isShowtip) {
        // First pass: each entry whose partsCode equals the sn of the current object of its kind
        // refreshes that object's pairing. Car entries also refresh ownership and the linked
        // helmet and backpack sns.
        for (int i = 0; i < data.size(); i++) {
            DeviceMessageBean deviceMessageBean = data.get(i);
            if (deviceMessageBean.getType().equals("device")) {
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(deviceMessageBean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
                    // authUser "Y" marks the user as a non-owner, and any other value, including
                    // "N", counts as owner.
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                    if (deviceMessageBean.getHelmet() != null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = deviceMessageBean.getHelmet().getHelmetCode();
                    }
                    if (deviceMessageBean.getBackpack() != null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = deviceMessageBean.getBackpack().getBackpackSn();
                    }
                }
            } else if (deviceMessageBean.getType().equals("backpack")) {
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(deviceMessageBean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = deviceMessageBean.isPair();
                }
            } else if (deviceMessageBean.getType().equals("helmet")) {
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(deviceMessageBean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = deviceMessageBean.isPair();
                }
            }
        }
        // With isCheckDevice set, the first entry whose newest is 1 becomes the current device of
        // its kind and the app restarts into the control view. If no entry is newest, the app
        // restarts into the main view with autoConnect false.
        if (isCheckDevice) {
            for (int i = 0; i < data.size(); i++) {
                DeviceMessageBean messageBean = data.get(i);
                if (messageBean.getNewest() == 1) {
                    if (messageBean.getType().equals("device")) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = messageBean.getUserDeviceInfoDto().getName();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = messageBean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = messageBean.getUserDeviceInfoDto().getMacAddress();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = messageBean.getUserDeviceInfoDto().getLatitude();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = messageBean.getUserDeviceInfoDto().getLongitude();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = messageBean.isPair();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = messageBean.getAuthUser().equals("Y");
                        ShareUtils.setDeviceColor(this, messageBean.getUserDeviceInfoDto().getDeviceModel(), String.valueOf(messageBean.getUserDeviceInfoDto().getColor()));
                        MyApplication.DEVICE_PAGE = 1;
                        // A fresh CarRunState replaces the cached one, so only total mileage and
                        // power are filled in and every other run field keeps what the constructor
                        // sets.
                        CarRunState drunState = new CarRunState();
                        // Integer.valueOf parses the server string, so a non-numeric mileage or
                        // power throws NumberFormatException out of this callback.
                        drunState.totalMileage = Integer.valueOf(messageBean.getUserDeviceInfoDto().getTotalMileage());
                        if(messageBean.getUserDeviceInfoDto().getBatteryDto()!=null){
                            // Missing battery data gives power 0.
                            drunState.power = Integer.valueOf(messageBean.getUserDeviceInfoDto().getBatteryDto().getPower());
                        }else {
                            drunState.power = 0;
                        }

                        if (messageBean.getHelmet() != null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = messageBean.getHelmet().getHelmetCode();
                        }
                        if (messageBean.getBackpack() != null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = messageBean.getBackpack().getBackpackSn();
                        }
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = drunState;
                        // Any unit other than "km" stores ybShowMode 0, which initShowData paints
                        // as imperial, and "km" stores 1.
                        if (!messageBean.getUserDeviceInfoDto().getUnit().equals("km")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
                        } else {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
                        }
                        // Server model names are turned into the type codes
                        // deviceTypeToShowFunction switches on, by substring test in this order.
                        // For example, a model containing "ES200" becomes S205T, and a model
                        // matching none is stored as the raw string, which later falls to the
                        // default layout.
                        if(messageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES500A")){
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S500T";
                        }else if(messageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES200")){
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S205T";
                        }else if(messageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES050B")){
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S052T";
                        }else if(messageBean.getUserDeviceInfoDto().getDeviceModel().contains("EA10-BT")){
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "A010T";
                        }else if (messageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES520")){
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S522T";
                        }else {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = messageBean.getUserDeviceInfoDto().getDeviceModel();
                        }
                    } else if (messageBean.getType().equals("backpack")) {
                        // A backpack entry fills the knapsack object and gives it a fresh
                        // KReportStateInfo with only openState set. DEVICE_PAGE 5 then selects the
                        // backpack page.
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = messageBean.getBackpack().getBleName();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = messageBean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = messageBean.getBackpack().getMacAddress();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = messageBean.getBackpack().getModel();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = messageBean.isPair();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = messageBean.getAuthUser().equals("Y");
                        MyApplication.DEVICE_PAGE = 5;
                        KReportStateInfo kReportStateInfo = new KReportStateInfo();
                        kReportStateInfo.openState = messageBean.getBackpack().getBackpackState();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = kReportStateInfo;
                    } else if (messageBean.getType().equals("helmet")) {
                        // A helmet entry copies riding mode, battery, remaining time and turn
                        // settings into the helmet's reportInfo. DEVICE_PAGE 6 selects the helmet
                        // page.
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = messageBean.getHelmet().getName();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = messageBean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = messageBean.getHelmet().getMacAddress();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = messageBean.getHelmet().getVoiceMacaddress();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = messageBean.getHelmet().getModel();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode = messageBean.getHelmet().getRidingMode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery = messageBean.getHelmet().getBatteryCapacity();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime = messageBean.getHelmet().getDurationHour();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState = messageBean.getHelmet().getSteeringMode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode = messageBean.getHelmet().getReturnMode();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = messageBean.getAuthUser().equals("Y");
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = messageBean.getHelmet().getVoiceMacaddress();
                        ShareUtils.setDeviceColor(this, messageBean.getHelmet().getModel(), String.valueOf(messageBean.getHelmet().getColor()));
                        MyApplication.DEVICE_PAGE = 6;
                    }
                    // Leaves right after the first newest entry, so later entries are not applied
                    // and the isShowtip toast below is skipped on this path.
                    backControlView();
                    return;
                }
            }
            backMainView();

        } else {
            // Without isCheckDevice, a non-empty list is cached in this.data. An empty list means
            // nothing is bound, so a connected car gets BleDevConActionEvent(1, null) and the app
            // returns to the control view with a no-binding toast.
            if (data.size() != 0) {
                this.data.clear();
                this.data.addAll(data);
            } else {
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    EventBus.getDefault().post(new BleDevConActionEvent(1,null));
                }
                backControlView();
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.current_no_binding));
            }
        }
        // Reached on every path except the newest-device return above, including after
        // backMainView has started the main activity.
        if(isShowtip){
            ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.modify_successed));
        }
    }

    @Override
    public void getUserCarListFail(boolean isShowtip) {
        // isShowtip true returns to the main view silently. false returns to the control view with
        // a network-error toast.
        if(isShowtip){
            backMainView();
        }else {
            backControlView();
            ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.net_error));
        }
    }
    /**
     * 硬件升级弹窗
     */
    private void showHardUpdateDialog(List<HardVersion> hardVersions) {
        // Entries whose type is "-1" are dropped. For example, a reply of two entries with one
        // "-1" opens a dialog listing one; with none left, the label says latest and no dialog
        // opens.
        List<HardVersion> versionList = new ArrayList<>();
        for (int i = 0; i < hardVersions.size(); i++) {
            if (!hardVersions.get(i).getType().equals("-1")) {
                versionList.add(hardVersions.get(i));
            }
        }
        if (versionList.size() == 0) {
            tvVersion.setText(R.string.current_latest);
            return;
        }
        UpdataDialog dialog = new UpdataDialog(this, versionList);
        dialog.setCanceledOnTouchOutside(false);
        // The selection is stored before the permission request because the permission callback
        // only receives request code 1001.
        dialog.setUpdataListener((dataBean, fileInfo) -> {
            chosenVersion = dataBean;
            chosenFileInfo = fileInfo;
            if (!hasWriteOrReadPermission()) {
                ActivityCompat.requestPermissions(DeviceSettingActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            } else {
                updateVersion(dataBean, fileInfo);
            }
        });
        dialog.show();

    }

    /**
     * 升级固件
     */
    private void updateVersion(HardVersion dataBean, FileInfo fileInfo) {
        // S200T, S500T and S205T first get carLockTimeTask(…, 1), with no checkToSet or speed
        // check at this point. Other types open DeviceUpdateActivity directly once connected,
        // unlocked, not charging and below speed 4.
        if (device.type.equals("S200T") || device.type.equals("S500T")|| device.type.equals("S205T")) {
            getPresenter().carLockTimeTask(this, 1);
        }else {
            if(!checkToSet()){
                return;
            }
            if (device.carRunState.speed < 4) {
                // Without a FileInfo the update screen is not opened, and a failure toast shows
                // instead.
                if (fileInfo != null) {
                    Intent intent = new Intent(this, DeviceUpdateActivity.class);
                    intent.putExtra("type", dataBean.getType());
                    intent.putExtra("fileinfo", fileInfo);
                    startActivity(intent);
                    // Settings is finished, so leaving the update screen does not return here.
                    finish();
                } else {
                    ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.upgrade_fail));
                }
            } else {
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.sport_not_upgrade));
            }
        }

    }

    /**
     * 权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1001, the storage-write request from the update dialog, is handled. A grant
        // resumes updateVersion with the saved choice, and a denial or an empty result shows the
        // permission toast.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateVersion(chosenVersion, chosenFileInfo);
            } else {
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.permission));
            }
        }
    }

    private boolean checkToSet(){

        if(!device.isConnected){
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
            return false;
        }
        // Only lock 1 blocks; any other lock value passes.
        if(device.carRunState.lock==1){
            ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.lock_tips));
            return false;
        }
        // Only chargeFlag 1 blocks; any other value passes.
        if(device.carRunState.chargeFlag==1){
            ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.charging_disconnect));
            return false;
        }
        return true;
    }

    @Override
    public void showError(int errorCode, String msg) {
        // msg is toasted only when responseErrorCode returns true for this code.
        if (!ResultErrorCode.responseErrorCode(this, errorCode)) return;
        ToastUtils.showToastView(DeviceSettingActivity.this, msg);
    }

    @Override
    public void cmdTimerOut(int type) {
        switch (type){
            case 15://设置零启动超时
                hideProgressDialog();
                // Re-applies the switch's current isOpened value, so it stays where it was before
                // the command; the cached driveMode is not touched.
                svStart.setOpened(svStart.isOpened());
                if(!checkToSet()){
                    return;
                }
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.opera_failed));
                break;
            case 13://设置DLCC超时
                hideProgressDialog();
                // The cruise switch is likewise left as it was, and dlccMode keeps its cached
                // value.
                svCruise.setOpened(svCruise.isOpened());
                if(!checkToSet()){
                    return;
                }
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.opera_failed));
                break;
            case 22://设置触发式刹车灯功能请求超时
                hideProgressDialog();
                // The brake-light switch and brakeState keep their values after a timeout.
                svWarn.setOpened(svWarn.isOpened());
                if(!checkToSet()){
                    return;
                }
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.opera_failed));
                break;
            case 32://读取仪表风格超时
                hideProgressDialog();
                if(!checkToSet()){
                    return;
                }
                // Each read timeout logs a tag naming which read failed before showing the
                // read-failed toast.
                LogUtils.i(TAG,"read_config_failed:CMD_STY");
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.read_config_failed));
                break;
            case 87://读取仪表信息超时
                hideProgressDialog();
                if(!checkToSet()){
                    return;
                }
                LogUtils.i(TAG,"read_config_failed:CMD_YB_INFO_FIND");
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.read_config_failed));
                break;
            case 10://读取车辆配置超时
                hideProgressDialog();
                if(!checkToSet()){
                    return;
                }
                LogUtils.i(TAG,"read_config_failed:CMD_READ_CONFIG");
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.read_config_failed));
                break;
            // Types 7 and 4 share the generic failure path, which behaves the same as default.
            case 7:
            case 4: //重置出厂设置超时
                hideProgressDialog();
                if(!checkToSet()){
                    return;
                }
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.opera_failed));
                break;
            default:
                hideProgressDialog();
                if(!checkToSet()){
                    return;
                }
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.opera_failed));
                break;
        }
    }

    @Override
    public void cmdSuccess(int type, RevResult result) {
        switch (type){
            case 10://读取车辆的所有配置信息
                // For the S010, S020 and S030 T and H types, a config read is followed by command
                // 87. The views and the firmware query refresh only when that second reply
                // arrives.
                if(device.type.equals("S010T")||
                        device.type.equals("S020T")||
                        device.type.equals("S030T")||
                        device.type.equals("S010H")||
                        device.type.equals("S020H")||
                        device.type.equals("S030H")
                ){
                    getPresenter().sendCmd(87,null);
                }else {
                    hideProgressDialog();
                    initShowData();
                    requestUpdateInfo();
                }
                break;
            case 87://读取仪表信息
                initShowData();
                requestUpdateInfo();
                break;
            case 4://重置车辆
                ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.reset_success));
                // After reset the name becomes the sn with "00" appended, so sn "ABC" gives
                // "ABC00". An UpdataInformaion event carries the new name, and a CmdSendEvent asks
                // for command 10 with a fresh CarPackage.
                device.name = device.sn+"00";
                EventBus.getDefault().post(new UpdataInformaion(device.name));
                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),10,new CarPackage(10,null,CarCmdFlag.getCmdNo())));
                break;
            // This is reached for the S200T/S500T/S205T models after the lock command that
            // updateVersion sends. It opens the update screen with the version and file saved in
            // chosenVersion/chosenFileInfo, because the callback does not carry them.
            case 6://升级
                // The shared TimerUtil timer is cancelled and the loader closed before leaving.
                // With no saved FileInfo the screen stays open and nothing else happens.
                TimerUtil.getInstance().cancel();
                hideProgressDialog();
                if (chosenFileInfo != null) {
                    Intent intent = new Intent(this, DeviceUpdateActivity.class);
                    intent.putExtra("type", chosenVersion.getType());
                    intent.putExtra("fileinfo", chosenFileInfo);
                    startActivity(intent);
                    finish();
                }
                break;
            case 7:
                // nowCmd 1 copies the sent sMode into carRunState and repaints the mode selector.
                // nowCmd 3 repaints the units and reports ybShowMode to the server, and nowCmd 2
                // copies the sent accMode into carRunState.
                if(nowCmd==1){
                    device.carRunState.sMode = device.reportInfo.carConfig.sMode;
                    if (device.reportInfo.carConfig.sMode == 1) {
                        setGearAdjust(true);
                    } else {
                        setGearAdjust(false);
                    }
                }else if(nowCmd==3){//设置车辆的单位
                    // ybShowMode 1 paints metric, which means passing isImperial false.
                    if (device.reportInfo.carConfig.ybShowMode == 1) {
                        setUnitSwitch(false);
                    } else {
                        setUnitSwitch(true);
                    }
                    // The server learns the new unit only after the car has confirmed it.
                    getPresenter().requestSwitchUnit(device.sn,device.reportInfo.carConfig.ybShowMode);
                }else if(nowCmd==2){
                    device.carRunState.accMode = device.reportInfo.carConfig.accMode;
                }

                break;
            case 15://设置零启动
                // The switch is flipped from what it shows now rather than from the value sent,
                // and driveMode is written to match: 1 when turned on, 0 when turned off.
                if(!svStart.isOpened()){
                    svStart.setOpened(true);
                    device.carRunState.driveMode = 1;
                }else {
                    svStart.setOpened(false);
                    device.carRunState.driveMode = 0;
                }
                break;
            case 13://设置DLCC
                // The same flip applies to cruise, with dlccMode following the switch.
                if(!svCruise.isOpened()){
                    svCruise.setOpened(true);
                    device.carRunState.dlccMode = 1;
                }else {
                    svCruise.setOpened(false);
                    device.carRunState.dlccMode = 0;
                }
                break;
            case 22://设置触发式刹车灯功能
                // The same flip applies to the brake light, with devStateInfo.brakeState following
                // the switch.
                if(!svWarn.isOpened()){
                    svWarn.setOpened(true);
                    device.devStateInfo.brakeState = 1;
                }else {
                    svWarn.setOpened(false);
                    device.devStateInfo.brakeState = 0;
                }
                break;
            case 32:
                // Repaints all views, including the dial label from dialStyleInfo.
                initShowData();
                break;
        }

    }

    @Override
    public void cmdFailed(int type) {
        hideProgressDialog();
        if(!checkToSet()){
            return;
        }
        ToastUtils.showToastView(DeviceSettingActivity.this, getString(R.string.opera_failed));
    }


    @Override
    public void complete() {

    }
}
