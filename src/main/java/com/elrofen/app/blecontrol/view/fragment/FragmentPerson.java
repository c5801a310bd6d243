/*
 * Shows the signed-in user's profile, ride totals and device list, and opens other screens from a
 * menu of entries. initData draws any cached AccountData.info, opens a loading dialog and, 200 ms
 * later, fetches user info. On success that response is cached and drawn, then the device list is
 * fetched. The device list fills the authorization list and the adapter, and hands each entry
 * marked newest to refreshControlDevice. refreshControlDevice rewrites the shared current car,
 * backpack or helmet object in OkDeviceManagerUtils and tells KtxFragmentMainActivity which page
 * to show. EventBus handlers re-run these steps or redraw parts of the screen; they are registered
 * in initView and unregistered in onDestroy.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.bean.event.AddVechiceSuccessful;
import com.elrofen.app.blecontrol.bean.event.CutVechiceEvent;
import com.elrofen.app.blecontrol.bean.event.NotificationEvent;
import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.add.SearchConnectDevicieActivity;
import com.elrofen.app.blecontrol.view.activity.user.AppSetActivity;
import com.elrofen.app.blecontrol.view.activity.user.PersonContactActivity;
import com.elrofen.app.blecontrol.view.activity.user.PersonPageActivity;
import com.elrofen.app.blecontrol.view.activity.user.UserDeviceActivity;
import com.elrofen.app.blecontrol.view.activity.user.VideoPlayerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.adapter.DeviceManagerAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.DisplayUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FragmentPerson extends BaseFragment {
    private static final String TAG = "FragmentPerson";
    /**
     * Current loading dialog; it is replaced only when no dialog is showing, and its reference is
     * kept after closing.
     */
    private Dialog loadDialog;
    /**
     * Owned devices only (type "device", authUser "N"); passed to UserDeviceActivity. It stays
     * null until the first device list arrives, and it is cleared and refilled on each later list.
     */
    private ArrayList<DeviceMessageBean> mList;

    /**
     * These views are bound by ButterKnife in findView and stay null until that bind call has run.
     */
    @BindView(R.id.rv_person_device)
    RecyclerView rvPersonDevice;
    @BindView(R.id.rl_person_opera)
    RelativeLayout rlPersonOpera;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_personal_signature)
    TextView tvPersonalSignature;
    @BindView(R.id.iv_news)
    ImageView ivNews;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    @BindView(R.id.tv_ride_time)
    TextView tvRideTime;
    @BindView(R.id.tv_ride_mileage_total)
    TextView tvRideMileageTotal;
    @BindView(R.id.tv_save_time)
    TextView tvSaveTime;
    @BindView(R.id.ll_person)
    LinearLayout llPerson;
    @BindView(R.id.ll_authorization)
    LinearLayout llAuthorization;
    @BindView(R.id.ll_guide)
    LinearLayout llGuide;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    @BindView(R.id.ll_help)
    LinearLayout llHelp;
    @BindView(R.id.ll_contact)
    LinearLayout llContact;
    @BindView(R.id.ll_add_device)
    LinearLayout llAddDevice;

    /**
     * Built once in initData and reused after that; its rows are replaced through refreshList with
     * the full server list.
     */
    private DeviceManagerAdapter adapter;

    @Override
    protected int getViewId() {
        return R.layout.fragment_person;
    }

    @Override
    protected void findView(View view, Bundle savedInstanceState) {
        // Binds the @BindView fields above and wires onClickView to the listed view ids.
        ButterKnife.bind(this, view);
    }

    @Override
    protected void initData() {

        // Cached info is drawn at once so the screen is not empty while the network request is
        // pending.
        if (AccountData.info != null) {
            showPersonInfo(AccountData.info);
        } else {
            // Same placeholder, error and fallback images and the same circle crop as
            // showPersonInfo, so both paths give the same default avatar when no image can be
            // loaded.
            Glide.with(getActivity()).load("").placeholder(R.mipmap.head_80)
                    .error(R.mipmap.head_80)
                    .fallback(R.mipmap.head_80)
                    .transform(new CircleCrop()).into(ivAvatar);
        }

        // The dialog opened here is closed by requestDeviceList, or by requestUserInfo when its
        // error is not passed on by responseErrorCode.
        showProgressDialog(getString(R.string.later));
        // The request is posted to the main looper and runs after 200 ms, not inside initData
        // itself.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestUserInfo();
            }
        }, 200);


        // The null check keeps one adapter and layout manager, even if initData runs again on the
        // same instance.
        if (adapter == null) {
            adapter = new DeviceManagerAdapter(null, getContext());
            LinearLayoutManager manager = new LinearLayoutManager(
                    getContext(), RecyclerView.VERTICAL, false);
            rvPersonDevice.setLayoutManager(manager);
            // Only one child row receives a touch sequence at a time, so two rows cannot be
            // pressed together.
            rvPersonDevice.setMotionEventSplittingEnabled(false);
            ((DefaultItemAnimator) rvPersonDevice.getItemAnimator()).setSupportsChangeAnimations(false);
            rvPersonDevice.setAdapter(adapter);

        }

    }

    @Override
    protected void initView() {

        // Rounded shadowed background for the operations panel, with an 8 dp corner and shadow
        // radius and an offset of 1 on x and 3 on y.
        ShadowConfig.Builder builder = new ShadowConfig.Builder()
                .setColor(getResources().getColor(R.color.car_check_show_bg))
                .setShadowColor(getResources().getColor(R.color.shadow))
                .setRadius(DisplayUtils.dip2px(getContext(), 8))
                .setShadowRadius(DisplayUtils.dip2px(getContext(), 8))
                .setOffsetX(1)
                .setOffsetY(3);

        ShadowHelper.setShadowBgForView(rlPersonOpera, builder);

        // The news icon follows the shared DebugInfo.isNotification flag. A later
        // NotificationEvent sets the icon again, and tapping the icon clears the flag.
        if (DebugInfo.isNotification) {
            ivNews.setImageResource(R.mipmap.icon_news_have);
        } else {
            ivNews.setImageResource(R.mipmap.icon_news);
        }

        // The guard avoids registering twice, which EventBus rejects, when initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Every action runs only when SystemUtils.hasRepeatedClicks() returns true. The three web-page
     * entries store a key in MyApplication.captcha before calling requestGetH5Url, which reads
     * that key, so the assignment must come first.
     */
    @OnClick({R.id.iv_news, R.id.iv_setting, R.id.ll_add_device,
            R.id.ll_contact, R.id.ll_feedback, R.id.ll_help, R.id.ll_guide, R.id.ll_person, R.id.ll_authorization})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_news:
                if (SystemUtils.hasRepeatedClicks()) {
                    MyApplication.captcha = "messageBox";
                    requestGetH5Url();
                    // The flag and icon are reset right after the request is sent, before its
                    // result is known.
                    DebugInfo.isNotification = false;
                    ivNews.setImageResource(R.mipmap.icon_news);
                }
                break;
            case R.id.iv_setting:
                if (SystemUtils.hasRepeatedClicks()) {
                    startActivity(new Intent(getActivity(), AppSetActivity.class));
                }
                break;
            case R.id.ll_person:
                if (SystemUtils.hasRepeatedClicks()) {
                    // Both profile and contact screens use request code 1001, so returning from
                    // either reloads user info in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), PersonPageActivity.class), 1001);
                }
                break;
            case R.id.ll_add_device:
                if (SystemUtils.hasRepeatedClicks()) {
                    Intent intent = new Intent(getActivity(), SearchConnectDevicieActivity.class);
                    intent.putExtra("fromType", 4);
                    startActivity(intent);
                }
                break;
            case R.id.ll_guide:
                if (SystemUtils.hasRepeatedClicks()) {
                    startActivity(new Intent(getActivity(), VideoPlayerActivity.class));
                }
                break;
            case R.id.ll_feedback:
                if (SystemUtils.hasRepeatedClicks()) {
                    MyApplication.captcha = "feedbackForm";
                    requestGetH5Url();
                }
                break;
            case R.id.ll_help:
                if (SystemUtils.hasRepeatedClicks()) {
                    MyApplication.captcha = "serviceHelp";
                    requestGetH5Url();
                }
                break;
            case R.id.ll_contact:
                if (SystemUtils.hasRepeatedClicks()) {
                    startActivityForResult(new Intent(getActivity(), PersonContactActivity.class), 1001);
                }
                break;
            case R.id.ll_authorization:
                if (SystemUtils.hasRepeatedClicks()) {
                    // Null before any device list has loaded, and empty when the list has no owned
                    // "device" entry; either case shows a toast instead.
                    if (mList == null || mList.size() == 0) {
                        ToastUtils.showToastView(getContext(), getString(R.string.no_authorization_device));
                    } else {
                        Intent intent = new Intent(getActivity(), UserDeviceActivity.class);
                        intent.putParcelableArrayListExtra("author_list", mList);
                        startActivity(intent);
                    }
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, triggers the reload. The reload then chains into
        // requestDeviceList.
        if (requestCode == 1001) {
            requestUserInfo();
        }
    }


    /**
     * Draws avatar, nickname and signature. Ride figures are set only when userExtra is present,
     * so otherwise the old values stay on screen.
     */
    private void showPersonInfo(UserInfoBack back) {
        Glide.with(getActivity()).load(back.getAvatar()).placeholder(R.mipmap.head_80)
                .error(R.mipmap.head_80)
                .fallback(R.mipmap.head_80)
                .transform(new CircleCrop()).into(ivAvatar);
        tvNickname.setText(back.getNickname());
        if (back.getUserExtra() != null) {
            tvPersonalSignature.setText(back.getUserExtra().getPersonalSign());

            // totalMileage must be a decimal integer string, or parseInt throws. It is scaled by
            // 0.1 and truncated, e.g. "1234" gives 123.4, then 123, then 123.0f.
            float targetX = (int) (Integer.parseInt(back.getUserExtra().getTotalMileage()) * 0.1);

            // rideTime must also parse as an integer; below it is shown divided by 3600 with
            // integer division, e.g. 7200 gives 2 and 5399 gives 1.
            int time = Integer.parseInt(back.getUserExtra().getRideTime());

            tvRideMileageTotal.setText((int) targetX + " ");
            tvRideTime.setText((time / 3600) + " ");
            // Saved time is the scaled mileage over 7 minus whole hours, truncated. With 123 and
            // 7200: 123/7 = 17.57, minus 2 is 15.57, shown as "15 ".
            tvSaveTime.setText((int) ((targetX / 7) - (time / 3600)) + " ");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        // Status bar styling is reapplied on every resume, so it is set again whenever this
        // fragment returns to the foreground.
        StatusBarUtil.setStatusBarMode(getActivity(), false,
                R.color.tools_bar_bg_1);
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so events stop reaching this instance once it
        // is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes a view. It does not set DebugInfo.isNotification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        ivNews.setImageResource(R.mipmap.icon_news_have);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        // Draws the info carried by the event; AccountData.info is not assigned here.
        showPersonInfo(event.info);

    }


    /**
     * Sends {"name": key} and reads the field with that same key from the response as the page
     * URL, which is opened in WebViewActivity. The key is copied when the call is made, so a later
     * change to MyApplication.captcha does not change which field is read.
     */
    private void requestGetH5Url() {
        JsonObject params = new JsonObject();
        final String key = MyApplication.captcha;
        params.addProperty("name", key);
        addRx(RetrofitManager.getRequest().requestH5Url(params).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        (response) -> {
                            LogUtils.i("获取h5地址-网络请求成功", response.toString());
                            // The response must be JSON text holding a string under key; getString
                            // throws otherwise.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            String name = jsonObject.getString(key);
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("url", name);
                            startActivity(intent);
                        }, (throwable) -> {
                            // Errors that are not ApiException are only logged, and no toast is
                            // shown.
                            if (!(throwable instanceof ApiException)) {
                                LogUtils.i("获取h5地址-网络请求失败", String.valueOf(throwable));
                                return;
                            }
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i("获取h5地址-网络请求失败", exception.getDisplayMessage());
                            // isAdded guards the use of the activity and context after the
                            // response arrives.
                            if (isAdded()) {
                                // When responseErrorCode returns false, the toast is skipped.
                                if (!ResultErrorCode.responseErrorCode(getActivity(), throwable)) {
                                    return;
                                }
                                ToastUtils.showToastView(getContext(), exception.getDisplayMessage());
                            }
                        }
                )
        );

    }

    /**
     * Loads the profile for MyApplication.userId. Success caches it in AccountData.info, draws it
     * and then loads devices, so the device list always follows a successful profile load.
     */
    private void requestUserInfo() {
        addRx(RetrofitManager.getRequest().getUserInfo(MyApplication.userId).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        (response) -> {
                            LogUtils.i("获取用户个人信息-网络请求成功：", response.toString());
                            AccountData.info = response;
                            showPersonInfo(AccountData.info);
                            requestDeviceList();
                        }, (throwable) -> {
                            // If the fragment is no longer added, nothing happens here and the
                            // dialog is left as it is.
                            if (isAdded()) {
                                // The cast requires the error to be an ApiException.
                                ApiException exception = (ApiException) throwable;
                                LogUtils.i(TAG, "获取用户个人信息-网络请求失败：" + exception.getCode() + ",msg：" + exception.getDisplayMessage());
                                // A false result ends the chain: the dialog closes and the device
                                // list is not requested.
                                if (!ResultErrorCode.responseErrorCode(getActivity(), throwable)) {
                                    hideProgressDialog();
                                    return;
                                }
                                // Otherwise the device list is still loaded even though the
                                // profile failed, and the error message is shown.
                                requestDeviceList();
                                ToastUtils.showToastView(getContext(), exception.getDisplayMessage());
                            }

                        }
                )
        );
    }

    /**
     * Loads every device, backpack and helmet of the user. It refreshes mList and the adapter, and
     * may switch the controlled device. The loading dialog is closed on success and, when added,
     * on failure.
     */
    private void requestDeviceList() {
        addRx(RetrofitManager.getRequest().getUserCarList().compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        (response) -> {
                            LogUtils.i(TAG, "获取车辆列表-请求网络成功：" + response);
                            // Reusing and clearing the list means each response fully replaces
                            // earlier entries.
                            if (mList == null) {
                                mList = new ArrayList<>();
                            } else {
                                mList.clear();
                            }
                            // With no devices at all, a disconnect is posted and the main activity
                            // is set to page 0.
                            if (response.size() == 0) {
                                disConnect();
                                ((KtxFragmentMainActivity) getActivity()).setDevicePage(0);
                            } else {
                                for (int i = 0; i < response.size(); i++) {
                                    DeviceMessageBean deviceMessageBean = response.get(i);
                                    // getType and getAuthUser must not return null, since equals
                                    // is called on them.
                                    if (deviceMessageBean.getType().equals("device") &&
                                            deviceMessageBean.getAuthUser().equals("N")) {
                                        mList.add(deviceMessageBean);
                                    }
                                    // Every entry with newest equal to 1 is passed on, in list
                                    // order, whatever its type.
                                    if (deviceMessageBean.getNewest() == 1) {
                                        refreshControlDevice(deviceMessageBean);
                                    }
                                }
                            }
                            // The adapter gets the full, unfiltered response, unlike mList.
                            adapter.refreshList(response);
                            hideProgressDialog();
                        }, (throwable) -> {
                            // The cast requires the error to be an ApiException.
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i(TAG, "获取车辆列表-请求网络失败：" + exception.getCode());
                            if (isAdded()) {
                                hideProgressDialog();
                                if (!ResultErrorCode.responseErrorCode(getActivity(), throwable)) {
                                    return;
                                }
                                ToastUtils.showToastView(getActivity(), exception.getDisplayMessage());
                            }

                        }
                )
        );
    }

    private void disConnect() {
        // Posts a connection-action event with code 1 and no payload for its subscribers.
        EventBus.getDefault().post(new BleDevConActionEvent(1, null));
    }

    /**
     * For "device", "backpack" or "helmet" entries, it acts only when the entry's partsCode
     * differs from the sn of the matching shared current object. Then it posts a disconnect, sets
     * MyApplication.DEVICE_PAGE (1, 5 or 6) and shows that page, and copies the server fields into
     * that object. Same sn or any other type changes nothing.
     */
    private void refreshControlDevice(DeviceMessageBean deviceMessageBean) {

        switch (deviceMessageBean.getType()) {
            case "device":
                // The current car object's sn must be non-null for this comparison.
                if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn
                        .equals(deviceMessageBean.getPartsCode())) {
                    disConnect();
                    MyApplication.DEVICE_PAGE = 1;
                    ((KtxFragmentMainActivity) getActivity()).setDevicePage(MyApplication.DEVICE_PAGE);
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = deviceMessageBean.getUserDeviceInfoDto().getName();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = deviceMessageBean.getPartsCode();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = deviceMessageBean.getUserDeviceInfoDto().getMacAddress();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = deviceMessageBean.getUserDeviceInfoDto().getLatitude();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = deviceMessageBean.getUserDeviceInfoDto().getLongitude();
                    // An authUser of "Y" marks the user as not the owner; any other value marks
                    // ownership.
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner =
                            deviceMessageBean.getAuthUser().equals("Y");
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari =
                            deviceMessageBean.isPair();
                    // The colour is saved under the device model, with the colour converted to a
                    // string.
                    ShareUtils.setDeviceColor(getContext(), deviceMessageBean.getUserDeviceInfoDto().getDeviceModel(), String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
                    CarRunState state = new CarRunState();
                    // Mileage and battery power strings must parse as integers, or Integer.valueOf
                    // throws.
                    state.totalMileage = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getTotalMileage());
                    if (deviceMessageBean.getUserDeviceInfoDto().getBatteryDto() != null) {
                        state.power = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getBatteryDto().getPower());
                    } else {
                        // Without battery data the stored power is 0, not the previous value.
                        state.power = 0;
                    }
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = state;

                    // A unit of exactly "km" gives ybShowMode 1; any other unit gives 0.
                    if (!deviceMessageBean.getUserDeviceInfoDto().getUnit().equals("km")) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
                    } else {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
                    }
                    // The model is matched by substring in this order and the first match wins,
                    // e.g. a model containing "ES200" becomes "S205T". A model that matches none
                    // is stored unchanged as the type.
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
                }
                break;
            case "backpack":
                if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn
                        .equals(deviceMessageBean.getPartsCode())) {
                    disConnect();
                    MyApplication.DEVICE_PAGE = 5;
                    ((KtxFragmentMainActivity) getActivity()).setDevicePage(MyApplication.DEVICE_PAGE);
                    // Backpack name, address and model come from the backpack block instead of
                    // userDeviceInfoDto.
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = deviceMessageBean.getBackpack().getBleName();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = deviceMessageBean.getPartsCode();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = deviceMessageBean.getBackpack().getMacAddress();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = deviceMessageBean.getBackpack().getModel();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isNotOwner =
                            deviceMessageBean.getAuthUser().equals("Y");
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari =
                            deviceMessageBean.isPair();
                    // A new report object replaces the old one, so only openState is set on it.
                    KReportStateInfo reportStateInfo = new KReportStateInfo();
                    reportStateInfo.openState = deviceMessageBean.getBackpack().getBackpackState();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = reportStateInfo;
                }
                break;
            case "helmet":
                if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn
                        .equals(deviceMessageBean.getPartsCode())) {
                    disConnect();
                    MyApplication.DEVICE_PAGE = 6;
                    ((KtxFragmentMainActivity) getActivity()).setDevicePage(MyApplication.DEVICE_PAGE);
                    // Helmet values are written into the existing reportInfo object instead of a
                    // new one.
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = deviceMessageBean.getHelmet().getName();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = deviceMessageBean.getPartsCode();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = deviceMessageBean.getHelmet().getMacAddress();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = deviceMessageBean.getHelmet().getModel();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode = deviceMessageBean.getHelmet().getRidingMode();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery = deviceMessageBean.getHelmet().getBatteryCapacity();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime = deviceMessageBean.getHelmet().getDurationHour();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState = deviceMessageBean.getHelmet().getSteeringMode();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode = deviceMessageBean.getHelmet().getReturnMode();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isNotOwner =
                            deviceMessageBean.getAuthUser().equals("Y");
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari =
                            deviceMessageBean.isPair();
                    // As for cars, the colour is stored under the helmet model.
                    ShareUtils.setDeviceColor(getContext(), deviceMessageBean.getHelmet().getModel(), String.valueOf(deviceMessageBean.getHelmet().getColor()));
                }
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataInforamtion(UpdataInformaion information) {
        // Reloads only the device list, without opening the loading dialog.
        requestDeviceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addVechicleSuccess(AddVechiceSuccessful event) {
        ((KtxFragmentMainActivity) getActivity()).setForcedActivate(event.isForcedActivate);
        // The event and showFragment both use MyApplication.DEVICE_PAGE as it stands at this
        // point, which refreshControlDevice may have set earlier.
        EventBus.getDefault().post(new CutVechiceEvent(MyApplication.DEVICE_PAGE));
        // This runs before showFragment in this order.
        fixBug();
        ((KtxFragmentMainActivity) getActivity()).showFragment(MyApplication.DEVICE_PAGE);
    }

    // Resets the fragment manager's saved-state flag via reflection before switching fragments
    private void fixBug() {
        // Any failure, such as a missing method, is printed and ignored, so addVechicleSuccess
        // still goes on to showFragment.
        try {
            Class cls = getFragmentManager().getClass();

            // getMethod finds only public methods, declared or inherited, and calls them with no
            // arguments.
            Method method = cls.getMethod("noteStateNotSaved");
            method.setAccessible(true);
            method.invoke(getFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a dialog is already showing it is kept, and the new message is dropped; otherwise a new
     * dialog is created and stored.
     */
    public void showProgressDialog(String msg) {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                return;
            }
        }
        loadDialog = LoadDialog.createLoadingDialog(getContext(), msg);
    }

    public void hideProgressDialog() {
        // The reference is kept after closing, and showProgressDialog relies on isShowing to
        // decide whether to create another dialog.
        LoadDialog.closeDialog(loadDialog);
    }

}
