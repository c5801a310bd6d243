/*
 * Decides where the app goes from this start screen. On first use it shows a service agreement
 * dialog that cannot be dismissed; once accepted, or on later starts, it asks for Bluetooth
 * permission, turns Bluetooth on, starts BleService and schedules PatternHandler one second later
 * on the shared handler. PatternHandler reads the stored login state and opens either
 * LoginActivity or KtxFragmentMainActivity. For a logged-in user it first fetches the device list
 * and copies the newest device into the OkDeviceManagerUtils current car, backpack or helmet
 * object, which sets the autoConnect extra. onDestroy clears the handler so a pending routing run
 * is dropped.
 */
package com.elrofen.app.blecontrol.view.activity.login

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.elrofen.app.blecontrol.MyApplication
import com.elrofen.app.blecontrol.R
import com.elrofen.app.blecontrol.bean.CarRunState
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo
import com.elrofen.app.blecontrol.network.ApiAddress
import com.elrofen.app.blecontrol.network.Exceptions.ApiException
import com.elrofen.app.blecontrol.network.RetrofitManager
import com.elrofen.app.blecontrol.network.response.ResponseTransformer
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider
import com.elrofen.app.blecontrol.observer.AppObserable
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils
import com.elrofen.app.blecontrol.service.BleService
import com.elrofen.app.blecontrol.util.ExternalViewUtils
import com.elrofen.app.blecontrol.util.ServiceUtiles
import com.elrofen.app.blecontrol.util.ShareUtils
import com.elrofen.app.blecontrol.util.SystemUtils
import com.elrofen.app.blecontrol.util.ToastUtils
import com.elrofen.app.blecontrol.util.activityresult.requestBlePermission
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity
import com.elrofen.app.blecontrol.view.dialog.ServiceAgreementDialog
import com.elrofen.baseapp.utils.LogUtils
import com.elrofen.baseapp.utils.SharedPreferencesUtils
import com.elrofen.baseapp.utils.StringUtils
import com.elrofen.baseapp.view.activity.BasePerActivity
import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Every permission outcome reported by BasePerActivity through refuseLocationPermission,
 * showRequestLocationDialog or isRefusePermisson schedules the same delayed PatternHandler as the
 * granted path, so routing always continues whatever the user answers.
 */
class KtxLogoActivity : BasePerActivity() {

    /**
     * Created in initData; each PatternHandler is posted through it with a 1000 ms delay, and
     * onDestroy empties its queue.
     */
    private var handler: Handler? = null
    /**
     * A non-null value records that initService has already asked for BleService in this activity
     * instance, so a repeat call does nothing.
     */
    private var intentser: Intent? = null
    /**
     * Cached default adapter; it stays null on hardware without Bluetooth, which openBleFuc
     * reports with a toast.
     */
    private var bleAdapter: BluetoothAdapter? = null
    /**
     * Kept so showServiceAgreementDialog can tell whether a dialog is already on screen and avoid
     * stacking a second one.
     */
    private var dialog: ServiceAgreementDialog? = null

    companion object {
        private const val TAG = "LogoActivity"
    }

    /**
     * Re-applies the status bar style from the new configuration, so a day/night switch delivered
     * here updates the bar without waiting for initData.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeStatusBar(newConfig)
    }

    private fun changeStatusBar(configuration: Configuration) {
        // Masking keeps only the night bits. UI_MODE_NIGHT_UNDEFINED matches neither branch, so in
        // that case the status bar is left as it was.
        val uiMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (uiMode) {
            Configuration.UI_MODE_NIGHT_NO -> {
                StatusBarUtil.setStatusBarMode(this, true, R.color.white)
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                StatusBarUtil.setStatusBarMode(this, false, R.color.white)
            }
        }
    }

    override fun getResId(): Int {
        return R.layout.activity_start_logo
    }

    override fun initView() {
    }


    /**
     * The agreement dialog appears only when all three stored flags are false. For example, after
     * confirm() has saved agree_select_dialog = true, the next start skips straight to reqPermit.
     */
    override fun initData() {
        val configuration = resources.configuration
        changeStatusBar(configuration)

        // Created on the thread running initData, so the delayed PatternHandler runs on that
        // thread's looper and can start activities directly.
        handler = Handler()
        var isFirst = SharedPreferencesUtils.getInstance(this).getValue("agree_select", false) as Boolean
        var isOpen =
            SharedPreferencesUtils.getInstance(this).getValue("agree_select_dialog", false) as Boolean
        var isLogin =
            SharedPreferencesUtils.getInstance(this).getValue("agree_select_login", false) as Boolean
        if ((!isFirst) && (!isOpen) && (!isLogin)) {
            showServiceAgreementDialog()
        } else {
            reqPermit()
        }
    }

    private fun showServiceAgreementDialog() {
        // Returns early while a dialog is still showing, so repeated calls leave a single dialog.
        if (dialog != null && dialog!!.isShowing) return
        dialog = ServiceAgreementDialog(this).apply {
            setOnClickCancelListener(object : ServiceAgreementDialog.OnClickCancelListener {
                override fun confirm() {
                    // Tells AppObserable to run its init notification and then saves consent
                    // before asking for permissions. Without the saved flag, the dialog would
                    // appear again on the next start.
                    AppObserable.getInstance().notifyInit()
                    SharedPreferencesUtils.getInstance(this@KtxLogoActivity)
                        .save("agree_select_dialog", true)
                    reqPermit()
                }

                // Declining closes the screen without saving anything, so the dialog is shown
                // again on the next start.
                override fun cancel() {
                    finish()
                }

                override fun userAgreement() {
                    // The page opens only when SystemUtils.hasRepeatedClicks returns true.
                    // MyApplication.captcha is set to the page key, and requestGetH5Url also uses
                    // that key as its request name and response field.
                    if (SystemUtils.hasRepeatedClicks()) {
                        MyApplication.captcha = "userAgreement"
                        val intent = Intent(this@KtxLogoActivity, WebViewActivity::class.java)
                        intent.putExtra("url", ApiAddress.of("https://h5.app.example/#/userAgreement"))
                        startActivity(intent)
                    }
                }

                override fun privacyPolicy() {
                    if (SystemUtils.hasRepeatedClicks()) {
                        MyApplication.captcha = "privacyPolicy"
                        val intent = Intent(this@KtxLogoActivity, WebViewActivity::class.java)
                        intent.putExtra("url", ApiAddress.of("https://h5.app.example/#/privacyPolicy"))
                        startActivity(intent)
                    }
                }
            })
            // Outside touches are ignored, and the key listener consumes every key event,
            // including Back. The dialog's own buttons are the only way to leave it.
            setCanceledOnTouchOutside(false)
            setOnKeyListener { dialog, keyCode, event -> true }
            show()
        }

    }

    /**
     * 获取隐私协议或服务协议url
     */
    private fun requestGetH5Url() {
        // The current MyApplication.captcha value is sent as "name", and the response field with
        // that same name is read as the URL. For example, captcha "privacyPolicy" sends
        // name=privacyPolicy and opens data["privacyPolicy"] in WebViewActivity.
        val params = JsonObject()
        params.addProperty("name", MyApplication.captcha)
        val subscription = RetrofitManager.getRequest().requestH5Url(params)
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .subscribe(
                Consumer<JsonObject> { responseBody ->
                    LogUtils.i("获取h5地址-网络请求成功", responseBody.toString())
                    val data = JSONObject(responseBody.toString())
                    val url = data.getString(MyApplication.captcha)
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                },
                Consumer<Throwable> { throwable ->
                    if (throwable !is ApiException) {
                        LogUtils.i("获取h5地址-网络请求失败", throwable.message.toString())
                        return@Consumer
                    }
                    val apiException = throwable as ApiException
                    LogUtils.i("获取h5地址-网络请求失败", apiException.displayMessage)
                    ToastUtils.showToastView(this, apiException.displayMessage)
                })
        // Hands the subscription to the base class's addRx rather than keeping it here.
        addRx(subscription)
    }

    override fun findView() {
    }


    override fun beforeInit() {
        super.beforeInit()
    }


    /**
     * There are three outcomes: no adapter gives a toast only; an adapter that is off is asked to
     * enable; an adapter that is already on goes straight to openBleSuccess.
     */
    private fun openBleFuc() {
        if (null == bleAdapter) {
            bleAdapter = BluetoothAdapter.getDefaultAdapter()
        }
        if (null == bleAdapter) {
            ToastUtils.showToastView(
                this,
                getString(R.string.bluetooth_available)
            )
        } else if (!bleAdapter!!.isEnabled) {
            // BluetoothAdapter.enable() returning true only means switching on has begun, so
            // openBleSuccess may run while the radio is still turning on. On false, the user gets
            // a toast and is sent to the system Bluetooth screen.
            val openFlag = bleAdapter!!.enable()
            if (openFlag) {
                LogUtils.i(TAG, "蓝牙打开成功")
                openBleSuccess()
            } else {
                LogUtils.i(TAG, "蓝牙打开失败")
                openBleFailed()
                ExternalViewUtils.jumpToBleOpenView(this)
            }
        } else {
            LogUtils.i(TAG, "蓝牙已打开")
            openBleSuccess()
        }
    }

    private fun openBleSuccess() {
        // The service is looked up by its fully qualified class name as a string, so this literal
        // must follow any rename or move of BleService.
        if (!ServiceUtiles.isServiceRunning("com.elrofen.app.blecontrol.service.BleService", this)) {
            initService()
        }
    }


    private fun openBleFailed() {
        ToastUtils.showToastView(this, getString(R.string.bluetooth_failed))
    }

    /**
     * 开启服务
     */
    private fun initService() {
        if (null == intentser) {
            intentser = Intent(this, BleService::class.java)
            // From Android O, starting a service from the app needs startForegroundService, and
            // the started service must then call startForeground within the system's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this, BleService::class.java))
            } else {
                startService(Intent(this, BleService::class.java))
            }
        }
    }

    /**
     * A refused location permission does not stop the app; routing still runs after one second.
     */
    override fun refuseLocationPermission() {
        handler!!.postDelayed(PatternHandler(), 1000)
    }

    override fun showRequestLocationDialog() {
        handler!!.postDelayed(PatternHandler(), 1000)
    }

    override fun ensureLocationPermission() {

    }

    override fun refuseSettingPermission() {

    }

    override fun ensureSettingPermission() {

    }

    override fun isRefusePermisson(isRefuse: Boolean) {
        handler!!.postDelayed(PatternHandler(), 1000)
    }


    /**
     * Routing rules checked in order: if it is the first start or the state is "logout", open the
     * login screen; if the state is "login", fetch devices, then open the main screen; any other
     * stored state opens the main screen with autoConnect false.
     */
    inner class PatternHandler : Runnable {
        override fun run() {
            val value_login_state =
                SharedPreferencesUtils.getInstance(this@KtxLogoActivity)
                    .getValue("login_state", "logout") as String
            val isFirst =
                SharedPreferencesUtils.getInstance(this@KtxLogoActivity).getValue("isFirstIn", true) as Boolean
            val isStatus =
                SharedPreferencesUtils.getInstance(this@KtxLogoActivity)
                    .getValue("isControlStatus", 0) as Int
            val userName =
                SharedPreferencesUtils.getInstance(this@KtxLogoActivity)
                    .getValue("userName", "") as String
            // On a fresh install, isFirstIn defaults to true, so the login screen opens even if
            // login_state already reads "login". The flag is cleared here so later starts follow
            // the stored state.
            if (isFirst || "logout" == value_login_state) {
                startActivity(Intent(this@KtxLogoActivity.applicationContext, LoginActivity::class.java))
                SharedPreferencesUtils.getInstance(this@KtxLogoActivity).save("isFirstIn", false)
                finish()
            } else if ("login" == value_login_state) {
                val subscription = RetrofitManager.getRequest().getUserCarList()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(
                        { deviceMessageBeanList: List<DeviceMessageBean?> ->
                            LogUtils.i(
                                TAG,
                                "获取车辆列表-请求网络成功：$deviceMessageBeanList"
                            )
                            val intent = Intent(this@KtxLogoActivity, KtxFragmentMainActivity::class.java)
                            var deviceMessageBean: DeviceMessageBean? = null
                            // Picks the first entry whose newest equals 1. For example, with
                            // newest values [0, 1, 1], the second entry is chosen and the third is
                            // ignored.
                            for (bean in deviceMessageBeanList) {
                                if (bean!!.newest == 1) {
                                    deviceMessageBean = bean
                                    break
                                }
                            }
                            // With an empty list, or no entry marked newest, the main screen opens
                            // with autoConnect false and no current object is filled.
                            if (null == deviceMessageBean) {
                                intent.putExtra("autoConnect", false)
                                startActivity(intent)
                                finish()
                                return@subscribe
                            }
                            // The type field selects which OkDeviceManagerUtils current object is
                            // filled: "device" fills the car, "backpack" the knapsack, "helmet"
                            // the helmet.
                            if (deviceMessageBean.type == "device") {
                                OkDeviceManagerUtils.getInstance().currentCarObject.name =
                                    deviceMessageBean.userDeviceInfoDto.name
                                OkDeviceManagerUtils.getInstance().currentCarObject
                                    .sn = deviceMessageBean.partsCode
                                OkDeviceManagerUtils.getInstance().currentCarObject
                                    .macAddress = deviceMessageBean.userDeviceInfoDto.macAddress
                                OkDeviceManagerUtils.getInstance().currentCarObject
                                    .latitude = deviceMessageBean.userDeviceInfoDto.latitude.toDouble()
                                OkDeviceManagerUtils.getInstance().currentCarObject
                                    .longitude = deviceMessageBean.userDeviceInfoDto.longitude.toDouble()
                                OkDeviceManagerUtils.getInstance().currentCarObject
                                    .isPari = deviceMessageBean.isPair
                                // isNotOwner is true only when authUser is exactly "Y"; any other
                                // value, including null, gives false.
                                OkDeviceManagerUtils.getInstance().currentCarObject
                                    .isNotOwner =
                                    ("Y" == deviceMessageBean.authUser)
                                ShareUtils.setDeviceColor(
                                    this@KtxLogoActivity, deviceMessageBean.userDeviceInfoDto
                                        .deviceModel, deviceMessageBean.userDeviceInfoDto.color.toString()
                                )
                                // MyApplication.DEVICE_PAGE is set per branch: 1 for a car, 5 for
                                // a backpack, 6 for a helmet.
                                MyApplication.DEVICE_PAGE = 1
                                val carRunState = CarRunState()
                                carRunState.totalMileage = deviceMessageBean.userDeviceInfoDto
                                    .totalMileage
                                // A missing batteryDto gives power 0 instead of leaving the
                                // CarRunState default.
                                if (deviceMessageBean.userDeviceInfoDto.batteryDto != null) {
                                    carRunState.power = deviceMessageBean.userDeviceInfoDto
                                        .batteryDto.power
                                } else {
                                    carRunState.power = 0
                                }
                                // The helmet and backpack serials are copied only when the server
                                // attached those objects; otherwise the current car keeps its
                                // existing values.
                                if (null != deviceMessageBean.helmet) {
                                    OkDeviceManagerUtils.getInstance().currentCarObject
                                        .helemetSn = deviceMessageBean.helmet.helmetCode
                                }
                                if (null != deviceMessageBean.backpack) {
                                    OkDeviceManagerUtils.getInstance().currentCarObject
                                        .knapsackSn = deviceMessageBean.backpack.backpackSn
                                }
                                OkDeviceManagerUtils.getInstance().currentCarObject
                                    .carRunState = carRunState
                                // Only a unit of exactly "km" gives ybShowMode 1. Any other unit,
                                // including null, gives 0.
                                if (deviceMessageBean.userDeviceInfoDto.unit != "km") {
                                    OkDeviceManagerUtils.getInstance().currentCarObject
                                        .reportInfo.carConfig.ybShowMode = 0
                                } else {
                                    OkDeviceManagerUtils.getInstance().currentCarObject
                                        .reportInfo.carConfig.ybShowMode = 1
                                }
                                // The checks run in order and the first substring match wins. For
                                // example, "ES500A-1" becomes "S500T" and "ES520X" becomes
                                // "S522T"; a model matching none of them is stored unchanged as
                                // the type.
                                if (deviceMessageBean.userDeviceInfoDto.deviceModel
                                        .contains("ES500A")
                                ) {
                                    OkDeviceManagerUtils.getInstance().currentCarObject.type =
                                        "S500T"
                                } else if (deviceMessageBean.userDeviceInfoDto.deviceModel
                                        .contains("ES200")
                                ) {
                                    OkDeviceManagerUtils.getInstance().currentCarObject.type =
                                        "S205T"
                                } else if (deviceMessageBean.userDeviceInfoDto.deviceModel
                                        .contains("ES050B")
                                ) {
                                    OkDeviceManagerUtils.getInstance().currentCarObject.type =
                                        "S052T"
                                } else if (deviceMessageBean.userDeviceInfoDto.deviceModel
                                        .contains("EA10-BT")
                                ) {
                                    OkDeviceManagerUtils.getInstance().currentCarObject.type =
                                        "A010T"
                                } else if (deviceMessageBean.userDeviceInfoDto.deviceModel
                                        .contains("ES520")
                                ) {
                                    OkDeviceManagerUtils.getInstance().currentCarObject.type =
                                        "S522T"
                                } else {
                                    OkDeviceManagerUtils.getInstance().currentCarObject.type =
                                        deviceMessageBean.userDeviceInfoDto.deviceModel
                                }
                                // autoConnect is true only when the device model is non-empty.
                                // Both branches open the main screen and finish.
                                if (StringUtils.isEmpty(deviceMessageBean.userDeviceInfoDto.deviceModel)) {
                                    intent.putExtra("autoConnect", false)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    intent.putExtra("autoConnect", true)
                                    startActivity(intent)
                                    finish()
                                }
                            } else if (deviceMessageBean.type == "backpack") {
                                OkDeviceManagerUtils.getInstance().currentKnapsackObject
                                    .name = deviceMessageBean.backpack.bleName
                                OkDeviceManagerUtils.getInstance().currentKnapsackObject
                                    .sn = deviceMessageBean.partsCode
                                OkDeviceManagerUtils.getInstance().currentKnapsackObject
                                    .macAddress = deviceMessageBean.backpack.macAddress
                                OkDeviceManagerUtils.getInstance().currentKnapsackObject
                                    .type = deviceMessageBean.backpack.model
                                OkDeviceManagerUtils.getInstance().currentKnapsackObject
                                    .isPari = deviceMessageBean.isPair
                                OkDeviceManagerUtils.getInstance().currentKnapsackObject
                                    .isNotOwner =
                                    ("Y" == deviceMessageBean.authUser)
                                // The backpack's open state from the server seeds a fresh
                                // KReportStateInfo before the main screen opens.
                                MyApplication.DEVICE_PAGE = 5
                                val reportStateInfo = KReportStateInfo()
                                reportStateInfo.openState =
                                    deviceMessageBean.backpack.backpackState
                                OkDeviceManagerUtils.getInstance().currentKnapsackObject
                                    .reportStateInfo = reportStateInfo
                                // As with the car, autoConnect depends only on whether the
                                // backpack model is empty.
                                if (StringUtils.isEmpty(deviceMessageBean.backpack.model)) {
                                    intent.putExtra("autoConnect", false)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    intent.putExtra("autoConnect", true)
                                    startActivity(intent)
                                    finish()
                                }
                            } else if (deviceMessageBean.type == "helmet") {
                                OkDeviceManagerUtils.getInstance().currentHelemetObject
                                    .name = deviceMessageBean.helmet.name
                                OkDeviceManagerUtils.getInstance().currentHelemetObject
                                    .sn = deviceMessageBean.partsCode
                                OkDeviceManagerUtils.getInstance().currentHelemetObject
                                    .macAddress = deviceMessageBean.helmet.macAddress
                                OkDeviceManagerUtils.getInstance().currentHelemetObject
                                    .voiceMacaddress =
                                    deviceMessageBean.helmet.voiceMacaddress
                                OkDeviceManagerUtils.getInstance().currentHelemetObject
                                    .type = deviceMessageBean.helmet.model
                                OkDeviceManagerUtils.getInstance().currentHelemetObject.reportInfo
                                    .showMode = deviceMessageBean.helmet.ridingMode
                                OkDeviceManagerUtils.getInstance().currentHelemetObject.reportInfo
                                    .battery = deviceMessageBean.helmet.batteryCapacity
                                // The server's durationHour is converted to a float for
                                // surplusTime.
                                OkDeviceManagerUtils.getInstance().currentHelemetObject.reportInfo
                                    .surplusTime = deviceMessageBean.helmet.durationHour
                                    .toFloat()
                                OkDeviceManagerUtils.getInstance().currentHelemetObject.reportInfo
                                    .rearTurnState = deviceMessageBean.helmet.steeringMode
                                OkDeviceManagerUtils.getInstance().currentHelemetObject.reportInfo
                                    .trunOnMode = deviceMessageBean.helmet.returnMode
                                OkDeviceManagerUtils.getInstance().currentHelemetObject
                                    .isNotOwner =
                                    ("Y" == deviceMessageBean.authUser)
                                OkDeviceManagerUtils.getInstance().currentHelemetObject
                                    .isPari = deviceMessageBean.isPair
                                ShareUtils.setDeviceColor(
                                    this@KtxLogoActivity, deviceMessageBean.helmet.model,
                                    deviceMessageBean.helmet.color.toString()
                                )
                                MyApplication.DEVICE_PAGE = 6
                                // Helmet autoConnect likewise depends only on whether the helmet
                                // model is empty.
                                if (StringUtils.isEmpty(deviceMessageBean.helmet.model)) {
                                    intent.putExtra("autoConnect", false)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    intent.putExtra("autoConnect", true)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        },
                        { throwable: Throwable ->
                            val apiException = throwable as? ApiException
                            LogUtils.i(
                                TAG, "获取车辆列表-请求网络失败："
                                        + apiException?.code
                            )
                            val intent = Intent(this@KtxLogoActivity.applicationContext, KtxFragmentMainActivity::class.java)
                            intent.putExtra("autoConnect", false)
                            startActivity(intent)
                            finish()
                        })
                addRx(subscription)
            } else {
                val intent = Intent(this@KtxLogoActivity.applicationContext, KtxFragmentMainActivity::class.java)
                intent.putExtra("autoConnect", false)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun reqPermit() {
        // Runs in lifecycleScope so the suspended permission request is cancelled with the
        // activity. requestBlePermission suspends until the user answers.
        lifecycleScope.launch {
            if (this@KtxLogoActivity.requestBlePermission()) {
                openBleFuc()
                // Both branches schedule routing after one second. Only a grant also switches
                // Bluetooth on and starts BleService first.
                handler!!.postDelayed(PatternHandler(), 1000)
            } else {
                handler!!.postDelayed(PatternHandler(), 1000)
            }
        }
    }

    override fun onDestroy() {
        // Passing null removes every pending callback, so a PatternHandler still waiting its 1000
        // ms never starts activities after this screen is destroyed.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


}
