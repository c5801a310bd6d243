/*
 * Shows and controls a helmet's rear light. Four tabs (mode, color, brightness, brake pattern)
 * switch a ViewPager of inflated page layouts, and the adapter for those pages calls back into
 * this fragment through HelmetAfteLightSet. The send* methods check reachability with
 * beforeDealOperate and then issue commands through the presenter. The Look* methods update the
 * LedShowView preview and the helmet image. When the car or helmet is not ready, a toast is shown,
 * and a delayed runnable closes all activities except KtxFragmentMainActivity and posts a PageJump
 * event.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.TabEntity;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.HelmetAfteLightSet;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelemetRealLightContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.HelemetRealLightPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetUserDefinedActivity;
import com.elrofen.app.blecontrol.view.adapter.AfterPagerAdapter;
import com.elrofen.app.blecontrol.view.custom.LedShowView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HelmetAfterFragment extends BaseMvpFragment<HelemetRealLightPresenter, HelemetRealLightContract.View>
        implements HelemetRealLightContract.View, HelmetAfteLightSet {
    @BindView(R.id.tab_layout)
    CommonTabLayout tabLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    @BindView(R.id.iv_helmet_after)
    ImageView ivHelmetAfter;
    @BindView(R.id.lsv)
    LedShowView ledShowView;
    @BindView(R.id.tv_user_defined)
    TextView tvUserDefined;

    /**
     * Created in initData with this fragment as its callback; refreshData tells it which page to
     * redraw.
     */
    private AfterPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab, 0 to 3; tab 3 is the brake tab, where the preview is hidden.
     */
    private int mCurrentPage = 0;
    private Dialog loadDialog;
    /**
     * Copied from reportInfo.rearLight and refreshed just before each color command.
     */
    private int mCurrentLight;
    /**
     * Mode last recorded for the mode tab; 5 means user-defined, which selects the text button
     * instead of animating the preview.
     */
    private int mCurrentPostion = 0;
    /**
     * Brake pattern shown on tab 3: 0 picks a hollow triangle, any other value a filled one.
     */
    private int mCurrentBrakePicture = 0;
    /**
     * Helmet object fetched once in initData; later reads of reportInfo see whatever it holds at
     * that moment.
     */
    private HelemetDevice device;
    /**
     * Replaced in initData with localized strings; its length sets the number of tabs.
     */
    private String[] mTitles = {"氛围灯", "颜色", "亮度", "刹车图案"};

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected HelemetRealLightPresenter creatPresenter() {
        return new HelemetRealLightPresenter();
    }

    @Override
    protected void findView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    protected void initData() {
        // The titles must keep the same order as the four pages inflated below, because a tab
        // index is used directly as the pager index.
        mTitles = new String[]{getResources().getString(R.string.atmosphere),
                getResources().getString(R.string.helmet_after_color),
                getResources().getString(R.string.helmet_after_brightness),
                getResources().getString(R.string.helmet_after_brake)
        };

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabLayout.setTabData(mTabEntities);
        List<View> pagers = new ArrayList<>();
        pagers.add(LayoutInflater.from(getContext()).inflate(R.layout.layout_helmet_after_set_mode, null));
        pagers.add(LayoutInflater.from(getContext()).inflate(R.layout.layout_helmet_light_set_color, null));
        pagers.add(LayoutInflater.from(getContext()).inflate(R.layout.layout_helmet_light_set_luminance, null));
        pagers.add(LayoutInflater.from(getContext()).inflate(R.layout.layout_helmet_light_set_break, null));
        pagerAdapter = new AfterPagerAdapter(pagers, this);
        // Reads the starting light value, brake pattern, color and mode from the helmet's last
        // report, so the preview matches the device when first shown.
        device = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        mCurrentLight = device.reportInfo.rearLight;
        mCurrentBrakePicture = device.reportInfo.warningState;
        // The stored rear color goes through ColorUtils.reductionColorLight and gets a leading '#'
        // so that Color.parseColor can read it.
        lookAfterLightColor(Color.parseColor("#" + ColorUtils.reductionColorLight(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor)));
        LookfterLightMode(device.reportInfo.rearDriveState);
    }

    /**
     * Stops the preview animation while the fragment is hidden. When it is shown again, the
     * animation restarts under the same rules as getCurrentLightPage.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden){
            if (ledShowView.isAnim()) {
                ledShowView.endAnim();
            }
        } else {
            // On the brake tab the preview is GONE, so no animation is restarted there.
            // The user-defined mode (5) is never animated, as in getCurrentLightPage.
            if(mCurrentPage != 3 && (mCurrentPage == 0 ? mCurrentPostion : device.reportInfo.rearDriveState) != 5){
                if(!ledShowView.isAnim()) ledShowView.startAnim();
            }
        }
    }

    @Override
    protected void initView() {
        tabLayout.setCurrentTab(0);
        // Selecting a tab records it as mCurrentPage, moves the pager to the same index and
        // rebuilds the preview for that page.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mCurrentPage = position;
                mViewPager.setCurrentItem(position);
                getCurrentLightPage(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mViewPager.setAdapter(pagerAdapter);
        // A limit of 4 is more than the 3 neighbours any page can have, so all four page views
        // stay alive across tab switches.
        mViewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void LookfterLightMode(int currentMode) {
        mCurrentPostion = currentMode;
        if (currentMode == 5) {
            tvUserDefined.setSelected(true);
        } else {
            tvUserDefined.setSelected(false);
            ledShowView.changeMode(currentMode);
            ledShowView.startAnim();
        }

    }

    @Override
    public void sendShowAfterLightMode(int model) {
        // On failure, beforeDealOperate has already shown a toast and scheduled the jump, so
        // nothing is sent.
        if (!beforeDealOperate()) {
            return;
        }
        getPresenter().sendRealRidingPicture(getActivity(), model);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_helmet_after;
    }

    @Override
    public void getCurrentLightPage(int position) {
        if (position != 0) {
            ViewUtils.hideView(tvUserDefined);
        } else {
            ViewUtils.showView(tvUserDefined);
        }
        if (position == 3) {
            if (ledShowView.isAnim()) {
                ledShowView.endAnim();
            }
            ledShowView.setVisibility(View.GONE);
            LookBrakePictureMode(mCurrentBrakePicture);
        } else {
            ledShowView.setVisibility(View.VISIBLE);
            if (position != 0) {
                if (device.reportInfo.rearDriveState == 5) {
                    tvUserDefined.setSelected(true);
                } else {
                    tvUserDefined.setSelected(false);
                    ledShowView.changeMode(device.reportInfo.rearDriveState);
                    ledShowView.startAnim();
                }
            } else {
                if (mCurrentPostion == 5) {
                    tvUserDefined.setSelected(true);
                } else {
                    tvUserDefined.setSelected(false);
                    ledShowView.changeMode(mCurrentPostion);
                    ledShowView.startAnim();
                }
            }

            // Restores the rear light image that tab 3 replaced with a triangle.
            ivHelmetAfter.setImageResource(R.mipmap.icon_helmet_light_after);
        }
    }

    @Override
    public void showError(int errorCode, String msg) {

    }

    @Override
    public void showCurrentColor(int currentMode) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void lookAfterLightColor(int color) {
        // Only the preview changes here; nothing is sent to the device.
        ledShowView.setColor(color);
    }

    @Override
    public void sendAfterChangeColor(int color) {
        if (!beforeDealOperate()) {
            return;
        }
        // While showMode is 4, no color command is sent and the rain tips toast is shown instead.
        if (device.reportInfo.showMode == 4) {
            ToastUtils.showToastView(getActivity(), getString(R.string.helmet_after_rain_tips));
        } else {
            mCurrentLight = device.reportInfo.rearLight;
            // The color is converted with ColorUtils.int2Hex and sent together with the current
            // rearLight value.
            getPresenter().sendRealLightColorCmd(getActivity(), mCurrentLight, ColorUtils.int2Hex(color));
        }

    }


    @Override
    public void sendAfterChangeLuminanceMode(int currentMode) {
        if (!beforeDealOperate()) {
            return;
        }
        // The chosen brightness mode is sent along with the currently reported rearDriveColor.
        getPresenter().sendRealLightBrightCmd(getActivity(), currentMode, device.reportInfo.rearDriveColor);
    }

    @Override
    public void LookBrakePictureMode(int currentMode) {
        mCurrentBrakePicture = currentMode;
        if (currentMode == 0) {
            if (ShareUtils.getDeviceColor(getContext()).equals("1")) {
                ivHelmetAfter.setImageResource(R.mipmap.icon_helmet_hollow_triangle_black);
            } else {
                ivHelmetAfter.setImageResource(R.mipmap.icon_helmet_hollow_triangle);
            }

        } else {
            if (ShareUtils.getDeviceColor(getContext()).equals("1")) {
                ivHelmetAfter.setImageResource(R.mipmap.icon_helmet_filled_triangle_black);
            } else {
                ivHelmetAfter.setImageResource(R.mipmap.icon_helmet_filled_triangle);
            }
        }
    }

    @Override
    public void sendBrakePictureMode(int model) {
        if (!beforeDealOperate()) {
            return;
        }
        getPresenter().sendRealBrakePicture(getActivity(), model);
    }

    @OnClick(R.id.tv_user_defined)
    public void jumpUserDefinedView() {
        if (!beforeDealOperate()) {
            return;
        }
        if (!SystemUtils.hasRepeatedClicks()) {
            return;
        }
        if (device.reportInfo.rearDriveState != 5) {
            getPresenter().sendRealRidingPicture(getActivity(), 5);
        }
        tvUserDefined.setSelected(true);
        Intent intent = new Intent(getActivity(), HelmetUserDefinedActivity.class);
        startActivity(intent);
    }

    @Override
    public void showDialog(String msg) {
        // A new loading dialog is created only when none exists or the last one is no longer
        // showing, so repeated calls while one is visible don't stack dialogs.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(getActivity(), msg);
        }

    }

    @Override
    public void hideDialog() {
        // Closes the dialog that showDialog last created; the field keeps its reference.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void sendMessageTimerOut(int cmd) {
        // The timeout toast appears only when the connection check passes; otherwise the check's
        // own toast is shown.
        if (!beforeDealOperate()) {
            return;
        }

        ToastUtils.showToastView(getContext(), getString(R.string.send_timeout));

    }

    @Override
    public void refreshData() {
        pagerAdapter.setRefreshPage(mCurrentPage);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void disConnect() {
        if (!beforeDealOperate()) {
            return;
        }
        ToastUtils.showToastView(getContext(), getString(R.string.connect_dis));
    }

    /**
     * Returns true only when commands may be sent. With DEVICE_PAGE 1, the current car must be
     * connected, must not be locked (lock == 1 fails) and must report the helmet as connected;
     * otherwise the helmet itself must be connected. Each failure shows a toast, sets page
     * (DEVICE_PAGE, or 6 for the helmet case) and schedules the jump.
     */
    private boolean beforeDealOperate() {
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                ToastUtils.showToastView(getContext(), getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                ToastUtils.showToastView(getContext(), getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            } else if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
                ToastUtils.showToastView(getContext(), getString(R.string.helement_state_disconn));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
        } else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                ToastUtils.showToastView(getContext(), getString(R.string.helement_state_disconn));
                page = 6;
                scheduleJump();
                return false;
            }
        }
        return true;
    }
    /**
     * Set just before scheduleJump, so the runnable posts the most recent target page.
     */
    private int page = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper: closes every activity except KtxFragmentMainActivity, then posts
     * PageJump with the current page.
     */
    private Runnable mRunnable = () -> {
        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
        EventBus.getDefault().post(new PageJump(page));
    };

    private void scheduleJump() {
        // Removing first means repeated failures within 2000 ms push the jump back instead of
        // queuing several; only the last one fires.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    public void onDestroy() {
        // Drops a pending jump so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }
}
