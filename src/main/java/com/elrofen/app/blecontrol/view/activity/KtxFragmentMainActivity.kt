/*
 * Runs the app's main screen: a bottom tab bar (device and person) above one content container,
 * whose fragment `showFragment` swaps by integer page index. On start, `initData` reads the
 * `autoConnect` extra and may ask the server for an app update. It then requests BLE permission in
 * a coroutine and starts `BleService` if it is not running. `initView` registers with EventBus and
 * `onDestroy` unregisters; in between, events drive page jumps, download progress, language and
 * theme changes, and the ban screen. The update path runs from the version request to
 * `AppUpdateDialog`, then the storage permission (request 1001), then a `LoadManager` download
 * whose `OnLoadEvent` posts feed `UpdateLoadDialog`.
 */
package com.elrofen.app.blecontrol.view.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject
import com.elrofen.app.blecontrol.MyApplication
import com.elrofen.app.blecontrol.R
import com.elrofen.app.blecontrol.bean.backbean.ApkVersionInfo
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack
import com.elrofen.app.blecontrol.bean.event.BanClickEvent
import com.elrofen.app.blecontrol.bean.event.PageJump
import com.elrofen.app.blecontrol.data.AccountData
import com.elrofen.app.blecontrol.data.BindData
import com.elrofen.app.blecontrol.data.FileManager
import com.elrofen.app.blecontrol.network.Exceptions.ApiException
import com.elrofen.app.blecontrol.network.ResultErrorCode
import com.elrofen.app.blecontrol.network.RetrofitManager
import com.elrofen.app.blecontrol.network.response.ResponseTransformer
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils
import com.elrofen.app.blecontrol.policy.load.LoadManager
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent
import com.elrofen.app.blecontrol.service.BleService
import com.elrofen.app.blecontrol.util.ExternalViewUtils
import com.elrofen.app.blecontrol.util.GpsUtil
import com.elrofen.app.blecontrol.util.ServiceUtiles
import com.elrofen.app.blecontrol.util.SystemUtils
import com.elrofen.app.blecontrol.util.ToastUtils
import com.elrofen.app.blecontrol.util.activityresult.requestBlePermission
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil
import com.elrofen.app.blecontrol.view.activity.login.KtxLogoActivity
import com.elrofen.app.blecontrol.view.activity.main.device.RidingActivity
import com.elrofen.app.blecontrol.view.custom.GradientColorTextView
import com.elrofen.app.blecontrol.view.dialog.AppUpdateDialog
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog
import com.elrofen.app.blecontrol.view.fragment.FragmentMain
import com.elrofen.app.blecontrol.view.fragment.FragmentPerson
import com.elrofen.app.blecontrol.view.fragment.HelmetControlFragment
import com.elrofen.app.blecontrol.view.fragment.KnapsackControlFragment
import com.elrofen.app.blecontrol.view.fragment.VechicleControlFragment
import com.elrofen.app.blecontrol.view.fragment.VechicleSwitchFragment
import com.elrofen.baseapp.bean.ApkUpdateInfo
import com.elrofen.baseapp.event.LangChangeEvent
import com.elrofen.baseapp.event.ThemeChangeEvent
import com.elrofen.baseapp.utils.ActivityManagerUtils
import com.elrofen.baseapp.utils.InstallUtils
import com.elrofen.baseapp.utils.LogUtils
import com.elrofen.baseapp.utils.MySystemUtils
import com.elrofen.baseapp.utils.StringUtils
import com.elrofen.baseapp.view.activity.BasePerFragmentActivity
import com.elrofen.baseapp.view.dialog.OnLoadProgressListener
import com.elrofen.downloadlib.bean.FileInfo

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fields `mCurrentFragment`, `devicePage`, `isAutoConnect` and `mFileInfo` are shared by the
 * page switcher, the event handlers and the download dialog, so changes to one path must keep the
 * others consistent.
 */
class KtxFragmentMainActivity : BasePerFragmentActivity() {
    /**
     * Created on the first visit to page 1 and reused after that. It is also read by the back-key
     * handler and by the result of permission request 1002.
     */
    var controlFragment: VechicleControlFragment? = null

    var helemetControlFragment: HelmetControlFragment? = null

    var knapsackFragment: KnapsackControlFragment? = null

    /**
     * Rebuilt on every `showFragment(3)`. `switchFragment` reuses whatever instance is stored
     * here.
     */
    var vechicleSwitchFragment: VechicleSwitchFragment? = null

    /**
     * Copied from each `PageJump` event. While it is true, `onKeyDown` swallows the back key.
     */
    var isForcedActivate: Boolean = false

    /**
     * Records the server's must-update flag for the offered version. Within this class it is only
     * written.
     */
    var isMustUpdate: Boolean = false

    private lateinit var flContent: FrameLayout
    private lateinit var llDevice: LinearLayout
    private lateinit var llPerson: LinearLayout
    private lateinit var tvDevice: GradientColorTextView
    private lateinit var tvPerson: TextView
    private lateinit var ivDevice: ImageView
    private lateinit var ivPerson: ImageView
    private lateinit var ivGo: ImageView
    private lateinit var rlTab: RelativeLayout

    private lateinit var manager: FragmentManager
    /**
     * Holds the transaction most recently begun by `showFragment`. Each call overwrites it.
     */
    private lateinit var ft: FragmentTransaction

    private var fragmentMain: FragmentMain? = null
    private var fragmentPerson: FragmentPerson? = null

    private var bleAdapter: BluetoothAdapter? = null

    /**
     * Index of the last device-type page shown (0, 1, 5 or 6); the device tab returns to it. It
     * stays -1 until such a page is shown. With -1, `showFragment` matches no branch and commits
     * an empty transaction.
     */
    var devicePage: Int = -1
    /**
     * Index of the page now shown. `showFragment` mirrors it into
     * `MyApplication.mCurrentFragment`, and `onConfigurationChanged` re-shows it.
     */
    var mCurrentFragment: Int = 0
    /**
     * Set when `BanRideActivity` is launched and cleared when it is closed, so repeated ban events
     * open at most one copy.
     */
    private var isShowActivity: Boolean = false

    private var updateInfo: ApkUpdateInfo? = null

    private var dialog: AppUpdateDialog? = null

    private var mFileInfo: FileInfo? = null

    private var loadManager: LoadManager? = null
    private var dialogLoadProgress: UpdateLoadDialog? = null
    /**
     * The page index that was current before the latest `showFragment` call.
     */
    var lastPage = 0

    override fun getResId(): Int = R.layout.activity_fragment_main

    override fun findView() {
        flContent = findViewById(R.id.fl_content)
        llDevice = findViewById(R.id.ll_device)
        llPerson = findViewById(R.id.ll_person)
        tvDevice = findViewById(R.id.tv_device)
        tvPerson = findViewById(R.id.tv_person)
        ivDevice = findViewById(R.id.iv_device)
        ivPerson = findViewById(R.id.iv_person)
        ivGo = findViewById(R.id.iv_go)
        rlTab = findViewById(R.id.rl_tab)
    }

    override fun initData() {
        // Only the first vehicle-control or knapsack fragment that gets built receives this flag;
        // `showFragment` clears it right after use.
        isAutoConnect = intent.getBooleanExtra("autoConnect", false)
        // `requestUpdateInfo` sets this flag only when a version response succeeds, so a failed
        // check is tried again the next time `initData` runs.
        if (!BindData.IsSendUpdataInformation) {
            requestUpdateInfo()
        }
        // Starts the BLE permission coroutine. A grant leads to `openBleSuccess`, which starts
        // `BleService` if needed.
        reqPermit()
    }

    /**
     * A non-null value marks that this activity has already started `BleService`; `initService`
     * checks it so the service is started only once.
     */
    private var intentSer: Intent? = null
    private var isAutoConnect: Boolean = false

    override fun initView() {
        // EventBus throws if the same subscriber registers twice, hence the check before
        // registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        manager = supportFragmentManager
        llDevice.setOnClickListener {
            if (SystemUtils.hasRepeatedClicks()) {
                // `devicePage` returns the user to whichever device page was last shown, not
                // always page 0.
                showFragment(devicePage)
            }
        }
        llPerson.setOnClickListener {
            if (SystemUtils.hasRepeatedClicks()) {
                // Index 4 is the person page, the only branch that passes false to `showTab`.
                showFragment(4)
            }
        }
        ivGo.setOnClickListener {
            val appContext = this@KtxFragmentMainActivity
            // GPS is checked before anything else, so with GPS off the tap only shows a hint,
            // whatever page is current.
            if (!GpsUtil.isOPen(appContext)) {
                ToastUtils.showToastView(
                    appContext, appContext.getString(R.string.gps_location_hint)
                )
            } else if (mCurrentFragment == 1) {
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    startActivity(Intent(appContext, RidingActivity::class.java))
                } else {
                    ToastUtils.showToastView(
                        appContext, appContext.getString(R.string.car_connect_dis)
                    )
                }
            }
        }
        // An auto-connect launch reopens the device page stored in `MyApplication.DEVICE_PAGE` and
        // loads the user profile. Otherwise the main page (0) opens.
        if (isAutoConnect) {
            showFragment(MyApplication.DEVICE_PAGE)
            requestUserInfo()
        } else {
            showFragment(0)
        }
    }

    /**
     * Closes every tracked activity, then starts the logo screen. `NEW_TASK|CLEAR_TASK` makes it
     * the root of an empty task, so back cannot return here.
     */
    override fun jumpLogo() {
        ActivityManagerUtils.getInstance().finishAllActivity()
        val intent = Intent(this@KtxFragmentMainActivity, KtxLogoActivity::class.java).apply {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
    }

    /**
     * Fetches the profile for `MyApplication.userId` through the Rx chain. On success it stores
     * the profile in `AccountData.info`; on failure it logs the code and hands the error to
     * `ResultErrorCode`.
     */
    private fun requestUserInfo() {
        val disposable = RetrofitManager.getRequest().getUserInfo(MyApplication.userId)
            .compose(ResponseTransformer.handleResult<UserInfoBack>()).compose(
                SchedulerProvider.getInstance()
                    .applySchedulers<UserInfoBack>()
            ).subscribe({ userInfoBack ->
                LogUtils.i("获取用户个人信息-网络请求成功：", userInfoBack.toString())
                AccountData.info = userInfoBack
            }) { throwable ->
                val e = throwable as ApiException
                LogUtils.i(TAG, "获取用户个人信息-网络请求失败：" + e.getCode() + ",msg：" + e.displayMessage)
                ResultErrorCode.responseErrorCode(
                    this@KtxFragmentMainActivity, throwable
                )
            }
        addRx(disposable)
    }

    /**
     * `true` paints the device tab at full strength and mutes the person label. `false` uses the
     * gradient at alpha 0x80 (about half), fades the device icon to 0.3 and switches to the
     * selected person icon. The muted person text uses alpha 0x4D, about 30%.
     */
    private fun showTab(hasDevice: Boolean) {
        if (hasDevice) {
            tvDevice.setColor(
                Color.parseColor("#39ABEA"), Color.parseColor("#4E4DF8")
            )
            ivDevice.setBackgroundResource(R.mipmap.icon_iv_device)
            ivDevice.setAlpha(1f)
            ivPerson.setBackgroundResource(R.mipmap.icon_iv_person)
            tvPerson.setTextColor(Color.parseColor("#4D1252BB"))
        } else {
            tvDevice.setColor(
                Color.parseColor("#8039ABEA"), Color.parseColor("#804E4DF8")
            )
            ivDevice.setBackgroundResource(R.mipmap.icon_iv_device)
            ivDevice.setAlpha(0.3f)
            ivPerson.setBackgroundResource(R.mipmap.icon_iv_person_selected)
            tvPerson.setTextColor(Color.parseColor("#1252BB"))
        }
    }

    private fun visivityTab() {
        rlTab.setVisibility(View.VISIBLE)
    }

    private fun hideTab() {
        rlTab.setVisibility(View.GONE)
    }

    /**
     * Maps page index to fragment: 0 main, 1 vehicle control, 3 vehicle switch, 4 person, 5
     * knapsack, 6 helmet. Each branch replaces the content of `fl_content` in one new transaction.
     * Indices 1, 5 and 6 also save themselves in `MyApplication.DEVICE_PAGE`, so the next
     * auto-connect launch reopens them. Any other index commits an empty transaction but still
     * updates `lastPage` and the mirror.
     */
    fun showFragment(index: Int) {
        // Must be saved before any branch changes `mCurrentFragment`.
        lastPage = mCurrentFragment
        val ft = supportFragmentManager.beginTransaction()
        this.ft = ft
        when (index) {
            0 -> {
                if (fragmentMain == null) {
                    // Built once and cached; later visits reuse this instance.
                    fragmentMain = FragmentMain(false)
                }
                ft.replace(R.id.fl_content, fragmentMain!!)
                mCurrentFragment = 0
                devicePage = mCurrentFragment
                visivityTab()
                showTab(true)
            }

            1 -> {
                if (controlFragment == null) {
                    controlFragment = VechicleControlFragment(isAutoConnect)
                    // Cleared so that a device fragment built later gets false. For example, if
                    // page 1 is built first with true, a later first visit to page 5 builds the
                    // knapsack fragment with false.
                    isAutoConnect = false
                }
                ft.replace(R.id.fl_content, controlFragment!!)
                mCurrentFragment = index
                devicePage = mCurrentFragment
                visivityTab()
                // Page 0 does not reach this line, so returning to the main page keeps the
                // previously stored device page.
                MyApplication.DEVICE_PAGE = index
                showTab(true)
            }

            4 -> {
                showTab(false)
                // Unlike the device pages, the person page is built new on every visit. Tab
                // visibility is left as it was, which is why a return from page 3 through here
                // keeps the bar hidden.
                fragmentPerson = FragmentPerson()
                ft.replace(R.id.fl_content, fragmentPerson!!)
                mCurrentFragment = 4
            }

            3 -> {
                // The current device fragment is hidden only when it is the page on screen. The
                // hide goes into the same transaction before the replace.
                if (devicePage == 1 && mCurrentFragment == 1) {
                    hideFragment(ft)
                } else if (devicePage == 5 && mCurrentFragment == 5) {
                    hideFragment(ft)
                }
                vechicleSwitchFragment = VechicleSwitchFragment()
                ft.replace(R.id.fl_content, vechicleSwitchFragment!!)
                mCurrentFragment = 3
                // Page 3 hides the tab bar. Pages 0, 1, 5 and 6 show it again.
                hideTab()
            }

            5 -> {
                if (knapsackFragment == null) {
                    knapsackFragment = KnapsackControlFragment(isAutoConnect)
                    isAutoConnect = false
                }
                ft.replace(R.id.fl_content, knapsackFragment!!)
                mCurrentFragment = index
                devicePage = mCurrentFragment
                visivityTab()
                MyApplication.DEVICE_PAGE = index
                showTab(true)
            }

            6 -> {
                if (helemetControlFragment == null) {
                    helemetControlFragment = HelmetControlFragment()
                }
                ft.replace(R.id.fl_content, helemetControlFragment!!)
                mCurrentFragment = index
                devicePage = 6
                visivityTab()
                MyApplication.DEVICE_PAGE = index
                showTab(true)
            }
        }
        // `commitAllowingStateLoss` keeps the commit from throwing when an event arrives after the
        // state has been saved. In that case the change may be lost if the activity is restored.
        ft.commitAllowingStateLoss()
        MyApplication.mCurrentFragment = mCurrentFragment
    }

    /**
     * The `!!` calls rely on the fact that `mCurrentFragment` can equal 1 or 5 only after that
     * branch of `showFragment` has created the fragment.
     */
    private fun hideFragment(ft: FragmentTransaction) {
        if (mCurrentFragment == 1 && devicePage == 1) {
            ft.hide(controlFragment!!)
        }
        if (devicePage == 5 && mCurrentFragment == 5) {
            ft.hide(knapsackFragment!!)
        }
    }

    /**
     * `POSTING` runs this on the poster's thread. Because `showFragment` touches views, `PageJump`
     * must be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun eventSwitchPage(jump: PageJump) {
        isForcedActivate = jump.isForcedActivate
        LogUtils.w(
            "强制激活功能点", "eventSwitchPage:跳转逻辑:" + this.isForcedActivate
        )
        showFragment(jump.postion)
    }

    /**
     * Reuses the cached switch fragment and commits with plain `commit`, which throws if the state
     * is already saved. It does not change `mCurrentFragment`, `lastPage` or the tab bar.
     */
    fun switchFragment(flag: Int) {
        val manager = this.manager
        val ft = manager.beginTransaction()
        if (vechicleSwitchFragment == null) {
            vechicleSwitchFragment = VechicleSwitchFragment()
        }
        ft.replace(R.id.fl_content, vechicleSwitchFragment!!)
        ft.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Base-class callback for a granted location permission; it moves on to turning Bluetooth on.
     */
    override fun ensureLocationPermission() {
        openBleFuc()
    }

    override fun ensureROWPermission() = Unit

    override fun ensureReadPhoneStatePermission() = Unit

    override fun refuseLocationPermission() {
        ToastUtils.showToastView(
            this@KtxFragmentMainActivity, getString(R.string.bluetooth_failed)
        )
    }

    override fun showRequestLocationDialog() {
        ToastUtils.showToastView(
            this@KtxFragmentMainActivity, getString(R.string.refuse_location_per)
        )
    }

    override fun showRequestROWPermissionDialog() {
        ToastUtils.showToastView(
            this@KtxFragmentMainActivity, getString(R.string.refuse_row_per)
        )
    }

    /**
     * Handles three outcomes. With no adapter, it shows a toast and stops. With the adapter off,
     * it calls `enable()`: true counts as success, and false shows a failure toast and opens the
     * external Bluetooth screen. With the adapter on, it goes straight to success.
     */
    private fun openBleFuc() {
        if (bleAdapter == null) {
            bleAdapter = BluetoothAdapter.getDefaultAdapter()
        }
        if (bleAdapter == null) {
            ToastUtils.showToastView(
                this@KtxFragmentMainActivity, getString(R.string.bluetooth_available)
            )
            return
        } else if (!(bleAdapter?.isEnabled ?: false)) {
            if (bleAdapter?.enable() == true) {
                LogUtils.i(TAG, "蓝牙打开成功")
                openBleSuccess()
            } else {
                LogUtils.i(TAG, "蓝牙打开失败")
                openBleFailed()
                ExternalViewUtils.jumpToBleOpenView(this@KtxFragmentMainActivity)
            }
            return
        } else {
            LogUtils.i(TAG, "蓝牙已打开")
            openBleSuccess()
            return
        }
    }

    private fun openBleSuccess() {
        LogUtils.i(TAG, "蓝牙启动成功")
        // The service is looked up by this fully-qualified class name, so the string must match
        // `BleService`'s real name, or the service gets started again.
        if (!ServiceUtiles.isServiceRunning("com.elrofen.app.blecontrol.service.BleService", this@KtxFragmentMainActivity)) {
            initService()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 101 is handled as the answer from a Bluetooth-enable screen. `RESULT_OK`
        // starts the service path; any other result shows the failure toast.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.i(TAG, "蓝牙再次请求成功")
                openBleSuccess()
            } else {
                LogUtils.i(TAG, "蓝牙再次请求失败")
                openBleFailed()
            }
        }
    }

    private fun openBleFailed() {
        ToastUtils.showToastView(
            this@KtxFragmentMainActivity, getString(R.string.bluetooth_failed)
        )
    }

    private fun initService() {
        if (null == intentSer) {
            val context: Context = this@KtxFragmentMainActivity
            intentSer = Intent(context, BleService::class.java)
            // From Android O on, a background-capable service must be started with
            // `startForegroundService`, and it then has to call `startForeground` quickly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this, BleService::class.java))
            } else {
                startService(Intent(this, BleService::class.java))
            }
        }
    }

    /**
     * Stops the service through the stored intent and clears the marker, so a later `initService`
     * can start it again.
     */
    private fun destroyService() {
        val intentSer = this.intentSer
        if (intentSer != null) {
            stopService(intentSer)
            this.intentSer = null
        }
    }

    /**
     * Sends the app name, platform, package name and installed version code. It turns the server's
     * `ApkVersionInfo` into the `ApkUpdateInfo` that `AppUpdateDialog` expects.
     */
    private fun requestUpdateInfo() {
        val params = JsonObject().apply {
            addProperty("appName", "okai_c_app")
            addProperty("type", "android")
            addProperty("packageName", packageName)
            addProperty("versionCode", MySystemUtils.getAppVersion(this@KtxFragmentMainActivity))
        }
        val disposable =
            RetrofitManager.getRequest().requestAppVersionUpdate(params).compose(ResponseTransformer.handleResult<ApkVersionInfo>())
                .compose(SchedulerProvider.getInstance().applySchedulers<ApkVersionInfo>())
                .subscribe({ apkVersionInfo ->
                    LogUtils.i("获取app最新版本--网络请求成功", apkVersionInfo.toString())
                    val apkInfo =
                        ApkUpdateInfo().apply {
                            url = apkVersionInfo.getLoadUrl()
                            apkSize = apkVersionInfo.getSize()
                            updateContent = apkVersionInfo.getUpdateContent()
                            versionCode = apkVersionInfo.getVersionCode()
                            versionName = apkVersionInfo.getVersionName()
                            updateTime = apkVersionInfo.getDateline()
                        }
                    // Only the exact string "Y" makes the update mandatory. Any other value, null
                    // included, gives an optional update.
                    showApkUpdateInfo(apkInfo, apkVersionInfo.getMustUpdate() == "Y")
                    BindData.IsSendUpdataInformation = true
                }) { throwable ->
                    val e = throwable as ApiException
                    LogUtils.i("FragmentMainActivity", "获取app最新版本--网络请求失败：" + e.getCode() + ",msg：" + e.displayMessage)
                    ResultErrorCode.responseErrorCode(
                        this@KtxFragmentMainActivity, throwable
                    )
                }
        addRx(disposable)
    }

    private fun showApkUpdateInfo(info: ApkUpdateInfo, isMust: Boolean) {
        isMustUpdate = isMust
        // If an update dialog is already on screen, the new info is dropped. `isMustUpdate` has
        // still been overwritten above.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        dialog = AppUpdateDialog(this@KtxFragmentMainActivity, info, isMust)
        // The dialog cannot be dismissed by back or by an outside touch; only its buttons close
        // the flow.
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setOnClickListener(object : AppUpdateDialog.onClickListener {
            override fun onUpdateClick() {
                // Saved before the permission request, because the 1001 result handler reads
                // `updateInfo` with `!!`.
                updateInfo = info
                if (hasWriteOrReadPermission()) {
                    requestSuccess(updateInfo!!)
                } else {
                    ActivityCompat.requestPermissions(
                        this@KtxFragmentMainActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1001
                    )
                }
            }

            // Sends the user to the app-store page for this package instead of downloading
            // directly.
            override fun onMoreClick() {
                openApplicationMarket(packageName)
            }
        })
        dialog!!.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 is this activity's storage request for the update download. 1002 is answered by
        // calling `updateVersion` on the vehicle-control fragment. An empty `grantResults` (a
        // cancelled request) counts as a denial.
        if (requestCode == 1001) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestSuccess(updateInfo!!)
            } else {
                ToastUtils.showToastView(
                    this@KtxFragmentMainActivity, getString(R.string.permission)
                )
            }
        } else if (requestCode == 1002) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                controlFragment!!.updateVersion()
            } else {
                ToastUtils.showToastView(
                    this@KtxFragmentMainActivity, getString(R.string.permission)
                )
            }
        }
    }

    /**
     * The local file name is the last `/` segment of the URL if it ends in `.apk`, otherwise
     * `base.apk`. Example: `.../dir/app-2.1.apk` gives `app-2.1.apk`, while `.../get?id=7` gives
     * `get?id=7`, which has no `.apk` suffix, so `base.apk` is used.
     */
    private fun requestSuccess(info: ApkUpdateInfo) {
        mFileInfo = FileInfo().apply {
            url = info.url
            size = info.apkSize
        }
        val url = info.url
        val ss = url.split("/").toTypedArray()
        var fileName: String? = null
        // Kotlin's `split` always returns at least one element, so this branch always runs. A URL
        // ending in `/` leaves an empty last segment, which also falls back to `base.apk`.
        if (ss.size > 0) {
            fileName = ss[ss.size - 1]
            if (StringUtils.isEmpty(fileName) || !fileName.endsWith(".apk")) {
                fileName = null
            }
        }
        if (StringUtils.isEmpty(fileName)) fileName = "base.apk"
        mFileInfo!!.localPath = FileManager.ROOT_FILE + fileName
        if (null == loadManager) {
            loadManager = LoadManager.getInstance()
        }
        // The download runs in `LoadManager`. Progress comes back as `OnLoadEvent` posts, handled
        // by `onLoadChangeEvent`.
        loadManager!!.startLoad(mFileInfo)
        showLoadProgressDialog()
    }

    private fun openApplicationMarket(packageName: String) {
        // If no app handles the `market:` URI, `startActivity` throws; the catch then opens a
        // store web page in the browser.
        try {
            val str = "market://details?id=$packageName"
            val localIntent = Intent(Intent.ACTION_VIEW)
            localIntent.setData(Uri.parse(str))
            startActivity(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            openLinkBySystem("http://app.mi.com/detail/163525?ref=search")
        }
    }

    /**
     * Unlike the market attempt, this call has no try/catch of its own.
     */
    private fun openLinkBySystem(url: String) {
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse(url)
        )
        startActivity(intent)
    }

    /**
     * If a progress dialog is already showing, it is reused. The dialog's buttons map to cancel
     * (delete the download), pause, resume (start again with the same `FileInfo`) and install from
     * its local path.
     */
    private fun showLoadProgressDialog() {
        if (dialogLoadProgress != null) {
            if (dialogLoadProgress!!.isShowing) {
                return
            }
        }
        dialogLoadProgress = UpdateLoadDialog(this@KtxFragmentMainActivity, mFileInfo)
        dialogLoadProgress!!.setCanceledOnTouchOutside(false)
        dialogLoadProgress!!.setCancelable(false)
        dialogLoadProgress!!.setOnLoadProgressListener(object : OnLoadProgressListener {
            override fun onCancel() {
                loadManager!!.delLoad(mFileInfo)
            }

            override fun stopLoad() {
                loadManager!!.stopLoad(mFileInfo)
            }

            override fun resumeLoad() {
                loadManager!!.startLoad(mFileInfo)
            }

            override fun install() {
                InstallUtils.normalInstall(
                    this@KtxFragmentMainActivity, mFileInfo!!.localPath
                )
            }
        })
        dialogLoadProgress!!.show()
    }


    /**
     * Events are matched to the current download by URL. A match replaces `mFileInfo` with the
     * posted object so that resume and install use the latest state. Codes map to dialog states: 0
     * and 2 give 1; 1 and 5 give 2; 3 gives 3; 6 gives 4; 4 closes the dialog. Any other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadChangeEvent(event: OnLoadEvent?) {
        if (event == null) return

        when (event.code) {
            0, 2 -> {
                val fileInfo = event.obj as FileInfo
                if (fileInfo.url == mFileInfo!!.url) {
                    mFileInfo = fileInfo
                    if (dialogLoadProgress != null) {
                        if (dialogLoadProgress!!.isShowing) {
                            dialogLoadProgress!!.setLoadState(1, fileInfo.getPercent(), fileInfo)
                        }
                    }
                }
            }

            1, 5 -> {
                val fileInfo = event.obj as FileInfo
                if (fileInfo.url == mFileInfo!!.url) {
                    mFileInfo = fileInfo
                    if (dialogLoadProgress != null) {
                        if (dialogLoadProgress!!.isShowing) {
                            dialogLoadProgress!!.setLoadState(2, fileInfo.getPercent(), fileInfo)
                        }
                    }
                }
            }

            3 -> {
                val fileInfo = event.obj as FileInfo
                if (fileInfo.url == mFileInfo!!.url) {
                    mFileInfo = fileInfo
                    if (dialogLoadProgress != null) {
                        if (dialogLoadProgress!!.isShowing) {
                            dialogLoadProgress!!.setLoadState(3, fileInfo.getPercent(), fileInfo)
                        }
                    }
                }
            }

            6 -> {
                val fileInfo = event.obj as FileInfo
                if (fileInfo.url == mFileInfo!!.url) {
                    mFileInfo = fileInfo
                    if (dialogLoadProgress != null) {
                        if (dialogLoadProgress!!.isShowing) {
                            dialogLoadProgress!!.setLoadState(4, fileInfo.getPercent(), fileInfo)
                        }
                    }
                }
            }

            // Code 4 closes the dialog without checking the URL or updating `mFileInfo`.
            4 -> if (dialogLoadProgress != null) {
                if (dialogLoadProgress!!.isShowing) {
                    dialogLoadProgress!!.dismiss()
                }
            }
        }
    }

    /**
     * Reapplies the status bar style, the language and both tab labels on every resume, so the
     * labels follow a language change made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        val config = resources.configuration
        changeStatusBar(config)
        changeAppLanguage()
        tvPerson.text = resources.getString(R.string.my)
        tvDevice.text = resources.getString(R.string.deivce)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LangChangeEvent?) {
        changeAppLanguage()
        // Clearing the cached person page and showing page 4 rebuilds it in the new language and
        // leaves the user on that page.
        fragmentPerson = null
        showFragment(4)
    }

    /**
     * Rebuilds the person page the same way as a language change, then repaints the tab bar and
     * navigation bar with the colours of the new theme.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ThemeChangeEvent?) {
        changeThemeMode()
        fragmentPerson = null
        showFragment(4)
        rlTab.setBackgroundColor(resources.getColor(R.color.bg_table))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.navigation_Bar)
        }
    }

    /**
     * Code 0 opens `BanRideActivity` unless it is already open. Code 1 closes it and clears the
     * guard. Other codes do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBanClick(event: BanClickEvent?) {
        if (event == null) return
        if (event.code == 0) {
            if (!isShowActivity) {
                startActivity(Intent(this@KtxFragmentMainActivity, BanRideActivity::class.java))
                isShowActivity = true
            }
        } else if (event.code == 1) {
            ActivityManagerUtils.getInstance().finishActivity(BanRideActivity::class.java)
            isShowActivity = false
        }
    }

    /**
     * This is called only for configuration changes the activity handles itself. The final
     * `recreate()` destroys and rebuilds the activity, so the steps above affect only this
     * instance until then.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changeStatusBar(newConfig)
        showFragment(mCurrentFragment)
        rlTab.setBackgroundColor(resources.getColor(R.color.bg_table))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = resources.getColor(R.color.navigation_Bar)
        }
        recreate()
    }

    /**
     * Night mode comes from the masked `uiMode` bits. `UI_MODE_NIGHT_UNDEFINED` matches neither
     * branch and leaves the status bar unchanged.
     */
    private fun changeStatusBar(newConfig: Configuration) {
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> StatusBarUtil.setStatusBarMode(
                this@KtxFragmentMainActivity, true, R.color.white
            )

            Configuration.UI_MODE_NIGHT_YES -> StatusBarUtil.setStatusBarMode(
                this@KtxFragmentMainActivity, false, R.color.white
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.i(TAG, "activatePopWindow===onKey:" + event.getAction())
            // While forced activation is pending the back key is always consumed
            if (isForcedActivate) {
                // The popup is re-shown with the cancel message only if it exists and is visible.
                // Otherwise the key is swallowed silently.
                if (controlFragment != null && controlFragment!!.activatePopWindow != null && controlFragment!!.activatePopWindow.isShowing()) {
                    controlFragment!!.showActivate(resources.getString(R.string.activate_cancel))
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Runs the suspend permission request in `lifecycleScope`, so it is cancelled if the activity
     * is destroyed before it answers. A grant starts the service path.
     */
    private fun reqPermit() {
        lifecycleScope.launch {
            val ok = this@KtxFragmentMainActivity.requestBlePermission()
            if (ok) openBleSuccess()
            else {
                openBleFailed()
                ToastUtils.showToastView(
                    this@KtxFragmentMainActivity, getString(R.string.bluetooth_failed)
                )
            }
        }
    }

    companion object {
        private const val TAG = "FragmentMainActivity"
    }
}
