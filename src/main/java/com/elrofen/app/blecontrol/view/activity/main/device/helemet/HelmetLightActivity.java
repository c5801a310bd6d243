/*
 * Shows a two-tab screen whose tabs switch between a HelmetLightFragment and a HelmetAfterFragment
 * inside the fl_content container. initData builds the tab entries from string resources, and
 * initView selects tab 0, shows its fragment and routes later tab selections to showFragment.
 * showFragment keeps both fragments in the FragmentManager under fixed tags and switches by hiding
 * and showing, so each fragment is created at most once per activity instance. The status bar
 * follows the current night-mode bit on every resume and on configuration changes, after which the
 * activity is recreated.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.content.res.Configuration;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.TabEntity;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.fragment.HelmetAfterFragment;
import com.elrofen.app.blecontrol.view.fragment.HelmetLightFragment;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.ArrayList;

public class HelmetLightActivity extends BaseActivity {
    /**
     * tabLayout must be bound by findView before initData runs, because initData sets the tab data
     * on it.
     */
    @BindView(R.id.tab_layout)
    CommonTabLayout tabLayout;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Replaced in initData by two string resources before any tab is built, so the tabs show the
     * resource strings rather than these literals.
     */
    private String[] mTitles = {"前灯设置", "后灯设置"};
    /**
     * Filled in initData; calling initData again would append a second set of tab entries.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Cached fragment references; each stays null until showFragment finds it by tag or creates
     * it.
     */
    public HelmetLightFragment helmetLightFragment;
    public HelmetAfterFragment helmetAfterFragment;
    /**
     * Holds the transaction of the latest showFragment call; each call begins a new one and
     * commits it before returning.
     */
    public FragmentTransaction ft;

    @Override
    protected void findView() {
        ButterKnife.bind(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar style on every resume, so it matches the current day or night
        // setting after returning from another screen.
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating rebuilds views and fragments for the new configuration; the new instance
        // reapplies the status bar style in its own onResume.
        recreate();
    }

    private void changeStatusBar(Configuration config) {
        // Only the night bits of uiMode are tested. Day mode passes true and night mode passes
        // false to setStatusBarMode, both with white, and UI_MODE_NIGHT_UNDEFINED leaves the bar
        // unchanged.
        switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                //日间模式
                StatusBarUtil.setStatusBarMode(HelmetLightActivity.this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间模式
                StatusBarUtil.setStatusBarMode(HelmetLightActivity.this, false, R.color.white);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // Index 0 pairs with HelmetLightFragment and index 1 with HelmetAfterFragment in
        // showFragment, so the order of these titles must stay the same.
        mTitles = new String[]{getString(R.string.helemet_light_before_set), getString(R.string.helemet_light_after_set)};
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabLayout.setTabData(mTabEntities);
    }

    @Override
    protected void initView() {
        // Selecting tab 0 and showing fragment 0 here keeps the tab indicator and the visible
        // fragment in step on first display. The listener is set afterwards, so it only handles
        // later taps.
        tabLayout.setCurrentTab(0);
        showFragment(0);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
             showFragment(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }


    @OnClick({R.id.iv_back})
    public void onClick() {
        finish();
    }

    public void showFragment(int position) {
        ft = getSupportFragmentManager().beginTransaction();
        // Looks the fragments up by tag when the fields are empty. Fragments that the
        // FragmentManager restored after recreation are then reused rather than added a second
        // time.
        if (helmetLightFragment == null) {
            helmetLightFragment = (HelmetLightFragment) getSupportFragmentManager().findFragmentByTag("helmetLightFragment");
        }
        if (helmetAfterFragment == null) {
            helmetAfterFragment = (HelmetAfterFragment) getSupportFragmentManager().findFragmentByTag("helmetAfterFragment");
        }
        // Both fragments are hidden first and then only the selected one is shown or added, so at
        // most one is visible. A position other than 0 or 1 leaves both hidden.
        hideFragment(ft);
        switch (position) {
            case 0:
                    if (helmetLightFragment == null) {
                        helmetLightFragment = new HelmetLightFragment();
                        ft.add(R.id.fl_content, helmetLightFragment, "helmetLightFragment");
                    } else {
                        ft.show(helmetLightFragment);
                    }
                break;
            case 1:
                    if (helmetAfterFragment == null) {
                        helmetAfterFragment = new HelmetAfterFragment();
                        ft.add(R.id.fl_content, helmetAfterFragment, "helmetAfterFragment");
                    } else {
                        ft.show(helmetAfterFragment);
                    }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved. The cost is that the change can be lost when that state is restored.
        ft.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (helmetLightFragment != null) {
            transaction.hide(helmetLightFragment);
        }
        if (helmetAfterFragment != null) {
            transaction.hide(helmetAfterFragment);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_helmet_light_layout;
    }
}
