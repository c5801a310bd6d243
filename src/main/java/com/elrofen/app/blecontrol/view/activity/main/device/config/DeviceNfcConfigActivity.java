/*
 * Lists the NFC keys stored on the server for the currently selected car, and lets the user rename
 * a key or go to a screen that adds one. The list is fetched by sending the car's sn as
 * deviceImei. Renaming a key sends a modify request and then fetches the list again. Returning
 * from the add screen (request code 1) also fetches the list again. infoList is shared by
 * reference with the adapter, so every refresh empties and refills that same list before notifying
 * the adapter. Each request first shows the loading dialog and then waits 500 ms on the main
 * looper before it is sent, and its Disposable is passed to addRx.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DeviceNfcListInfo;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.adapter.DeviceNfcKeyAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.NfcKeyNameDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.DateUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceNfcConfigActivity extends BaseActivity {
    private static final String TAG = "DeviceNfcConfigActivity";
    private ImageView ivBack;
    private ImageView ivNfcAdd;
    private RecyclerView rvNfcKey;
    private NfcKeyNameDialog dialog;
    private Dialog loadDialog;
    /**
     * The adapter holds this same list object, so refreshes must change it in place rather than
     * replace it. The add button and the query callback both read it without a null check, so
     * initData must have created it before either runs.
     */
    List<DeviceNfcListInfo> infoList;
    private DeviceNfcKeyAdapter adapter;

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        ivNfcAdd = findViewById(R.id.iv_nfc_add);
        rvNfcKey = findViewById(R.id.rv_nfc_key);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_device_nfc_config;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更改状态栏
        Configuration configuration = getResources().getConfiguration();
        changeStatusBar(configuration);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //更改状态栏
        changeStatusBar(newConfig);
        // Recreating the activity runs onResume again, which applies the status bar mode for the
        // new configuration once more.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Masking uiMode keeps only the night bits. In the undefined case the status bar is left
        // as it is.
        int nightFlag = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightFlag) {
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间模式
                StatusBarUtil.setStatusBarMode(DeviceNfcConfigActivity.this, false, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                //日间模式
                StatusBarUtil.setStatusBarMode(DeviceNfcConfigActivity.this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
    }

    @Override
    protected void initData() {
        // The null checks let initData run more than once and still reuse the existing list and
        // adapter.
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        if(adapter == null){
            adapter = new DeviceNfcKeyAdapter(infoList,this);
        }
        rvNfcKey.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvNfcKey.setAdapter(adapter);
        // The adapter's position is kept and used later as an index into infoList when the rename
        // is confirmed.
        adapter.setOnItemListener((message, position) -> {
            showNfcNameDialog(position);
        });
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(v -> {
            goBack();
        });
        ivNfcAdd.setOnClickListener(v -> {
            // Picks the key slot number passed to the add screen. An empty list gives 1 and one
            // entry gives 2. With two entries, both updateTime values are parsed and compared. For
            // example, key_one=2000 and key_two=1000 gives 1. key_one=0 and key_two=500 gives 2,
            // and key_one=500 and key_two=0 gives 1. With three or more entries, keyNumber stays
            // 0.
            int keyNumber = 0;
            if (infoList.size() == 0) {
                keyNumber = 1;
            } else if (infoList.size() == 1) {
                keyNumber = 2;
            } else if (infoList.size() == 2) {
                //比较key_one和key_two哪个时间小
                long key_one = DateUtils.changeTimeStampByStyle(infoList.get(0).getUpdateTime(), "yyyy-MM-dd HH:mm:ss");
                long key_two = DateUtils.changeTimeStampByStyle(infoList.get(1).getUpdateTime(), "yyyy-MM-dd HH:mm:ss");
                LogUtils.i(TAG, "时间戳：key_one:" + key_one + ",key_two:" + key_two);
                if ((key_one == 0 && key_two == 0) || ((key_one != 0 || key_two == 0) && (key_one) > (key_two))) {
                    keyNumber = 1;
                } else {
                    keyNumber = 2;
                }
            }
            LogUtils.i(TAG, "实际录入的钥匙序号：" + keyNumber);
            // The add screen opens only when hasRepeatedClicks() returns true. Otherwise the click
            // does nothing.
            if (SystemUtils.hasRepeatedClicks()) {
                if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    ToastUtils.showToastView(DeviceNfcConfigActivity.this, getString(R.string.car_connect_dis));
                } else {
                    // A carRunState.lock value of 1 shows a tip, and the return leaves the click
                    // handler without opening the add screen.
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                        ToastUtils.showToastView(DeviceNfcConfigActivity.this, getString(R.string.lock_tips));
                        return;
                    }
                    Intent intent = new Intent(DeviceNfcConfigActivity.this, DeviceNfcAddActivity.class);
                    // Request code 1 is the value onActivityResult checks before reloading the
                    // list.
                    intent.putExtra("position", keyNumber);
                    startActivityForResult(intent, 1);
                }
            }
        });
        // The first load happens only if the car is connected. Otherwise a toast is shown and the
        // list stays empty until something else triggers a query.
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
            requestQueryDeviceNfcName();
        } else {
            ToastUtils.showToastView(DeviceNfcConfigActivity.this, getString(R.string.car_connect_dis));
        }
    }

    private void showNfcNameDialog(int position) {
        // If a rename dialog is already open, a second tap does not create another one on top of
        // it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new NfcKeyNameDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // With both flags off, neither an outside tap nor the back key closes the dialog.
        dialog.setCancelable(false);
        dialog.setOnClickConfirmListener(name -> {
            // An empty name shows a toast and sends no request.
            if (StringUtils.isEmpty(name)) {
                ToastUtils.showToastView(DeviceNfcConfigActivity.this, getString(R.string.name_empty));
            } else {
                requestModifyDeviceNfcName(name, infoList.get(position).getId());
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack, so it also handles the disconnected case, and the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // When the car is disconnected, every activity except KtxFragmentMainActivity is closed
        // and PageJump(1) is posted before this one finishes. When connected, only this activity
        // finishes.
        if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
            ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
            EventBus.getDefault().post(new PageJump(1));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whatever resultCode or data the add screen returns.
        switch (requestCode) {
            case 1:
                //从添加界面返回
                requestQueryDeviceNfcName();
                break;
            default:
                break;
        }
    }

    /**
     * 修改键匙名
     */
    private void requestModifyDeviceNfcName(String name, String id) {
        // This dialog is closed by the failure handler. On success it stays up through the
        // follow-up query, because showProgressDialog does nothing while a dialog is showing, and
        // that query's callbacks close it.
        showProgressDialog(getString(R.string.later));
        Handler handler = new Handler(Looper.getMainLooper());
        // The request is sent 500 ms after the loading dialog appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonObject object = new JsonObject();
                object.addProperty("id", id);
                object.addProperty("name", name);
                Disposable disposable = RetrofitManager.getRequest().modifyDeviceNfcName(object)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object response) throws Exception {
                                LogUtils.i(TAG, "修改nfc名称-网络请求成功：" + response.toString());
                                requestQueryDeviceNfcName();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // This assumes every error that reaches this handler is an
                                // ApiException.
                                ApiException e = (ApiException) throwable;
                                LogUtils.i(TAG, "修改nfc名称-网络请求失败：" + e.getCode());
                                hideProgressDialog();
                                // If responseErrorCode returns false, handling stops without a
                                // toast. If it returns true, the exception's display message is
                                // shown.
                                if (!ResultErrorCode.responseErrorCode(DeviceNfcConfigActivity.this, throwable))
                                    return;
                                ToastUtils.showToastView(DeviceNfcConfigActivity.this, e.getDisplayMessage());
                            }
                        });
                addRx(disposable);
            }
        }, 500);
    }

    /**
     * 列表查询
     */
    private void requestQueryDeviceNfcName() {
        showProgressDialog(getString(R.string.loading));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonObject object = new JsonObject();
                // The current car's sn is sent as deviceImei to choose whose keys are returned.
                object.addProperty("deviceImei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                Disposable disposable = RetrofitManager.getRequest().getDeviceNfcList(object)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object response) throws Exception {
                                LogUtils.i(TAG, "nfc列表查询-请求网络成功：" + response.toString());
                                // The dialog is closed before parsing, so it is already gone if
                                // parsing then throws.
                                hideProgressDialog();
                                List<DeviceNfcListInfo> myInfoList = new ArrayList<>();
                                // The response's string form must be a JSON array. Each element
                                // needs all seven fields, and a missing key makes getString or
                                // getInt throw before infoList is touched.
                                JSONArray jsonArray = new JSONArray(response.toString());
                                DeviceNfcListInfo info;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    if (object == null) return;
                                    info = new DeviceNfcListInfo();
                                    info.setId(object.getString("id"));
                                    info.setName(object.getString("name"));
                                    info.setUserId(object.getString("userId"));
                                    info.setDeviceImei(object.getString("deviceImei"));
                                    info.setStatus(object.getInt("status"));
                                    info.setAddTime(object.getString("addTime"));
                                    info.setUpdateTime(object.getString("updateTime"));
                                    myInfoList.add(info);
                                }
                                // The new entries are parsed into a separate list first, so
                                // infoList changes only after every element has been read. It is
                                // then emptied and refilled in place because the adapter holds the
                                // same object.
                                infoList.clear();
                                infoList.addAll(myInfoList);
                                // An empty result also shows a toast.
                                if (infoList == null || infoList.size() == 0) {
                                    adapter.notifyDataSetChanged();
                                    ToastUtils.showToastView(DeviceNfcConfigActivity.this, getString(R.string.no_data));
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ApiException e = (ApiException) throwable;
                                LogUtils.i(TAG, "nfc列表查询-请求网络失败：" + e.getCode());
                                hideProgressDialog();
                                if (!ResultErrorCode.responseErrorCode(DeviceNfcConfigActivity.this, throwable))
                                    return;
                                ToastUtils.showToastView(DeviceNfcConfigActivity.this, e.getDisplayMessage());
                            }
                        });
                addRx(disposable);
            }
        }, 500);
    }

    /**
     * If a dialog is already showing, it is kept and the new message is ignored. For example, a
     * rename shows the "later" text, and the follow-up query's "loading" text never appears.
     */
    public void showProgressDialog(String loadMessage) {
        if (loadDialog != null && loadDialog.isShowing()) {
            return;
        }
        loadDialog = LoadDialog.createLoadingDialog(this, loadMessage);
    }

    public void hideProgressDialog() {
        // This closes whichever dialog loadDialog currently refers to. The reference itself is
        // kept, and the next show call replaces it once that dialog is no longer showing.
        LoadDialog.closeDialog(loadDialog);
    }
}
