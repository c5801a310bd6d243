/*
 * Drives the vehicle control page for the current vehicle, which it reads from the
 * OkDeviceManagerUtils singleton on every initData run. initData first picks a model-specific
 * mCarControl, then takes one of two paths: the forced activation flow, which shows a full-screen
 * popup with a guide banner and a server activation and binding chain, or the normal path, which
 * checks the connection, starts timers and connects on its own. The presenter answers through the
 * View and CarControlView callbacks below. Those callbacks update widgets, start scans and
 * connections, and often run initData again. The flag fields carry the shared state between these
 * callbacks: pending scan or connect, whether a request was already submitted, whether the guide
 * was finished, and whether binding succeeded.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.binioter.guideview.Component;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.bean.backbean.TrackRecordList;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.car.ESEightHundredtCar;
import com.elrofen.app.blecontrol.car.UpDownLockCar;
import com.elrofen.app.blecontrol.car.UpDownPowerCar;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.fragment.VechicleControlContract;
import com.elrofen.app.blecontrol.mvp.presenter.fragment.VechicleControlPresenter;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.GpsUtil;
import com.elrofen.app.blecontrol.util.ScreenUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ShowStrUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.DeviceUpdateActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.VehicleCheckAcitivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.adapter.BannerData;
import com.elrofen.app.blecontrol.view.adapter.MyBannerViewPager;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.custom.CustomSeekbar;
import com.elrofen.app.blecontrol.view.custom.ForcedActivateCircle;
import com.elrofen.app.blecontrol.view.custom.ForcedSmallActivateCircle;
import com.elrofen.app.blecontrol.view.custom.SharpView;
import com.elrofen.app.blecontrol.view.dialog.ActivateTipsDialog;
import com.elrofen.app.blecontrol.view.dialog.CarOpenConfimDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.STdialog;
import com.elrofen.app.blecontrol.view.dialog.UpdataDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.downloadlib.bean.FileInfo;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.IndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Acts as both the presenter's view and the model control's view, so model classes and the
 * presenter both call back into this fragment. It also implements CustomAdapt so its screen
 * density is adapted by height.
 */
public class VechicleControlFragment extends BaseControlFragment<VechicleControlPresenter, VechicleControlContract.View>
        implements VechicleControlContract.View, VechicleControlContract.CarControlView, CustomAdapt {
    /**
     * Log tag used by the touch interceptor of the activation popup.
     */
    private static final String TAG = "ControlFragment";
    /**
     * Charging animation popup. It is built by showBatteryRecharge and closed three seconds after
     * each charging report.
     */
    private PopupWindow popupWindow;
    /**
     * The update dialog stores the chosen version and file here so that updateVersion can still
     * read them after the storage permission callback, once the dialog is gone.
     */
    private HardVersion chosenVersion;
    private FileInfo chosenFileInfo;
    /**
     * isScan is true while a scan started here runs, and isConnect is true while a connection
     * attempt is pending. This field isConnect is separate from the isConnect() method, which
     * reads the device's own isConnected flag. The loading dialog's key listener reads both fields
     * to cancel work.
     */
    private boolean isScan = false, isConnect = false;
    private Dialog loadDialog;
    /**
     * Reassigned from the manager singleton on every initData run. Methods read model type, run
     * state and MAC address from it.
     */
    private CarDevice mCurrentDevice;
    /**
     * Full-screen forced activation popup. It is public and checked by isShowPop so other code can
     * tell whether it is open.
     */
    public CustomPopWindow activatePopWindow;
    /**
     * The single activation tips dialog. showActivate opens no second one while it is showing.
     */
    private ActivateTipsDialog dialog;
    /**
     * These are assigned only when the sport or drive mode popup is built, so they stay null until
     * the user opens that popup.
     */
    private CustomSeekbar sportSeekBar, driveSeekbar;
    /**
     * Set through the constructor and used once by goToAutoConnect, which clears it after the
     * first connect attempt.
     */
    private boolean isAutoConnect = false;
    /**
     * Tracks whether the charging popup was already shown for the current charging period. It
     * resets when chargeFlag leaves 1.
     */
    private boolean isCharging = false;
    /**
     * Copied from the host activity at the start of each initData run. It selects the forced
     * activation branch.
     */
    private boolean isForcedActivate = false;
    /**
     * Set when binding succeeds. showForcedActivateStatus combines it with isStudyFinish to decide
     * what the popup shows.
     */
    private boolean isForcedSuccessful = false;
    /**
     * Set once the guide banner reaches its last page after visiting page 7. It stays true
     * afterwards.
     */
    private boolean isStudyFinish = false;
    /**
     * Records that banner page 7 was seen. It is never reset, so every later visit to page 8
     * counts as finishing.
     */
    private int lastPostion = 0;
    /**
     * Lazily filled from the presenter's location lookup. While it is null, activation requests
     * send "CN" as the country and an empty locality.
     */
    private Address address;
    private boolean isLoop = false;
    /**
     * Guards the activation request so that status reports arriving through showForcedActivate do
     * not submit it again. It is cleared when the request fails or when binding succeeds with
     * activate 0.
     */
    private boolean isCommitQuestActivate = false;
    /**
     * Root view of the forced activation popup content, captured in getChildView. The failure,
     * success and status methods all look up their widgets inside it.
     */
    private View activateView;
    /**
     * Set after a successful connection or a car switch. goToAutoConnect then skips refetching the
     * car list.
     */
    private boolean isConnected = false;
    /**
     * The current color guide overlay, kept so that a new one can dismiss and clear the old one
     * first.
     */
    private Guide guide;
    private UpdataDialog updataDialog;

    /**
     * The framework needs this no-argument constructor to recreate the fragment. isAutoConnect
     * then keeps its default, false.
     */
    public VechicleControlFragment() {
    }

    /**
     * A fragment constructor with arguments draws a lint warning, which this suppresses. The value
     * is lost if the system recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public VechicleControlFragment(boolean isAutoConnect) {
        this.isAutoConnect = isAutoConnect;
    }


    /**
     * Called by the base fragment to build its presenter, which is tied to the host activity.
     */
    @Override
    protected VechicleControlPresenter creatPresenter() {
        return new VechicleControlPresenter(getActivity());
    }

    @Override
    protected void initData() {

        // The host must be a KtxFragmentMainActivity, or this cast throws ClassCastException. The
        // same holds for every other cast of getActivity() below.
        isForcedActivate = ((KtxFragmentMainActivity) getActivity()).isForcedActivate();

        changeStatusBar(getResources().getConfiguration());
        mCurrentDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        // A vehicle with no name or no type cannot be shown. The host switches to page 0, the link
        // is dropped, and nothing else is set up.
        if (mCurrentDevice.name == null || mCurrentDevice.type == null) {
            ((KtxFragmentMainActivity) getActivity()).showFragment(0);
            getPresenter().disConnect();
            return;
        } else {
            // A GPS that is off only produces a hint toast. Setup continues either way.
            if (!GpsUtil.isOPen(getActivity())) {
                ToastUtils.showToastView(getActivity(), getString(R.string.gps_location_hint));
            }
        }
        // The device type code picks the control class that drives model-specific views and
        // commands. A new model needs a case here, or the fragment hands back to page 0.
        switch (mCurrentDevice.type) {
            case "A010T":
            case "A011T":
            case "A012T":
            case "A014T":
            case "A015T":
            case "S200T":
            case "S205T":
            case "S500T":
                mCarControl = new UpDownPowerCar();
                break;
            case "S010H":
            case "S010T":
            case "S020H":
            case "S020T":
            case "S030H":
            case "S030T":
            case "S052T":
            case "S520T":
            case "S521T":
            case "S522T":
                mCarControl = new UpDownLockCar();
                break;
            case "S800T":
                mCarControl = new ESEightHundredtCar();
                break;
            default:
                ((KtxFragmentMainActivity) getActivity()).showFragment(0);
                getPresenter().disConnect();
                return;
        }
        // The control object receives the context and view before the device data.
        // super.initData() runs only after mCarControl has been built and loaded.
        mCarControl.initContextAndView(getActivity(), this);
        mCarControl.initVechicleData(mCurrentDevice);
        super.initData();
        // Forced mode skips the normal connection steps. A lock value of 1 stops here with no
        // activation step at all. With activate 0, the server request goes out directly without
        // any popup. Any other value opens the activation popup.
        if (isForcedActivate) {
            if (mCurrentDevice.carRunState.lock == 1) {
                return;
            }
            if (mCurrentDevice.carRunState.activate == 0) {
                LogUtils.w("强制激活功能点", "initData(),上传激活接口:" + mCurrentDevice.carRunState.activate);
                // address is not looked up on this path, so on a first run it is usually null and
                // the request carries "CN" and an empty locality. The flag set next keeps
                // showForcedActivate from sending a duplicate request.
                getPresenter().requestActivate(mCurrentDevice.sn, address == null ? "CN" : address.getCountryCode(), address == null ? "" : address.getLocality());
                isCommitQuestActivate = true;
            } else {
                showForcedActivateWindow();
            }
        } else {
            // Normal order: refresh the connection and riding markers and request history, send
            // the timer config only when already connected, then decide whether to connect on its
            // own.
            judgeConnectStatus();
            sendTimerConfig();
            goToAutoConnect();
        }
    }

    @Override
    public boolean isShowPop() {
        if (activatePopWindow != null && activatePopWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Builds and shows the full-screen forced activation popup. A popup that is already showing is
     * left alone. Its buttons start the device activation command and swap the layout into the
     * guide banner.
     */
    private void showForcedActivateWindow() {
        if (activatePopWindow != null && activatePopWindow.isShowing()) return;
        // The content view is made focusable in touch mode so the back key listener set on
        // activateView below can receive key events.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_forced_activate, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        activatePopWindow = new CustomPopWindow.Builder(getContext()).
                setView(contentView).
                setBackGroundLevel(0.5f).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).
                setAnimationStyle(R.style.AnimBottom).
                setViewOnClickListener(new CustomPopWindow.ViewInterFace() {
                    @Override
                    public void getChildView(View view, int layoutResId, PopupWindow popupWindow) {
                        // activateView is set inside this callback. The key listener further down
                        // in this method uses it right after creat(), so this assignment must have
                        // run by then.
                        activateView = view;
                        TextView tv_title_content = view.findViewById(R.id.tv_title_content);
                        TextView tv_title_content_hint = view.findViewById(R.id.tv_title_content_hint);
                        BannerViewPager banner = view.findViewById(R.id.BannnerViewPager);
                        ConstraintLayout ll_BannnerViewPager = view.findViewById(R.id.ll_BannnerViewPager);
                        ForcedSmallActivateCircle fac_small_show = view.findViewById(R.id.fac_small_show);
                        ForcedActivateCircle fac_show = view.findViewById(R.id.fac_show);

                        IndicatorView indicatorView = (IndicatorView) view.findViewById(R.id.indicator_view);
                        TextView tv_skip = view.findViewById(R.id.tv_skip);
                        Button btn_cancel_back = view.findViewById(R.id.btn_cancel_back);
                        Button btn_activate = view.findViewById(R.id.btn_activate);


                        // Nine guide pages, indices 0 to 8. The last three share one title and
                        // differ by a subtitle. The page change callback below depends on indices
                        // 7 and 8 being the last two.
                        List<BannerData> bannerDataList = new ArrayList<>();
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide1), R.mipmap.icon_drive_guide_one, ""));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide2), R.mipmap.icon_drive_guide_two, ""));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide3), R.mipmap.icon_drive_guide_three, ""));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide4), R.mipmap.icon_drive_guide_four, ""));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide5), R.mipmap.icon_drive_guide_five, ""));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide6), R.mipmap.icon_drive_guide_six, ""));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide7), R.mipmap.icon_drive_guide_seven, getString(R.string.study_use_guide7_1)));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide7), R.mipmap.icon_drive_guide_eight, getString(R.string.study_use_guide7_2)));
                        bannerDataList.add(new BannerData(getString(R.string.study_use_guide7), R.mipmap.icon_drive_guide_nine, getString(R.string.study_use_guide7_3)));


                        btn_cancel_back.setTextColor(getResources().getColor(R.color.view_line2));


                        // Skip stops the banner's auto-play before closing, so the banner does not
                        // keep cycling behind a dismissed popup.
                        tv_skip.setOnClickListener((skip) -> {
                            banner.stopLoop();
                            activatePopWindow.dismiss();
                        });
                        //取消激活
                        btn_cancel_back.setOnClickListener((skip) -> {
                            showActivate(getResources().getString(R.string.activate_cancel));
                        });
                        //进入激活
                        btn_activate.setOnClickListener(v -> {
                            // Ignores quick repeat taps, then requires a connected vehicle that is
                            // not charging and has lock not equal to 1. Each failure shows its own
                            // toast.
                            if (!judgeOnSingleClick()) return;
                            if (!checkToSet()) return;
                            ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            // Activation needs a network, because success leads to a server
                            // request. Without a usable network, the tips dialog offers to open
                            // wireless settings.
                            if (null != networkInfo && networkInfo.isAvailable()) {
                                tv_title_content.setText(R.string.study_use_drive_guide);
                                tv_title_content_hint.setText(R.string.study_use_activiting);
                                tv_title_content.setTextColor(getResources().getColor(R.color.device_manager_car_set_title_color));
                                int[] activateColor = new int[]{Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"),
                                        Color.parseColor("#48DAFA")};

                                // Swaps to the in-progress layout: the banner appears, the large
                                // circle hides, and the small circle starts animating (true). Both
                                // buttons become invisible so the command cannot be sent twice.
                                ll_BannnerViewPager.setVisibility(View.VISIBLE);
                                fac_show.setVisibility(View.GONE);
                                fac_small_show.setVisibility(View.VISIBLE);

                                fac_small_show.setColors(activateColor, true);
                                btn_activate.setVisibility(View.INVISIBLE);
                                btn_cancel_back.setVisibility(View.INVISIBLE);
                                // The banner auto-plays every 3000 ms with the given indicator
                                // style. The page callback turns reaching the end into the
                                // study-finished state.
                                banner.setInterval(3000).
                                        setAdapter(new MyBannerViewPager()).
                                        setIndicatorView(indicatorView)
                                        .setAutoPlay(true)
                                        .setIndicatorStyle(4)
                                        .setIndicatorSliderColor(Color.parseColor("#33192129"), Color.parseColor("#192129"))
                                        .setIndicatorSliderWidth(30, 20).setIndicatorHeight(15)
                                        .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                                            @Override
                                            public void onPageSelected(int position) {
                                                if (!isStudyFinish && position == 7) {
                                                    lastPostion = 7;
                                                }
                                                if (position == 8) {
                                                    if (lastPostion == 7) {
                                                        if (!isStudyFinish) {
                                                            isStudyFinish = true;
                                                        }
                                                        showForcedActivateStatus();
                                                    } else {
                                                        if (!isStudyFinish) {
                                                            banner.setCurrentItem(0, false);
                                                        }
                                                    }
                                                }
                                            }
                                        }).create(bannerDataList);
                                // The banner is set up before the command goes out. The device's
                                // answer arrives through forcedActivateSuccess or
                                // forcedActivateFailed.
                                getPresenter().sendForcedActivate(2);
                            } else {
                                showActivate(getResources().getString(R.string.activate_net_tips));
                            }
                        });
                    }
                }).creat();
        // Outside touches do not close the popup, and the popup window does not take focus. The
        // touch interceptor below decides which touches are consumed.
        activatePopWindow.setOutsideTouchable(false);

        activatePopWindow.setFocusable(false);
        activatePopWindow.setClippingEnabled(false);
        // Consumes touch-downs above the top of the cl_pop panel and any outside touch, so the
        // dimmed area cannot be used. Example: with the panel top at 400 px, a down at y 250 is
        // swallowed, while a down at y 500 passes to the popup. Moves and ups return false.
        activatePopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.i(TAG, "activatePopWindow===onTouch:" + event.getAction());
                int topV = activateView.findViewById(R.id.cl_pop).getTop();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtils.i(TAG, "activatePopWindow===onTouch:" + topV + ",y=" + y);
                    if (y < topV) {
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                LogUtils.i(TAG, "activatePopWindow===onTouch:" + topV + ",x=" + x);
                return false;
            }
        });
        // Back is always consumed while the popup content has focus. When the popup is showing, it
        // asks for cancel confirmation instead of closing. The key-down and key-up events both
        // arrive here, but showActivate opens only one dialog.
        activateView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (activatePopWindow != null && activatePopWindow.isShowing()) {
                        showActivate(getResources().getString(R.string.activate_cancel));

                    }
                    return true;
                }
                return false;
            }
        });
        // Re-applies AutoSize with an 812 height-based design size, the same values getSizeInDp
        // and isBaseOnWidth return, before the popup is laid out.
        AutoSize.autoConvertDensity(getActivity(), 812, false);
        activatePopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Preconditions for sending an activation command, checked in this order, with a toast for the
     * first one that fails. Example: a connected vehicle that is charging and also locked gets
     * only the charging toast.
     */
    private boolean checkToSet() {
        if (!mCurrentDevice.isConnected) {
            ToastUtils.showToastView(getContext(), getString(R.string.car_connect_dis));
            return false;
        }

        if (mCurrentDevice.carRunState.chargeFlag == 1) {
            ToastUtils.showToastView(getContext(), getString(R.string.charging_disconnect));
            return false;
        }
        if (mCurrentDevice.carRunState.lock == 1) {
            ToastUtils.showToastView(getContext(), getString(R.string.lock_tips));
            return false;
        }
        return true;
    }

    /**
     * Shows one tips dialog at a time. The confirm action depends on the text. For the
     * activate_cancel text, it closes the popup, clears forced mode on the host, disconnects and
     * reloads the car list with true. For any other text, it opens the system wireless settings.
     */
    public void showActivate(String cont) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ActivateTipsDialog(getActivity());
        dialog.setOnClickConfirmListener(() -> {
            if (getResources().getString(R.string.activate_cancel).equals(cont)) {
                activatePopWindow.dismiss();
                ((KtxFragmentMainActivity) getActivity()).setForcedActivate(false);
                getPresenter().disConnect();
                getPresenter().getUserCarListDate(true);
            } else {
                Intent intent = null;
                // On API levels above 10 the public settings action is used. Otherwise the
                // settings component is addressed directly.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                getContext().startActivity(intent);
            }
        });
        // The dialog cannot be dismissed by an outside touch or the back key, so the user has to
        // answer it. The content text is set after show().
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setDialog_content(cont);
    }

    /**
     * 方法描述:520 和ES20
     */
    @Override
    public void showFunction520AndES20() {
        // Layout for these models: the check and battery rows are shown, the remaining range and
        // speed unit are hidden, and the score request answers later through getCarScore.
        visible(rlVechicleCheck, rlBatteryMsg);
        gone(tvSurplusMile, tvSpeedUnit);
        getPresenter().getCarScore(getActivity());
    }

    /**
     * 方法描述:ES050B与ES500A与 ES200
     */
    @Override
    public void showFunction50BAndES500AndES200() {
        // Layout for these models: the check and battery rows and the range and speed unit are all
        // hidden, and no score is requested.
        gone(rlVechicleCheck, rlBatteryMsg);
        gone(tvSurplusMile, tvSpeedUnit);
    }

    /**
     * 方法描述:EA10-BT
     */
    @Override
    public void showFunctionEA10() {
        // Shows the check row and requests the score. The one-time color guide is offered only for
        // A010T, A014T and A015T; the other models in this group get none.
        visible(rlVechicleCheck);
        gone(rlBatteryMsg);
        getPresenter().getCarScore(getActivity());
        if (mCurrentDevice.type.equals("A010T")) {
            String showGuide = ShareUtils.getShowDeviceColorGuide(getContext(), mCurrentDevice.type);
            // The guide runs when the stored flag for this type is "1" or "0". showGuideView then
            // stores 1 for the type.
            if (showGuide.equals("1") || showGuide.equals("0")) {
                showGuideView(mCurrentDevice.type);
            }

        } else if (mCurrentDevice.type.equals("A014T")) {
            String showGuide = ShareUtils.getShowDeviceColorGuide(getContext(), mCurrentDevice.type);
            if (showGuide.equals("1") || showGuide.equals("0")) {
                showGuideView(mCurrentDevice.type);
            }

        } else if (mCurrentDevice.type.equals("A015T")) {
            String showGuide = ShareUtils.getShowDeviceColorGuide(getContext(), mCurrentDevice.type);
            if (showGuide.equals("1") || showGuide.equals("0")) {
                showGuideView(mCurrentDevice.type);
            }
        }
    }

    /**
     * 方法描述:ES800
     */
    @Override
    public void showFunctionES800() {
        // Layout for this model: lock, find car and total mileage are hidden, and headlight, drive
        // mode, battery latch and speed are shown. In English, the label is singular for a
        // remaining mileage of 1 or less and plural above that.
        gone(llControlLock, llFindCar, llTotalMile, textView4);
        visible(llHeadLight, llDriveMode, llBatteryLatch, llSpeed, tvTagContinueAir, ivTagLock);
        if (SystemUtils.currentLanguage(getContext()).equals("en")) {
            if (mCarControl.mCurrentDevice.carRunState.surplusMileage > 1) {
                tvTagContinueAir.setText("millages");
            } else {
                tvTagContinueAir.setText("millage");
            }
        }
    }

    /**
     * 方法描述:ES10
     */
    @Override
    public void showFunctionES10() {
        visible(rlVechicleCheck, rlBatteryMsg);
        gone(tvSurplusMile, tvSpeedUnit);
        getPresenter().getCarScore(getActivity());
        // Only S010T and S010H get the color guide. S010T shows it for a stored "1" or "0", while
        // S010H shows it only for "0".
        if (mCurrentDevice.type.equals("S010T")) {
            String showGuide = ShareUtils.getShowDeviceColorGuide(getContext(), mCurrentDevice.type);
            if (showGuide.equals("1") || showGuide.equals("0")) {
                showGuideView(mCurrentDevice.type);
            }

        } else if (mCurrentDevice.type.equals("S010H")) {
            String showGuide = ShareUtils.getShowDeviceColorGuide(getContext(), mCurrentDevice.type);
            if (showGuide.equals("0")) {
                showGuideView(mCurrentDevice.type);
            }
        }
    }

    /**
     * 方法描述:上下电状态显示
     */
    @Override
    public void showUpDownPower() {
        // Only lock values 0 and 1 change the icon and the label. Any other value leaves both as
        // they were.
        switch (mCurrentDevice.carRunState.lock) {
            case 0:
                ivControlLock.setImageResource(R.mipmap.icon_control_on);
                tvLockStatus.setText(getResources().getString(R.string.power_off));
                break;
            case 1:
                ivControlLock.setImageResource(R.mipmap.icon_black_control_off);
                tvLockStatus.setText(getResources().getString(R.string.power_up));
                break;
        }
    }

    /**
     * 方法描述:锁车状态显示
     */
    @Override
    public void showUpDownLock(boolean isLock) {
        // isLock selects the target image: the small tag icon when true, the main control icon
        // when false. carLock values other than 0 or 1 leave the image unchanged.
        switch (mCurrentDevice.carRunState.carLock) {
            case 0:
                if (isLock) {
                    ivTagLock.setImageResource(R.mipmap.icon_control_lock);
                } else {
                    ivControlLock.setImageResource(R.mipmap.icon_control_lock);
                }
                break;
            case 1:
                if (isLock) {
                    ivTagLock.setImageResource(R.mipmap.icon_black_control_lock);
                } else {
                    ivControlLock.setImageResource(R.mipmap.icon_black_control_lock);
                }
                break;
        }
    }

    /**
     * 方法描述:灯光状态显示
     */
    @Override
    public void showCarHeadLight() {
        // Only ledState values 0 and 1 swap the headlight icon. The mileage label is also
        // refreshed here, using the same singular or plural rule as showFunctionES800.
        switch (mCurrentDevice.carRunState.ledState) {
            case 0:
                ivHeadLight.setImageResource(R.mipmap.icon_head_light_white);
                break;
            case 1:
                ivHeadLight.setImageResource(R.mipmap.icon_head_light_black);
                break;
        }
        if (SystemUtils.currentLanguage(getContext()).equals("en")) {
            if (mCarControl.mCurrentDevice.carRunState.surplusMileage > 1) {
                tvTagContinueAir.setText("millages");
            } else {
                tvTagContinueAir.setText("millage");
            }
        }
    }

    @Override
    public void getCarScore(int score) {
        // The score is followed directly by the localised unit string.
        tvIntellectCheck.setText(score + getString(R.string.score));
    }

    @Override
    public void getHistoryTrack(TrackRecordList.DayDeviceTrackInfosBean.DeviceTracksBean deviceTracksBean) {
        //有骑行记录可展示
        String mile = ShowStrUtils.getLocalMileStr(Integer.valueOf(deviceTracksBean.getMileage()), OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1);
        long duration = Long.valueOf(deviceTracksBean.getEndTime()) - Long.valueOf(deviceTracksBean.getBeginTime());
        tvHistoryTrack.setText(mile + ShowStrUtils.getLocalMileUnit(Integer.valueOf(deviceTracksBean.getMileage()), OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1) + " " + TimerUtil.timeConversion((int) (duration / 1000)));
    }

    @Override
    public void sendMessageTimerOut(int CommandCode) {
        switch (CommandCode) {
            case 7:
                sportSeekBar.setProgress(mCurrentDevice.carRunState.accMode);
                break;
        }
        ToastUtils.showToastView(getActivity(), getResources().getString(R.string.send_timeout));
    }

    @Override
    public void showDeviceImg(String color) {
        ShareUtils.setDeviceColor(getContext(),mCurrentDevice.type,color);

        DeviceNameConversionUtils.showNametoPowerPicture(mCurrentDevice.type, ivCarType,color);
    }

    @Override
    public void forcedActivateSuccess() {
        LogUtils.w("强制激活功能点", "forcedActivateSuccess:发送激活指令成功");
        // 发送成功
        LogUtils.w("强制激活功能点", "forcedActivateSuccess:发送激活指令成功");
        // 发送激活指令成功
        if (StringUtils.isEmpty(AccountData.requestCountryCode) && address != null) {
            AccountData.requestCountryCode = address.getCountryCode();
        }

        LogUtils.w("强制激活功能点", "forcedActivateSuccess:" + AccountData.requestCountryCode);
        // 上传服务器
        if (address == null) {
            address = getPresenter().getLocationInformation(getContext());
        }
        // The result arrives through requestActivateSuccess, which continues with binding, or
        // through requestActivateFailed.
        getPresenter().requestActivate(mCurrentDevice.sn, address == null ? "CN" : address.getCountryCode(), address == null ? "" : address.getLocality());
    }

    @Override
    public void forcedActivateFailed() {
        LogUtils.w("强制激活功能点", "forcedActivateFailed:发送激活指令失败");
        // 发送失败、
        TextView tv_title_content = activateView.findViewById(R.id.tv_title_content);
        TextView tv_title_content_hint = activateView.findViewById(R.id.tv_title_content_hint);
        BannerViewPager banner = activateView.findViewById(R.id.BannnerViewPager);
        ForcedSmallActivateCircle fac_small_show = activateView.findViewById(R.id.fac_small_show);
        Button btn_cancel_back = activateView.findViewById(R.id.btn_cancel_back);
        Button btn_activate = activateView.findViewById(R.id.btn_activate);
        tv_title_content.setTextColor(getResources().getColor(R.color.txt_red));
        tv_title_content.setText(R.string.activate_failed);
        tv_title_content_hint.setText(R.string.activate_tips_failed);
        int[] activateColor = new int[]{Color.parseColor("#FFE7C7"), Color.parseColor("#FE6347"),
                Color.parseColor("#FFE7C7")};
        fac_small_show.setColors(activateColor, false);
        btn_activate.setVisibility(View.VISIBLE);
        btn_cancel_back.setVisibility(View.VISIBLE);
        btn_cancel_back.setTextColor(getResources().getColor(R.color.view_line2));
        btn_activate.setText(R.string.activate_again);
        //重新激活逻辑
        btn_activate.setOnClickListener(v -> {
            if (!judgeOnSingleClick()) return;

            if (!checkToSet()) return;
            ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isAvailable()) {
                tv_title_content.setText(R.string.study_use_drive_guide);
                tv_title_content_hint.setText(R.string.study_use_activiting);
                tv_title_content.setTextColor(getResources().getColor(R.color.device_manager_car_set_title_color));
                int[] activateColor1 = new int[]{Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"),
                        Color.parseColor("#48DAFA")};
                fac_small_show.setColors(activateColor1, true);

                btn_activate.setVisibility(View.INVISIBLE);
                btn_cancel_back.setVisibility(View.INVISIBLE);
                getPresenter().sendForcedActivate(2);
            } else {
                showActivate(getResources().getString(R.string.activate_net_tips));
            }

        });
        //取消激活
        btn_cancel_back.setOnClickListener((skip) -> {
            showActivate(getResources().getString(R.string.activate_cancel));
        });
    }

    /**
     * Shows the finished state on the large circle. The complete button runs initData before
     * closing the popup.
     */
    private void showForcedActivateSuccess() {
        ForcedActivateCircle fac_show = activateView.findViewById(R.id.fac_show);

        Button btn_cancel_back = activateView.findViewById(R.id.btn_cancel_back);
        Button btn_activate = activateView.findViewById(R.id.btn_activate);
        int[] activateColor1 = new int[]{Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"),
                Color.parseColor("#48DAFA")};
        fac_show.setColors(activateColor1, false);
        btn_activate.setVisibility(View.INVISIBLE);
        btn_cancel_back.setVisibility(View.VISIBLE);
        btn_cancel_back.setText(R.string.study_use_complete);
        btn_cancel_back.setTextColor(getResources().getColor(R.color.text_show));
        btn_cancel_back.setBackgroundResource(R.drawable.icon_bg_btn_show_14);
        btn_cancel_back.setOnClickListener(v -> {
            initData();
            activatePopWindow.dismiss();
        });
    }

    @Override
    public void requestBangdingSuccessful() {
        LogUtils.w("强制激活功能点", "requestBangdingSuccessful:");
        // This must be set before showForcedActivateStatus runs, because that method reads it to
        // show the success text.
        isForcedSuccessful = true;
        ((KtxFragmentMainActivity) getActivity()).setForcedActivate(false);
        // Leaves the forced mode as the popup's complete button does: initData reads the cleared
        // flag, so status reports no longer submit again and the settings are read (ALC).
        initData();
        // activate 0 means the request came from initData or showForcedActivate, where no popup
        // was opened.
        if (mCurrentDevice.carRunState.activate != 0) {
            showForcedActivateStatus();
        } else {
            isCommitQuestActivate = false;
        }
        LogUtils.w("强制激活功能点", "requestBangdingSuccessful:上传更新");
        // Reports the device data to the server after binding, whichever branch was taken above.
        getPresenter().updateDeviceMessage();
    }

    /**
     * Merges two independent events: binding success (isForcedSuccessful) and reaching the last
     * guide page (isStudyFinish). If binding comes first, the success text and the skip link
     * appear. Whichever event arrives second shows the complete button. If study finishes before
     * binding, neither branch runs and the popup stays unchanged.
     */
    public void showForcedActivateStatus() {
        ForcedSmallActivateCircle fac_small_show = activateView.findViewById(R.id.fac_small_show);
        BannerViewPager banner = activateView.findViewById(R.id.BannnerViewPager);
        Button btn_cancel_back = activateView.findViewById(R.id.btn_cancel_back);
        Button btn_activate = activateView.findViewById(R.id.btn_activate);
        TextView tv_skip = activateView.findViewById(R.id.tv_skip);
        TextView tv_title_content = activateView.findViewById(R.id.tv_title_content);
        TextView tv_title_content_hint = activateView.findViewById(R.id.tv_title_content_hint);

        if (isForcedSuccessful) {
            int[] activateColor1 = new int[]{Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"),
                    Color.parseColor("#48DAFA")};
            fac_small_show.setColors(activateColor1, false);
            tv_title_content.setText(R.string.activate_success);
            tv_title_content_hint.setText(R.string.study_use_success);
            tv_title_content.setTextColor(getResources().getColor(R.color.device_manager_car_set_title_color));
        }

        if (isForcedSuccessful && !isStudyFinish) {
            //等待学习结束
            if (tv_skip.getVisibility() == View.GONE) {
                tv_skip.setVisibility(View.VISIBLE);
            }
        } else if (isStudyFinish && isForcedSuccessful) {
            //跳转完成
            int[] activateColor1 = new int[]{Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"),
                    Color.parseColor("#48DAFA")};
            fac_small_show.setColors(activateColor1, false);
            btn_activate.setVisibility(View.INVISIBLE);
            if (tv_skip.getVisibility() == View.VISIBLE) {
                tv_skip.setVisibility(View.GONE);
            }
            btn_cancel_back.setVisibility(View.VISIBLE);
            btn_cancel_back.setText(R.string.study_use_complete);
            btn_cancel_back.setTextColor(getResources().getColor(R.color.text_show));
            btn_cancel_back.setBackgroundResource(R.drawable.icon_bg_btn_show_14);
            // Complete reloads the page through initData, stops the banner loop, then closes the
            // popup.
            btn_cancel_back.setOnClickListener(v -> {
                initData();
                banner.stopLoop();
                activatePopWindow.dismiss();
            });
        }

    }

    @Override
    public void requestActivateSuccess() {
        getPresenter().requestBanding(getContext(), mCurrentDevice.type, mCurrentDevice.sn);
    }

    @Override
    public void requestActivateFailed(int code, String msg) {
        LogUtils.w("强制激活功能点", "requestActivateFailed:请求修改激活失败:" + code);
        if (code == ApiException.NETWORK_ERROR) {
            ToastUtils.showToastView(getContext(), getContext().getString(R.string.net_error));
        } else {
            if (!ResultErrorCode.responseErrorCode(getActivity(), code)) {
                return;
            }
            ToastUtils.showToastView(getContext(), msg);
        }
        // 发送失败、
        if (mCurrentDevice.carRunState.activate == 0) {
            isCommitQuestActivate = false;
            return;
        }

        // The popup path tells the device with command 3, then shows the same failed state and
        // retry handling as forcedActivateFailed.
        getPresenter().sendForcedActivate(3);
        TextView tv_title_content = activateView.findViewById(R.id.tv_title_content);
        TextView tv_title_content_hint = activateView.findViewById(R.id.tv_title_content_hint);

        BannerViewPager banner = activateView.findViewById(R.id.BannnerViewPager);
        ForcedSmallActivateCircle fac_small_show = activateView.findViewById(R.id.fac_small_show);
        Button btn_cancel_back = activateView.findViewById(R.id.btn_cancel_back);
        Button btn_activate = activateView.findViewById(R.id.btn_activate);
        tv_title_content.setTextColor(getResources().getColor(R.color.txt_red));
        tv_title_content.setText(R.string.activate_failed);
        tv_title_content_hint.setText(R.string.activate_tips_failed);
        int[] activateColor = new int[]{Color.parseColor("#FFE7C7"), Color.parseColor("#FE6347"),
                Color.parseColor("#FFE7C7")};
        fac_small_show.setColors(activateColor, false);


        btn_activate.setVisibility(View.VISIBLE);
        btn_cancel_back.setVisibility(View.VISIBLE);
        btn_cancel_back.setTextColor(getResources().getColor(R.color.view_line2));
        btn_activate.setText(R.string.activate_again);
        //重新激活逻辑
        btn_activate.setOnClickListener(v -> {
            if (!judgeOnSingleClick()) return;
            if (!checkToSet()) return;
            ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isAvailable()) {
                tv_title_content.setText(R.string.study_use_drive_guide);
                tv_title_content_hint.setText(R.string.study_use_activiting);
                tv_title_content.setTextColor(getResources().getColor(R.color.device_manager_car_set_title_color));
                int[] activateColor1 = new int[]{Color.parseColor("#48DAFA"), Color.parseColor("#2D4DFF"),
                        Color.parseColor("#48DAFA")};
                fac_small_show.setColors(activateColor1, true);

                btn_activate.setVisibility(View.INVISIBLE);
                btn_cancel_back.setVisibility(View.INVISIBLE);
                getPresenter().sendForcedActivate(2);
            } else {
                showActivate(getResources().getString(R.string.activate_net_tips));
            }
        });
        //取消激活
        btn_cancel_back.setOnClickListener((skip) -> {
            showActivate(getResources().getString(R.string.activate_cancel));
        });
    }

    @Override
    public void freshControlPage(List<DeviceMessageBean> deviceMessageList) {
        // newest 表明当前激活的设备
        for (int i = 0; i < deviceMessageList.size(); i++) {
            DeviceMessageBean deviceMessageBean = deviceMessageList.get(i);
            if (deviceMessageBean.getNewest() == 1) {
                if (deviceMessageBean.getType().equals("device")) {//车辆
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = deviceMessageBean.getUserDeviceInfoDto().getName();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = deviceMessageBean.getPartsCode();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = deviceMessageBean.getUserDeviceInfoDto().getMacAddress();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = deviceMessageBean.getUserDeviceInfoDto().getLatitude();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = deviceMessageBean.getUserDeviceInfoDto().getLongitude();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");

                    ShareUtils.setDeviceColor(getContext(),deviceMessageBean.getUserDeviceInfoDto().getDeviceModel(),String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
                    MyApplication.DEVICE_PAGE = 1;
                    // The run state is replaced by a fresh object that holds only the total
                    // mileage and the power. Power is 0 when no battery data comes back.
                    CarRunState carRunState = new CarRunState();
                    carRunState.totalMileage = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getTotalMileage());
                    if (deviceMessageBean.getUserDeviceInfoDto().getBatteryDto() != null) {
                        carRunState.power = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getBatteryDto().getPower());
                    } else {
                        carRunState.power = 0;
                    }
                    if (deviceMessageBean.getHelmet() != null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = deviceMessageBean.getHelmet().getHelmetCode();
                    }
                    if (deviceMessageBean.getBackpack() != null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = deviceMessageBean.getBackpack().getBackpackSn();
                    }
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = carRunState;
                    // Any unit other than "km" sets ybShowMode 0. Example: "mile" gives 0, and
                    // "km" gives 1.
                    if (!deviceMessageBean.getUserDeviceInfoDto().getUnit().equals("km")) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
                    } else {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
                    }
                    // The model name is matched by substring in this order. Example: a model
                    // containing "ES520" becomes S522T. A model that matches none of the checks is
                    // stored as given, and initData's switch must know that code.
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
                } else if (deviceMessageBean.getType().equals("backpack")) {//背包
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = deviceMessageBean.getBackpack().getBleName();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = deviceMessageBean.getPartsCode();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = deviceMessageBean.getBackpack().getMacAddress();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = deviceMessageBean.getBackpack().getModel();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = deviceMessageBean.isPair();
                    // The backpack and helmet branches also write isNotOwner onto the car object,
                    // not onto their own objects.
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                    MyApplication.DEVICE_PAGE = 5;
                    KReportStateInfo kReportStateInfo = new KReportStateInfo();
                    kReportStateInfo.openState = deviceMessageBean.getBackpack().getBackpackState();
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = kReportStateInfo;
                } else if (deviceMessageBean.getType().equals("helmet")) {//头盔
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = deviceMessageBean.getHelmet().getName();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = deviceMessageBean.getPartsCode();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = deviceMessageBean.getHelmet().getMacAddress();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = deviceMessageBean.getHelmet().getModel();
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode = (deviceMessageBean.getHelmet().getRidingMode());
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery = (deviceMessageBean.getHelmet().getBatteryCapacity());
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime = (deviceMessageBean.getHelmet().getDurationHour());
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState = (deviceMessageBean.getHelmet().getSteeringMode());
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode = (deviceMessageBean.getHelmet().getReturnMode());
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();
                    ShareUtils.setDeviceColor(getContext(),deviceMessageBean.getUserDeviceInfoDto().getDeviceModel(),String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
                    MyApplication.DEVICE_PAGE = 6;
                }
                // Restarts the host so the page matching DEVICE_PAGE is rebuilt, then stops
                // scanning the list.
                backControlView();
                return;
            }
        }
        //没有激活的设备，返回主页
        backMainView();

    }

    @Override
    public void showForcedActivate() {
        if (isForcedActivate && mCurrentDevice.carRunState.lock != 1) {
            if (mCurrentDevice.carRunState.activate == 0) {
                if (!isCommitQuestActivate) {
                    LogUtils.w("强制激活功能点", "showCarStatus(),上传激活接口:" + mCurrentDevice.carRunState.activate);
                    if (address == null) {
                        address = getPresenter().getLocationInformation(getContext());
                    }
                    getPresenter().requestActivate(mCurrentDevice.sn, address == null ? "CN" : address.getCountryCode(), address == null ? "" : address.getLocality());
                    isCommitQuestActivate = true;
                }

            } else {
                showForcedActivateWindow();
            }
        }
    }

    @Override
    public void modifySuccess() {
        ToastUtils.showToastView(getContext(), getResources().getString(R.string.modify_successed));
    }

    @Override
    public void showCarInfo() {
        if (ivModeCut.isSelected()) {
            sportSeekBar.setProgress(mCurrentDevice.carRunState.accMode);
        }
    }

    @Override
    public void lockSuccess(int msgId) {
        if (msgId == CarCmdFlag.CMD_CAR_LOCK) {
            if (mCurrentDevice.carRunState.lock == 1) {
                ToastUtils.showToastView(getContext(), getString(R.string.car_lock));
            } else {
                ToastUtils.showToastView(getContext(), getString(R.string.car_unlock));
            }
        }
    }

    /**
     * Finishes every tracked activity and starts a fresh main activity that connects on its own.
     * overridePendingTransition comes right after startActivity and finish so the slide animation
     * applies to that change.
     */
    private void backControlView() {
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(getContext(), KtxFragmentMainActivity.class);
        intent.putExtra("autoConnect", true);
        startActivity(intent);
        getActivity().finish();
        //左右切换动画
        getActivity().overridePendingTransition(R.anim.from_slide_right, R.anim.out_slide_left);
    }

    /**
     * The same restart as backControlView, but without connecting on its own.
     */
    private void backMainView() {
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(getContext(), KtxFragmentMainActivity.class);
        intent.putExtra("autoConnect", false);
        startActivity(intent);
        getActivity().finish();
        //左右切换动画
        getActivity().overridePendingTransition(R.anim.from_slide_right, R.anim.out_slide_left);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            changeStatusBar(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
    }

    private void changeStatusBar(Configuration newConfig) {
        // Masks the night bits out of uiMode. Day gives a light-mode status bar, and night gives a
        // dark one. An undefined night mode leaves the bar unchanged.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(getActivity(), true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(getActivity(), false, R.color.white);
                break;
        }
    }

    /**
     * Shows the disconnected logo and the riding tag from the current state, then requests the
     * latest ride, which arrives through getHistoryTrack.
     */
    private void judgeConnectStatus() {
        if (isConnect()) {
            gone(ivDisconnectLogo);
        } else {
            visible(ivDisconnectLogo);
        }

        if (mCurrentDevice.isRiding) {
            visible(llRidingTag);
        } else {
            gone(llRidingTag);
        }
        getPresenter().getHistoryRecourd(getActivity());
    }

    @Override
    public void showTvLocationTime(String serverTime) {
        if (serverTime.equals("")) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tvLocaionTime.setText(sdf.format(date));

        } else {
            long lc = 0;
            lc = TimerUtil.getStringToDate(serverTime, "yyyy-MM-dd HH:mm:ss");
            Date date = new Date(lc);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tvLocaionTime.setText(sdf.format(date));
        }
    }

    private void sendTimerConfig() {
        // The timer configuration is sent only over an existing connection.
        if (isConnect()) {
            getPresenter().sendStartTimerSendConfigCmd();
        }
    }

    private void goToAutoConnect() {
        // If not connected and isAutoConnect is set, the flag is consumed, a connection is marked
        // pending, and the code either scans (no stored MAC) or connects directly. If already
        // connected but not yet marked connected here, the car list is refetched unless the host's
        // last page is 3 or 4.
        if (!isConnect()) {
            if (isAutoConnect) {
                isConnect = true;
                isAutoConnect = false;
                if (mCurrentDevice.macAddress == null || mCurrentDevice.macAddress.equals("")) {
                    // 没有保存的MAC地址，先扫描
                    getPresenter().startScaning(getActivity());
                } else {
                    getPresenter().goToConnect(getActivity(), mCurrentDevice);
                }
            }
        } else {
            if (!isConnected) {
                if (((KtxFragmentMainActivity) getActivity()).getLastPage() != 3 && ((KtxFragmentMainActivity) getActivity()).getLastPage() != 4)
                    getPresenter().getUserCarListDate(false);
            }
        }
    }

    @Override
    public boolean isConnect() {
        return mCurrentDevice.isConnected;
    }

    @Override
    public void showTitleAndPower() {
        tvCarName.setText(mCurrentDevice.name);
        DeviceNameConversionUtils.showNametoPowerPicture(mCurrentDevice.type, ivCarType,ShareUtils.getDeviceColor(getContext()));
    }

    @Override
    public void showTotalMillageAndSurplusAndPower() {
        if (mCurrentDevice.carRunState.chargeFlag == 1) {
            if (!isCharging && !isForcedActivate) {
                showBatteryRecharge();
                isCharging = true;
            }
            new Handler().postDelayed(() -> {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }, 3000);
        } else {
            isCharging = false;
        }
        mCarControl.showTotalMillageAndSurplusAndPower(tvSurplusMile, tvTotalMile, tvBatterryMessage, ivPower);
    }

    @Override
    public void showCarStatus() {
        mCarControl.showCarStatus();
    }

    @Override
    public void goToCheckPage() {
        if (isConnect()) {
            if ((mCurrentDevice.type.equals("A010T") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("S020T") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("S020H") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("S010T") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("S010H") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("A014T") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("A015T") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("S030H") && mCurrentDevice.carRunState.lock == 1) ||
                    (mCurrentDevice.type.equals("S030T") && mCurrentDevice.carRunState.lock == 1)) {
                ToastUtils.showToastView(getActivity(), getString(R.string.check_tip));
            } else {
                Intent intent = new Intent(getContext(), VehicleCheckAcitivity.class);
                startActivity(intent);
            }
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
        }
    }

    @Override
    public void showMapInformation(Float lat, Float lon, String stringDateTime) {
        showGaodePostion((double) lat, (double) lon);
        mCurrentDevice.lastTime = TimerUtil.dataOne(stringDateTime);
        showTvLocationTime(stringDateTime);
    }

    @Override
    public void showSetDeviceColor(String color)	 {

        ShareUtils.setDeviceColor(getContext(),mCurrentDevice.type ,color);
    }


    @Override
    public void updateMillageUnit() {
        visible(tvTotalUnit);
        switch (mCurrentDevice.reportInfo.carConfig.ybShowMode) {//0-英里 1-公里
            case 0:
                tvSpeedUnit.setText("mile");
                tvTotalUnit.setText("mile");
                break;
            case 1:
                tvSpeedUnit.setText("km");
                tvTotalUnit.setText("km");
                break;
        }
        showTotalMillageAndSurplusAndPower();
    }

    //弹出硬件更新提示
    @Override
    public void showHardUpdateDialog(List<HardVersion> dataBeanList) {
        if (!((KtxFragmentMainActivity) getActivity()).isMustUpdate()) {
            if (updataDialog != null && updataDialog.isShowing()) {
                return;
            }
            updataDialog = new UpdataDialog(getActivity(), dataBeanList);
            updataDialog.setCanceledOnTouchOutside(false);
            updataDialog.setUpdataListener((dataBean, fileInfo) -> {
                chosenVersion = dataBean;
                chosenFileInfo = fileInfo;
                // Request code 1002 must match the one checked in onRequestPermissionsResult. The
                // chosen version and file are kept in chosenVersion and chosenFileInfo so the grant
                // callback can still start the upgrade after the dialog is gone.
                if (!CheckPermissionUtils.hasWriteOrReadPermission(this.getContext())) {
                    // 申请WRITE_EXTERNAL_STORAGE权限
                    ActivityCompat.requestPermissions(this.getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1002);
                } else {
                    updateVersion();
                }
                updataDialog.dismiss();

            });
            updataDialog.show();
        }
    }

    @Override
    public void gotoSTUploadActivity(HardVersion bean) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.url = bean.getLoadUrl();
        fileInfo.size = bean.getSize();
        String filename = null;
        String[] arr = bean.getLoadUrl().split("/");
        if (arr.length > 0) {
            String last = arr[arr.length - 1];
            if (!StringUtils.isEmpty(last) && (last.endsWith(".zip") || last.endsWith(".bin"))) {
                filename = last;
            }
        }
        if (StringUtils.isEmpty(filename)) {
            filename = "base.zip";
        }
        fileInfo.localPath = getActivity().getFilesDir().getAbsolutePath() +
                FileManager.UPGRADE_DIR + filename;
        Intent intent = new Intent(getActivity(), DeviceUpdateActivity.class);
        intent.putExtra("type", bean.getType());
        intent.putExtra("fileinfo", fileInfo);
        startActivity(intent);
    }

    /**
     * The upgrade starts only when speed is below 4. Without a chosen file, it shows a failure
     * toast instead. A speed of 4 or more shows the riding warning.
     */
    public void updateVersion() {
        if (mCurrentDevice.carRunState.speed < 4) {
            if (null != chosenFileInfo) {
                Intent intent = new Intent(getActivity(), DeviceUpdateActivity.class);
                intent.putExtra("type", chosenVersion.getType());
                intent.putExtra("fileinfo", chosenFileInfo);
                startActivity(intent);
            } else {
                ToastUtils.showToastView(getActivity(), getString(R.string.upgrade_fail));
            }
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.sport_not_upgrade));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            // 判断权限是否已经授予
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateVersion();
            } else {
                ToastUtils.showToastView(getContext(), getString(R.string.permission));
            }
        }
    }

    @Override
    public void getH5UrlSuccessful(String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void getScanConnect() {
        isScan = true;
        getPresenter().startScaning(getActivity());
    }

    @Override
    public void happenSwitchCarEvent() {
        isConnected = true;
        initData();
    }

    @Override
    public void updateSuccessful() {
        if (updataDialog != null && updataDialog.isShowing()) {
            updataDialog.dismiss();
        }
    }

    @Override
    public void getScanResult(OKAIDevice device) {//获取到扫描到的设备,获取到后立刻链接
        getPresenter().stopScaning();
        isScan = false;
        mCurrentDevice.device = device.device;
        isConnect = true;
        getPresenter().goToConnect(getActivity(), device);
    }

    @Override
    public void connectSuccessful() {//连接成功后必须要在主页上显示对应的device
        isConnect = false;
        isConnected = true;
        initData();
    }

    @Override
    public void connectFail() {
        isConnect = false;
        judgeConnectStatus();
        ToastUtils.showToastView(getActivity(), getString(R.string.connect_failed));
    }

    @Override
    public void disConnect() {
        if (aMap != null) {
            aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }
        isConnect = false;
        mCurrentDevice.isRiding = false;
        judgeConnectStatus();
        showGaodePostion(mCurrentDevice.latitude, mCurrentDevice.longitude);
    }

    @Override
    public void showSTDialog() {
        STdialog dialog = new STdialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnClickConfirmListener(() -> {
            dialog.dismiss();
            getPresenter().getBlueWareVersion();
        });
        dialog.show();
    }

    @Override
    public void showError(int code, String msg) {
        if (code == 100006) {
            getPresenter().disConnect();
        }
    }

    @Override
    public void showDialog(String msg) {
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(getActivity(), msg);
            loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
        LoadDialog.closeDialog(loadDialog);
    }


    //显示电池充电动画
    private void showBatteryRecharge() {
        try {
            View customerView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_battery_anim, null);
            ImageView iv_delete = customerView.findViewById(R.id.iv_delete);
            ImageView ivAnim = customerView.findViewById(R.id.iv_anim);
            popupWindow = new PopupWindow();
            //设置View
            popupWindow.setContentView(customerView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            iv_delete.setOnClickListener(view -> {
                popupWindow.dismiss();
            });
            AnimationSet as_color = new AnimationSet(false);
            RotateAnimation progress_mram_outer_ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            progress_mram_outer_ra.setDuration(2000);
            progress_mram_outer_ra.setFillAfter(false);// 不停留在旋转后的位置
            progress_mram_outer_ra.setRepeatCount(Animation.INFINITE);// 循环播放
            progress_mram_outer_ra.setInterpolator(new LinearInterpolator());// 使用线性均匀插补器
            ScaleAnimation progress_mram_outer_sa = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            progress_mram_outer_sa.setDuration(2000);
            progress_mram_outer_sa.setRepeatCount(Animation.INFINITE);
            AlphaAnimation progress_mram_outer_aa = new AlphaAnimation(
                    0.0f, 1.0f);
            progress_mram_outer_aa.setDuration(2000);
            progress_mram_outer_aa.setFillAfter(true);// 停留在动画结束的位置
            as_color.addAnimation(progress_mram_outer_ra);
            ivAnim.startAnimation(as_color);
            //设置可以获取焦点
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(() -> {
                as_color.cancel();
                WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getActivity().getWindow().setAttributes(attributes);
            });
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            attributes.alpha = 0.5f;
            getActivity().getWindow().setAttributes(attributes);

            popupWindow.showAtLocation(customerView, Gravity.CENTER, 0, 0);
            popupWindow.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickLock() {
        if (!mCurrentDevice.isConnected) {
            ToastUtils.showToastView(getContext(), getString(R.string.car_connect_dis));
            return;
        }
        if (mCurrentDevice.carRunState.chargeFlag == 1) {
            ToastUtils.showToastView(getContext(), getString(R.string.charging_disconnect));
            return;
        }
        if ((mCurrentDevice.type.equals("S020T") && mCurrentDevice.carRunState.lock == 1) ||
                (mCurrentDevice.type.equals("S010T") && mCurrentDevice.carRunState.lock == 1) ||
                (mCurrentDevice.type.equals("S010H") && mCurrentDevice.carRunState.lock == 1) ||
                (mCurrentDevice.type.equals("S020H") && mCurrentDevice.carRunState.lock == 1) ||
                (mCurrentDevice.type.equals("S030H") && mCurrentDevice.carRunState.lock == 1) ||
                (mCurrentDevice.type.equals("S030T") && mCurrentDevice.carRunState.lock == 1)) {
            ToastUtils.showToastView(getActivity(), getString(R.string.lock_tips));
            return;
        }
        if (mCurrentDevice.carRunState.carLock == 0) {
            showConfimDialog(true);
        } else {
            getPresenter().sendOtherLockCar();
        }

    }

    @Override
    public void clickStartingUp() {
        if (!mCurrentDevice.isConnected) {
            ToastUtils.showToastView(getContext(), getString(R.string.car_connect_dis));
            return;
        }
        if (mCurrentDevice.carRunState.chargeFlag == 1) {
            ToastUtils.showToastView(getContext(), getString(R.string.charging_disconnect));
            return;
        }
        if (mCurrentDevice.carRunState.lock == 0) {
            showConfimDialog(false);
        } else {
            getPresenter().sendES200AndES500LockCar();
        }
    }

    /**
     * The confirm button checks the singleton again, because the state can change while the dialog
     * is open. It refuses when the vehicle is disconnected or when speed is above 0. isLock
     * selects which command is sent.
     */
    public void showConfimDialog(boolean isLock) {
        if (isConnect()) {
            CarOpenConfimDialog dialog = new CarOpenConfimDialog(getActivity());
            dialog.setOnClickCancelListener(new CarOpenConfimDialog.OnClickCancelListener() {
                @Override
                public void cancel() {
                    dialog.dismiss();
                }

                @Override
                public void confirm() {
                    if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                        ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
                        return;
                    }
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.speed > 0) {
                        ToastUtils.showToastView(getActivity(), getString(R.string.riddint_status_open));
                        return;
                    }
                    if (!isLock) {
                        getPresenter().sendES200AndES500LockCar();
                    } else {
                        getPresenter().sendOtherLockCar();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The custom text is set only for the startup case, after show(). The lock case keeps
            // the dialog's own text.
            if (!isLock) {
                dialog.setDialog_content(getResources().getString(R.string.confirm_car_close_robot));
            }
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
        }
    }

    @Override
    public void clickShowSportsMode(boolean isSupportBoost) {
        if (isConnect()) {
            ivModeCut.setSelected(true);
            View sport_mode_adjuster_gear = LayoutInflater.from(getActivity()).inflate(R.layout.pop_gear_adjust, null, false);
            int width = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 20);
            final int[] location = new int[2];
            ivModeCut.getLocationOnScreen(location);
            CustomPopWindow customPopWindow = new CustomPopWindow.Builder(getActivity())
                    .setView(sport_mode_adjuster_gear)
                    .setBackGroundLevel(0.8f)
                    .setWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnClickListener(new CustomPopWindow.ViewInterFace() {
                        @Override
                        public void getChildView(View view, int layoutResId, PopupWindow popupWindow) {

                            SharpView sharpView = view.findViewById(R.id.sharp_view);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sharpView.getLayoutParams();
                            layoutParams.leftMargin = location[0] + ScreenUtils.dip2px(getActivity(), 12);
                            sharpView.setLayoutParams(layoutParams);

                            sportSeekBar = view.findViewById(R.id.seekbar);
                            sportSeekBar.initData(false, isSupportBoost);
                            sportSeekBar.setProgress(mCurrentDevice.carRunState.accMode);
                            // Each touch sends the mode at once. If the vehicle does not answer,
                            // sendMessageTimerOut with code 7 moves the bar back.
                            sportSeekBar.setResponseOnTouch(progress -> {
                                getPresenter().sendCutMode(getActivity(), progress);
                            });
                        }
                    }).setOutSideTouchable(true).creat();

            customPopWindow.setOnDismissListener(() -> {
                ivModeCut.setSelected(false);
            });
            customPopWindow.showAtLocation(sport_mode_adjuster_gear, Gravity.TOP, 0, location[1] + (ivModeCut.getMeasuredHeight() - ScreenUtils.dip2px(getActivity(), 22)));
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
        }
    }

    @Override
    public void clickEnergyRecylce() {
        ToastUtils.showToastView(getActivity(), getString(R.string.recycle_tip));
    }

    @Override
    public void clickFindCar() {
        if (isConnect()) {
            getPresenter().sendSearchCar();
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
        }
    }

    @Override
    public void clickshowDriveMode() {
        if (isConnect()) {
            ivDriveMode.setSelected(true);
            View sport_mode_adjuster_gear = LayoutInflater.from(getActivity()).inflate(R.layout.pop_gear_adjust, null, false);
            int width = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 20);
            final int[] location = new int[2];
            ivDriveMode.getLocationOnScreen(location);
            CustomPopWindow customPopWindow = new CustomPopWindow.Builder(getActivity())
                    .setView(sport_mode_adjuster_gear)
                    .setBackGroundLevel(0.8f)
                    .setWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnClickListener(new CustomPopWindow.ViewInterFace() {
                        @Override
                        public void getChildView(View view, int layoutResId, PopupWindow popupWindow) {
                            SharpView sharpView = view.findViewById(R.id.sharp_view);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sharpView.getLayoutParams();
                            layoutParams.leftMargin = location[0] + ScreenUtils.dip2px(getActivity(), 12);
                            sharpView.setLayoutParams(layoutParams);
                            driveSeekbar = view.findViewById(R.id.seekbar);
                            driveSeekbar.initData(true, false);
                            driveSeekbar.setProgress(mCurrentDevice.carRunState.driveingMode);
                            // 充电中不允许切换驾驶模式
                            driveSeekbar.setResponseOnTouch(progress -> {
                                // While charging, the bar snaps back to the current mode and
                                // nothing is sent.
                                if (mCurrentDevice.carRunState.chargeFlag == 1) {
                                    driveSeekbar.setProgress(mCurrentDevice.carRunState.driveingMode);
                                    ToastUtils.showToastView(getContext(), getString(R.string.charging_disconnect));
                                    return;
                                }
                                getPresenter().sendSetDriveMode(getActivity(), progress);
                            });
                        }
                    }).setOutSideTouchable(true).creat();

            customPopWindow.setOnDismissListener(() -> {
                ivDriveMode.setSelected(false);
            });
            customPopWindow.showAtLocation(sport_mode_adjuster_gear, Gravity.TOP, 0, location[1] + (ivDriveMode.getMeasuredHeight() - ScreenUtils.dip2px(getActivity(), 22)));
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
        }
    }

    @Override
    public void clickPopBatteryLock() {
        if (isConnect()) {
            getPresenter().sendOpenBatteryLock();
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
        }
    }

    @Override
    public void clickHeadLight() {
        if (isConnect()) {
            getPresenter().sendOpenCloseHeadLight(mCurrentDevice.carRunState.ledState == 1 ? 0 : 1);
        } else {
            ToastUtils.showToastView(getActivity(), getString(R.string.car_connect_dis));
        }
    }

    /**
     * Clears any previous overlay. The new guide is posted to ivCarType's queue so it runs later,
     * when ivCarType's width, which getXOffset reads, is available. The shown flag is stored at
     * once, before the guide appears.
     */
    private void showGuideView(String type) {
        if (guide != null) {
            guide.dismiss();
            guide.clear();
        }
        ivCarType.post(() -> {
            showGuideBuilder();
        });
        ShareUtils.setShowDeviceColorGuideConfig(getContext(), type, 1);
    }

    /**
     * Highlights ivCarType and attaches the color selection hint, shifted left by half the view
     * width and down by 100. The guide closes on touch, and its dismiss callback clears it.
     */
    private void showGuideBuilder() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(ivCarType)
                .setAlpha(150)
                .setAutoDismiss(true)
                .setOverlayTarget(true)
                .setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {
                        guide.dismiss();
                        guide.clear();
                    }
                })
                .addComponent(new Component() {
                    @Override
                    public View getView(LayoutInflater inflater) {
                        LinearLayout ll = (LinearLayout) inflater
                                .inflate(R.layout.guide_select_device_color, null);
                        return ll;
                    }

                    @Override
                    public int getAnchor() {
                        return 3;
                    }

                    @Override
                    public int getFitPosition() {
                        return 16;
                    }

                    @Override
                    public int getXOffset() {
                        return -ivCarType.getWidth() / 2;
                    }

                    @Override
                    public int getYOffset() {
                        return 100;
                    }
                });
        guide = builder.createGuide();
        guide.show(getActivity());
    }

    @Override
    public void complete() {

    }

    @Override
    public float getSizeInDp() {
        return 812;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void gotoStUploadFail() {

    }

    @Override
    public void getUserDateSuccessful() {
    }

}
