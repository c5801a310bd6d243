/*
 * Shows and changes the settings of a connected backpack: ambient light on/off, light mode and
 * colour, sterilisation on/off and cycle length, fingerprint count, lock release and unbinding.
 * initData fills the shared state fields (light, sterilisation, colour, fingerprint list) either
 * from the live device's last report or, when the backpack is offline, from the bean passed in the
 * Intent. Each click first passes beforeDealOperate, then updates the views at once, opens the
 * loading dialog and hands a numbered command to the presenter. The presenter's callbacks
 * (success, failure, timeout) redraw from the device's report, so a refused change is undone on
 * screen.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.kanpsack.KDisinfectControl;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedStateConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadFingerprintInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KTimeSync;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.KnapsackConfigContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.KnapsackConfigPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 背包配置
 */
public class KnapsackConfigActivity extends BaseMvpActivity<KnapsackConfigPresenter, KnapsackConfigContract.View>
        implements KnapsackConfigContract.View, CustomAdapt {

    /**
     * Every view field below is filled by ButterKnife.bind in findView, so none may be touched
     * before that call.
     */
    private static final String TAG = "KnapsackConfigActivity";
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_atmosphere_switch)
    LinearLayout llAtmosphereSwitch;
    @BindView(R.id.ll_atmosphere)
    LinearLayout llAtmosphere;
    @BindView(R.id.ll_disinfection_switch)
    LinearLayout llDisinfectionSwitch;
    @BindView(R.id.ll_disinfection)
    LinearLayout llDisinfection;
    @BindView(R.id.ll_remove)
    LinearLayout llRemove;
    @BindView(R.id.ll_knapsack_lock)
    LinearLayout llKnapsackLock;
    @BindView(R.id.ll_led_mode)
    LinearLayout llLedMode;
    @BindView(R.id.ll_led_color)
    LinearLayout llLedColor;
    @BindView(R.id.ll_light_timing)
    LinearLayout llLightTiming;
    @BindView(R.id.ll_dis_timing)
    LinearLayout llDisTiming;
    @BindView(R.id.ll_fingerprint)
    LinearLayout llFingerprint;
    @BindView(R.id.iv_atmosphere_switch)
    ImageView ivAtmosphereSwitch;
    @BindView(R.id.iv_car_type)
    ImageView ivCarType;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_disinfection_cut)
    ImageView ivDisinfectionCut;
    @BindView(R.id.tv_car_name)
    TextView tvCarName;
    @BindView(R.id.tv_light_bright)
    TextView tvLightBright;
    @BindView(R.id.tv_light_breath)
    TextView tvLightBreath;
    @BindView(R.id.tv_timing_fifteen)
    TextView tvTimingFifteen;
    @BindView(R.id.tv_timing_thirty)
    TextView tvTimingThirty;
    @BindView(R.id.tv_led_color)
    TextView tvLedColor;
    @BindView(R.id.tv_fingerprint_info)
    TextView tvFingerprintInfo;
    /**
     * Serial and name from the Intent extras. They are also copied onto mCurrentDevice so the
     * presenter and the name lookup see them.
     */
    private String knapSn;
    private String knapName;
    /**
     * Stored backpack record from the Intent. showDisConnectStateView and the offline branch of
     * showTitleAndPower read it, so both need the "bean" extra.
     */
    private DeviceMessageBean bean;
    /**
     * Shared device object from OkDeviceManagerUtils. Its reportStateInfo and fingerprintInfo are
     * what the show methods draw from.
     */
    private KnapDevice mCurrentDevice;
    private boolean isConnect = false;
    private Dialog loadDialog;
    /**
     * Cached light mode. 2 and 5 are shown as the breathing choice and any other value as the
     * steady choice. The mode click sends 1 or 2 in turn.
     */
    private int outLedMode = 0x00;
    /**
     * Cached ambient light switch. Zero means off. The switch click sends 0 to turn it off or 2 to
     * turn it on.
     */
    private int outLedOpen = 0;
    /**
     * Colour as six hex digits with no leading '#'. It is put behind "#" before Color.parseColor,
     * and an empty value falls back to red.
     */
    private String nowOutColor = "ff0000";
    /**
     * Sterilisation cycle in minutes. Only 15 is drawn as the 15 choice, and any other value
     * lights the 30 choice.
     */
    private int disTime = 15;
    private int disOpen = 0;
    /**
     * Indices of the fingerprint slots that are in use, built by showListFingers. It stays null
     * until then, and showReportInfo shows 0 in that case.
     */
    private List<Integer> list;
    //去颜色选择页面的请求码
    private final int REQUEST_CODE_LED_COLOR = 1;
    //去设置指纹页面的请求码
    private final int REQUEST_CODE_FINGER = 2;

    @Override
    protected KnapsackConfigPresenter creatPresenter() {
        return new KnapsackConfigPresenter(this);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_knapsack_config;
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    /**
     * Updates the status bar for the new day or night mode, then rebuilds the activity. The new
     * instance runs initData again and redraws in the new theme.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_UNDEFINED matches neither case, so
        // the status bar is left unchanged.
        int type = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (type) {
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间模式
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                //日间模式
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
        }
    }

    @Override
    protected void initData() {
        changeStatusBar(getResources().getConfiguration());
        // The device object is changed here, not copied. Writes to sn, name and macAddress are
        // seen by every other holder of the current backpack.
        mCurrentDevice = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
        if (getIntent().getStringExtra("sn") != null) {
            knapSn = getIntent().getStringExtra("sn");
            mCurrentDevice.sn = knapSn;
        }

        if (getIntent().getStringExtra("name") != null) {
            knapName = getIntent().getStringExtra("name");
            mCurrentDevice.name = knapName;
        }

        if (getIntent().getParcelableExtra("bean") != null) {
            bean = getIntent().getParcelableExtra("bean");
            // The MAC address comes from the stored record, which lets the presenter reach the
            // backpack even when it was opened from an offline list.
            mCurrentDevice.macAddress = bean.getBackpack().getMacAddress();
        }

        // Live backpacks draw from their last report. Offline ones draw from the stored record, so
        // bean must be present in that branch.
        if (isConnect()) {
            showReportInfo();
        } else {
            showDisConnectStateView();
        }
        showTitleAndPower();
        // Starts the startup query chain. The fingerprint query runs first, and showListFingers
        // then sends the time sync, so both are sent only after beforeDealOperate passes.
        queryFingerPrintCmd();
    }

    /**
     * Time sync (109) and version query (114) timeouts just resend the same command through their
     * helpers, with no toast. Each resend checks beforeDealOperate again.
     */
    @Override
    public void sendMessageTimerOut(int cmd) {
        if (cmd == 109) {
            calibrationTime();
            return;
        }
        //获取版本信息 超时
        if (cmd == 114) {
            queryVersionInfo();
            return;
        }

        // Any other timed-out command redraws from the last report. This undoes the views that the
        // click changed before the reply came in.
        showReportInfo();
        ToastUtils.showToastView(this,
                getResources().getString(R.string.send_timeout));
    }

    @Override
    public void showDeviceImg() {
        //背包图片名字默认 SP010
        DeviceNameConversionUtils.showNametoPowerPicture("SP010", ivCarType);
    }

    /**
     * 99 is the lock release sent from the lock button, so only that command gets the success
     * toast.
     */
    @Override
    public void sendSuccessCmd(int cmd) {
        //点击过一次锁扣
        if (cmd == 99) {
            ToastUtils.showToastView(this, getString(R.string.lock_success));
        }
        showReportInfo();
        // Passes -1 where showListFingers passes the fingerprint count, so the stored record is
        // refreshed without a new count.
        getPresenter().updateDeviceMessage(this, mCurrentDevice, -1);
    }

    @Override
    public void sendFailedCmd(int cmd) {
        // Time sync and version query fail silently. Every other failure redraws the last report
        // and shows the failure toast.
        if (cmd == 109) {
            return;
        }
        //获取版本信息 发送失败
        if (cmd == 114) {
            return;
        }

        showReportInfo();
        ToastUtils.showToastView(this, getResources().getString(R.string.opera_failed));
    }

    @Override
    public void toRemoveBindingFail(String msg) {
        ToastUtils.showToastView(this, msg);
    }

    /**
     * After a successful unbind, this drops the link, clears the backpack serial from the car
     * object, closes every screen except the main one and asks it to jump to page 5.
     */
    @Override
    public void toRemoveBindingSuccess() {
        getPresenter().disConnect();
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = "";
        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
        EventBus.getDefault().post(new PageJump(5));
        finish();
    }

    @Override
    protected void initView() {
        setShadowBgForView(llAtmosphere);
        setShadowBgForView(llDisinfection);
        setShadowBgForView(llFingerprint);
        setShadowBgForView(llRemove);
    }

    //设置阴影
    public void setShadowBgForView(View view) {
        ShadowHelper.setShadowBgForView(view, new ShadowConfig.Builder()
                .setColor(getResources().getColor(R.color.car_check_show_bg))
                .setShadowColor(getResources().getColor(R.color.shadow))
                .setRadius(40)
                .setOffsetX(4)
                .setOffsetY(8));
    }

    /**
     * 下发查询指纹指令
     */
    private void queryFingerPrintCmd() {
        // Sends only when the car and backpack are connected and the car is not locked. Otherwise
        // beforeDealOperate shows the reason and records the page to return to.
        if (beforeDealOperate()) {
            getPresenter().sendQueryFingerPrintCmd();
        }
    }

    //校准时间
    private void calibrationTime() {
        if (beforeDealOperate()) {
            // Command 109 carries a new KTimeSync. sendMessageTimerOut calls this again on
            // timeout, so a lost sync is resent.
            getPresenter().sendCmd(109, new KTimeSync());
        }
    }

    //查询设备版本信息
    private void queryVersionInfo() {
        if (beforeDealOperate()) {
            // Command 114 is sent with a null payload. Nothing here calls this except the timeout
            // retry in sendMessageTimerOut.
            getPresenter().sendCmd(114, null);
        }
    }

    /**
     * Reads the backpack link flag on the shared car object, not the isConnect field of this
     * class.
     */
    private boolean isConnect() {
        return OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect;
    }

    @Override
    public void showTitleAndPower() {
        // When live, shows the user's own name only if isAlertName reports the name as changed.
        // Otherwise it shows the default name for the device type. When offline, it shows the BLE
        // name from the stored record.
        if (isConnect()) {
            //判断是否修改过名称
            if (!DeviceNameConversionUtils.isAlertName(
                    mCurrentDevice.type, mCurrentDevice.sn, mCurrentDevice.name)) {
                tvCarName.setText(DeviceNameConversionUtils.FromBroadcastToname(mCurrentDevice.type));
            } else {
                tvCarName.setText(mCurrentDevice.name);
            }
        } else {
            tvCarName.setText(bean.getBackpack().getBleName());
        }

        DeviceNameConversionUtils.showNametoPowerPicture("SP010", ivCarType);
    }

    @Override
    public void showReportInfo() {
        KReportStateInfo reportStateInfo = mCurrentDevice.reportStateInfo;
        // Nothing is drawn until the device has reported once, so the views keep their layout
        // defaults or their last state.
        if (reportStateInfo == null) return;

        //外置灯状态 0关灯
        outLedOpen = reportStateInfo.outLedConfig;

        //灭菌状态 0:关闭 1:打开
        disOpen = reportStateInfo.disinfectState;

        ivDisinfectionCut.setSelected(disOpen != 0);

        ivAtmosphereSwitch.setSelected(outLedOpen != 0);

        //灯光颜色
        nowOutColor = reportStateInfo.outLedColor;

        outLedMode = reportStateInfo.outLedState;

        //为灯光模式栏设置图标
        if (outLedMode == 2 ||
                outLedMode == 5) {
            tvLightBreath.setTextColor(getResources().getColor(R.color.text_show));
            tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
            tvLightBright.setTextColor(getResources().getColor(R.color.switch_mode));
            tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
        } else {
            tvLightBreath.setTextColor(getResources().getColor(R.color.switch_mode));
            tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
            tvLightBright.setTextColor(getResources().getColor(R.color.text_show));
            tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
        }

        if (StringUtils.isEmpty(nowOutColor)) {
            tvLedColor.setBackgroundColor(Color.parseColor("#ff0000"));
        } else {
            // Example: a reported colour of "00ff00" becomes "#00ff00". Color.parseColor needs
            // exactly six or eight hex digits after the '#'.
            tvLedColor.setBackgroundColor(Color.parseColor("#" + nowOutColor));
        }

        //灭菌周期
        disTime = reportStateInfo.disinfectTime;
        //根据周期判断灯光
        if (disTime == 15) {
            tvTimingFifteen.setTextColor(getResources().getColor(R.color.text_show));
            tvTimingFifteen.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvTimingThirty.setTextColor(getResources().getColor(R.color.switch_mode));
            tvTimingThirty.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        } else {
            tvTimingFifteen.setTextColor(getResources().getColor(R.color.switch_mode));
            tvTimingFifteen.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvTimingThirty.setTextColor(getResources().getColor(R.color.text_show));
            tvTimingThirty.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        }

        // The count comes from list, which showListFingers fills. Until the fingerprint reply
        // arrives the text shows 0.
        tvFingerprintInfo.setText(
                String.format(Locale.US, getString(R.string.add_fingerprint),
                        list != null ? list.size() : 0));
    }

    /**
     * 未连接状态下显示设备状态
     */
    private void showDisConnectStateView() {
        //外置灯状态
        outLedOpen = bean.getBackpack().getAmbientLightState();
        disOpen = bean.getBackpack().getDisinfectionState();

        ivDisinfectionCut.setSelected(disOpen != 0);
        ivAtmosphereSwitch.setSelected(outLedOpen != 0);

        //灯光颜色
        nowOutColor = bean.getBackpack().getAmbientLightColor();
        outLedMode = bean.getBackpack().getAmbientLightMode();

        if (outLedMode == 2 ||
                outLedMode == 5) {
            tvLightBreath.setTextColor(getResources().getColor(R.color.text_show));
            tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
            tvLightBright.setTextColor(getResources().getColor(R.color.switch_mode));
            tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
        } else {
            tvLightBreath.setTextColor(getResources().getColor(R.color.switch_mode));
            tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
            tvLightBright.setTextColor(getResources().getColor(R.color.text_show));
            tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
        }

        if (StringUtils.isEmpty(nowOutColor)) {
            tvLedColor.setBackgroundColor(Color.parseColor("#ff0000"));
        } else {
            tvLedColor.setBackgroundColor(Color.parseColor("#" + nowOutColor));
        }

        //灭菌周期 (分钟)
        disTime = bean.getBackpack().getDisinfectionTime();
        if (disTime == 15) {
            tvTimingFifteen.setTextColor(getResources().getColor(R.color.text_show));
            tvTimingFifteen.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvTimingThirty.setTextColor(getResources().getColor(R.color.switch_mode));
            tvTimingThirty.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        } else {
            tvTimingFifteen.setTextColor(getResources().getColor(R.color.switch_mode));
            tvTimingFifteen.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvTimingThirty.setTextColor(getResources().getColor(R.color.text_show));
            tvTimingThirty.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        }

        // The offline count uses the number saved in the stored record, not the list field.
        tvFingerprintInfo.setText(
                String.format(Locale.US, getString(R.string.add_fingerprint),
                        bean.getBackpack().getFingerprintNum()));
    }

    @Override
    public void showListFingers() {
        KReadFingerprintInfo fingerprintInfo = mCurrentDevice.fingerprintInfo;
        if (fingerprintInfo == null) return;

        // Each state equal to 1 marks a slot in use, and its index is kept. Example: states
        // {1,0,1,0} gives list [0,2], shown and saved as 2.
        int[] states = fingerprintInfo.states;
        List<Integer> addFingers = new ArrayList<>();
        for (int i = 0; i < states.length; i++) {
            if (states[i] == 1) {
                addFingers.add(i);
            }
        }
        list = addFingers;
        // Saves the new fingerprint count to the device record through the presenter before
        // updating the label.
        getPresenter().updateDeviceMessage(this, mCurrentDevice, addFingers.size());

        tvFingerprintInfo.setText(
                String.format(Locale.US, getString(R.string.add_fingerprint), addFingers.size()));

        //校准时间
        calibrationTime();
    }

    @Override
    public void connectSuccessful() {
        // After a reconnect, this reruns initData so the views switch to the live report and the
        // startup queries are sent again.
        isConnect = false;
        initData();
    }

    @Override
    public void getH5UrlSuccessful(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void connectFail() {
        isConnect = false;
        ToastUtils.showToastView(this, getString(R.string.connect_failed));
    }

    @Override
    public void disConnect() {
        isConnect = false;
        ToastUtils.showToastView(this, getString(R.string.connect_dis));
    }

    @Override
    public void showError(int errCode, String msg) {
        // Error code 100010 is ignored. Every other code shows the network error toast.
        if (errCode != 100010) {
            ToastUtils.showToastView(this, getString(R.string.net_error));
        }
    }

    //显示加载弹框
    @Override
    public void showDialog(String msg) {
        // Opens no second dialog while one is showing. Each command click calls this, and
        // hideDialog closes the one kept here.
        if (loadDialog != null && loadDialog.isShowing()) {
            return;
        }
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }

    //关闭加载弹框
    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * 重写物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack. Returning false after that lets the key press continue to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.iv_back, R.id.iv_right, R.id.ll_atmosphere_switch, R.id.ll_disinfection_switch,
            R.id.ll_remove, R.id.ll_knapsack_lock, R.id.ll_led_mode, R.id.ll_led_color,
            R.id.ll_light_timing, R.id.ll_dis_timing, R.id.ll_fingerprint})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.iv_right:
                // judgeOnSingleClick gates every action to filter repeated taps. Nearly every case
                // then also requires beforeDealOperate.
                if (judgeOnSingleClick()) {
                    MyApplication.captcha = "serviceHelp";
                    getPresenter().getH5Url(KnapsackConfigActivity.this, MyApplication.captcha);
                }
                break;
            case R.id.ll_atmosphere_switch:
                //外置灯开关
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                // Optimistic toggle: the switch icon flips at once, and command 106 carries the
                // new on value (0 or 2) together with the current mode and colour. A failure or
                // timeout redraws from the report.
                if (outLedOpen != 0) {
                    ivAtmosphereSwitch.setSelected(false);
                    showDialog(getString(R.string.later));
                    KOutLedStateConfig outLedCmd = new KOutLedStateConfig(0, outLedMode, nowOutColor);
                    getPresenter().sendCmd(106, outLedCmd);
                } else {
                    ivAtmosphereSwitch.setSelected(true);
                    showDialog(getString(R.string.later));
                    KOutLedStateConfig outLedCmd = new KOutLedStateConfig(2, outLedMode, nowOutColor);
                    getPresenter().sendCmd(106, outLedCmd);
                }
                break;
            case R.id.ll_led_mode:
                //灯光模式
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                // Flips between the two modes. From 2 or 5 it sends mode 1, and from any other
                // value it sends 2. The switch state and colour are kept as they are.
                if (outLedMode == 2
                        || outLedMode == 5) {
                    tvLightBreath.setTextColor(getResources().getColor(R.color.switch_mode));
                    tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
                    tvLightBright.setTextColor(getResources().getColor(R.color.text_show));
                    tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
                    showDialog(getString(R.string.later));
                    KOutLedStateConfig outLedCmd =
                            new KOutLedStateConfig(outLedOpen, 1, nowOutColor);
                    getPresenter().sendCmd(106, outLedCmd);
                } else {
                    tvLightBreath.setTextColor(getResources().getColor(R.color.text_show));
                    tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
                    tvLightBright.setTextColor(getResources().getColor(R.color.switch_mode));
                    tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
                    showDialog(getString(R.string.later));
                    KOutLedStateConfig outLedCmd =
                            new KOutLedStateConfig(outLedOpen, 2, nowOutColor);
                    getPresenter().sendCmd(106, outLedCmd);
                }

                break;
            case R.id.ll_led_color:
                //灯光颜色
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                // Passes the current colour to the picker. The chosen colour returns through
                // onActivityResult under REQUEST_CODE_LED_COLOR, and that is where the command is
                // sent.
                Intent intent = new Intent(this, ColorWheelActivity.class);
                intent.putExtra("outColor", nowOutColor);
                startActivityForResult(intent, REQUEST_CODE_LED_COLOR);
                break;
            case R.id.ll_light_timing:
                //灯光定时
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                // Light timing is set on its own screen and sends nothing from here.
                startActivity(new Intent(this, LightTimingActivity.class));
                break;
            case R.id.ll_disinfection_switch:
                //灭菌开关
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                // Command 102 sets the sterilisation state (1 on, 0 off) and resends the current
                // cycle length.
                if (disOpen == 0) {
                    ivDisinfectionCut.setSelected(true);
                    showDialog(getString(R.string.later));
                    KDisinfectControl control = new KDisinfectControl(1, disTime, 0);
                    getPresenter().sendCmd(102, control);
                } else {
                    ivDisinfectionCut.setSelected(false);
                    showDialog(getString(R.string.later));
                    KDisinfectControl control = new KDisinfectControl(0, disTime, 0);
                    getPresenter().sendCmd(102, control);
                }
                break;
            case R.id.ll_dis_timing:
                /**
                 *灭菌周期：默认15分钟
                 */
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                // Switches the cycle between 15 and 30 minutes and keeps the on/off state. Any
                // stored value other than 15 counts as 30, so the next tap sends 15.
                if (disTime == 15) {
                    tvTimingFifteen.setTextColor(getResources().getColor(R.color.switch_mode));
                    tvTimingFifteen.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
                    tvTimingThirty.setTextColor(getResources().getColor(R.color.text_show));
                    tvTimingThirty.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
                    showDialog(getString(R.string.later));
                    KDisinfectControl control =
                            new KDisinfectControl(disOpen, 30, 0);
                    getPresenter().sendCmd(102, control);
                } else {
                    tvTimingFifteen.setTextColor(getResources().getColor(R.color.text_show));
                    tvTimingFifteen.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
                    tvTimingThirty.setTextColor(getResources().getColor(R.color.switch_mode));
                    tvTimingThirty.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
                    showDialog(getString(R.string.later));
                    KDisinfectControl control =
                            new KDisinfectControl(disOpen, 15, 0);
                    getPresenter().sendCmd(102, control);
                }
                break;
            case R.id.ll_remove:
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                // Asks the presenter to unbind by name and serial with the type string "backpack".
                // The result comes back in toRemoveBindingSuccess or toRemoveBindingFail.
                getPresenter().removeDevicePair(this,
                        mCurrentDevice.name, mCurrentDevice.sn,
                        "backpack");
                break;
            case R.id.ll_knapsack_lock:
                //背包锁扣解锁
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                showDialog(getString(R.string.later));
                // Command 99 is sent with the payload 1. sendSuccessCmd shows the lock toast when
                // it succeeds.
                getPresenter().sendCmd(99, 1);
                break;
            case R.id.ll_fingerprint:
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;

                //指纹列表
                startActivityForResult(new Intent(this, FingerprintConfigActivity.class),
                        REQUEST_CODE_FINGER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LED_COLOR && data != null) {
            // Example: a picked colour of 0xFF00FF00 is masked to 0x00FF00 and formatted as
            // "00FF00". The alpha byte is dropped so exactly six digits remain.
            int colorRgb = data.getIntExtra("nowColor", 0);
            //当前获取到的值
            String uniColor = String.format("%06X", 0xFFFFFF & colorRgb);
            nowOutColor = uniColor;
            tvLedColor.setBackgroundColor(Color.parseColor("#" + uniColor));

            // The colour is cached and shown even when offline. It is sent only if the backpack is
            // connected, and only the backpack link is checked here, not the car checks in
            // beforeDealOperate.
            if (!isConnect()) {
                ToastUtils.showToastView(this, getString(R.string.connect_dis));
            } else {
                showDialog(getString(R.string.later));
                KOutLedStateConfig outLedCmd = new KOutLedStateConfig(outLedOpen, outLedMode, uniColor);
                getPresenter().sendCmd(106, outLedCmd);
            }

        } else if (requestCode == REQUEST_CODE_FINGER) {
            queryFingerPrintCmd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's command timer so no timeout callback reaches the destroyed screen.
        getPresenter().stopSendConfigCmdTimer();
    }

    /**
     * 点退出按钮后，退出当前界面，返回设备页
     */
    private void goBack() {
        // When an operation is blocked, the screen clears every activity except the main one and
        // tells it, through EventBus, which page to show. That page is set by the failed check in
        // beforeDealOperate. This screen always closes.
        if (!beforeDealOperate()) {
            ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
            EventBus.getDefault().post(new PageJump(page));
        }
        finish();
    }

    /**
     * Page chosen by the last failed beforeDealOperate: DEVICE_PAGE when the car is not connected
     * or is locked, 3 when only the backpack is offline. goBack reads it.
     */
    private int page = 0;

    //发送指令时，先判断
    private boolean beforeDealOperate() {
        //先判断车子的连接状态
        if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
            page = MyApplication.DEVICE_PAGE;
            return false;
        } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
            //车子已连接时判断锁扣状态
            ToastUtils.showToastView(this, getString(R.string.car_lock_part));
            page = MyApplication.DEVICE_PAGE;
            return false;
        } else if (!isConnect()) {
            ToastUtils.showToastView(this, getString(R.string.knap_state_disconn));
            page = 3;
            return false;
        }
        return true;
    }

    @Override
    public void complete() {

    }

    /**
     * Used by AndroidAutoSize through CustomAdapt. Because isBaseOnWidth returns false, the layout
     * is scaled so the screen height equals 812 dp.
     */
    @Override
    public float getSizeInDp() {
        return 812;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
