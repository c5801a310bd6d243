/*
 * Drives the home screen: it shows a carousel of local device pictures, sends a logged-out user to
 * the login screen, and otherwise loads the user's profile and may offer a beginner guide. Its
 * main flow is scan-then-connect over EventBus. startScaning posts a scan event and arms a
 * 5-second stop. onScanEvent matches a found device's MAC address to the current one, stores the
 * device and calls goToConnect. goToConnect posts a connect action and arms a 10-second timeout,
 * and onConEvent ends the wait when the result arrives. The fragment registers on the bus in
 * initView, in onResume and when shown, and unregisters in onPause, in onDestroy and when hidden.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.bean.event.NotificationEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.main.add.ScanHelpActivity;
import com.elrofen.app.blecontrol.view.activity.main.add.SearchConnectDevicieActivity;
import com.elrofen.app.blecontrol.view.activity.user.VideoPlayerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.dialog.BeginnerGuideDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.view.activity.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 功能描述：首页 View 层
 */
public class FragmentMain extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FragmentMain";
    private XBanner xbImage;
    private TextView tvSearchDevice;
    private TextView tvSearchHelp;
    private Dialog loadDialog;
    private boolean isClickCancel = false;
    /**
     * Set by the second constructor; when true, onResume starts one scan and clears the flag, so
     * later resumes don't scan again.
     */
    private boolean isAutoConnect = false;
    /**
     * Runs the scan and connect timeouts on the main thread; they can only be cancelled through
     * this same Handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by goToConnect and cleared by the first connect result, so onConEvent ignores
     * results for connects this fragment did not start.
     */
    private boolean isThisPageSendRequest=false;
    /**
     * Kept so onPause can dismiss it and showBeginnerGuideDialog can avoid stacking a second
     * guide.
     */
    private BeginnerGuideDialog guideDialog;
    private ImageView ivRight;

    @Override
    protected int getViewId() {
        return R.layout.fragment_main;
    }

    public FragmentMain() {
    }

    public FragmentMain(boolean isAutoConnect) {
        this.isAutoConnect = isAutoConnect;
    }

    @Override
    protected void findView(View mView, Bundle savedInstanceState) {
        ivRight = mView.findViewById(R.id.iv_right);
        tvSearchDevice = mView.findViewById(R.id.tv_search_device);
        tvSearchHelp = mView.findViewById(R.id.tv_search_help);
        xbImage = mView.findViewById(R.id.xb_image);
    }

    @Override
    protected void initData() {
        showCarView();

        // Resets the stored control status to 0 each time data is initialised.
        SharedPreferencesUtils.getInstance(getContext()).save("isControlStatus",0);

        // A missing login_state counts as "logout"; in that case all activities are finished
        // before LoginActivity opens and no profile request is made.
        String loginState = (String) SharedPreferencesUtils.getInstance(getContext()).getValue("login_state", "logout");
        if (loginState.equals("logout")){
            ActivityManagerUtils.getInstance().finishAllActivity();
            startActivity(new Intent(getContext(), LoginActivity.class));
        }else{
            
            requestUserInfo();
            
            // Starts with the no-messages icon; onNotificationEvent switches it to the
            // has-messages icon.
            ivRight.setImageResource(R.mipmap.news_nothing);
        }
    }

    //轮播图的实现
    private void showCarView() {
        // Eight local drawables, shown in this order.
        List<LocalImageInfo> list = new ArrayList<>();
        list.add(new LocalImageInfo(R.mipmap.car_brand_500_show));
        list.add(new LocalImageInfo(R.mipmap.car_brand_200e_show));
        list.add(new LocalImageInfo(R.mipmap.icon_car_es50b_white));
        list.add(new LocalImageInfo(R.mipmap.icon_car_es520));
        list.add(new LocalImageInfo(R.mipmap.car_brand_ea10_black));
        list.add(new LocalImageInfo(R.mipmap.icon_car_es20));
        list.add(new LocalImageInfo(R.mipmap.icon_car_es10));
        list.add(new LocalImageInfo(R.mipmap.icon_car_es30));


        xbImage.setBannerData(list);
        xbImage.setAllowUserScrollable(true);  //如果使用了本框架的本地图片功能，需要外部自行加载
        // Each page is loaded by Glide from the list entry at the same position, so the list and
        // the banner data must stay in step.
        xbImage.loadImage((banner, model, view, position) ->
                Glide.with(getActivity())
                        .load(list.get(position).getXBannerUrl())
                        .into((ImageView) view)
        );
    }

    @Override
    protected void initView() {
        ivRight.setOnClickListener(view -> {
            // Runs only when hasRepeatedClicks returns true; it then opens the message box page
            // through requestGetH5Url and resets the unread flag and icon.
            if (SystemUtils.hasRepeatedClicks()){
                //跳转通知消息
                MyApplication.captcha="messageBox";
                requestGetH5Url();

                DebugInfo.isNotification=false;
                ivRight.setImageResource(R.mipmap.news_nothing);
            }
        });

        tvSearchDevice.setOnClickListener(this);
        tvSearchHelp.setOnClickListener(this);
        // Guarded because onResume and onHiddenChanged also register, and EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        xbImage.stopAutoPlay();
        // Drops a pending connect timeout so goDisConnect cannot run after the fragment is
        // destroyed.
        mHandler.removeCallbacks(mConnTimeOutRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        xbImage.startAutoPlay();

        changeStatusBar(getResources().getConfiguration());

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // One-shot auto-scan for a fragment built with isAutoConnect true.
        if (isAutoConnect) {
            startScaning();
            isAutoConnect = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        changeStatusBar(newConfig);
    }

    private void changeStatusBar(Configuration newConfig) {
        // Masks uiMode to its night bits; any value other than NO or YES, such as undefined,
        // leaves the status bar as it is.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO: // 白天
                // Day mode passes true and night mode passes false; both use the white colour.
                StatusBarUtil.setStatusBarMode(getActivity(), true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES: // 夜晚
                StatusBarUtil.setStatusBarMode(getActivity(), false, R.color.white);
                break;
        }
    }

    public void startScaning() {
        // The current car object's name is shown in the dialog, and its macAddress is what
        // onScanEvent matches against.
        String currentDevCode= OkDeviceManagerUtils.getInstance().getCurrentCarObject().name;
                showProgressDialog(currentDevCode);
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
        // If no matching device arrives within 5 000 ms, mScanOutRunnable calls stopScaning;
        // onScanEvent removes it on a match.
        mHandler.postDelayed(mScanOutRunnable, 5 * 1000);
    }
    

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Mirrors onPause and onResume for show and hide: the bus subscription and the autoplay
        // stop while hidden.
        if (hidden) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            xbImage.stopAutoPlay();
        } else {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            xbImage.startAutoPlay();

            changeStatusBar(getResources().getConfiguration());
        }
    }

    public void stopScaning() {
        hideProgressDialog();
        // Posts code 2, closes the dialog and cancels the scan timeout, so an early stop leaves no
        // pending call.
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
        mHandler.removeCallbacks(mScanOutRunnable);
    }

    private Runnable mScanOutRunnable = () -> stopScaning();


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent event) {
        // Only code 5 is handled, and its obj must be an OKAIDevice. Devices whose address differs
        // from the current car object's macAddress are ignored, so waiting continues until a match
        // or the 5-second stop.
        if (event.code == 5) {
            //扫描到设备
            OKAIDevice device = (OKAIDevice) event.obj;
            if (device.device.getAddress().equals(OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress)) {
                mHandler.removeCallbacks(mScanOutRunnable);
                // getDeviceType picks the store: 1 sets the knapsack device, 2 the helmet, and any
                // other value the car, each with the matching cast.
                if (device.getDeviceType() == 1) {
                    //挎包
                    OkDeviceManagerUtils.getInstance().setCurrentKnapsackDevice((KnapDevice) device);
                }else if(device.getDeviceType()==2){
                    //头盔
                    OkDeviceManagerUtils.getInstance().setCurrentHelemetDevice((HelemetDevice)device);
                } else {
                    //车
                    OkDeviceManagerUtils.getInstance().setCurrentCarDevice((CarDevice) device);
                }
                // The dialog stays open through the connect; onConEvent or goDisConnect closes it.
                goToConnect(device);
            }
        }
    }


    public void goToConnect(OKAIDevice device) {
        // Marks this page as the requester before posting code 0 so onConEvent accepts the result;
        // if none arrives within 10 000 ms, the timeout calls goDisConnect.
        isThisPageSendRequest = true;
        EventBus.getDefault().post(new BleDevConActionEvent(0, device));
        mHandler.postDelayed(mConnTimeOutRunnable, 10 * 1000);
    }

    private Runnable mConnTimeOutRunnable = () -> goDisConnect();

    public void goDisConnect() {
        // Cancels the connect timeout, closes the dialog, shows the failure toast and posts
        // BleDevConActionEvent code 1. It runs on timeout, on a key in the dialog and on result
        // codes 2 to 4.
        mHandler.removeCallbacks(mConnTimeOutRunnable);
        hideProgressDialog();
        ToastUtils.showToastView(getActivity(), getResources().getString(R.string.connect_failed));
        EventBus.getDefault().post(new BleDevConActionEvent(1, null));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event==null){
            return;
        }
        if (!isThisPageSendRequest){
            return;
        }
        // Cleared before acting, so a second result for the same request is ignored.
        isThisPageSendRequest=false;
        mHandler.removeCallbacks(mConnTimeOutRunnable);
        hideProgressDialog();
        // Code 1 asks the host activity, which must be a KtxFragmentMainActivity, to show fragment
        // index 1. Codes 2, 3 and 4 all go through goDisConnect and its failure toast, and other
        // codes only close the dialog.
        switch (event.code) {
            case 1:
                //连接成功
                ((KtxFragmentMainActivity)getActivity()).showFragment(1);
                break;
            case 2:
                goDisConnect();
                break;
            case 3:
                goDisConnect();
                break;
            case 4:
                goDisConnect();
                break;
            default:
                break;
        }
    }

    public void showProgressDialog(String currentDevCode) {

        // Each call builds a new dialog and overwrites loadDialog, so hideProgressDialog closes
        // only the latest one.
        loadDialog = LoadDialog.createConnectDialog(getActivity(), currentDevCode, "连接中");
        // Any key event, including back, stops the scan and runs the failure path; returning false
        // lets the dialog handle the key as well.
        loadDialog.setOnKeyListener((dialog, keyCode, event) -> {
            stopScaning();
            goDisConnect();
            return false;//使事件继续传递
        });
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void onPause() {
        super.onPause();

        xbImage.stopAutoPlay();

        // Dismissed when the page pauses; showBeginnerGuideDialog builds a fresh one when it is
        // needed again.
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        ivRight.setImageResource(R.mipmap.news_have);
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_device:
                //搜索设备
                Intent intent = new Intent(getActivity(), SearchConnectDevicieActivity.class);
                // The search screen is opened with fromType 0.
                intent.putExtra("fromType", 0);
                startActivity(intent);
                break;
            case R.id.tv_search_help:
                if(SystemUtils.hasRepeatedClicks()) {
                    //搜索帮助跳转界面
                    startActivity(new Intent(getContext(), ScanHelpActivity.class));
                }
                break;
        }
    }
    

    //获取用户基本信息
    private void requestUserInfo() {
        //将Result(一个被观察者)发送给一个观察者
        addRx(RetrofitManager.getRequest().getUserInfo(MyApplication.userId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(userInfoBack -> {

                    LogUtils.i("获取用户个人信息"+"-网络请求成功：", userInfoBack.toString());

                    // Stores the profile globally in AccountData; a course value of "N" leads to
                    // the guide, which still checks the isWatchGuide preference first.
                    AccountData.info = userInfoBack;

                    if (userInfoBack.getCourse().equals("N")) {
                        showBeginnerGuideDialog();
                    }

                },
                throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "获取用户个人信息"+"-网络请求失败：" + apiException.getCode() + "," +
                            "msg：" + apiException.getDisplayMessage());
                    // When responseErrorCode returns false, the handler returns after logging and
                    // no toast is shown.
                    if (!ResultErrorCode.responseErrorCode(getActivity(), throwable)) {
                        return;
                    }
                    ToastUtils.showToastView(getContext(), apiException.getDisplayMessage());
                }));
    }

    //获取h5地址
    private void requestGetH5Url() {
        JsonObject object = new JsonObject();
        object.addProperty("name", MyApplication.captcha);

        addRx(RetrofitManager.getRequest().requestH5Url(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                            LogUtils.i("获取h5地址" + "-网络请求成功", result.toString());
                            // The reply is parsed as JSON and the URL is read under the name that
                            // was sent; for example, sending name "messageBox" reads the
                            // "messageBox" key.
                            JSONObject jsonObject = new JSONObject(result.toString());
                            String url = jsonObject.getString(MyApplication.captcha);
                            //跳转网页
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        },
                        throwable -> {
                            // Errors that are not ApiException are only logged; API errors are
                            // also shown as a toast.
                            if (!(throwable instanceof ApiException)) {
                                LogUtils.i("获取h5地址" + "-网络请求失败", String.valueOf(throwable.getMessage()));
                                return;
                            }
                            ApiException apiException = (ApiException) throwable;
                            LogUtils.i("获取h5地址" + "-网络请求失败", apiException.getDisplayMessage());
                            ToastUtils.showToastView(getContext(), apiException.getDisplayMessage());
                        }));
    }

    private void showBeginnerGuideDialog() {
        // isWatchGuide becomes 1 once the user cancels or confirms, so the guide is offered only
        // until then; a dialog that is already showing is not replaced.
        int isWatchGuide = (int) SharedPreferencesUtils.getInstance(getContext()).getValue("isWatchGuide", 0);
        if (isWatchGuide == 1) {
            return;
        }

        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }

        guideDialog = new BeginnerGuideDialog(getContext());
        guideDialog.setOnClickListener(new BeginnerGuideDialog.onClickListener() {
            @Override
            public void Cancel() {
                guideDialog.dismiss();
                SharedPreferencesUtils.getInstance(getContext()).save("isWatchGuide", 1);
            }

            @Override
            public void Confirm() {
                // Both buttons store isWatchGuide as 1. Confirm leaves the dialog open while the
                // video activity starts, and onPause then dismisses it.
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtra("watch_guide", "guide");
                startActivity(intent);
                SharedPreferencesUtils.getInstance(getContext()).save("isWatchGuide", 1);
            }
        });
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.show();
    }
}
