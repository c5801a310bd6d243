/*
 * Displays a finished vehicle check as a report. Three grouped result lists, a score and a check
 * time arrive as intent extras, and the car's type and name come from the current car in
 * OkDeviceManagerUtils. findView binds the annotated fields through ButterKnife, initData copies
 * the extras into fields, and initView fills the text views and gives each list its own
 * RecyclerView and VechiceleCheckingAdapter. A tap on the shot icon hands the scroll view to the
 * presenter. The contract callbacks show or hide a loading dialog and toast whether saving worked.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.VechiceCheckGroupBean;
import com.elrofen.app.blecontrol.mvp.contract.activity.VechiceCheckReportContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.VechiceCheckReportPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.adapter.VechiceleCheckingAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

public class VechiceCheckReportActivity extends BaseMvpActivity<VechiceCheckReportPresenter, VechiceCheckReportContract.View> implements VechiceCheckReportContract.View {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ns_scrollview)
    NestedScrollView scrollView;
    @BindView(R.id.rcy_check_power)
    RecyclerView rcyCheckPower;
    @BindView(R.id.rcy_check_battery)
    RecyclerView rcyCheckBattery;
    @BindView(R.id.rey_check_ele)
    RecyclerView rcyCheckEle;

    @BindView(R.id.tv_car_type)
    TextView tvCarType;
    @BindView(R.id.tv_car_name)
    TextView tvCarName;

    @BindView(R.id.tv_result_grade)
    TextView tvResultGrade;
    @BindView(R.id.tv_check_time)
    TextView tvCheckTime;

    private Dialog loadDialog;

    private VechiceleCheckingAdapter checkPowerAdapter;
    private VechiceleCheckingAdapter checkBatteryAdapter;
    private VechiceleCheckingAdapter checkEleAdapter;
    /**
     * These empty lists are replaced in initData by whatever the "powerList", "batteryList" and
     * "eleList" extras hold, and the adapters are built on the replaced lists.
     */
    private List<VechiceCheckGroupBean> powerList = new ArrayList<>();
    private List<VechiceCheckGroupBean> batteryList = new ArrayList<>();
    private List<VechiceCheckGroupBean> eleList = new ArrayList<>();
    /**
     * Falls back to 100 when the intent carries no "score" extra.
     */
    private int score;
    private String mCurrentTime;


    @Override
    protected VechiceCheckReportPresenter creatPresenter() {
        return new VechiceCheckReportPresenter();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_check_report;
    }

    @Override
    protected void findView() {
        // Fills every @BindView field through the generated
        // VechiceCheckReportActivity_ViewBinding; the views stay null until this runs, so initView
        // depends on it.
        ButterKnife.bind(this);

    }

    @Override
    protected void initData() {
        // The unchecked casts assume each extra was put as a Serializable list of
        // VechiceCheckGroupBean.
        powerList = (List<VechiceCheckGroupBean>) getIntent().getSerializableExtra("powerList");
        batteryList = (List<VechiceCheckGroupBean>) getIntent().getSerializableExtra("batteryList");
        eleList = (List<VechiceCheckGroupBean>) getIntent().getSerializableExtra("eleList");
        score = getIntent().getIntExtra("score", 100);
        mCurrentTime = getIntent().getStringExtra("time");
    }

    @Override
    protected void initView() {
        tvCheckTime.setText(mCurrentTime);
        // The stored car type is converted to a display name, while the car name is shown as
        // stored.
        tvCarType.setText(DeviceNameConversionUtils.FromBroadcastToname(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type));
        tvCarName.setText(OkDeviceManagerUtils.getInstance().getCurrentCarObject().name);
        // Concatenating with "" turns the int into text, e.g. 87 becomes "87"; passing the int
        // directly would make setText treat it as a string resource id.
        tvResultGrade.setText("" + score);
        // All three adapters share one item layout and the same two flags; only the data list
        // differs.
        checkPowerAdapter = new VechiceleCheckingAdapter(R.layout.layout_item_checking, powerList, true, true);
        rcyCheckPower.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcyCheckPower.setAdapter(checkPowerAdapter);

        checkBatteryAdapter = new VechiceleCheckingAdapter(R.layout.layout_item_checking, batteryList, true, true);
        rcyCheckBattery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcyCheckBattery.setAdapter(checkBatteryAdapter);

        checkEleAdapter = new VechiceleCheckingAdapter(R.layout.layout_item_checking, eleList, true, true);
        rcyCheckEle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcyCheckEle.setAdapter(checkEleAdapter);
        StatusBarUtil.setTranslucentStatus(this);
    }

    @OnClick(R.id.iv_shot)
    public void toShot() {
        // Passes this activity as the contract view and the NestedScrollView as the content to
        // capture; shotSuccessful and shotFail below only show a toast.
        getPresenter().toShot(this, scrollView);

    }

    @OnClick(R.id.iv_back)
    public void toFinish() {
        finish();
    }

    @Override
    public void showDialog() {
        // A new loading dialog is built only when none exists or the previous one is no longer
        // showing, so repeated calls while it is visible don't stack dialogs.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(this, getResources().getString(R.string.later));
        }
    }

    @Override
    public void hideDialog() {
        // Closes whichever dialog showDialog stored last.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void shotSuccessful() {
        ToastUtils.showToastView(this, getResources().getString(R.string.save_successful));
    }

    @Override
    public void shotFail() {
        ToastUtils.showToastView(this, getResources().getString(R.string.save_fail));
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int errorCode, String msg) {

    }
}
