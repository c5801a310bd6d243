/*
 * Screen for setting the helmet's front light, with three pages (mode, colour, brightness) in a
 * ViewPager under a CommonTabLayout and a FrontLedView preview. initData builds the tab titles and
 * the three pages, hands them to LightPagerAdapter with this fragment as the HelmetLightHeadSet,
 * and reads the current helmet's reported state. initView then draws the preview from that state
 * and keeps the tab and the pager in step. The page callbacks pass through beforeDealOperate and
 * then to the presenter, which answers through the contract's View methods. When the checks fail,
 * a toast is shown and a jump back to the main activity is scheduled two seconds later.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.TabEntity;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.HelmetLightHeadSet;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelemetHeadLightContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.HelemetHeadLightPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.adapter.LightPagerAdapter;
import com.elrofen.app.blecontrol.view.custom.FrontLedView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 头灯设置
 */
public class HelmetLightFragment extends BaseMvpFragment<HelemetHeadLightPresenter, HelemetHeadLightContract.View>
        implements HelemetHeadLightContract.View, HelmetLightHeadSet {
    @BindView(R.id.tab_layout)
    CommonTabLayout tabLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    @BindView(R.id.iv_helmet_riding)
    ImageView ivHelmetRiding;
    @BindView(R.id.flv)
    FrontLedView flv;
    private LightPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab and page, 0 to 2; both listeners update it and refreshData passes
     * it to the adapter.
     */
    private int mCurrentPostion = 0;
    /**
     * The mode last shown in the preview, which the mode page shows again when the user returns.
     */
    private int mCurrentMode;
    private Dialog loadDialog;
    /**
     * Brightness level sent along with colour commands; it starts from the reported frontLight and
     * is replaced by each brightness choice as soon as it is sent.
     */
    private int mCurrentLight;
    private String mTitles[] = {"模式", "颜色", "亮度"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Helmet fetched in initData; initView and the send methods read its reportInfo, so initData
     * must run before them.
     */
    private HelemetDevice device;

    @Override
    protected HelemetHeadLightPresenter creatPresenter() {
        return new HelemetHeadLightPresenter();
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_helmet_light;
    }

    @Override
    protected void findView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    protected void initData() {
        // Titles must stay in the same order as the pages added below, since a tab index is used
        // directly as a page index.
        mTitles = new String[]{getString(R.string.mode), getString(R.string.helmet_after_color),
                getString(R.string.helmet_after_brightness)};
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabLayout.setTabData(mTabEntities);
        List<View> viewList = new ArrayList<>();
        // The pages are inflated without a parent; the adapter receives them together with this
        // fragment as its HelmetLightHeadSet.
        viewList.add(LayoutInflater.from(getContext()).inflate(R.layout.layout_helmet_light_set, null));
        viewList.add(LayoutInflater.from(getContext()).inflate(R.layout.layout_helmet_light_set_color, null));
        viewList.add(LayoutInflater.from(getContext()).inflate(R.layout.layout_helmet_light_set_luminance, null));
        pagerAdapter = new LightPagerAdapter(viewList, this);
        device = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        mCurrentLight = device.reportInfo.frontLight;
    }

    @Override
    protected void initView() {
        // A stored device colour of "1" selects the black riding image; any other value selects
        // the default one.
        if (ShareUtils.getDeviceColor(getContext()).equals("1")) {
            ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_riding_sun_black);
        } else {
            ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_riding_sun);
        }
        // An empty reported colour leaves the preview colour as it is; otherwise the value is
        // converted by ColorUtils and prefixed with '#' for Color.parseColor, which throws on a
        // string it cannot read.
        if (!StringUtils.isEmpty(device.reportInfo.frontDriveColor)) {
            showCurrentColor(Color.parseColor("#" + ColorUtils.reductionColorLight(device.reportInfo.frontDriveColor)));
        }
        tabLayout.setCurrentTab(0);
        // Starts the preview in the reported drive mode and records that mode in mCurrentMode.
        LookShowLightMode(device.reportInfo.frontDriveState);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap moves the pager, and a swipe (below) moves the tab, so tab, page and
                // preview end up agreeing either way.
                mCurrentPostion = position;
                mViewPager.setCurrentItem(position);
                getCurrentLightPage(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // With only three pages, a limit of 3 keeps all of them alive, so their inflated views
        // survive page switches.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPostion = position;
                tabLayout.setCurrentTab(position);
                getCurrentLightPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The preview animation is stopped while the fragment is hidden and restarted when it is
        // shown again; the isAnim checks avoid ending or starting it twice.
        if (hidden) {
            if (flv.isAnim()) {
                flv.endAnim();
            }
        } else {
            if (!flv.isAnim()) {
                flv.startAnim();
            }
        }
    }

    @Override
    public void showError(int errorCode, String msg) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void LookShowLightMode(int mode) {
        // Only changes the preview; nothing is sent to the helmet here.
        mCurrentMode = mode;
        flv.changeMode(mode);
        flv.startAnim();
    }

    @Override
    public void sendShowLightMode(int mode) {
        // Returns quietly once beforeDealOperate has shown its toast and scheduled the jump.
        if (!beforeDealOperate()) return;
        getPresenter().sendLightModeInstrction(getActivity(), mode);
    }

    /**
     * Off the mode page, the preview shows the mode the device last reported. On it, the mode
     * last shown there.
     */
    @Override
    public void getCurrentLightPage(int currentPage) {
        if (currentPage != 0) {
            flv.changeMode(device.reportInfo.frontDriveState);
        } else {
            flv.changeMode(mCurrentMode);
        }
    }

    @Override
    public void sendChangeColor(int color) {
        if (!beforeDealOperate()) return;
        // When showMode is 4, a tip is shown and nothing is sent; otherwise the colour goes out as
        // hex together with the current brightness.
        if (device.reportInfo.showMode == 4) {
            ToastUtils.showToastView(getActivity(), getString(R.string.helmet_after_rain_tips));
            return;
        }
        getPresenter().sendLightColorCmd(getActivity(), mCurrentLight, ColorUtils.int2Hex(color));
    }

    @Override
    public void sendChangeLuminanceMode(int lightMode) {
        if (!beforeDealOperate()) return;
        mCurrentLight = lightMode;
        // The new level is sent with the last reported colour rather than with a colour that is
        // still pending.
        getPresenter().sendLightSpeedCmd(getActivity(), lightMode, device.reportInfo.frontDriveColor);
    }

    @Override
    public void showCurrentColor(int currentColor) {
        flv.setColor(currentColor);
    }

    @Override
    public void showDialog(String msg) {
        // A new loading dialog is made only when none exists or the last one is no longer showing,
        // so repeated calls do not stack dialogs.
        if (loadDialog == null || !loadDialog.isShowing())
            loadDialog = LoadDialog.createLoadingDialog(getActivity(), msg);
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void sendMessageTimerOut(int type) {
        // The connection is checked first, so a timeout caused by a lost link shows the disconnect
        // message and the jump instead of the timeout toast.
        if (!beforeDealOperate()) return;
        ToastUtils.showToastView(getContext(), getString(R.string.send_timeout));
    }

    @Override
    public void refreshData() {
        // The adapter is told the current page index before notifyDataSetChanged.
        pagerAdapter.setRefreshPage(mCurrentPostion);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void disConnect() {
        if (!beforeDealOperate()) return;
        ToastUtils.showToastView(getContext(), getString(R.string.connect_dis));
    }

    /**
     * Target page for PageJump; beforeDealOperate writes it just before scheduling, and the
     * runnable reads whatever value is current when it fires.
     */
    private int page = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Closes every activity except KtxFragmentMainActivity, then posts PageJump(page) on EventBus.
     */
    private Runnable mRunnable = () -> {
        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
        EventBus.getDefault().post(new PageJump(page));
    };

    private void scheduleJump() {
        // Removing first means repeated failures within two seconds restart the delay and produce
        // one jump, not several.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending jump so it cannot run after this fragment is destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Returns true only when the device needed for the current DEVICE_PAGE is usable. With
     * DEVICE_PAGE 1, the car must be connected, not locked (lock 1) and report the helmet as
     * connected; these are checked in that order, so the first failure picks the toast, and the
     * jump targets page 1. Otherwise only the helmet's own connection is checked, and a failure
     * jumps to page 6.
     */
    private boolean beforeDealOperate() {
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                ToastUtils.showToastView(getContext(), getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                ToastUtils.showToastView(getContext(), getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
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
}
