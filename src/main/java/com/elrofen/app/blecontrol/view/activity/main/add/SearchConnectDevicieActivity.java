/*
 * Scans for nearby devices during a countdown and sorts each result into an upper list and a lower
 * list according to the page code in the "fromType" extra. A tap then drives the presenter through
 * a binding check, a Bluetooth connection, binding or forced activation, and part pairing. The
 * contract callbacks below are the other half of that loop, so progress lives in shared fields:
 * currentDevice is the device being handled, lastDevice and lastConnect hold what to restore when
 * a type "A010T" switch is rejected, isConnecting blocks overlapping attempts, and pariDevice
 * carries the pairing partner. Successful flows finish the activity and post EventBus events.
 */
package com.elrofen.app.blecontrol.view.activity.main.add;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.ActivateInfo;
import com.elrofen.app.blecontrol.bean.ConnectTask;
import com.elrofen.app.blecontrol.bean.event.AddVechiceSuccessful;
import com.elrofen.app.blecontrol.bean.event.EventRefreshRcy;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.SearchConnectDevicieContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.SeacrchConnectDevicePresenter;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.adapter.SearchDeviceAdapter;
import com.elrofen.app.blecontrol.view.adapter.SearchPartAdapter;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.DisplayUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Both RecyclerViews use the item layout item_device_find. Which list a device lands in, and what
 * a tap on it does, both depend on fromPage.
 */
public class SearchConnectDevicieActivity extends BaseMvpActivity<SeacrchConnectDevicePresenter, SearchConnectDevicieContract.View> implements SearchConnectDevicieContract.View {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_scan_back)
    ImageView ivScanBack;
    @BindView(R.id.tv_search_state)
    TextView tvSearchState;
    @BindView(R.id.cl_search_failed_help)
    ConstraintLayout clSearchFailedHelp;
    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    @BindView(R.id.cl_connection)
    ConstraintLayout clConnection;
    @BindView(R.id.tv_retry_search)
    TextView tvRetrySearch;
    @BindView(R.id.tv_retry_search_help)
    TextView tvRetrySearchHelp;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_part)
    RecyclerView rvPart;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.tv_part)
    TextView tvPart;
    @BindView(R.id.tv_retry_search_two)
    TextView tvRetrySearchTwo;

    /**
     * adapterCar shows carList in rvDevice and adapterPart shows partList in rvPart. initData
     * creates both only when fromPage is 0 to 4.
     */
    private SearchDeviceAdapter adapterCar;
    private SearchPartAdapter adapterPart;
    private Dialog loadDialog;

    /**
     * The list objects are handed to the adapters at construction, and getScanResult appends to
     * them and then calls notifyDataSetChanged. They should therefore be cleared in place, never
     * reassigned.
     */
    private List<OKAIDevice> carList = new ArrayList<>();
    private List<OKAIDevice> partList = new ArrayList<>();
    /**
     * Set on each tap and on each connect attempt, and read by nearly every callback. The
     * callbacks therefore assume a device has already been chosen.
     */
    private OKAIDevice currentDevice;
    /**
     * Filled only when a type "A010T" device is tapped on page 4. It is taken from the knapsack,
     * helmet or car slot according to MyApplication.DEVICE_PAGE, so that requestIsBangdingFaile
     * can put it back and reconnect it.
     */
    private OKAIDevice lastDevice;

    /**
     * Set by gotoConnect for devices other than "A010T", so that a second tap is ignored until a
     * failure path, a completed connection or a key press on the progress dialog clears it.
     */
    private boolean isConnecting = false;
    private boolean isCurPop = false;
    /**
     * Page code from the "fromType" extra, defaulting to 0. It selects the list labels, the list
     * sorting, the tap handling and the final navigation.
     */
    private int fromPage = 0;
    private boolean lastConnect = false;

    /**
     * Value shown in tvSearchState on each timer tick. startTimeTaskScan resets it to 10.
     */
    private int countDownTimer = 10;
    /**
     * True while the countdown timer runs. It keeps startTimeTaskScan from starting a second
     * timer.
     */
    private boolean isTimeStart = false;
    /**
     * Serial numbers from the "list" extra. Pages 2 and 3 use it through isBinding to decide which
     * list a result joins.
     */
    private List<String> filterList;

    /**
     * Passed as the second ConnectTask argument for new connections. Restoring connections pass
     * pariDevice.connectSN instead.
     */
    private String sn = "OK";
    /**
     * Holds the latest message from requestIsBangdingFaile. connectFail and
     * connectDeviceSuccessful show it when an "A010T" switch is refused; while it is empty they
     * fall back to connect_failed.
     */
    private String bangdingFaileMsg = "";
    /**
     * Set by pariFail before it reconnects the part, so that pariFailRetryConnectResult can show
     * the server's message instead of the generic pair_failed text.
     */
    private String errMsg = "";

    @Override
    protected SeacrchConnectDevicePresenter creatPresenter() {
        return new SeacrchConnectDevicePresenter(this);
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_search_device;
    }

    @Override
    protected void initData() {
        // The extras are read before the lists are built because the tap handlers and
        // getScanResult read fromPage, pariDevice and filterList.
        fromPage = getIntent().getIntExtra("fromType", 0);

        // The pairing partner is supplied by the caller here for pages 3 and 4. It can also be set
        // later by the pairing popup.
        if (getIntent().getParcelableExtra("pariDevice") != null) {
            pariDevice = getIntent().getParcelableExtra("pariDevice");
        }

        if (getIntent().getStringArrayListExtra("list") != null) {
            filterList = getIntent().getStringArrayListExtra("list");
        }
        // The pages differ only in the two list labels; pages 0, 1 and 4 share the same labels.
        // Any other page code creates no adapters, and getScanResult's default branch then never
        // touches them.
        switch (fromPage) {
            case 0:
            case 1:
            case 4:
                tvCar.setText(R.string.car);
                tvPart.setText(R.string.part_search);
                showCarList(carList);
                showPartList(partList);
                break;
            case 2:
                tvCar.setText(R.string.part_search);
                tvPart.setText(R.string.part_search_unbinding);
                showCarList(carList);
                showPartList(partList);
                break;
            case 3:
                tvCar.setText(R.string.car);
                tvPart.setText(R.string.car_search_unbinding);
                showCarList(carList);
                showPartList(partList);
                break;
            default:
                break;
        }

    }

    /**
     * Tap handler for the lower list, keyed on fromPage.
     */
    private void showPartList(List<OKAIDevice> data) {

        adapterPart = new SearchPartAdapter(R.layout.item_device_find, data, this);
        adapterPart.setOnItemListener(device -> {
            switch (fromPage) {
                case 0:
                case 1:
                    // Pages 0 and 1 connect straight away, with no pairing prompt.
                    gotoConnect(device, false);

                    break;
                case 2:
                    // Page 2 pairs the tapped part with the current car, but only if the car's
                    // type and ownership pass fromTypeSwitchToPart; otherwise it shows a toast and
                    // stops. The answer arrives in requestIsPariDeviceSuccessful.
                    currentDevice = device;
                    if (!DeviceNameConversionUtils.fromTypeSwitchToPart(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner)) {
                        ToastUtils.showToastView(this, getString(R.string.pari_no_type));
                        return;
                    }
                    showProgressDialog(currentDevice.name, getString(R.string.pairing));
                    getPresenter().requestIsPariDevice(this, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                    break;
                case 3:
                    // Page 3 checks the tapped device itself. It pairs the intent's pariDevice, as
                    // the part, with the tapped device's sn.
                    if (!DeviceNameConversionUtils.fromTypeSwitchToPart(device.type, device.isNotOwner)) {
                        ToastUtils.showToastView(this, getString(R.string.pari_no_type));
                        return;
                    }
                    currentDevice = device;
                    showProgressDialog(currentDevice.name, getString(R.string.pairing));
                    getPresenter().requestIsPariDevice(this, pariDevice.PartType, pariDevice.connectSN, currentDevice.sn);
                    break;
                case 4:
                    this.currentDevice = device;
                    // Snapshot of the slot that the "A010T" device may replace, together with
                    // whether it was connected, taken before any connection starts.
                    if (device.type.equals("A010T")) {
                        if (MyApplication.DEVICE_PAGE == 5) {
                            lastDevice = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
                            lastConnect = lastDevice.isConnected;
                        } else if (MyApplication.DEVICE_PAGE == 6) {
                            lastDevice = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
                            lastConnect = lastDevice.isConnected;
                        } else {
                            lastDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
                            lastConnect = lastDevice.isConnected;
                        }
                    }
                    // Type 0 device: it connects plainly if the current car is connected.
                    // Otherwise, for a device that passes fromTypeSwitchToPart, the connected
                    // knapsack is checked first and then the helmet; an unpaired one makes
                    // gotoConnect pass curPop as true.
                    if (device.getDeviceType() == 0) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                            gotoConnect(device, false);
                        } else {
                            if (DeviceNameConversionUtils.fromTypeSwitchToPart(device.type, device.isNotOwner)) {
                                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                                    if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari) {
                                        gotoConnect(device, true);
                                    } else {
                                        gotoConnect(device, false);
                                    }
                                } else if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                                    if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari) {
                                        gotoConnect(device, true);
                                    } else {
                                        gotoConnect(device, false);
                                    }
                                } else {
                                    gotoConnect(device, false);
                                }

                            } else {
                                gotoConnect(device, false);
                            }
                        }


                    } else {
                        // Other device types connect directly unless the current car can take
                        // parts and is connected.
                        if (!DeviceNameConversionUtils.fromTypeSwitchToPart(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner)) {
                            gotoConnect(device, false);
                        } else {
                            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                                // Example: tapping a type 2 device while the connected car's
                                // helemetSn is "" opens the pairing popup; a non-empty helemetSn
                                // just connects. Type 1 does the same with knapsackSn. Any other
                                // type reaches no branch, so the tap does nothing.
                                if (currentDevice.getDeviceType() == 2) {

                                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn.equals("")) {
                                        showPopupPariConfrim(OkDeviceManagerUtils.getInstance().getCurrentCarObject().name, currentDevice.name, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                                    } else {
                                        gotoConnect(device, false);
                                    }

                                } else if (currentDevice.getDeviceType() == 1) {
                                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn.equals("")) {
                                        showPopupPariConfrim(OkDeviceManagerUtils.getInstance().getCurrentCarObject().name, currentDevice.name, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                                    } else {
                                        gotoConnect(device, false);
                                    }
                                }
                            } else {
                                gotoConnect(device, false);
                            }
                        }


                    }

                    break;
                default:
                    break;
            }

        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvPart.setLayoutManager(manager);
        // Stops the list from splitting a multi-touch across children, so two items cannot be
        // tapped at the same moment.
        rvPart.setMotionEventSplittingEnabled(false);
        rvPart.setAdapter(adapterPart);
    }

    private void showCarList(List<OKAIDevice> data) {
        adapterCar = new SearchDeviceAdapter(R.layout.item_device_find, data, this);

        // Same decision tree as the lower list's handler, except that page 2 starts pairing
        // without checking the current car with fromTypeSwitchToPart.
        adapterCar.setOnItemListener(device -> {
            switch (fromPage) {
                case 0:
                case 1:
                    gotoConnect(device, false);
                    break;
                case 2:
                    currentDevice = device;
                    showProgressDialog(currentDevice.name, getString(R.string.pairing));
                    getPresenter().requestIsPariDevice(this, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                    break;
                case 3:
                    if (!DeviceNameConversionUtils.fromTypeSwitchToPart(device.type, device.isNotOwner)) {
                        ToastUtils.showToastView(this, getString(R.string.pari_no_type));
                        return;
                    }
                    currentDevice = device;
                    showProgressDialog(currentDevice.name, getString(R.string.pairing));
                    getPresenter().requestIsPariDevice(this, pariDevice.PartType, pariDevice.connectSN, currentDevice.sn);
                    break;
                case 4:
                    this.currentDevice = device;
                    // Same lastDevice and lastConnect snapshot as in the lower list, taken before
                    // any connection starts.
                    if (device.type.equals("A010T")) {
                        if (MyApplication.DEVICE_PAGE == 5) {
                            lastDevice = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
                            lastConnect = lastDevice.isConnected;
                        } else if (MyApplication.DEVICE_PAGE == 6) {
                            lastDevice = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
                            lastConnect = lastDevice.isConnected;
                        } else {
                            lastDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
                            lastConnect = lastDevice.isConnected;
                        }
                    }
                    if (device.getDeviceType() == 0) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                            gotoConnect(device, false);
                        } else {
                            if (DeviceNameConversionUtils.fromTypeSwitchToPart(device.type, device.isNotOwner)) {
                                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                                    if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari) {
                                        gotoConnect(device, true);
                                    } else {
                                        gotoConnect(device, false);
                                    }
                                } else if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                                    if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari) {
                                        gotoConnect(device, true);
                                    } else {
                                        gotoConnect(device, false);
                                    }
                                } else {
                                    gotoConnect(device, false);
                                }

                            } else {
                                gotoConnect(device, false);
                            }
                        }


                    } else {
                        if (!DeviceNameConversionUtils.fromTypeSwitchToPart(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner)) {
                            gotoConnect(device, false);
                        } else {
                            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                                if (currentDevice.getDeviceType() == 2) {
                                    // A connected car with no helmet (type 2) or knapsack (type 1)
                                    // recorded gets the pairing popup instead of a plain
                                    // connection.
                                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn.equals("")) {
                                        showPopupPariConfrim(OkDeviceManagerUtils.getInstance().getCurrentCarObject().name, currentDevice.name, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                                    } else {
                                        gotoConnect(device, false);
                                    }

                                } else if (currentDevice.getDeviceType() == 1) {
                                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn.equals("")) {
                                        showPopupPariConfrim(OkDeviceManagerUtils.getInstance().getCurrentCarObject().name, currentDevice.name, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                                    } else {
                                        gotoConnect(device, false);
                                    }
                                }
                            } else {
                                gotoConnect(device, false);
                            }
                        }


                    }
                    break;
                default:
                    break;
            }

        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvDevice.setLayoutManager(manager);
        rvDevice.setMotionEventSplittingEnabled(false);
        rvDevice.setAdapter(adapterCar);
    }

    /**
     * An "A010T" device connects at once through ConnectTask, with no binding query and no
     * isConnecting guard. Other devices first ask the server for their binding state, and that
     * answer comes back in requestIsBangdingSuccessful or requestIsBangdingFaile.
     */
    private void gotoConnect(OKAIDevice device, boolean curPop) {
        LogUtils.w("强制激活功能点", "gotoConnect:======");
        if (device.type.equals("A010T")) {
            currentDevice = device;
            showProgressDialog(currentDevice.device.getName(), getString(R.string.ble_connection));
            ConnectTask connectTask = new ConnectTask(1, sn, currentDevice, 1, null, true);
            getPresenter().goToConnect(connectTask);
        } else {
            LogUtils.w("强制激活功能点", "gotoConnect:先获取强制激活状态");
            // Drops the tap while a previous attempt is still in flight. curPop is both stored in
            // isCurPop and forwarded to requestIsBanding.
            if (!isConnecting) {
                isConnecting = true;
                currentDevice = device;
                isCurPop = curPop;
                showProgressDialog(currentDevice.device.getName(), getString(R.string.ble_connection));
                getPresenter().requestIsBanding(this, device.type, device.sn, curPop, false);
            }
        }


    }

    @Override
    protected void initView() {
        // Hides the result areas and the connection panel until getScanResult has something to
        // show, then starts the first scan.
        tvTitle.setText(R.string.tv_search_result);
        tvTitle.setTextColor(getResources().getColor(R.color.title_text_color));
        ViewUtils.hideView(clConnection);
        ViewUtils.hideView(tvCar);
        ViewUtils.hideView(rvDevice);
        ViewUtils.hideView(rvPart);
        ViewUtils.hideView(tvPart);
        startTimeTaskScan();
    }

    /**
     * Pairing partner: it holds PartType, connectSN and connectName. Pages 3 and 4 and
     * pariSuccessful read it, so those paths need it set from the intent or by the popup.
     */
    private ConnectTask.PartDeviceInformation pariDevice;

    /**
     * 显示配对弹框
     *
     * @param carName
     * @param deviceName
     */
    private void showPopupPariConfrim(String carName, String deviceName, String deviceType, String deviceSn, String carSn) {
        // The tip text is chosen from currentDevice's upload type, not from the deviceType
        // argument.
        View contentView = View.inflate(this, R.layout.pop_pari_confirm, null);
        CustomPopWindow popupWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, customPopWindow) -> {
                    TextView mTvPariTip = view.findViewById(R.id.tv_pari_tip);
                    TextView mTvPariConfirm = view.findViewById(R.id.tv_pari_confirm);
                    TextView mTvPariCancel = view.findViewById(R.id.tv_pari_cancel);
                    if (DeviceNameConversionUtils.deviceUploadType(currentDevice.type).equals("device")) {
                        mTvPariTip.setText(String.format(Locale.US, getString(R.string.pop_pari_car), carName, deviceName));
                    } else {
                        mTvPariTip.setText(String.format(Locale.US, getString(R.string.pop_pari_part), carName, deviceName));
                    }

                    mTvPariConfirm.setOnClickListener(v -> {
                        showProgressDialog(deviceName, getString(R.string.pairing));

                        // pariDevice is replaced only when currentDevice uploads as "device". It
                        // then records carName, deviceSn and the upload type of deviceType for the
                        // later pairing steps.
                        if (DeviceNameConversionUtils.deviceUploadType(currentDevice.type).equals("device")) {
                            pariDevice = new ConnectTask.PartDeviceInformation(carName, deviceSn, DeviceNameConversionUtils.deviceUploadType(deviceType));
                        }
                        // Same pairing query as a direct tap, and its answer goes to
                        // requestIsPariDeviceSuccessful. The popup is dismissed only after the
                        // request is issued.
                        getPresenter().requestIsPariDevice(this, deviceType, deviceSn, carSn);
                        customPopWindow.dismiss();
                    });
                    mTvPariCancel.setOnClickListener(v -> {
                        // Declining pairing still connects the chosen device, without the pairing
                        // flag.
                        gotoConnect(currentDevice, false);
                        customPopWindow.dismiss();
                    });

                }).setBackGroundLevel(0.6f)
                .setAnimationStyle(R.style.AnimBottom)
                .setOutSideTouchable(true)
                .creat();
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);
        // The popup is anchored to the bottom of the window. setClippingEnabled(false) lets it
        // extend past the screen bounds.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @OnClick({R.id.iv_back, R.id.iv_scan_back, R.id.tv_retry_search, R.id.tv_retry_search_help, R.id.tv_retry_search_two})
    public void onViewClick(View view) {
        // tv_retry_search only restarts if no countdown is running. tv_retry_search_two stops the
        // timer and the scan, empties both lists and hides the results before restarting.
        // startTimeTaskScan still returns early if isTimeStart is true; that flag is cleared when
        // results first appear or when the countdown expires.
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.iv_scan_back:
                finish();
                break;
            case R.id.tv_retry_search:
                startTimeTaskScan();
                break;
            case R.id.tv_retry_search_two:
                TimerUtil.getInstance().cancel();
                getPresenter().stopScaning();
                carList.clear();
                partList.clear();
                ViewUtils.hideView(clConnection);
                startTimeTaskScan();
                break;
            case R.id.tv_retry_search_help:
                if (judgeOnSingleClick()) {
                    startActivity(new Intent(this, ScanHelpActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar style for the current night mode on every resume.
        Configuration config = getResources().getConfiguration();
        changeStatusBar(config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // recreate rebuilds the activity so that the layout and colours are reloaded for the new
        // configuration. initData and initView then run again, which also starts a new scan.
        recreate();
    }

    private void changeStatusBar(Configuration config) {
        // Masking uiMode leaves only the night bits. An undefined night mode hits the default
        // branch and leaves the status bar as it was.
        int mode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // TimerUtil is a shared singleton, so the countdown is cancelled here to stop its callback
        // from touching this activity after destruction. Scanning is stopped as well.
        isTimeStart = false;
        TimerUtil.getInstance().cancel();
        getPresenter().stopScaning();
    }

    @Override
    public void complete() {

    }

    /**
     * 开始计时扫描
     */
    private void startTimeTaskScan() {
        // Worked count: the value is reset to 10, and each tick shows the value and then
        // decrements it, so 10 down to 0 are displayed over 11 ticks. On the 12th tick the value
        // is -1, which stops the timer and the scan and shows the failure help panel.
        if (isTimeStart) {
            return;
        }
        //重置定时器
        countDownTimer = 10;
        ViewUtils.hideView(clSearchFailedHelp);
        TimerUtil.getInstance().startRecyle(this, () -> {
            if (countDownTimer < 0) {
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                //显示尝试弹框
                ViewUtils.showView(clSearchFailedHelp);
                getPresenter().stopScaning();
                return;
            }
            tvSearchState.setText(String.format(Locale.US, getString(R.string.dev_scan), countDownTimer));
            countDownTimer--;
        });
        // The flag is set after the timer is scheduled and before the scan starts. Both are undone
        // together on expiry, on the first result and in onDestroy.
        isTimeStart = true;
        getPresenter().startScaning();
    }

    @Override
    public void getScanResult(OKAIDevice okaiDevice) {
        if (okaiDevice == null) {
            return;
        }
        switch (fromPage) {
            case 0:
            case 1:
                //管理 直接显示所有的
            case 4:
                // Pages 0, 1 and 4 show everything: type 0 devices go to the upper list and all
                // other types to the lower list.
                if (okaiDevice.getDeviceType() != 0) {
                    partList.add(okaiDevice);
                    adapterPart.notifyDataSetChanged();
                } else {
                    carList.add(okaiDevice);
                    adapterCar.notifyDataSetChanged();
                }
                break;
            case 2:
                // Page 2 ignores type 0 devices. Devices not in filterList go to the upper list
                // and listed ones go to the lower list.
                if (okaiDevice.getDeviceType() != 0) {
                    if (!isBinding(okaiDevice.sn)) {
                        carList.add(okaiDevice);
                        adapterCar.notifyDataSetChanged();
                    } else {
                        partList.add(okaiDevice);
                        adapterPart.notifyDataSetChanged();
                    }
                }
                break;
            case 3:
                // Page 3 keeps only type 0 devices. A listed device that fails
                // fromTypeSwitchToPart returns here, before the visibility and layout updates
                // below.
                if (okaiDevice.getDeviceType() == 0) {
                    if (!isBinding(okaiDevice.sn)) {
                        carList.add(okaiDevice);
                        adapterCar.notifyDataSetChanged();
                    } else {
                        if (!DeviceNameConversionUtils.fromTypeSwitchToPart(okaiDevice.type, okaiDevice.isNotOwner)) {
                            return;
                        }
                        partList.add(okaiDevice);
                        adapterPart.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
        // Each list and its label are visible only while that list has entries.
        if (carList.size() > 0) {
            ViewUtils.showView(tvCar);
            ViewUtils.showView(rvDevice);
        } else {
            ViewUtils.hideView(tvCar);
            ViewUtils.hideView(rvDevice);
        }
        if (partList.size() > 0) {
            ViewUtils.showView(rvPart);
            ViewUtils.showView(tvPart);
        } else {
            ViewUtils.hideView(rvPart);
            ViewUtils.hideView(tvPart);
        }
        // When the lower list is showing, the upper list is fixed at 270 dp and sits above tvPart.
        // Otherwise its height is 0 dp, which in a ConstraintLayout makes it stretch down to
        // tvRetrySearchTwo.
        if (ViewUtils.isShow(rvPart)) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rvDevice.getLayoutParams();
            int height = DisplayUtils.dip2px(this, 270.0F);
            layoutParams.bottomToTop = tvPart.getId();
            layoutParams.height = height;
            layoutParams.width = rvDevice.getWidth();
            rvDevice.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rvDevice.getLayoutParams();
            int height = DisplayUtils.dip2px(this, 0.0F);
            layoutParams.height = height;
            layoutParams.width = rvDevice.getWidth();
            layoutParams.bottomToTop = tvRetrySearchTwo.getId();
            rvDevice.setLayoutParams(layoutParams);
        }
        // The first result stops the countdown, so the failure help panel does not appear while
        // results are on screen.
        if (carList.size() > 0 || partList.size() > 0) {
            if (isTimeStart) {
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
            }
            clConnection.invalidate();
            ViewUtils.showView(clConnection);
        }
    }

    /**
     * 是否是已经绑定的设备
     */
    public boolean isBinding(String string) {
        // With no "list" extra, every device counts as not yet bound.
        if (filterList == null) {
            return false;
        }
        return filterList.contains(string) ? true : false;
    }

    public void showProgressDialog(String device, String ble) {
        // A new dialog is created on each call and replaces the field, so hideProgressDialog
        // closes only the most recent one.
        loadDialog = LoadDialog.createConnectDialog(this, device, ble);
        loadDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            // Any key press during a connection clears isConnecting and disconnects. Returning
            // false leaves the key event to the dialog's own handling.
            if (isConnecting) {
                isConnecting = false;
                getPresenter().disConnect();
            }
            return false;
        });
    }

    @Override
    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void showError(int code, String msg) {
        // Hides the dialog and clears isConnecting before anything else. If
        // ResultErrorCode.responseErrorCode returns false, no message is shown here.
        hideProgressDialog();
        isConnecting = false;
        if (!ResultErrorCode.responseErrorCode(this, code)) {
            return;
        }
        switch (code) {
            case 100402:
                isConnecting = false;
                ToastUtils.showToastView(this, getString(R.string.dev_binded));
                break;
            case 1:
                //服务器请求出现问题
                ToastUtils.showToastView(this, getString(R.string.net_error));
                break;
            //============网络==============//
            case 100009:
                ToastUtils.showToastView(this, getString(R.string.net_error));
                break;
            case 100006:
                ToastUtils.showToastView(this, getString(R.string.net_error));
                break;
            case 300021:
                isConnecting = false;
                ToastUtils.showToastView(this, getString(R.string.dev_binded));
                break;
            case 100010:
                // Code 100010 logs out: it saves "logout", clears AccountData.info, finishes every
                // activity, posts BleDevConActionEvent(1, null) when the current car is connected,
                // and opens LoginActivity.
                ToastUtils.showToastView(this, getString(R.string.login_error));
                SharedPreferencesUtils.getInstance(this).save("login_state", "logout");
                AccountData.info = null;
                ActivityManagerUtils.getInstance().finishAllActivity();
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    BleDevConActionEvent event = new BleDevConActionEvent(1, null);
                    EventBus.getDefault().post(event);
                }
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            default:
                ToastUtils.showToastView(this, msg);
                break;
        }
    }

    @Override
    public void requestIsPariDeviceSuccessful(String type, boolean isBanded) {
        LogUtils.w("强制激活功能点", "requestIsPariDeviceSuccessful:isBanding:" + isBanded);
        // A true answer goes on to requestPariDevice with the arguments for the page. Pages 3 and
        // 4, for a type 0 device, take the part from pariDevice; pages 2 and 4, for other types,
        // pair the tapped device itself. Pages 0 and 1 do nothing.
        if (isBanded) {
            switch (fromPage) {
                case 0:
                case 1:
                    break;
                case 2:
                    getPresenter().requestPariDevice(type, currentDevice.sn, currentDevice.name, currentDevice);
                    break;
                case 3:
                    getPresenter().requestPariDevice(pariDevice.PartType, pariDevice.connectSN, pariDevice.connectName, currentDevice);
                    break;
                case 4:
                    if (currentDevice.getDeviceType() == 0) {
                        getPresenter().requestPariDevice(pariDevice.PartType, pariDevice.connectSN, pariDevice.connectName, currentDevice);
                    } else {
                        getPresenter().requestPariDevice(type, currentDevice.sn, currentDevice.name, currentDevice);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A false answer ends the flow with part_already_pair.
            hideProgressDialog();
            ToastUtils.showToastView(this, getString(R.string.part_already_pair));
        }

    }

    @Override
    public void pariSuccessful() {
        LogUtils.w("强制激活功能点", "pariSuccessful:");
        // Page 0 with a type 0 device pairs pariDevice's part with that device. Page 0 with any
        // other type pairs the device with the current car. On other pages the choice rests only
        // on whether pariDevice is null.
        if (fromPage == 0) {
            if (currentDevice.getDeviceType() == 0) {
                getPresenter().requestToPari(this, pariDevice.PartType, pariDevice.connectSN, currentDevice.sn);
            } else {
                getPresenter().requestToPari(this, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
            }

        } else {
            if (pariDevice == null) {
                getPresenter().requestToPari(this, currentDevice.type, currentDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
            } else {
                getPresenter().requestToPari(this, pariDevice.PartType, pariDevice.connectSN, currentDevice.sn);
            }

        }
    }

    @Override
    public void pariFail(String message) {
        LogUtils.w("强制激活功能点", "pariFail:");
        // The failure is recorded on the current car object before any reconnect.
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = false;

        // && binds before ||, so this is fromPage == 3 || (fromPage == 4 && type == 0). Example:
        // page 4 with a type 1 device hides the dialog and shows the message, while page 4 with a
        // type 0 device reconnects the part.
        if (fromPage == 3 || fromPage == 4 && currentDevice.getDeviceType() == 0) {
            ConnectTask connectTask;
            // A PartType of "helmet" reconnects the current helmet; every other value reconnects
            // the current knapsack. pariDevice must be non-null here.
            if (pariDevice.PartType.equals("helmet")) {
                connectTask = new ConnectTask(0, pariDevice.connectSN, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject(), 3, null, false);
            } else {
                connectTask = new ConnectTask(0, pariDevice.connectSN, OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject(), 3, null, false);
            }
            errMsg = message;
            getPresenter().goToConnect(connectTask);
        } else {
            hideProgressDialog();
            ToastUtils.showToastView(this, message);

        }

    }

    @Override
    public void requestBangdingSuccessful() {
        LogUtils.w("强制激活功能点", "requestBangdingSuccessful:");
        jumpControlActivity(false);
    }

    public void jumpControlActivity(boolean isActivate) {
        // isActivate true skips the upload of device information. finish() runs first, and the
        // posted events are for other subscribers.
        LogUtils.w("强制激活功能点", "jumpControlActivity:跳转逻辑:" + isActivate);
        hideProgressDialog();
        finish();
        switch (fromPage) {
            // Page 0 posts PageJump with 5 for device type 1, 6 for type 2 and 1 for everything
            // else.
            case 0:
                if (!isActivate) {
                    upLoadDeviceInformation();
                }
                if (currentDevice.getDeviceType() == 1) {
                    //如果连接的是背包
                    EventBus.getDefault().post(new PageJump(5, isActivate));
                } else if (currentDevice.getDeviceType() == 2) {
                    EventBus.getDefault().post(new PageJump(6, isActivate));
                } else {
                    EventBus.getDefault().post(new PageJump(1, isActivate));
                }


                break;
            case 1:
            // Pages 1 and 4 record the same page number in MyApplication.DEVICE_PAGE and post
            // AddVechiceSuccessful instead. Page 2, page 3 and any other page only close.
            case 4:
                if (!isActivate) {
                    upLoadDeviceInformation();
                }
                if (currentDevice.getDeviceType() == 1) {
                    MyApplication.DEVICE_PAGE = 5;
                } else if (currentDevice.getDeviceType() == 2) {
                    MyApplication.DEVICE_PAGE = 6;
                } else {
                    MyApplication.DEVICE_PAGE = 1;
                }
                EventBus.getDefault().post(new AddVechiceSuccessful(isActivate));
                break;
            case 2:
            default:
                break;
        }
    }

    @Override
    public void upLoadDeviceInformation() {
        // The casts rely on device type 1 being a KnapDevice and type 2 a HelemetDevice. Any other
        // type uploads nothing.
        if (currentDevice.getDeviceType() == 0) {
            getPresenter().requestUploadDevices(this, currentDevice);
        } else if (currentDevice.getDeviceType() == 1) {
            getPresenter().requestUploadKnapsack(this, (KnapDevice) currentDevice);
        } else if (currentDevice.getDeviceType() == 2) {
            getPresenter().requestUploadHead(this, (HelemetDevice) currentDevice);
        }
    }

    @Override
    public void connectDeviceSuccessful(int bangdingState, boolean isEa10, boolean isActivate) {
        LogUtils.w("强制激活功能点", "connectDeviceSuccessful:======");
        LogUtils.w("强制激活功能点", "connectDeviceSuccessful:当前绑定状态:" + bangdingState + ",当前车辆是否是EA10:" + isEa10);
        isConnecting = false;
        if (isEa10) {
            LogUtils.w("强制激活功能点", "connectDeviceSuccessful:EA10车辆先走判断问题车辆逻辑");
            // For a car flagged by isEa10, a config write is sent to the device, and none of the
            // binding logic below runs.
            getPresenter().sendWriteConfigInstruct();
        } else {
            // The stored colour for this device type is reset to "0" before the binding state is
            // handled.
            ShareUtils.setDeviceColor(this, currentDevice.type, "0");
            if (bangdingState == 1) {
                if (currentDevice.type.equals("A010T")) {
                    // A binding state of 1 normally moves on to jumpControlActivity. For an
                    // "A010T" device that differs by sn from the snapshot, it instead stops with
                    // bangdingFaileMsg, or with connect_failed when that is empty.
                    if (lastDevice != null && !lastDevice.sn.equals(currentDevice.sn)) {
                        isConnecting = false;
                        hideProgressDialog();
                        if (StringUtils.isEmpty(bangdingFaileMsg)) {
                            ToastUtils.showToastView(this, getString(R.string.connect_failed));
                        } else {
                            ToastUtils.showToastView(this, bangdingFaileMsg);
                        }

                        return;
                    }
                }
                jumpControlActivity(isActivate);
            } else if (bangdingState == 2) {
                // State 2 clears the backpack record on backpack devices, then requests authorised
                // binding with "Y".
                if (DeviceNameConversionUtils.deviceUploadType(currentDevice.type).equals("backpack")) {
                    getPresenter().sendClearBackPackRecord();
                }
                getPresenter().requestAuthBanding(this, currentDevice.sn, "Y");
            } else {
                if (DeviceNameConversionUtils.deviceUploadType(currentDevice.type).equals("backpack")) {
                    getPresenter().sendClearBackPackRecord();
                }
                // Any other state also clears the backpack record on backpacks. A type 0 device
                // then tries forced activation (answer in requestForcedActivateSuccessful), and
                // other types bind directly.
                if (currentDevice.getDeviceType() == 0) {
                    getPresenter().requestForceActivate(currentDevice.sn);
                } else {
                    getPresenter().requestBanding(this, currentDevice.type, currentDevice.sn);
                }
            }
        }
    }

    @Override
    public void connectFail(int error) {
        isConnecting = false;
        hideProgressDialog();
        // An "A010T" device that differs from the snapshot shows bangdingFaileMsg when it is set.
        // Every other case shows connect_failed.
        if (currentDevice.type.equals("A010T")) {
            if (lastDevice != null && !lastDevice.sn.equals(currentDevice.sn)) {
                if (StringUtils.isEmpty(bangdingFaileMsg)) {
                    ToastUtils.showToastView(this, getString(R.string.connect_failed));
                } else {
                    ToastUtils.showToastView(this, bangdingFaileMsg);
                }
                return;
            } else {
                ToastUtils.showToastView(this, getString(R.string.connect_failed));
            }
        } else {
            ToastUtils.showToastView(this, getString(R.string.connect_failed));
        }

    }

    @Override
    public void pariFailRetryConnectResult() {
        LogUtils.w("强制激活功能点", "pariFailRetryConnectResult:");
        hideProgressDialog();
        // Shows the message that pariFail saved, or pair_failed when it is empty.
        if (StringUtils.isEmpty(errMsg)) {
            ToastUtils.showToastView(this, getString(R.string.pair_failed));
        } else {
            ToastUtils.showToastView(this, errMsg);
        }
    }

    @Override
    public void requestPariDeviceDeviceSuccessful(String type, String imei) {
        LogUtils.w("强制激活功能点", "requestPariDeviceDeviceSuccessful:");
        hideProgressDialog();
        ToastUtils.showToastView(this, getString(R.string.pair_failed_successful));
        // The backpack flag and the imei go out with EventRefreshRcy.
        boolean isBackPack = DeviceNameConversionUtils.deviceUploadType(type).equals("backpack");
        // The same precedence applies as in pariFail: page 3, or page 4 with a type 0 device, sets
        // DEVICE_PAGE to 1.
        if (fromPage == 3 || fromPage == 4 && currentDevice.getDeviceType() == 0) {
            MyApplication.DEVICE_PAGE = 1;
        }
        // Marks the current car as paired and uploads the device information before finishing.
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = true;
        upLoadDeviceInformation();
        EventBus.getDefault().post(new EventRefreshRcy(isBackPack, imei));
        finish();
    }

    @Override
    public void requestIsBangdingSuccessful(int errorCode, int bangdingState, boolean isBanding, boolean isLet) {
        LogUtils.w("强制激活功能点", "requestIsBangdingSuccessful:======");
        // isBanding true means the pairing route is checked first. isConnecting is cleared so that
        // gotoConnect's guard lets the follow-up attempt through.
        if (isBanding) {
            isConnecting = false;
            hideProgressDialog();
            if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari) {
                    LogUtils.w("强制激活功能点", "requestIsBangdingSuccessful:去做配对连接弹窗");
                    // The popup's "car" slots receive the connected knapsack's name, type and sn,
                    // and carSn receives currentDevice.sn. The pairing request therefore couples
                    // the knapsack with the current device.
                    showPopupPariConfrim(OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name, currentDevice.name, OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type, OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn, currentDevice.sn);
                } else {
                    LogUtils.w("强制激活功能点", "requestIsBangdingSuccessful:去做切换连接");
                    gotoConnect(currentDevice, false);
                }
            } else {
                // The same check is made for the helmet, but only when no knapsack is connected.
                // With neither connected, the device just reconnects.
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                    if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari) {
                        LogUtils.w("强制激活功能点", "requestIsBangdingSuccessful:去做配对连接弹窗");
                        showPopupPariConfrim(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name, currentDevice.name, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn, currentDevice.sn);
                    } else {
                        LogUtils.w("强制激活功能点", "requestIsBangdingSuccessful:去做切换连接");
                        gotoConnect(currentDevice, false);
                    }
                } else {
                    LogUtils.w("强制激活功能点", "requestIsBangdingSuccessful:去做切换连接");
                    gotoConnect(currentDevice, false);
                }
            }

        } else {
            LogUtils.w("强制激活功能点", "requestIsBangdingSuccessful:" + errorCode + ",isConnection:" + isLet);
            // An error code of 0 with isLet skips the Bluetooth step and jumps to
            // connectDeviceSuccessful with the server's binding state. Without isLet, the state is
            // carried into a ConnectTask. A non-zero code ends with dev_binded.
            if (errorCode == 0) {
                if (isLet) {
                    connectDeviceSuccessful(bangdingState, false, false);
                } else {
                    ConnectTask connectTask = new ConnectTask(bangdingState, sn, currentDevice, 1, null, false);
                    getPresenter().goToConnect(connectTask);
                }

            } else {
                isConnecting = false;
                hideProgressDialog();
                ToastUtils.showToastView(this, getString(R.string.dev_binded));
            }
        }
    }

    @Override
    public void requestIsBangdingFaile(int error, String msg) {
        LogUtils.w("强制激活功能点", "requestIsBangdingFaile:");
        // For an "A010T" switch with a snapshot that has an sn, the snapshot goes back into the
        // slot chosen by DEVICE_PAGE: 5 for the knapsack, 6 for the helmet, otherwise the car. It
        // is reconnected only if it was connected before.
        if (currentDevice.type.equals("A010T")) {
            if (lastDevice != null && !StringUtils.isEmpty(lastDevice.sn)) {
                if (MyApplication.DEVICE_PAGE == 5) {
                    OkDeviceManagerUtils.getInstance().setCurrentKnapsackDevice((KnapDevice) lastDevice);
                } else if (MyApplication.DEVICE_PAGE == 6) {
                    OkDeviceManagerUtils.getInstance().setCurrentHelemetDevice((HelemetDevice) lastDevice);
                } else {
                    OkDeviceManagerUtils.getInstance().setCurrentCarDevice((CarDevice) lastDevice);
                }
                if (lastConnect) {
                    ConnectTask connectTask = new ConnectTask(1, sn, lastDevice, 3, null, false);
                    getPresenter().goToConnect(connectTask);
                } else {
                    isConnecting = false;
                    hideProgressDialog();
                    getPresenter().disConnect();
                    ToastUtils.showToastView(this, msg);
                }
            } else {
                isConnecting = false;
                hideProgressDialog();
                getPresenter().disConnect();
                ToastUtils.showToastView(this, msg);
            }
        } else {
            // Every other failure stops the attempt, disconnects and shows the server message.
            isConnecting = false;
            hideProgressDialog();
            getPresenter().disConnect();
            ToastUtils.showToastView(this, msg);
        }
        // The message is stored after handling, so connectFail and connectDeviceSuccessful can
        // show it on a later rejected "A010T" switch.
        bangdingFaileMsg = msg;
    }

    @Override
    public void requestForcedActivateSuccessful(ActivateInfo result) {
        // isActivate is true exactly when getActiveStatus() equals "N". In that case the country
        // code is stored and binding is skipped.
        boolean isActivate = result.getActiveStatus().equals("N");
        LogUtils.w("强制激活功能点", "requestForcedActivateSuccessful==activate:" + isActivate);
        if (isActivate) {
            AccountData.requestCountryCode = result.getCountryCode();
            // An "A010T" device goes through connectDeviceSuccessful with state 1 so that its
            // snapshot check still applies. Other devices jump directly with isActivate true,
            // which skips the information upload.
            if (currentDevice.type.equals("A010T")) {
                connectDeviceSuccessful(1, false, isActivate);
            } else {
                jumpControlActivity(isActivate);
            }

        } else {
            // Any other status falls back to normal binding of the current device.
            getPresenter().requestBanding(this, currentDevice.type, currentDevice.sn);
        }

    }

    @Override
    public void requestForcedActivateFailed() {

    }
}
