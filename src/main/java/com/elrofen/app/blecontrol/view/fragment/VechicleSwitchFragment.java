/*
 * Shows the user's bound vehicles, backpacks and helmets as a horizontal one-item-per-page list,
 * and lets the user switch to, pair, rename or unbind them. initData asks the presenter for the
 * list, and the presenter answers through getUserCarListSuccessful or getUserCarListFail. The
 * success path syncs the shared current-device objects in OkDeviceManagerUtils, then either
 * refills the list or, with holdTab, adopts the newest device and returns to its control page.
 * Switching runs through ClickCutVechice, an optional scan matched in getScanResult, goToConnect
 * and connectSuccessful, which sets MyApplication.DEVICE_PAGE before leaving. Unbinding or
 * replacing the current device sets isRemoveCurrent, which changes what the back button does.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.ConnectTask;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.CutVechiceEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.mvp.contract.fragment.VechicleSwitchContract;
import com.elrofen.app.blecontrol.mvp.presenter.fragment.VechicleSwitchPresenter;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.add.SearchConnectDevicieActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetConfigActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.KnapsackConfigActivity;
import com.elrofen.app.blecontrol.view.adapter.VechicleCutAdapter;
import com.elrofen.app.blecontrol.view.custom.banner.BannerIndicator;
import com.elrofen.app.blecontrol.view.dialog.EditDeviceNameDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the contract's View, so the presenter reports list loads, scans, connections, unbinding
 * and edits by calling the overridden methods below.
 */
public class VechicleSwitchFragment extends BaseMvpFragment<VechicleSwitchPresenter, VechicleSwitchContract.View> implements VechicleSwitchContract.View {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_device_add)
    ImageView ivDeviceAdd;

    @BindView(R.id.indicator)
    BannerIndicator bannerIndicator;

    @BindView(R.id.rv_vehicle_message)
    RecyclerView rvVechicleMessage;

    /**
     * Created in initData, and initView registers its listener, so initData must have run before
     * initView.
     */
    private VechicleCutAdapter adapter;


    /**
     * Reused by showDialog while it is still showing, and closed through LoadDialog.closeDialog in
     * hideDialog.
     */
    private Dialog loadDialog;
    /**
     * Set in ClickCutVechice and cleared by goToConnect, connectFail or the dialog key listener,
     * which stops scanning while it is true.
     */
    private boolean isScan = false;//是否在扫描设备
    /**
     * Set only in goToConnect; while true, a key press on the loading dialog makes the presenter
     * disconnect.
     */
    private boolean isConnect = false;//判断是否在连接设备


    /**
     * Device to connect to, built in ClickCutVechice or taken from a matching scan result;
     * goToConnect and connectSuccessful read it.
     */
    private OKAIDevice mOkDevice;
    /**
     * Serial of the device being switched to; getScanResult accepts only a scanned device with
     * this sn, and connectFail resets it to an empty string.
     */
    private String mCurrentCutImei;
    private EditDeviceNameDialog devNameDialog;

    /**
     * Set when the newest or removed device is the current one; onClick then reloads the list with
     * holdTab instead of going straight back.
     */
    private boolean isRemoveCurrent = false;//是否移除了当前设备

    /**
     * Adapter position of the page last snapped into view; used to reselect the indicator after a
     * refresh or a removal.
     */
    private int currentPage = 0;

    /**
     * Snaps the horizontal list so one item fills the view, which makes the list behave like a
     * pager.
     */
    PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();

    /**
     * The same list instance is handed to the adapter, so it is changed in place and then followed
     * by a notify call.
     */
    private List<DeviceMessageBean> data = new ArrayList<>();

    @Override
    protected VechicleSwitchPresenter creatPresenter() {
        // The presenter is built with the host activity.
        return new VechicleSwitchPresenter(getActivity());
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_switch_vehicle;
    }

    @Override
    protected void findView(View rootView, Bundle savedInstanceState) {
        // Views must be bound here before initData or initView touch the RecyclerView or the
        // indicator.
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the status bar colour for this page; onHiddenChanged and
        // onConfigurationChanged repeat it because a hidden fragment that is shown again gets
        // onHiddenChanged rather than onResume.
        StatusBarUtil.setStatusBarMode(getActivity(), false, R.color.switch_vehicle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setStatusBarMode(getActivity(), false, R.color.switch_vehicle);
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StatusBarUtil.setStatusBarMode(getActivity(), false, R.color.switch_vehicle);
    }

    @Override
    protected void initData() {
        // The adapter is given the current car's sn as well as the shared data list.
        adapter = new VechicleCutAdapter(R.layout.layout_item_vechle_switch, data, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn,getActivity());
        adapter.setHasStableIds(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal layout plus the snap helper attached below gives paged scrolling.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvVechicleMessage.setLayoutManager(linearLayoutManager);
        rvVechicleMessage.setAdapter(adapter);
        mPagerSnapHelper.attachToRecyclerView(rvVechicleMessage);

        rvVechicleMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, the snapped view's adapter position becomes currentPage
                // and the indicator follows it; if no snap view is found, the call throws, the
                // exception is swallowed and currentPage keeps its old value.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView != null && recyclerView.getChildCount() > 0) {
                        try {
                            currentPage = ((RecyclerView.LayoutParams) mPagerSnapHelper.findSnapView(recyclerView.getLayoutManager()).getLayoutParams()).getViewAdapterPosition();
                            bannerIndicator.onPageSelected(currentPage);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });


        // First load: holdTab false fills the list, and modifySuccess false shows no toast.
        getPresenter().getUserCarListDate(getActivity(), false, false);


    }


    // carlist数据回调  holdTab 为 true 时切换到最新设备并返回，modifySuccess 为 true 时提示修改成功
    @Override
    public void getUserCarListSuccessful(List<DeviceMessageBean> beans, boolean holdTab, boolean modifySuccess) {

        /** 首先遍历所有档次回来的设备号 */
        for (int i = 0; i < beans.size(); i++) {
            // First pass: a bean flagged newest whose partsCode differs from the current object of
            // the same type means the current device changed, so it is marked removed and the
            // presenter disconnects.
            DeviceMessageBean deviceMessageBean = beans.get(i);
            if (deviceMessageBean.getNewest() == 1) {//最新登录的设备
                switch (deviceMessageBean.getType()) {
                    case "device":
                        if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(deviceMessageBean.getPartsCode())) {//解除绑定或者更换了新的当前绑定
                            isRemoveCurrent = true;//更换了
                            getPresenter().disConnect();
                        }
                        break;
                    case "backpack":
                        if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(deviceMessageBean.getPartsCode())) {//解除绑定或者更换了新的当前绑定
                            isRemoveCurrent = true;//更换了
                            getPresenter().disConnect();
                        }
                        break;
                    case "helmet":
                        if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(deviceMessageBean.getPartsCode())) {//解除绑定或者更换了新的当前绑定
                            isRemoveCurrent = true;//更换了
                            getPresenter().disConnect();
                        }
                        break;
                }
            }

            // Second pass, for every bean: the one matching the current object's sn copies its
            // pair flag. For example, current car sn "A1" and a "device" bean with partsCode "A1"
            // and isPair true give car isPari true, and the car also takes the attached helmet and
            // backpack serials when present.
            switch (deviceMessageBean.getType()) {
                case "device":
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(deviceMessageBean.getPartsCode())) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
                        if (deviceMessageBean.getHelmet() != null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = deviceMessageBean.getHelmet().getHelmetCode();
                        }
                        if (deviceMessageBean.getBackpack() != null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = deviceMessageBean.getBackpack().getBackpackSn();
                        }
                    }
                    break;
                case "backpack":
                    if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(deviceMessageBean.getPartsCode())) {
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = deviceMessageBean.isPair();
                    }
                    break;
                case "helmet":
                    if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(deviceMessageBean.getPartsCode())) {
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = deviceMessageBean.isPair();
                    }
                    break;
            }
        }


        /** 取最新登录的设备作为当前设备并返回控制界面，没有则返回主界面 */
        if (holdTab) {
            // With holdTab, the first bean flagged newest is copied into the current object of its
            // type; because of the return after backControlView, later newest beans are ignored.
            for (int i = 0; i < beans.size(); i++) {
                DeviceMessageBean deviceMessageBean = beans.get(i);
                if (deviceMessageBean.getNewest() == 1) {//最新登录的设备
                    switch (deviceMessageBean.getType()) {
                        case "device":
                            // The car takes name, sn, MAC, coordinates and pair flag from the
                            // bean; authUser "Y" makes isNotOwner true.
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = deviceMessageBean.getUserDeviceInfoDto().getName();
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = deviceMessageBean.getPartsCode();
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = deviceMessageBean.getUserDeviceInfoDto().getMacAddress();
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = (double) deviceMessageBean.getUserDeviceInfoDto().getLatitude();
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = (double) deviceMessageBean.getUserDeviceInfoDto().getLongitude();
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
                            ShareUtils.setDeviceColor(getContext(), deviceMessageBean.getUserDeviceInfoDto().getDeviceModel(), String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
                            //设置当前费的界面全局
                            MyApplication.DEVICE_PAGE = 1;

                            CarRunState state = new CarRunState();
                            // A fresh run state replaces the old one; power falls back to 0 when
                            // the bean carries no battery data.
                            state.totalMileage = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getTotalMileage());

                            if (deviceMessageBean.getUserDeviceInfoDto().getBatteryDto() != null) {
                                state.power = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getBatteryDto().getPower());
                            } else {
                                state.power = 0;
                            }


                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = state;

                            // A unit of exactly "km" gives ybShowMode 1, and any other unit gives
                            // 0.
                            if (!deviceMessageBean.getUserDeviceInfoDto().getUnit().equals("km")) {
                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;// 非KM
                            } else {
                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;// KM
                            }

                            //将后台返回的型号转换为设备型号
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
                            break;
                        case "backpack":
                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = deviceMessageBean.getBackpack().getBleName();
                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = deviceMessageBean.getPartsCode();
                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = deviceMessageBean.getBackpack().getMacAddress();
                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = deviceMessageBean.getBackpack().getModel();
                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                            //设置当前费的界面全局
                            MyApplication.DEVICE_PAGE = 5;

                            // The backpack's report state is replaced by a new object that holds
                            // only the open state from the server.
                            KReportStateInfo kReportStateInfo = new KReportStateInfo();
                            kReportStateInfo.openState = deviceMessageBean.getBackpack().getBackpackState();

                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = kReportStateInfo;

                            break;
                        case "helmet":
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = deviceMessageBean.getHelmet().getName();
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = deviceMessageBean.getPartsCode();
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = deviceMessageBean.getHelmet().getMacAddress();
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = deviceMessageBean.getHelmet().getModel();
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();

                            // Helmet report fields are seeded from server values so the control
                            // page has them before any device report arrives.
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode = deviceMessageBean.getHelmet().getRidingMode();
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery = deviceMessageBean.getHelmet().getBatteryCapacity();
                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime = deviceMessageBean.getHelmet().getDurationHour();

                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState = deviceMessageBean.getHelmet().getSteeringMode();

                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode = deviceMessageBean.getHelmet().getReturnMode();

                            ShareUtils.setDeviceColor(getContext(), deviceMessageBean.getHelmet().getModel(), String.valueOf(deviceMessageBean.getHelmet().getColor()));

                            //设置当前费的界面全局
                            MyApplication.DEVICE_PAGE = 6;
                            break;
                    }
                    // Shows the page chosen above and returns early, which also skips the
                    // modifySuccess toast.
                    backControlView();
                    return;
                }
            }
            /**
             * 如果没有 走到此处
             * **/
            backMainView();
        } else {
            // Without holdTab, a non-empty result replaces the list contents and rebinds the
            // indicator to the refreshed RecyclerView, keeping the previous currentPage.
            if (beans.size() != 0) {
                data.clear();
                data.addAll(beans);
                adapter.notifyDataSetChanged();
                bannerIndicator.setUpWidthViewPager(rvVechicleMessage);
                bannerIndicator.onPageSelected(currentPage);
            } else {
                //之前是不是连接着设备  解除所有绑定     断开连接
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                backControlView();
                ToastUtils.showToastView(getActivity(), getString(R.string.current_no_binding));
            }
        }

        // Only reached on paths that did not return early.
        if (modifySuccess) {
            ToastUtils.showToastView(getContext(), getString(R.string.modify_successed));
        }
    }


    @Override
    protected void initView() {
        // Each callback acts only on the device that is both connected and current for its type;
        // otherwise it shows a toast asking the user to connect first.
        adapter.setDeviceListener(new VechicleCutAdapter.DeviceOperationListener() {
            @Override
            public void ClickDeviceItemEvent(String type, String imei, String name, String currentSn, DeviceMessageBean message) {
                // Backpack and helmet items open their config screens with sn, name and the whole
                // bean; a car item goes to the presenter's pairing flow with the bean's own name,
                // code and type.
                switch (type) {
                    case "backpack":
                        if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(imei)) {
                            Intent intent = new Intent(getActivity(), KnapsackConfigActivity.class);
                            intent.putExtra("sn", imei);
                            intent.putExtra("name", name);

                            intent.putExtra("bean", message);
                            startActivity(intent);
                        } else {
                            ToastUtils.showToastView(getActivity(), getString(R.string.disconnect_first_connect));
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case "helmet":
                        if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(imei)) {
                            Intent intent = new Intent(getActivity(), HelmetConfigActivity.class);
                            intent.putExtra("sn", imei);
                            intent.putExtra("name", name);
                            intent.putExtra("bean", message);
                            startActivity(intent);
                        } else {
                            ToastUtils.showToastView(getActivity(), getString(R.string.disconnect_first_connect));
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case "device":
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(imei)) {
                            getPresenter().goToDevicePari(message.getUserDeviceInfoDto().getName(), message.getPartsCode(), message.getType());
                        } else {
                            ToastUtils.showToastView(getActivity(), getString(R.string.disconnect_remove_pair_device));
                        }
                        break;

                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void ClickRemovePairDevice(String name, String type, String sn, String currentSn) {
                // Removing a pairing needs the current car to be connected and to be the car the
                // item belongs to.
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(currentSn)) {
                    getPresenter().goToDevicePari(name, sn, type);
                } else {
                    ToastUtils.showToastView(getActivity(), getString(R.string.disconnect_remove_pair_device));
                }
            }

            @Override
            public void ClickAddDeviceItem(boolean isPari, String sn, String type) {
                String current = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn;
                // Checks the type, connection and sn match for the chosen kind before opening the
                // search page.
                if (type.equals("device") && OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(sn)) {
                    goToSearchPage(isPari, type);
                } else if (type.equals("helmet") && OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(sn)) {
                    goToSearchPage(isPari, type);
                } else if (type.equals("backpack") && OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(sn)) {
                    goToSearchPage(isPari, type);
                } else {
                    ToastUtils.showToastView(getActivity(), getString(R.string.disconnect_first_connect));
                }
            }

            @Override
            public void ClickCutVechice(String imei, String color, String macAddress, int type, String deviceModel, String name, boolean isPari, boolean isNotOwner) {
                // isScan is set first so that a key press on the loading dialog can stop the scan.
                isScan = true;
                mCurrentCutImei = imei;
                // Without a MAC address the device must first be found by scanning; getScanResult
                // then finishes the switch when the wanted sn appears.
                if (macAddress.equals("")) {
                    switch (type) {
                        case 0://车，需要设置自己的颜色
                            ShareUtils.setDeviceColor(getContext(), deviceModel, color);
                            ShareUtils.setDeviceColor(getContext(), deviceModel, color);
                            break;
                        case 1://头盔,需要设置自己的颜色
                            ShareUtils.setDeviceColor(getContext(), deviceModel, color);
                            break;
                    }

                    getPresenter().startScaning(getActivity());
                } else {
                    OKAIDevice device = null;
                    // Type 0 builds a car, 1 a helmet and 2 a backpack; any other value throws
                    // IllegalStateException.
                    switch (type) {
                        case 0://车
                            device = new CarDevice();
                            ShareUtils.setDeviceColor(getContext(), deviceModel, color);
                            break;
                        case 1://头盔
                            device = new HelemetDevice();
                            ShareUtils.setDeviceColor(getContext(), deviceModel, color);
                            break;
                        case 2://收纳箱
                            device = new KnapDevice();
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + type);
                    }
                    // The new device carries only these fields from the list item before
                    // goToConnect uses it.
                    device.sn = imei;
                    device.macAddress = macAddress;
                    device.type = deviceModel;
                    device.name = name;
                    device.isPari = isPari;
                    device.isNotOwner = isNotOwner;
                    mOkDevice = device;
                    goToConnect();
                }
            }

            @Override
            public void ClickRemvoeBinding(String sn,String type,int position) {
                // The position is passed through so toRemoveBindingSuccessful can remove the same
                // item.
                getPresenter().toRemoveDeviceBinding(sn,type,position);
            }

            @Override
            public void ClickEditDeviceName(String partsCode, String type, String currentName) {
                // Opens the rename dialog for this item.
                editDeviceNameDialog(partsCode, type, currentName);
            }
        });
    }


    /**
     * 修改设备名称
     */
    private void editDeviceNameDialog(String partsCode, String type, String currentName) {
        // A dialog still showing is dismissed first so only one rename dialog exists.
        if (devNameDialog != null && devNameDialog.isShowing()) {
            devNameDialog.dismiss();
            devNameDialog = null;
        }
        devNameDialog = new EditDeviceNameDialog(getContext(), currentName);
        devNameDialog.setOnClickListener(new EditDeviceNameDialog.onClickListener() {
            @Override
            public void onclickConfirm(String nickName) {
                // An empty name or one rejected by RegularFormatUtils.isName only shows a toast;
                // the dialog is dismissed in every case, and a successful edit comes back through
                // editNameSuccess.
                if (StringUtils.isEmpty(nickName)) {
                    ToastUtils.showToastView(getContext(), getString(R.string.name_empty));
                } else if (!RegularFormatUtils.isName(nickName)) {
                    ToastUtils.showToastView(getContext(), getString(R.string.not_enter_symbols));
                } else {
                    getPresenter().editDeviceName(partsCode, type, nickName);
                }
                devNameDialog.dismiss();
            }

            @Override
            public void onclickCancel() {
                devNameDialog.dismiss();
            }
        });
        // The dialog can be closed only through its buttons.
        devNameDialog.setCanceledOnTouchOutside(false);
        devNameDialog.setCancelable(false);
        devNameDialog.show();
    }


    /**
     * Opens the search screen with the part codes it may offer: in pairing mode (fromType 2) these
     * are non-car items not yet paired, otherwise (fromType 3) they are unpaired cars.
     */
    public void goToSearchPage(boolean isPari, String type) {
        Intent intent = new Intent(getActivity(), SearchConnectDevicieActivity.class);
        ArrayList<String> partCodes = new ArrayList<>();
        if (isPari) {
            for (int i = 0; i < data.size(); i++) {
                DeviceMessageBean deviceBean = data.get(i);
                if (deviceBean.getType().equals("device") || deviceBean.isPair()) {
                    //过滤掉车辆和已配对的设备
                } else {
                    partCodes.add(deviceBean.getPartsCode());
                }
                intent.putExtra("fromType", 2);
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                DeviceMessageBean deviceBean = data.get(i);
                if (deviceBean.getType().equals("device") && !deviceBean.isPair()) {
                    partCodes.add(deviceBean.getPartsCode());
                }
            }

            // Helmet type sends the current helmet's details; any other type, "device" included,
            // sends the current backpack's.
            intent.putExtra("pariDevice", type.equals("helmet") ? new ConnectTask.PartDeviceInformation(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn, "helmet") : new ConnectTask.PartDeviceInformation(OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name, OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn, "backpack"));
            intent.putExtra("fromType", 3);
        }

        // The search screen receives the collected codes under "list", which may be empty.
        intent.putStringArrayListExtra("list", partCodes);
        startActivity(intent);
    }


    @Override
    public void toRemoveBindingSuccessful(String type,String sn,int position) {

        // The check runs before the item is removed, and only against the device type of the page
        // in DEVICE_PAGE.
        JudgeIsCurrentDevice(MyApplication.DEVICE_PAGE, sn);
        data.remove(position);
        // Removing the last item leaves nothing to show, so the main page is shown.
        if (data.size() == 0) {
            backMainView();
        } else {
            adapter.notifyItemRemoved(position);
            // Rebinds the items after the removed one so their positions stay right.
            adapter.notifyItemRangeChanged(position, data.size() - position);
            bannerIndicator.setUpWidthViewPager(rvVechicleMessage);
            // If the selected page no longer exists, the previous one is selected: with 3 items
            // and currentPage 2, removing one leaves last index 1, so page 1 is selected.
            if ((data.size() - 1) < currentPage) {
                bannerIndicator.onPageSelected(currentPage - 1);
            } else {
                bannerIndicator.onPageSelected(currentPage);
            }
        }
    }


    /**
     * Pages 1, 5 and 6 check car, backpack and helmet; if the removed sn is that current device,
     * its pair flag is cleared, it is marked removed and the presenter disconnects. Other pages do
     * nothing.
     */
    public void JudgeIsCurrentDevice(int page, String sn) {
        switch (page) {
            case 1:// 当前页面是车辆
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(sn)) {// 删除的当前共链接的设备
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = false;
                    isRemoveCurrent = true;//是否删除了当前正在连接的设备
                    getPresenter().disConnect();
                }
                break;

            case 5: // 当前页面是背包
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(sn)) {// 删除的当前共链接的设备
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = false;
                    isRemoveCurrent = true;//是否删除了当前正在连接的设备
                    getPresenter().disConnect();
                }
                break;
            case 6: //头盔
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(sn)) {
                    //删除正在连接的头盔
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = false;
                    isRemoveCurrent = true;//是否删除了当前正在连接的设备
                    getPresenter().disConnect();
                }
                break;
        }
    }

    @Override
    public void toRemoveBindingFail(String message) {
        ToastUtils.showToastView(getActivity(), message);
    }


    // 列表中已不包含该部件时，标记需要清除时间
    @Override
    public void judgeIsBandingAndPari(boolean isBanding, String part) {
        // Only bound parts are checked; a part code missing from the list sets the car's
        // isNeedClearClock, and sendBackClock resets it.
        if (!isBanding) return;
        boolean isContain = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPartsCode().equals(part)) {
                isContain = true;
                break;
            }
        }

        if (!isContain) {
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNeedClearClock = true;
        }
    }


    // 刷新当前设备列表
    @Override
    public void refreshRcyList(boolean isForce) {
        // Reloads in list mode, passing isForce through to the presenter.
        getPresenter().getUserCarListDate(getActivity(), false, isForce);
    }

    @Override
    public void sendBackClock(String part) {
        // Asks the presenter to clear the backpack record, then clears the flag set in
        // judgeIsBandingAndPari.
        getPresenter().sendClearBackPackRecord();
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNeedClearClock = false;

    }


    /**
     * Assumes the host is KtxFragmentMainActivity, and shows the page index held in DEVICE_PAGE.
     */
    public void backControlView() {
        ((KtxFragmentMainActivity) getActivity()).showFragment(MyApplication.DEVICE_PAGE);
    }

    /**
     * Page 0 is the main page.
     */
    public void backMainView() {
        ((KtxFragmentMainActivity) getActivity()).showFragment(0);
    }

    @OnClick({R.id.iv_back, R.id.iv_device_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:

                // After the current device was removed, the list is reloaded with holdTab so the
                // newest device becomes current; otherwise the unchanged control page is shown.
                if (isRemoveCurrent) {//删除了当前设备
                    getPresenter().getUserCarListDate(getActivity(), true, false);
                } else {
                    backControlView();
                }
                break;
            case R.id.iv_device_add:
                Intent intent = new Intent(getActivity(), SearchConnectDevicieActivity.class);
                // fromType 4 tells the search screen it was opened from the add button.
                intent.putExtra("fromType", 4);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void getUserCarListFail(boolean holdTab, Throwable error) {
        // With holdTab the main page is shown, otherwise the control page; a network toast follows
        // only when ResultErrorCode.responseErrorCode returns true.
        if (holdTab) {
            backMainView();
        } else {
            backControlView();
        }
        if (ResultErrorCode.responseErrorCode(getActivity(), error)) {
            ToastUtils.showToastView(getActivity(), getString(R.string.net_error));
        }
    }

    @Override
    public void getScanResult(OKAIDevice device) {// 扫描到设备
        // Other scan results are ignored; scanning stops before the connection starts.
        if (device.sn.equals(mCurrentCutImei)) {
            mOkDevice = device;
            getPresenter().stopScaning();
            goToConnect();
        }
    }

    @Override
    public void goToConnect() {
        // The dialog key listener now disconnects instead of stopping a scan.
        isScan = false;
        isConnect = true;
        // mOkDevice must be set by this point, because the task is built from it and its sn.
        ConnectTask task = new ConnectTask(1, mOkDevice.sn, mOkDevice, 4,null,false);
        getPresenter().goToConnect(task);
    }

    @Override
    public void connectSuccessful() {
        // Device type 0 maps to page 1, 1 to page 5 and 2 to page 6; with no device or another
        // type, DEVICE_PAGE keeps its previous value.
        if (mOkDevice != null) {
            switch (mOkDevice.getDeviceType()) {
                case 0:
                    MyApplication.DEVICE_PAGE = 1;
                    break;

                case 1:
                    MyApplication.DEVICE_PAGE = 5;
                    break;

                case 2:
                    MyApplication.DEVICE_PAGE = 6;
                    break;
            }
        }

        // Subscribers get the chosen page; fixBug runs before backControlView changes the shown
        // fragment.
        EventBus.getDefault().post(new CutVechiceEvent(MyApplication.DEVICE_PAGE));
        fixBug();
        backControlView();
    }


    /**
     * 通过反射调用 FragmentManager 的 noteStateNotSaved
     */

    private void fixBug() {
        // Looks up the public noteStateNotSaved method on the FragmentManager's runtime class and
        // invokes it; any failure, such as a missing method, is printed and ignored.
        try {
            Method method = getFragmentManager().getClass().getMethod("noteStateNotSaved");
            method.setAccessible(true);
            method.invoke(getFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void connectFail(int error) {
        // Clears both flags and the target sn so a new switch can start; the same timeout toast is
        // shown whatever the error code.
        isScan = false;
        isConnect = false;
        mCurrentCutImei = "";
        ToastUtils.showToastView(getActivity(), getResources().getString(R.string.connect_timeout));
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void showDialog(final String determine) {

        // A new dialog is created only when none exists or the old one is not showing.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(getActivity(), determine);
            loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any key event on the dialog stops scanning or disconnects, depending on the
                    // flags; returning false leaves normal key handling, such as back, to the
                    // dialog.
                    if (isScan) {
                        getPresenter().stopScaning();
                        isScan = false;
                    }
                    if (isConnect) {
                        getPresenter().disConnect();
                        isConnect = false;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void hideDialog() {
        // Closes the dialog created in showDialog.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void cmdTimerOut(int code) {
        // Codes 11, 60 and 111 all show the same modify-failed toast; other codes show nothing.
        switch (code) {
            case 11:
                ToastUtils.showToastView(getContext(), getString(R.string.modify_failed));
                break;

            case 60:
                ToastUtils.showToastView(getContext(), getString(R.string.modify_failed));
                break;

            case 111:
                ToastUtils.showToastView(getContext(), getString(R.string.modify_failed));
                break;

        }
    }

    @Override
    public void editNameSuccess() {
        // A forced reload brings the new name into the list.
        refreshRcyList(true);
    }

    @Override
    public void showError(int errorCode, String msg) {
        // The message is shown only when ResultErrorCode.responseErrorCode returns true for this
        // code.
        if (ResultErrorCode.responseErrorCode(getActivity(), errorCode)) {
            ToastUtils.showToastView(getContext(), msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
