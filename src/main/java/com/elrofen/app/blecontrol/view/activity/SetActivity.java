/*
 * Shows and edits vehicle settings: three switches, the vehicle name and the password, restored
 * from static state in SetData and CarData when the view is built. Toggling the display or sport
 * switch, or confirming a new password, posts a BleComDataEvent on the EventBus and opens a
 * progress dialog. onBleComDataEvent, registered on the same bus in initView, closes that dialog
 * when a reply code arrives. Name and password edits are also written to the car_table table of
 * the local car.db database through SqlHelper, and a name edit also updates CarData.name. The
 * activity stays registered on the bus from initView until onDestroy, so replies reach it only in
 * that window.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.CarData;
import com.elrofen.app.blecontrol.data.SetData;
import com.elrofen.app.blecontrol.police.db.SqlHelper;
import com.elrofen.app.blecontrol.police.event.BleComDataEvent;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//设置页面
public class SetActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "SetActivity";
    private ImageView ivPwd,ivBack;
    private LinearLayout llPwd,llBaseName;
    /**
     * Switch states mirror the static flags SetData.isSwShow, isSwSport and isSwKey, and each
     * change listener writes its flag back.
     */
    private SwitchButton swShow,swSport,swKey;

    private TextView tvCarName,tvTime,tvPwd;

    /**
     * Holds only the most recently opened progress dialog; each call to initProgressDialog
     * replaces it, and the reply handler dismisses whichever dialog this field points to at that
     * moment.
     */
    private ProgressDialog progressDialog;
    SQLiteDatabase carDB;
    /**
     * Helper for the local car.db database at schema version 1; both edit dialogs open a writable
     * database from it and close the database and the helper after a single update.
     */
    SqlHelper sqlHelper = new SqlHelper(this,"car.db",null,1);
    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCarName = (TextView) findViewById(R.id.tv_car_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        swShow = (SwitchButton) findViewById(R.id.sw_show);
        swSport = (SwitchButton) findViewById(R.id.sw_sport);
        swKey = (SwitchButton) findViewById(R.id.sw_key);
        tvPwd = (TextView) findViewById(R.id.tv_pwd);
        ivPwd = (ImageView) findViewById(R.id.iv_pwd);

        llPwd = (LinearLayout) findViewById(R.id.ll_pwd);
        llBaseName = (LinearLayout) findViewById(R.id.ll_basename);
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        llBaseName.setOnClickListener(this);
        ivPwd.setOnClickListener(this);

        // Checked states are restored before any change listener is attached, so loading the saved
        // values posts no commands and opens no progress dialogs.
        swShow.setChecked(SetData.isSwShow);
        swSport.setChecked(SetData.isSwSport);
        swKey.setChecked(SetData.isSwKey);
        tvCarName.setText(CarData.name);
        tvTime.setText(CarData.time);
        tvPwd.setText(CarData.oldPassword);

        changeShow();
        changeSport();

        //机械锁设置
        swKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.i(TAG,"lock:"+isChecked);
                if (isChecked){
                    SetData.isSwKey = true;
                    ViewUtils.showView(llPwd);
                    LogUtils.i(TAG,"开启机械锁");
                }else {
                    SetData.isSwKey = false;
                    ViewUtils.hideView(llPwd);
                    LogUtils.i(TAG,"关闭机械锁");
                }
            }
        });

        // Registered after all listeners are set; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }
    /**
     * Attaches the listener that posts code 43 with "1" when the switch turns on and "0" when it
     * turns off, then opens a progress dialog to wait for the reply.
     */
    private void changeSport() {
        swSport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.i(TAG,"model:"+isChecked);
                if (isChecked){
                    SetData.isSwSport = true;
                    LogUtils.i(TAG,"开启运动模式");
                    EventBus.getDefault().post(new BleComDataEvent(43,"1"));
                    initProgressDialog();
                }else {
                    SetData.isSwSport = false;
                    LogUtils.i(TAG,"开启柔和模式");
                    EventBus.getDefault().post(new BleComDataEvent(43,"0"));
                    initProgressDialog();
                }
            }
        });
    }

    /**
     * Builds and shows a new progress dialog on every call. The back key or the negative button
     * cancels it, but touches outside it do not, so it stays up until reply code 101, 108 or 109
     * dismisses it or the user cancels.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.load));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.cancel();
            }
        });
        progressDialog.show();
    }

    /**
     * Same pattern as changeSport but with code 35: "1" when the switch is on, "0" when off, each
     * followed by a progress dialog.
     */
    private void changeShow() {
        swShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.i(TAG,"MPHchange:"+isChecked);
                if (!isChecked){
                    SetData.isSwShow = false;
                    LogUtils.i(TAG,"英制模式");
                    EventBus.getDefault().post(new BleComDataEvent(35,"0"));
                    initProgressDialog();
                }else {
                    SetData.isSwShow = true;
                    LogUtils.i(TAG,"公制模式");
                    EventBus.getDefault().post(new BleComDataEvent(35,"1"));
                    initProgressDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click first copies the current switch positions into SetData, so the static flags
        // match the screen even for a click that only closes the page.
        SetData.isSwShow = swShow.isChecked();
        SetData.isSwSport = swSport.isChecked();
        SetData.isSwKey = swKey.isChecked();

        switch (v.getId()){
            case R.id.iv_back:
                ivBack.setSelected(true);
                finish();
                break;
            case R.id.ll_basename:
                //修改名字
                final EditText etName = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                etName.setText(CarData.name);
                // Places the cursor after the existing name; an empty name gives position 0.
                etName.setSelection(CarData.name.length());
                builder.setTitle(R.string.name).setView(etName)
                        .setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String etname = etName.getText().toString();
                                        tvCarName.setText(etname);
                                        LogUtils.i(TAG,"输入修改名字："+etname);
                                        carDB = sqlHelper.getWritableDatabase();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("name",etname);
                                        // The row is found by the old name, so CarData.name may
                                        // only be overwritten after this update; swapping the two
                                        // lines would match rows by the new name instead. Example:
                                        // renaming "A" to "B" updates rows where name = "A", then
                                        // sets CarData.name to "B".
                                        carDB.update("car_table",contentValues,"name = ?",new String[]{CarData.name});
                                        CarData.name = etname;
                                        carDB.close();
                                        sqlHelper.close();
                                    }
                                }
                        ).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).create();
                builder.show();
                break;
            case R.id.iv_pwd:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                // The dialog layout is inflated by hand so its own exit and confirm views can be
                // wired up; show() returns the dialog that both listeners dismiss.
                View view = View.inflate(this,R.layout.tool_dialog_unlock,null);
                builder2.setView(view).create();
                final AlertDialog show = builder2.show();
                //修改显示－重新命名
                TextView tv_conn = view.findViewById(R.id.tv_conn);
                // The same dialog layout is reused, with its title text replaced by the
                // change-password string.
                tv_conn.setText(R.string.change_password);

                final EditText etPwd = view.findViewById(R.id.et_pwd);
                TextView exitView = (TextView) view.findViewById(R.id.tv_exit);
                TextView unlockView = (TextView) view.findViewById(R.id.tv_unlock_car);
                exitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show.dismiss();
                    }
                });
                unlockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //修改密码
                        String pwd = etPwd.getText().toString();
                        LogUtils.i(TAG," 密码：***");
                        // The new password is shown and sent straight away; success or failure is
                        // reported later through reply codes 109 and 108.
                        tvPwd.setText(pwd);
                        LogUtils.i(TAG,"输入修改密码：***");
                        show.dismiss();
                        //发送数据
                        EventBus.getDefault().post(new BleComDataEvent(39,pwd));
                        initProgressDialog();
                        //修改本地数据库
                        carDB = sqlHelper.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pwd",pwd);
                        // The password row is matched by CarData.mac rather than by name.
                        carDB.update("car_table",contentValues,"mac = ?",new String[]{CarData.mac});
                        carDB.close();
                        sqlHelper.close();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Replies arrive on the main thread, so this handler can dismiss dialogs and show toasts
     * directly. Codes 101, 108 and 109 close the progress dialog, while code 100 only logs and
     * leaves any open dialog for the user to cancel. The null checks cover replies that arrive
     * before any dialog has been opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleComDataEvent(BleComDataEvent event) {
        switch (event.code) {
            case 100:     // 失败
                LogUtils.i(TAG,"操作失败");
                break;
            case 109:      //密码修改成功
                if (progressDialog !=null){
                    progressDialog.dismiss();
                }
                LogUtils.i(TAG,"修改密码成功");
                ToastUtil.showShort(this,R.string.change_password_succese);
                break;
            case 108:       //密码修改失败
                if (progressDialog !=null){
                    progressDialog.dismiss();
                }
                LogUtils.i(TAG,"修改密码失败");
                ToastUtil.showShort(this,R.string.change_password_fail);
                break;
            case 101:     // 成功
                if (progressDialog !=null){
                    progressDialog.dismiss();
                }
                LogUtils.i(TAG,"操作成功");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_set;
    }
}
