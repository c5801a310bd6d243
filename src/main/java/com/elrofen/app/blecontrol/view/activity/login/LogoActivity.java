/*
 * Splash screen that gates app entry on the service agreement, runtime permissions and Bluetooth,
 * then routes the user onward. initData and the agreement dialog's confirm button run the same
 * chain: location permission, then setting permission, then switch Bluetooth on and start
 * BleService, then post PatternHandler on the shared Handler after 1000 ms. The permission
 * callbacks from the base class also post PatternHandler, so navigation is scheduled whether a
 * permission is granted or refused. PatternHandler reads the saved login state and goes to
 * LoginActivity, or to KtxFragmentMainActivity after loading the user's device list. The list
 * response seeds the shared device objects held by OkDeviceManagerUtils.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.util.ExternalViewUtils;
import com.elrofen.app.blecontrol.util.ServiceUtiles;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.dialog.ServiceAgreementDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * Layout, permission requests and the addRx subscription registry come from BasePerActivity; this
 * class fills in its hooks.
 */
public class LogoActivity extends BasePerActivity {
    private static final String TAG = "LogoActivity";
    /**
     * Fetched lazily in openBleFuc and reused on later calls; it stays null on hardware without
     * Bluetooth.
     */
    private BluetoothAdapter bleAdapter = null; //蓝牙设配器
    /**
     * Only used as a marker in initService, so BleService is started at most once per activity
     * instance.
     */
    private Intent intent;

    /**
     * Re-applies the status bar style when the configuration changes while the activity is alive,
     * e.g. the system switches between night and day mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
    }

    /**
     * Night mode passes false and day mode passes true to StatusBarUtil, with white as the colour
     * in both cases; an undefined night mode matches neither case and leaves the bar as it is.
     */
    private void changeStatusBar(Configuration newConfig){
        switch (newConfig.uiMode&Configuration.UI_MODE_NIGHT_MASK){
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this,false ,R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this,true,R.color.white);
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_start_logo;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void findView() {

    }
    /**
     * Kept so showServiceAgreementDialog can tell whether a dialog is already on screen.
     */
    private ServiceAgreementDialog dialog;
    /**
     * Created in initData and used by every path that schedules PatternHandler, so the permission
     * callbacks rely on initData having run first; onDestroy clears its queue.
     */
    private Handler handler ;
    @Override
    protected void initData() {
        // Applies the status bar style for the configuration in effect at launch, since
        // onConfigurationChanged fires only on later changes.
        changeStatusBar(getResources().getConfiguration());
        handler = new Handler();
        // Any one of these three saved flags counts as prior agreement; only when all three are
        // false (the default) is the agreement dialog shown.
        boolean value = (boolean)SharedPreferencesUtils.getInstance(this).getValue("agree_select",false);
        boolean agree_select_dialog=(boolean)SharedPreferencesUtils.getInstance(this).getValue("agree_select_dialog",false);
        boolean agree_select_login=(boolean)SharedPreferencesUtils.getInstance(this).getValue("agree_select_login",false);
        if(value||agree_select_dialog||agree_select_login){
            // Location is checked before the setting permission; each request ends in the base
            // class callbacks further down, which schedule navigation themselves.
            if(hasLocationPermission()){
                if(hasSettingPermission()){
                    openBleFuc();//打开蓝牙
                    // The one-second delay lets the splash layout show and gives the Bluetooth
                    // switch-on a moment before PatternHandler leaves this screen.
                    handler.postDelayed(new PatternHandler(), 1000);
                }else{
                    requestSettingPermission();
                }
            }else{
                requestLocationPermission();
            }
        }else{
            showServiceAgreementDialog();
        }
    }

    /**
     * 签约政策
     */
    private void showServiceAgreementDialog() {
        // Prevents a second agreement dialog from being stacked on top of one that is already
        // showing.
        if (dialog!=null&&dialog.isShowing())return;
        dialog = new ServiceAgreementDialog(this);
        dialog.setOnClickCancelListener(new ServiceAgreementDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                // Declining the agreement simply closes the splash screen, so the app cannot be
                // entered without agreeing.
                finish();
            }
            @Override
            public void confirm() {
                // Confirming notifies AppObserable observers and saves agree_select_dialog, which
                // makes initData skip this dialog on later launches, then runs the same permission
                // and Bluetooth chain as initData.
                AppObserable.getInstance().notifyInit();
                SharedPreferencesUtils.getInstance(LogoActivity.this)
                        .save("agree_select_dialog",true);
                if(hasLocationPermission()){
                    if(hasSettingPermission()){
                        openBleFuc();//打开蓝牙
                        handler.postDelayed(new PatternHandler(), 1000);
                    }else{
                        requestSettingPermission();
                    }
                }else{
                    requestLocationPermission();
                }
            }

            @Override
            public void userAgreement() {
                // The page opens only when SystemUtils.hasRepeatedClicks returns true for this
                // click.
                if(SystemUtils.hasRepeatedClicks()){
                    String url =ApiAddress.of("https://h5.vendor.example/#/userAgreement");
                    // MyApplication.captcha holds the page key; requestGetH5Url sends it as the
                    // request name and reads the URL back from the response under the same key.
                    MyApplication.captcha="userAgreement";
                    Intent intent=new Intent(LogoActivity.this, WebViewActivity.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
            }

            @Override
            public void privacyPolicy() {
                if(SystemUtils.hasRepeatedClicks()){
                    String url =ApiAddress.of("https://h5.vendor.example/#/privacyPolicy");
                    MyApplication.captcha="privacyPolicy";
                    Intent intent=new Intent(LogoActivity.this, WebViewActivity.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
            }
        });
        // Touch outside is disabled and the key listener returns true for every key, which
        // consumes Back as well, so only the dialog's own buttons can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> true);
        dialog.show();
    }

    /**
     * Sends {"name": MyApplication.captcha} to the H5 URL endpoint and opens WebViewActivity with
     * the returned address; captcha must already be set to the wanted page key.
     */
    private void requestGetH5Url() {
        JsonObject object  = new JsonObject();
        object.addProperty("name", MyApplication.captcha);
        Disposable vid = RetrofitManager.getRequest().requestH5Url(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                    LogUtils.i("获取h5地址-网络请求成功",s.toString());
                    // The result is turned back into text and parsed with org.json; getString
                    // throws JSONException when the key named by captcha is absent.
                    JSONObject obj = new JSONObject(s.toString());
                     String ur = obj.getString(MyApplication.captcha);
                       Intent intent=new Intent(this, WebViewActivity.class);
                       intent.putExtra("url",ur);
                        startActivity(intent);
                }, throwable -> {
                    // Errors that are not ApiException are only logged; ApiException errors are
                    // also shown to the user as a toast with their display message.
                    if (!(throwable instanceof ApiException)) {
                        LogUtils.i("获取h5地址-网络请求失败",String.valueOf(throwable.getMessage()));
                        return;
                    }
                    ApiException exception = (ApiException)throwable;
                    LogUtils.i("获取h5地址-网络请求失败",exception.getDisplayMessage());
                    ToastUtils.showToastView(this,exception.getDisplayMessage());
                });
        // The subscription is handed to addRx in the base class together with the other request
        // subscriptions of this screen.
        addRx(vid);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
    }

    @Override
    protected void onDestroy() {
        // Drops any PatternHandler still queued, so it cannot start another activity after this
        // one is destroyed; the null check covers destruction before initData ran.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 打开蓝牙
     */
    private void openBleFuc() {
        if (null == bleAdapter) {
            //获取本地蓝牙适配器，即蓝牙设备。
            bleAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // A null default adapter means the device has no Bluetooth; after the toast no service is
        // started, but the caller still schedules navigation.
        if (bleAdapter == null) {
            //设备不支持蓝牙
            ToastUtils.showToastView(this, getString(R.string.bluetooth_available));
            return;
        }
        if (!bleAdapter.isEnabled()) {
            // BluetoothAdapter.enable returns true when switching on has started, and that result
            // is treated as success here, so the service is started straight away.
            if (bleAdapter.enable()) {
                //蓝牙打开成功
                LogUtils.i(TAG,"蓝牙打开成功");
                openBleSuccess();
            } else {
                //蓝牙打开失败
                LogUtils.i(TAG,"蓝牙打开失败");
                openBleFailed();
                // When enabling fails, a toast is shown and the user is sent to the system view
                // for switching Bluetooth on through ExternalViewUtils.
                ExternalViewUtils.jumpToBleOpenView(this);
            }
        } else {
            //蓝牙已打开
            LogUtils.i(TAG,"蓝牙已打开");
            openBleSuccess();
        }
    }

    private void openBleSuccess() {
        // The running check matches on this string, so it must stay equal to BleService's fully
        // qualified class name or the service could be started twice.
        boolean flag = ServiceUtiles.isServiceRunning("com.elrofen.app.blecontrol.service.BleService",this);
        if(!flag){
            initService();
        }
    }
    private void openBleFailed(){
        ToastUtils.showToastView(this, getString(R.string.bluetooth_failed));
    }
    /**
     * 开启  ble 服务
     */
    private void initService(){
        if(intent==null){
            intent = new Intent(this, BleService.class);
            // From Android O on, startForegroundService must be used to start a service outside
            // the foreground, and the started service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                startForegroundService(new Intent(this, BleService.class));
            }
            else {
                startService(new Intent(this, BleService.class));
            }
        }
    }
    @Override
    protected void ensureSettingPermission() {

    }

    @Override
    protected void refuseSettingPermission() {

    }

    @Override
    protected void refuseLocationPermission() {

         // Even when location is refused, navigation still goes ahead after one second; Bluetooth
         // is not switched on and BleService is not started on this path.
         handler.postDelayed(new PatternHandler(), 1000);
    }

    @Override
    protected void ensureLocationPermission() {
        // Permission granted: same sequence as the already-granted path in initData, with
        // Bluetooth first and navigation one second later.
        openBleFuc();//打开蓝牙
        handler.postDelayed(new PatternHandler(), 1000);
    }

    @Override
    protected void showRequestLocationDialog() {
        // While the location rationale dialog is shown, navigation is still scheduled, so the
        // splash screen does not wait for the user's answer.
        handler.postDelayed(new PatternHandler(), 1000);
    }

    @Override
    protected void isRefusePermisson(boolean checked) {
        // Navigation is scheduled regardless of the checked value passed in.
        handler.postDelayed(new PatternHandler(), 1000);
    }

     /**
      * Runs on the main thread through the Handler and decides where the app goes after the splash
      * screen, using saved preferences and, for logged-in users, the server's device list.
      */
     class PatternHandler implements Runnable{
        @Override
        public void run() {
            // The defaults "logout" and isFirstIn true send a fresh install to the login screen.
            String login_state = (String) SharedPreferencesUtils.getInstance(LogoActivity.this).getValue("login_state", "logout");
            boolean isFirst = (boolean)SharedPreferencesUtils.getInstance(LogoActivity.this).getValue("isFirstIn",true);
            int state = (int)SharedPreferencesUtils.getInstance(LogoActivity.this).getValue("isControlStatus",0);
            String accountStr = (String) SharedPreferencesUtils.getInstance(LogoActivity.this).getValue("userName", "");
            //true 第一次登陆，false 不是第一次登陆
            if(isFirst||login_state.equals("logout")){//如果是第一次登陆或已退出，直接跳到登陆页面
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                SharedPreferencesUtils.getInstance(LogoActivity.this).save("isFirstIn",false);
                finish();
            }else{ //有账号
                    // Only the exact value "login" triggers the device list request; any other
                    // saved value that is not "logout" opens the main screen with autoConnect
                    // false.
                    if(login_state.equals("login")){ //自动登录
                        Disposable disposable = RetrofitManager.getRequest().getUserCarList()
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(list -> {
                                    LogUtils.i(TAG, "获取车辆列表-请求网络成功：" + list);
                                    Intent intent = new Intent(LogoActivity.this, KtxFragmentMainActivity.class);
                                    DeviceMessageBean bean = null;
                                    // Picks the first entry whose newest flag is 1 and stops
                                    // there; an empty list or one with no such entry leaves bean
                                    // null.
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getNewest() == 1) { //取最新选中的设备
                                            bean = list.get(i);
                                            break;
                                        }
                                    }
                                    //bean为空，说明一台设备没有
                                    if(bean==null){
                                        // 跳转到 首页
                                        intent.putExtra("autoConnect",false);
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        //否则判断typeStr 小类别
                                        if (bean.getType().equals("device")){
                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = bean.getUserDeviceInfoDto().getName();
                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = bean.getPartsCode();
                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = bean.getUserDeviceInfoDto().getMacAddress();

                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = bean.getUserDeviceInfoDto().getLatitude();

                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = bean.getUserDeviceInfoDto().getLongitude();
                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = bean.isPair();
                                            // isNotOwner is true only when authUser is exactly
                                            // "Y"; any other value, including lowercase, counts as
                                            // owner.
                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = bean.getAuthUser().equals("Y");

                                            // Saves the colour under the device model; appending
                                            // "" turns the colour value into a String.
                                            ShareUtils.setDeviceColor(LogoActivity.this,bean.getUserDeviceInfoDto().getDeviceModel(),bean.getUserDeviceInfoDto().getColor()+"");
                                            // DEVICE_PAGE is set to 1 for device, 5 for backpack
                                            // and 6 for helmet, presumably read by the main screen
                                            // to choose its page.
                                            MyApplication.DEVICE_PAGE = 1;
                                            CarRunState carRunState = new CarRunState();
                                            // Total mileage is converted with Integer.valueOf
                                            // before it is stored in the new run state.
                                            carRunState.totalMileage = Integer.valueOf(bean.getUserDeviceInfoDto().getTotalMileage());

                                            // Power falls back to 0 when the device info carries
                                            // no battery DTO.
                                            if (bean.getUserDeviceInfoDto().getBatteryDto()!=null){
                                                carRunState.power = Integer.valueOf(bean.getUserDeviceInfoDto().getBatteryDto().getPower());
                                            }else{
                                                carRunState.power = 0;
                                            }
                                            if (bean.getHelmet()!=null){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = bean.getHelmet().getHelmetCode();
                                            }
                                            if (bean.getBackpack()!=null){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = bean.getBackpack().getBackpackSn();
                                            }
                                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = carRunState;
                                            // Unit "km" gives ybShowMode 1; any other unit string,
                                            // e.g. "mi", gives 0.
                                            if (!bean.getUserDeviceInfoDto().getUnit().equals("km")){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
                                            }else{
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
                                            }
                                            // Model names are tested in this order with contains,
                                            // and the first match sets a short type code; a model
                                            // that matches none is stored unchanged as the type.
                                            if(bean.getUserDeviceInfoDto().getDeviceModel().contains("ES500A")){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S500T";
                                            }else if(bean.getUserDeviceInfoDto().getDeviceModel().contains("ES200")){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S205T";
                                            }else if(bean.getUserDeviceInfoDto().getDeviceModel().contains("ES050B")){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S052T";
                                            }else if(bean.getUserDeviceInfoDto().getDeviceModel().contains("EA10-BT")){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "A010T";
                                            }else if(bean.getUserDeviceInfoDto().getDeviceModel().contains("ES520")){
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S522T";
                                            }else{
                                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = bean.getUserDeviceInfoDto().getDeviceModel();
                                            }
                                            // autoConnect is true only when the device model is
                                            // non-empty, so a record without a model opens the
                                            // main screen without a connection attempt.
                                            if (StringUtils.isEmpty(bean.getUserDeviceInfoDto().getDeviceModel())) {
                                                // 如果为空跳转到 中间界面auto 为false
                                                intent.putExtra("autoConnect", false);
                                                startActivity(intent);
                                                finish();
                                            }else{
                                                // 否则跳转到 中间界面 auto 为true
                                                intent.putExtra("autoConnect", true);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }else if(bean.getType().equals("backpack")){ //小类别为骑行背包
                                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = bean.getBackpack().getBleName();
                                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn=bean.getPartsCode();
                                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress=bean.getBackpack().getMacAddress();
                                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type=bean.getBackpack().getModel();
                                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = bean.isPair();
                                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isNotOwner = bean.getAuthUser().equals("Y");
                                            MyApplication.DEVICE_PAGE = 5;
                                            KReportStateInfo reportStateInfo = new KReportStateInfo();
                                            // The backpack's saved state from the server becomes
                                            // the starting openState of a fresh report object,
                                            // replacing any earlier one.
                                            reportStateInfo.openState = bean.getBackpack().getBackpackState();
                                            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo =reportStateInfo;
                                            // As with cars, autoConnect depends only on whether
                                            // the backpack model is empty.
                                            if (StringUtils.isEmpty(bean.getBackpack().getModel())) {
                                                // 如果为空跳转到 中间界面auto 为false
                                                intent.putExtra("autoConnect", false);
                                                startActivity(intent);
                                                finish();
                                            }else{
                                                // 否则跳转到 中间界面 auto 为true
                                                intent.putExtra("autoConnect", true);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }else if(bean.getType().equals("helmet")){ //小类别为头盔
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = bean.getHelmet().getName();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn=bean.getPartsCode();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress=bean.getHelmet().getMacAddress();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = bean.getHelmet().getVoiceMacaddress();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type=bean.getHelmet().getModel();
                                            // The helmet's report info is seeded from the server's
                                            // last known riding mode, battery, remaining hours,
                                            // steering and return mode, so the UI has values
                                            // before a Bluetooth report arrives.
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode = bean.getHelmet().getRidingMode();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery = bean.getHelmet().getBatteryCapacity();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime = bean.getHelmet().getDurationHour();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState = bean.getHelmet().getSteeringMode();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode = bean.getHelmet().getReturnMode();
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isNotOwner = bean.getAuthUser().equals("Y");
                                            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = bean.isPair();

                                            ShareUtils.setDeviceColor(LogoActivity.this,bean.getHelmet().getModel(),bean.getHelmet().getColor()+"");
                                            MyApplication.DEVICE_PAGE = 6;
                                            // As in the other branches, autoConnect depends only
                                            // on whether the helmet model is empty.
                                            if (StringUtils.isEmpty(bean.getHelmet().getModel())) {
                                                // 如果为空跳转到 中间界面auto 为false
                                                intent.putExtra("autoConnect", false);
                                                startActivity(intent);
                                                finish();
                                            }else{
                                                // 否则跳转到 中间界面 auto 为true
                                                intent.putExtra("autoConnect", true);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }

                                }, throwable -> {
                                    // ApiException failures log their code and other errors log
                                    // their toString; either way the user still reaches the main
                                    // screen, with autoConnect false.
                                    LogUtils.i(TAG, "获取车辆列表-请求网络失败：" + (throwable instanceof ApiException ? ((ApiException) throwable).getCode() : throwable.toString()));
                                    Intent intent = new Intent(getApplicationContext(), KtxFragmentMainActivity.class);
                                    intent.putExtra("autoConnect",false);
                                    startActivity(intent);
                                    finish();
                                });

                        addRx(disposable);
                    }else{
                        // Reached for saved login states other than "login" and "logout"; the main
                        // screen opens without a device list and without auto-connect.
                        Intent intent = new Intent(getApplicationContext(), KtxFragmentMainActivity.class);
                        intent.putExtra("autoConnect",false);
                        startActivity(intent);
                        finish();
                    }
            }
        }
    }
}
