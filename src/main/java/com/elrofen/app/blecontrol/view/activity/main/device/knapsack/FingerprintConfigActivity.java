/*
 * Shows which fingerprint slots of the current knapsack device are in use, lets the user delete
 * one, and starts enrolment of a new one in FingerprintAddActivity. On start it asks the presenter
 * for the name list by device serial and, if the connection checks pass, sends command 112 to read
 * slot states. The presenter answers through refreshFingerprintNameList or
 * refreshFingerprintNumView, and both rebuild the list from mCurrentDevice.fingerprintInfo.states
 * in showInitView. Three panels (empty, list, add form) are switched by visibleShowView with codes
 * 0, 1 and 2. A successful delete (command 107) and an enrolment returning "0" both trigger a
 * fresh read.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.FingerprintListInfo;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.kanpsack.KFingerprintConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadFingerprintInfo;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.FingerprintConfigContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.FingerprintConfigPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.adapter.FingerprintAdapter;
import com.elrofen.app.blecontrol.view.dialog.CarOpenConfimDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 指纹配置
 */
public class FingerprintConfigActivity extends BaseMvpActivity<FingerprintConfigPresenter, FingerprintConfigContract.View> implements FingerprintConfigContract.View {

    private static final String TAG = "FingerprintConfigActivity";
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.cl_fingerprint_no_data)
    ConstraintLayout clFingerprintNoData;
    @BindView(R.id.btn_no_data_add)
    Button btnNoDataAdd;
    @BindView(R.id.cl_fingerprint_data)
    ConstraintLayout clFingerprintData;
    @BindView(R.id.rv_fingerprint)
    RecyclerView rvFingerprint;
    @BindView(R.id.btn_data_add)
    Button btnDataAdd;
    @BindView(R.id.cl_fingerprint_add)
    ConstraintLayout clFingerprintAdd;
    @BindView(R.id.et_modify_name)
    EditText etModifyName;
    @BindView(R.id.btn_start_add)
    Button btnStartAdd;

    /**
     * Fetched once in initData; its sn keys the name request and its fingerprintInfo supplies the
     * slot states.
     */
    private KnapDevice mCurrentDevice;
    /**
     * Indexes of slots whose state is 1, replaced on each showInitView; a size of 5 blocks adding
     * from the list panel and a size of 0 sends back to the empty panel.
     */
    private List<Integer> integerList;
    private FingerprintAdapter adapter;
    /**
     * First slot whose state is not 1, chosen when the add form opens; shown to the user as this
     * value plus one and sent as the "num" extra. If every slot is used it keeps its earlier
     * value, 0 at start.
     */
    private int nextFingerNum = 0;
    /**
     * Whole edit box text just after the coloured default was set, so a press on start can tell
     * the user left it unchanged.
     */
    private String hintText;
    /**
     * Default name without the hint suffix; its length is where the suffix gets cut off.
     */
    private String hint;
    /**
     * Last state array read, one entry per slot, 1 meaning used.
     */
    private int[] mStateData;
    private List<FingerprintListInfo> nameList;
    private CarOpenConfimDialog promptsDialog;
    /**
     * Page index posted by goBack when DEVICE_PAGE is 1; beforeDealOperate sets it to DEVICE_PAGE
     * or to 3 depending on which check failed, and it stays 0 until then.
     */
    private int page = 0;

    @Override
    protected FingerprintConfigPresenter creatPresenter() {
        return new FingerprintConfigPresenter();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_fingerprint_config;
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    /**
     * The status bar is set for the new night mode, then recreate rebuilds the activity so its
     * views reload with the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        recreate();
    }

    /**
     * Light mode passes true and dark mode false to StatusBarUtil with the same colour; an
     * undefined night mode leaves the bar as it is.
     */
    private void changeStatusBar(Configuration newConfig) {
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO: //活动主题使用浅色主题
                StatusBarUtil.setStatusBarMode(this, true, R.color.app_set);
                break;
            case Configuration.UI_MODE_NIGHT_YES: //活动主题使用深色主题
                StatusBarUtil.setStatusBarMode(this, false, R.color.app_set);
                break;
        }
    }

    /**
     * showInitView, run from initView, dereferences mCurrentDevice and adapter, both set here, so
     * this must run first. The name list is always requested, while the slot read needs the
     * connection checks to pass. Lists and adapter are created only once.
     */
    @Override
    protected void initData() {
        changeStatusBar(getResources().getConfiguration());
        mCurrentDevice = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
        getPresenter().requestFingerprintList(this, mCurrentDevice.sn);
        if (beforeDealOperate()) {
            // 读取指纹配置
            getPresenter().sendCmd(112, null);
        }
        if (integerList == null) {
            integerList = new ArrayList<>();
        }
        if (nameList == null) {
            nameList = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new FingerprintAdapter(this, null, null);
            adapter.setHasStableIds(true);
            adapter.setOnItemClickListener(num -> showFingerprintDeleteDialog(num));
            rvFingerprint.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            ((DefaultItemAnimator) rvFingerprint.getItemAnimator()).setSupportsChangeAnimations(false);
            rvFingerprint.setAdapter(adapter);
        }
    }

    /**
     * Any dialog still showing is dismissed first so two never stack. On confirm, command 107
     * carries the clicked slot index; the outcome comes back through commandSuccess, commandFailed
     * or sendMessageTimerOut.
     */
    private void showFingerprintDeleteDialog(int num) {
        if (promptsDialog != null && promptsDialog.isShowing()) {
            promptsDialog.dismiss();
        }

        promptsDialog = new CarOpenConfimDialog(FingerprintConfigActivity.this);
        promptsDialog.setOnClickCancelListener(new CarOpenConfimDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                promptsDialog.dismiss();
            }

            @Override
            public void confirm() {
                // 删除指纹
                KFingerprintConfig fingerprintConfig = new KFingerprintConfig(0, num);
                getPresenter().sendCmd(107, fingerprintConfig);
            }
        });
        promptsDialog.setCanceledOnTouchOutside(false);
        promptsDialog.show();
        promptsDialog.setDialog_content(getString(R.string.is_delete_fingerprint));
    }

    @Override
    protected void initView() {

        //获取焦点时填入默认指纹名称，失去焦点时隐藏软键盘
        etModifyName.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                etModifyName.setText(String.format(Locale.US, getString(R.string.fingerprint_num), (nextFingerNum + 1)));
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etModifyName.getWindowToken(), 0);
            }
        });

        etModifyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing spaces calls setText, which runs this watcher again; the second pass
                // finds no spaces, so it stops there. The cursor is moved to the end because
                // setText would otherwise reset it.
                String inputContent = etModifyName.getText().toString();
                if (!StringUtils.isEmpty(inputContent)) {
                    if (inputContent.contains(" ")) {
                        String content = inputContent.replace(" ", "");
                        etModifyName.setText(content);
                        etModifyName.setSelection(etModifyName.getText().toString().length());
                    }
                }
            }
        });
        showInitView();
    }

    /**
     * With no fingerprintInfo the empty panel is shown and integerList and mStateData keep their
     * old values. Otherwise used slots are collected, e.g. states {1,0,1,0,0} give [0,2] and the
     * list panel.
     */
    private void showInitView() {

        KReadFingerprintInfo readFingerprintInfo = mCurrentDevice.fingerprintInfo;
        if (readFingerprintInfo == null) {
            visibleShowView(0);
            return;
        }
        int[] fingerprintIDData = readFingerprintInfo.states;
        mStateData = fingerprintIDData;

        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < fingerprintIDData.length; i++) {
            if (fingerprintIDData[i] == 1) {
                list.add(i);
            }
        }

        integerList = list;
        adapter.refreshList(list, nameList);
        if (list.size() == 0) {
            visibleShowView(0);
        } else {
            visibleShowView(1);
        }
    }

    /**
     * Every branch first passes judgeOnSingleClick; a false result drops the click.
     */
    @OnClick({R.id.iv_back, R.id.btn_no_data_add, R.id.btn_data_add, R.id.btn_start_add})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back: // 返回
                if (!judgeOnSingleClick()) return;
                goBack();
                break;
            case R.id.btn_no_data_add: // 无数据时添加指纹
                if (!judgeOnSingleClick()) return;
                visibleShowView(2);
                break;
            case R.id.btn_data_add: // 已有数据添加指纹
                if (!judgeOnSingleClick()) return;
                // Five used slots is the limit checked here before the add form opens.
                if (integerList.size() == 5) {
                    ToastUtils.showToastView(this, getString(R.string.fingerprint_add_limit_tips));
                    return;
                }
                visibleShowView(2);
                break;
            case R.id.btn_start_add:
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) {
                    return;
                }
                String nameValue = etModifyName.getText().toString();
                // An untouched box still holds hint plus suffix, so only the first hint.length()
                // characters are kept as the name.
                if (nameValue.equals(hintText)) {
                    nameValue = nameValue.substring(0, hint.length());
                }
                LogUtils.i(TAG, "指纹名称：" + nameValue);
                if (!RegularFormatUtils.isName(nameValue)) {
                    ToastUtils.showToastView(FingerprintConfigActivity.this, getString(R.string.fingerprint_name_format_err));
                    return;
                }
                try {
                    // The name must pass isName and take at most 20 bytes in gb2312. If that
                    // encoding is unsupported, the trace is printed and the length check is
                    // skipped.
                    if (nameValue.getBytes("gb2312").length > 20) {
                        ToastUtils.showToastView(FingerprintConfigActivity.this, getString(R.string.fingerprint_name_length_err));
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, FingerprintAddActivity.class);
                intent.putExtra("num", nextFingerNum);
                intent.putExtra("name", nameValue);

                // Request code 1002 is matched in onActivityResult.
                startActivityForResult(intent, 1002);
                break;
            default:
                break;
        }
    }

    /**
     * Back is handled by goBack and returns false without calling super, so the default back
     * action does not run here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the checks fail, every activity except KtxFragmentMainActivity is finished and a
     * PageJump is posted: with DEVICE_PAGE 1 it uses page as set by the failed check, e.g. 3 when
     * only the knapsack link is down; otherwise it uses DEVICE_PAGE. When they pass, the empty and
     * list panels close the screen and the add form returns to whichever panel integerList
     * implies.
     */
    private void goBack() {
        if (!beforeDealOperate()) {
            if (MyApplication.DEVICE_PAGE == 1) {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(page));
            } else {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(MyApplication.DEVICE_PAGE));
            }
            finish();
        } else {
            if (ViewUtils.isShow(clFingerprintNoData)) {
                finish();
            } else if (ViewUtils.isShow(clFingerprintData)) {
                finish();
            } else if (ViewUtils.isShow(clFingerprintAdd)) {
                if (integerList.size() == 0) {
                    visibleShowView(0);
                } else {
                    visibleShowView(1);
                }
            }
        }
    }

    /**
     * Codes 0 and 1 show the empty or list panel and hide the keyboard; code 2 opens the add form;
     * other values change nothing.
     */
    private void visibleShowView(int num) {
        if (num == 0) {
            visible(clFingerprintNoData);
            gone(clFingerprintData);
            gone(clFingerprintAdd);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etModifyName.getWindowToken(), 0);
        } else if (num == 1) {
            gone(clFingerprintNoData);
            visible(clFingerprintData);
            gone(clFingerprintAdd);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etModifyName.getWindowToken(), 0);
        } else if (num == 2) {
            gone(clFingerprintNoData);
            gone(clFingerprintData);
            visible(clFingerprintAdd);

            // 取第一个空闲的指纹编号
            for (int i = 0; mStateData != null && i < mStateData.length; i++) {
                if (mStateData[i] != 1) {
                    nextFingerNum = i;
                    break;
                }
            }

            hint = String.format(Locale.US, getString(R.string.fingerprint_num), (nextFingerNum + 1));
            String hin = getString(R.string.fingerprint_num_hint);
            // The default name and the hint suffix get separate colours; hintText then keeps the
            // plain string for the later comparison.
            SpannableString spannableString = new SpannableString(hint + hin);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.battery_information)), 0,
                    hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.et_modify_name)),
                    hint.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            etModifyName.setText(spannableString);
            hintText = etModifyName.getText().toString();
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int code, String msg) {

    }

    /**
     * Only read (112) and delete (107) timeouts show a toast; other commands are ignored.
     */
    @Override
    public void sendMessageTimerOut(int command) {
        if (command == 112) {
            //读取指纹配置失败
            ToastUtils.showToastView(FingerprintConfigActivity.this, getResources().getString(R.string.read_config_failed));
        } else if (command == 107) {
            //删除指纹密码失败
            ToastUtils.showToastView(FingerprintConfigActivity.this, getResources().getString(R.string.opera_failed));
        }
    }

    /**
     * After a delete the slots are read again so the list drops the removed one.
     */
    @Override
    public void commandSuccess(int command) {
        if (command == 107) {
            //删除指纹密码成功
            getPresenter().sendCmd(112, null);
        }

    }

    @Override
    public void commandFailed(int command) {
        if (command == 107) {
            //删除指纹密码失败
            ToastUtils.showToastView(FingerprintConfigActivity.this, getResources().getString(R.string.opera_failed));
        }
    }

    @Override
    public void refreshFingerprintNumView() {
        showInitView();
    }

    /**
     * Names are stored before rebuilding so the adapter gets both the indexes and the names.
     */
    @Override
    public void refreshFingerprintNameList(List<FingerprintListInfo> list) {
        nameList = list;
        showInitView();
    }

    @Override
    public void disConnect() {
        ToastUtils.showToastView(FingerprintConfigActivity.this, getString(R.string.connect_dis));
    }

    /**
     * A re-read happens only for request 1002 with RESULT_OK and a "result" extra equal to "0".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result.equals("0")) {
                        getPresenter().requestFingerprintList(FingerprintConfigActivity.this, mCurrentDevice.sn);
                        getPresenter().sendCmd(112, null);
                    }
                }
            }
        }
    }

    /**
     * With DEVICE_PAGE 1 the car must be connected, not have lock equal to 1, and report its
     * knapsack connected; otherwise only the knapsack connection is checked. Each failure shows
     * its toast and returns false.
     */
    private boolean beforeDealOperate() {
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                ToastUtils.showToastView(FingerprintConfigActivity.this, getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                return false;
            } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                ToastUtils.showToastView(FingerprintConfigActivity.this, getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                return false;
            } else if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect) {
                ToastUtils.showToastView(FingerprintConfigActivity.this, getString(R.string.knap_state_disconn));
                page = 3;
                return false;
            }
        } else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                ToastUtils.showToastView(FingerprintConfigActivity.this, getString(R.string.knap_state_disconn));
                return false;
            }
        }
        return true;
    }
}
