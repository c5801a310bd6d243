/*
 * Shows the user's bound devices in a list and lets each row be unbound. Each time the screen
 * resumes, it shows a loading dialog and fetches the list from the server again, refilling the
 * list that the adapter displays. A row click from the adapter calls requestRemoveCar. On success
 * it removes that row locally, updates the adapter and posts a NotificationControlFinish event
 * carrying the IMEI. On error 100006 it refreshes the RSA data and retries. The add icon opens the
 * device search screen and closes this one.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarInformation;
import com.elrofen.app.blecontrol.bean.DeviceIsBanding;
import com.elrofen.app.blecontrol.bean.event.NotificationControlFinish;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.OnUserCarInfoBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBandingDevice;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.main.add.SearchDeviceActivity;
import com.elrofen.app.blecontrol.view.adapter.DeviceManagerAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备管理
 */
public class DevicedManagerActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DeviceManagerAdapter adapter;
    /**
     * The adapter holds this same list object, so it is only changed in place with clear, addAll
     * and remove. Assigning a new list would leave the adapter showing the old one.
     */
    private List<CarInformation.DataBeanX.DataBean> list;
    /**
     * Holds the dialog from the latest showProgressDialog call, and hideProgressDialog closes only
     * that one.
     */
    private Dialog loadDialog;
    private TextView toolbar_tv_title;
    private ImageView imageView;

    @Override
    protected int getResId() {
        return R.layout.activity_deviced_manager;
    }

    @Override
    protected void findView() {
        recyclerView = (RecyclerView)findViewById(R.id.rcy_deviced);
        toolbar_tv_title = (TextView)findViewById(R.id.tv_title);
        imageView = (ImageView)findViewById(R.id.iv_device_add);
    }

    @Override
    protected void initData() {
        list = new ArrayList<>();
        // The adapter receives the list reference created on the line above, so later changes to
        // list show up after a notify call.
        adapter = new DeviceManagerAdapter(list,this);
        adapter.setOnItemListener(new DeviceManagerAdapter.onItemClick() {
            @Override
            public void onItemClick(String imei, int postion) {
                // The adapter passes the row's IMEI and position, and both are forwarded to the
                // removal request.
                requestRemoveCar(imei, postion);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        toolbar_tv_title.setText(R.string.device_manager);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DevicedManagerActivity.this, SearchDeviceActivity.class));
                // Finishing here removes this screen from the back stack, so leaving the search
                // screen does not return to it.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and on every return to the screen, so the list is
        // reloaded each time and the dialog is shown before the request.
        showProgressDialog(getString(R.string.get_dev_info));
        requestUserCarList();
    }

    /**
     * 请求设备列表
     */
    private void requestUserCarList() {
        UserHttpManager.requestGetUserCarInfo(new OnUserCarInfoBack() {
            @Override
            public void backSuccess(List<CarInformation.DataBeanX.DataBean> rows) {
                hideProgressDialog();
                // An empty result clears the list and shows a toast.
                if (rows.size() == 0){
                    list.clear();
                    adapter.notifyDataSetChanged();
                    ToastUtils.showToastView(DevicedManagerActivity.this,getString(R.string.not_dev));
                }else{
                    // The list is cleared before addAll so that repeated loads replace the rows
                    // instead of adding duplicates.
                    list.clear();
                    list.addAll(rows);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void backFail(int errCode, String msg) {
                hideProgressDialog();
                ToastUtils.showToastView(DevicedManagerActivity.this,getString(R.string.get_list_fail));
            }
        });
    }

    /**
     * 请求移除设备
     * @param imei 设备 IMEI
     * @param postion 列表位置
     * */
    private void requestRemoveCar(final String imei, final int postion) {
        // The row object is captured now, and its index is looked up again when the response
        // arrives, because an onResume reload may change the list in between. A position outside
        // 0..size-1 gives null. For example, position 3 with 3 rows still sends the server
        // request, but no row is removed locally.
        final CarInformation.DataBeanX.DataBean item = postion >= 0 && postion < list.size() ? list.get(postion) : null;
        UserHttpManager.requestRemoveCar(imei, new OnBandingDevice() {
            @Override
            public void backSuccess(DeviceIsBanding bean) {
                hideProgressDialog();
                // Only getE() == 0 counts as a successful unbind. Any other value shows the
                // operate_fail toast and leaves the list unchanged.
                if(bean.getE() == 0){
                    // If the captured row is null or no longer in the list, indexOf gives -1. In
                    // that case only the toast and the event below happen.
                    int index = item == null ? -1 : list.indexOf(item);
                    if (index >= 0) {
                        list.remove(index);
                        DevicedManagerActivity.this.adapter.notifyItemRemoved(index);
                        // Rows after the removed one are rebound so their positions, which are
                        // passed to the click handler, match the list again. For example, removing
                        // index 1 from 4 rows leaves 3 rows, and the range (1, 2) rebinds rows 1
                        // and 2.
                        DevicedManagerActivity.this.adapter.notifyItemRangeChanged(index,list.size()-index);
                    }
                    ToastUtils.showToastView(DevicedManagerActivity.this,getString(R.string.unbind_succcess));
                    // The event carries the unbound device's IMEI. It is posted only on success,
                    // even when no local row was removed.
                    EventBus.getDefault().post(new NotificationControlFinish(imei));
                }else{
                    ToastUtils.showToastView(DevicedManagerActivity.this,getString(R.string.operate_fail));
                }

            }

            @Override
            public void backFail(int errCode, String msg) {
                // On error code 100006 the RSA data is fetched again and the removal is retried
                // with the same IMEI and the row's current position. A failed fetch shows a message.
                if(errCode == 100006){
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int toID, int toType, String msg) {
                            // The retry uses the captured row's current index, or -1 if the row is
                            // gone. With -1 the server request is still sent, but no local row is
                            // removed.
                            requestRemoveCar(imei,item == null ? -1 : list.indexOf(item));// 重新请求移除
                        }
                        @Override
                        public void backFail(int errCode, String msg) {
                            ToastUtils.showToastView(DevicedManagerActivity.this,getString(R.string.http_request_fail));
                        }
                    });
                }else{
                    ToastUtils.showToastView(DevicedManagerActivity.this,getString(R.string.http_request_fail));
                }
            }
        });
    }

    /**
     * Creates and shows a new loading dialog with the given text and keeps it in loadDialog.
     */
    public void showProgressDialog(String text) {
        loadDialog = LoadDialog.createLoadingDialog(this, text);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * This is public and takes a View, so it can be used as a click handler that just closes the
     * screen.
     */
    public void back(View view){
        finish();
    }

}
