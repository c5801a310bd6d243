/*
 * Hosts the manual and auto record-list fragments in fl_content and switches between them on tab
 * clicks or PageJump events. Each fragment is created on first use and afterwards hidden or shown
 * rather than replaced, so it keeps its state across switches. The tab row is made visible only
 * when the current car's sn is not "S800T". jumpLogo closes every activity and starts
 * KtxLogoActivity in a fresh task.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.view.activity.login.KtxLogoActivity;
import com.elrofen.app.blecontrol.view.fragment.AutoRecordFragment;
import com.elrofen.app.blecontrol.view.fragment.ManulRecordFragment;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.view.activity.BasePerFragmentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrackHistoryActivity extends BasePerFragmentActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_auto_record)
    TextView tvAutoRecord;
    @BindView(R.id.tv_manual_record)
    TextView tvManualRecord;
    private FragmentManager manager;
    public AutoRecordFragment autoRecordFragment;
    public ManulRecordFragment manulRecordFragment;
    public FragmentTransaction ft;
    public int devicepage = 0;
    /**
     * These tags let showFragment find fragments that the FragmentManager restored after
     * recreation, so they are not added a second time.
     */
    private static final String TAG_MANUAL = "manual_record";
    private static final String TAG_AUTO = "auto_record";
    @BindView(R.id.rl_tab)
    ConstraintLayout rt;

    @Override
    protected int getResId() {
        return R.layout.activity_track_history;
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        manager = getSupportFragmentManager();

    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.history_route);
        manager = getSupportFragmentManager();
        // getCurrentCarObject and its sn must be non-null here. No code in this class hides the
        // row, so it only ever moves to visible.
        if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals("S800T")) {
            rt.setVisibility(View.VISIBLE);
        }

        // Position 0 is the manual list, so the screen opens on it.
        showFragment(0);

    }

    @Override
    protected void jumpLogo() {
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(this, KtxLogoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick({R.id.iv_back, R.id.tv_auto_record, R.id.tv_manual_record})
    public void onViewClick(View view) {
        switch (view.getId()) {
            // Clicks map to the same positions used by PageJump: auto is 1, manual is 0.
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_auto_record:
                showFragment(1);
                break;
            case R.id.tv_manual_record:
                showFragment(0);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void eventSwitchPage(PageJump pageJump) {
        // With POSTING this runs on the poster's thread, so the fragment transaction happens on
        // whatever thread posted the event. A position other than 0 or 1 just hides both
        // fragments.
        showFragment(pageJump.postion);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addTrackRecord(PageJump pageJump) {
    }


    public void showFragment(int position) {

        // Reuses a fragment the manager restored before deciding whether to create one.
        if (manulRecordFragment == null) {
            manulRecordFragment = (ManulRecordFragment) getSupportFragmentManager().findFragmentByTag(TAG_MANUAL);
        }
        if (autoRecordFragment == null) {
            autoRecordFragment = (AutoRecordFragment) getSupportFragmentManager().findFragmentByTag(TAG_AUTO);
        }
        ft = getSupportFragmentManager().beginTransaction();
        // Hiding both first leaves only the chosen one visible. Example: on the first switch to 1,
        // manual is hidden and auto is created and added with TAG_AUTO. A later switch to 0 hides
        // auto and shows manual.
        hideFragment(ft);
        if (position == 0) {
            if (manulRecordFragment == null) {
                manulRecordFragment = new ManulRecordFragment();
                ft.add(R.id.fl_content, manulRecordFragment, TAG_MANUAL);
            } else {
                ft.show(manulRecordFragment);
            }
        } else if (position == 1) {
            if (autoRecordFragment == null) {
                autoRecordFragment = new AutoRecordFragment();
                ft.add(R.id.fl_content, autoRecordFragment, TAG_AUTO);
            } else {
                ft.show(autoRecordFragment);
            }
        }

        // Lets the switch commit even after state is saved, at the risk of it being lost on
        // restore.
        ft.commitAllowingStateLoss();
    }


    private void hideFragment(FragmentTransaction transaction) {
        // Only fragments that already exist are hidden. A null one is skipped.
        if (autoRecordFragment != null) {
            transaction.hide(autoRecordFragment);
        }
        if (manulRecordFragment != null) {
            transaction.hide(manulRecordFragment);
        }

    }

}
