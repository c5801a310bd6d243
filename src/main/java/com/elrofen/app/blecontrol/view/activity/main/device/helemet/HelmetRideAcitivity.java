/*
 * Shows a three-page helmet riding settings screen in which a tab bar and a ViewPager stay in
 * step, and an illustration follows the page and the riding-mode position. initData builds the
 * tabs, inflates the three page layouts into a ViewPagerAdapter and sets the starting mode
 * position from the helmet's reported showMode. initView wires the tab and page listeners. Each
 * HelmetSendRidingMode send method must pass beforeDealOperate before HelmetRidePresenter sends
 * anything. When that check fails, a toast is shown; two seconds later every activity except
 * KtxFragmentMainActivity is finished and a PageJump event is posted.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.app.Dialog;
import android.content.res.Configuration;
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
import com.elrofen.app.blecontrol.device.HelmetSendRidingMode;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelmetRideContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.HelmetRidePresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.adapter.ViewPagerAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.RFConfirmDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HelmetRideAcitivity extends BaseMvpActivity<HelmetRidePresenter, HelmetRideContract.View>
        implements HelmetSendRidingMode, HelmetRideContract.View {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Mode position that picks the page-0 illustration. It starts at -1, setRbGroupPostion sets
     * it, and initData sets it only for showMode 0, 1 or 4.
     */
    private int rbPostion = -1;
    /**
     * Index of the page currently shown. Both the tab listener and the pager listener update it,
     * and refreshData reads it.
     */
    private int PagePostion = 0;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    /**
     * The loading dialog that showDialog created most recently; null until the first call.
     */
    private Dialog loadDialog;

    @Override
    protected HelmetRidePresenter creatPresenter() {
        return new HelmetRidePresenter();
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar style on every resume, so it matches the current day or night
        // setting.
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating rebuilds the pages for the new configuration; the new instance applies the
        // status bar again in onResume.
        recreate();
    }

    private void changeStatusBar(Configuration config) {
        // Only the night bits of uiMode are tested. Day mode passes true and night mode passes
        // false to setStatusBarMode, and UI_MODE_NIGHT_UNDEFINED leaves the bar unchanged.
        switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                //日间模式
                StatusBarUtil.setStatusBarMode(HelmetRideAcitivity.this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间模式
                StatusBarUtil.setStatusBarMode(HelmetRideAcitivity.this, false, R.color.white);
                break;
            default:
                break;
        }
    }

    @BindView(R.id.tab_layout)
    CommonTabLayout tabLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Replaced in initData by three string resources. Their order must match the three page
     * layouts inflated there.
     */
    private String[] mTitles = {"骑行模式", "回正模式", "转向模式"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    @Override
    protected void initData() {
        mTitles = new String[]{getResources().getString(R.string.helemet_riding_mode),
                getResources().getString(R.string.helemet_rf_set),
                getResources().getString(R.string.helemet_trun_set)};


        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabLayout.setTabData(mTabEntities);

        // Pages are inflated in the same order as the tabs, so a tab index is also a pager index.
        List<View> list = new ArrayList<>();
        list.add(LayoutInflater.from(this).inflate(R.layout.item_helmet_ride_mode_set, null));
        list.add(LayoutInflater.from(this).inflate(R.layout.item_helmet_rf_mode_set, null));
        list.add(LayoutInflater.from(this).inflate(R.layout.item_helmet_trun_mode_set, null));
        pagerAdapter = new ViewPagerAdapter(list, this);

        // Maps the reported showMode to a mode position: 0 to 0, 1 to 1 and 4 to 2. Any other
        // value leaves rbPostion at -1, and page 0 then gets no image from setImageResouse.
        // ivHelmetRiding must already be bound, because setRbGroupPostion sets the image here.
        int showMode = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode;
        switch (showMode){
            case 0:
                setRbGroupPostion(0);
                break;
            case 1:
                setRbGroupPostion(1);
                break;
            case 4:
                setRbGroupPostion(2);
                break;
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.helemet_riding_mode_set);
        tabLayout.setCurrentTab(0);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Keeps PagePostion, the pager and the illustration in step after a tab tap. The
                // page listener below does the same for swipes.
                PagePostion = position;
                mViewPager.setCurrentItem(position);
                int rbMode = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode;
                setImageResouse(position, rbMode);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // A limit of 3 with three pages keeps every page view alive while paging, so the page
        // views are not rebuilt on switches.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PagePostion = position;
                tabLayout.setCurrentTab(position);
                int rbMode = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode;
                setImageResouse(position, rbMode);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @BindView(R.id.iv_helmet_riding)
    ImageView ivHelmetRiding;

    @Override
    public void setImageResouse(int radioPostion, int rbMode) {
        if (radioPostion == 0) {
            switch (rbPostion) {
                case 0:
                case 1:
                    if (ShareUtils.getDeviceColor(this).equals("1")){
                        ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_riding_sun_black);
                    }else{
                        ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_riding_sun);
                    }
                    break;
                case 2:
                    if (ShareUtils.getDeviceColor(this).equals("1")){
                        ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_ride_rain_black);
                    }else{
                        ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_ride_rain);
                    }
                    break;
            }
        } else {
            if (ShareUtils.getDeviceColor(this).equals("1")){
                ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_remote_black);
            }else{
                ivHelmetRiding.setImageResource(R.mipmap.icon_helmet_remote);
            }
        }
    }

    @OnClick({R.id.iv_back})
    public void back() {
        finish();
    }

    @Override
    public void setRbGroupPostion(int position) {
        // Stores the position before redrawing, because setImageResouse reads the field. The page
        // argument is fixed at 0, so this sets the page-0 illustration.
        rbPostion = position;
        setImageResouse(0, position);
    }

    @Override
    public void sendRidingMode(int position) {
        // Each send method returns here when beforeDealOperate fails, so the presenter is called
        // only when the checks pass. The check itself shows the toast and schedules the jump.
        if (!beforeDealOperate()) return;
        getPresenter().sendRidingMode(HelmetRideAcitivity.this, position);
    }

    @Override
    public void sendTurnOnBackMode(int position) {
        if (!beforeDealOperate()) return;
        getPresenter().sendTurnOnBackMode(HelmetRideAcitivity.this, position);
    }

    @Override
    public void sendTrunOnShowMode(int position) {
        if (!beforeDealOperate()) return;
        getPresenter().sendTrunOnShowMode(HelmetRideAcitivity.this,position);
    }

    @Override
    public void sendFeelingTowards(int position) {
        if (!beforeDealOperate()) return;
        getPresenter().sendFeelingTowards(HelmetRideAcitivity.this, position);
    }

    @Override
    public void showRFDialog() {
        RFConfirmDialog confirmDialog = new RFConfirmDialog(this);
        // A tap outside the dialog does not dismiss it.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void showError(int code, String msg) {

    }

    @Override
    public void showDialog(String msg) {
        // Creates a new loading dialog only when none is showing. Repeated calls while one is
        // visible keep the first dialog and its message.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(HelmetRideAcitivity.this, msg);
        }
    }

    @Override
    public void hideDialog() {
        // Closes the dialog that showDialog created most recently.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void complete() {

    }

    @Override
    public void refreshData() {
        // Passes PagePostion, as kept by the listeners, to the adapter before asking it to
        // rebuild.
        pagerAdapter.setRefreshPage(PagePostion);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Target page index for the PageJump event. beforeDealOperate sets it just before scheduling
     * the jump, and the runnable reads it when it fires.
     */
    private int page = 0;
    @Override
    public void sendMessageTimerOut(int when) {
        // When the connection check fails, its own toast and scheduled jump take the place of the
        // timeout toast.
        if (!beforeDealOperate()) return;
        ToastUtils.showToastView(this, getResources().getString(R.string.send_timeout));
    }

    @Override
    public void disConnect() {
        if (!beforeDealOperate()) return;
        ToastUtils.showToastView(this, getString(R.string.connect_dis));
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper. It finishes every activity except KtxFragmentMainActivity, posts a
     * PageJump carrying the saved page and then finishes this activity.
     */
    private Runnable mRunnable = () -> {
        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
        EventBus.getDefault().post(new PageJump(page));
        finish();
    };

    private void scheduleJump() {
        // Removing the pending runnable first means only one jump is ever queued. Several failed
        // checks within two seconds restart the delay; for example, failures at 0 ms and 1500 ms
        // give a single jump at 3500 ms.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending jump so that it cannot run after this activity is destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    private boolean beforeDealOperate() {
        // When MyApplication.DEVICE_PAGE is 1, the car must be connected, must not have lock equal
        // to 1, and must report the helmet connected. These are checked in that order and only the
        // first failure's message is shown. Otherwise only the helmet's own connection is checked.
        // On failure, page becomes DEVICE_PAGE (1 in that branch) or 6, and the jump is scheduled.
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                ToastUtils.showToastView(this, getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            } else if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
                ToastUtils.showToastView(this, getString(R.string.helement_state_disconn));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
        } else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                ToastUtils.showToastView(this, getString(R.string.helement_state_disconn));
                page = 6;
                scheduleJump();
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getResId() {
        return R.layout.activity_helmet_riding;
    }
}
