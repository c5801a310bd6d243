/*
 * Shows, for one of the user's devices, the people authorised to ride it, and lets the user add or
 * remove them. Devices arrive in the launching intent, and currentState picks one. Its IMEI drives
 * the presenter's list request, and results come back through refreshList into the list that backs
 * the adapter. A switch mirrors the authorisation option in AccountData.info and hides the whole
 * section when off. Adding someone needs the contacts-read permission, then a contact picker whose
 * phone numbers are normalised and sent to the presenter one by one.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.AuthRelationInfo;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.mvp.contract.activity.UserDeviceContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.UserDevicePresenter;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.adapter.UserDeviceAdapter;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.custom.SwitchView;
import com.elrofen.app.blecontrol.view.custom.wheel.WheelView;
import com.elrofen.app.blecontrol.view.custom.wheel.adpater.DeviceArrayAdapter;
import com.elrofen.app.blecontrol.view.custom.wheel.listener.OnItemSelectedListener;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceActivity extends BaseMvpActivity<UserDevicePresenter, UserDeviceContract.View>
implements UserDeviceContract.View{

    private static final String TAG = "UserDeviceActivity";
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_location_per)
    LinearLayout llLocationPer;
    @BindView(R.id.iv_location_set)
    ImageView ivLocationSet;
    @BindView(R.id.iv_location_close)
    ImageView ivLocationClose;
    @BindView(R.id.sv_device_change)
    SwitchView svDeviceChange;
    @BindView(R.id.cl_user_device_opera)
    ConstraintLayout clUserDeviceOpera;
    @BindView(R.id.rv_user_device)
    RecyclerView rvUserDevice;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.ll_access_device)
    LinearLayout llAccessDevice;
    @BindView(R.id.ll_device_add)
    LinearLayout llDeviceAdd;
    @BindView(R.id.ll_user_device_add)
    LinearLayout llUserDeviceAdd;

    /**
     * Devices taken from the "author_list" intent extra; may be null or empty, in which case no
     * list request is made.
     */
    private List<DeviceMessageBean> deviceList;

    private UserDeviceAdapter adapter;

    /**
     * Authorised people for the selected device; created once in initData and afterwards only
     * cleared and refilled, so it stays the same object handed to the adapter.
     */
    private List<AuthRelationInfo> list;

    /**
     * Last contact name and number read from the picker; each phone row overwrites them.
     */
    private String userName = "";
    private String userNumber = "";

    /**
     * Index into deviceList of the selected device. It starts at 0 and is updated when confirm is
     * pressed in the picker.
     */
    private int currentState = 0;

    @Override
    protected UserDevicePresenter creatPresenter() {
        return new UserDevicePresenter();
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Must exist before the adapter constructor below receives it and before refreshList calls
        // size on it.
        if (list == null){
            list = new ArrayList<>();
        }

        if (getIntent() != null) {
            deviceList = getIntent().getParcelableArrayListExtra("author_list");
        }

        // With no devices the name shows "--" and no request goes out, so list stays empty and
        // refreshAddView shows the empty-state add view.
        if (deviceList == null || deviceList.size() == 0) {
            tvDeviceName.setText("--");
            ToastUtils.showToastView(this, getResources().getString(R.string.no_data));
        } else {
            // currentState is still 0 here, so the first device is shown and its IMEI requests its
            // authorised list.
            tvDeviceName.setText(deviceList.get(currentState).getUserDeviceInfoDto().getName());
            getPresenter().authRelationList(this, deviceList.get(currentState).getUserDeviceInfoDto().getImei());
        }

        adapter = new UserDeviceAdapter(R.layout.item_user_device, list, this);
        adapter.setOnItemClickListener(new UserDeviceAdapter.OnItemClickClick() {
            @Override
            public void onCancelClick(AuthRelationInfo info) {
                // Removing a person sends their phone and the row's own IMEI; the shown list
                // changes only when the presenter later calls refreshList.
                getPresenter().deleteAuthRelation(UserDeviceActivity.this, info.getAuthPhone(), info.getImei());
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvUserDevice.setLayoutManager(manager);
        // Turns off splitting of touches across children, so two rows cannot be pressed at the
        // same moment.
        rvUserDevice.setMotionEventSplittingEnabled(false);
        rvUserDevice.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.authorized_cycling);

        // English uses its own image for the settings button; any other language falls back to the
        // default one.
        if (SystemUtils.currentLanguage(this).equals("en")) {
            ivLocationSet.setImageResource(R.mipmap.icon_person_contact_set_en);
        } else {
            ivLocationSet.setImageResource(R.mipmap.icon_person_contact_set);
        }

        // The permission banner is visible only while the contacts-read permission is missing.
        if (checkLocationPermission()) {
            ViewUtils.hideView(llLocationPer);
        } else {
            ViewUtils.showView(llLocationPer);
        }

        // The switch starts on only when the stored option equals "Y"; a null account or an empty
        // option counts as off.
        if (AccountData.info == null || StringUtils.isEmpty(AccountData.info.getAuthOption())) {
            svDeviceChange.setOpened(false);
        } else {
            svDeviceChange.setOpened(AccountData.info.getAuthOption().equals("Y"));
        }

        refreshSwitchStatus();

        // Toggling only asks the presenter to change the option; AccountData and the visible
        // sections are updated from switchSuccessful.
        svDeviceChange.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                getPresenter().switchAuthRelation(UserDeviceActivity.this, "Y");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                getPresenter().switchAuthRelation(UserDeviceActivity.this, "N");
            }
        });
    }

    /**
     * When the switch is off the operation area is hidden; the add views are recalculated either
     * way.
     */
    private void refreshSwitchStatus() {
        if (!svDeviceChange.isOpened()) {
            ViewUtils.hideView(clUserDeviceOpera);
        } else {
            ViewUtils.showView(clUserDeviceOpera);
        }

        refreshAddView();
    }

    /**
     * Three cases: no entries shows only the large empty-state add view; exactly three entries
     * shows the list without the add row; any other count shows the list and the add row, e.g. 2
     * entries show rvUserDevice and llDeviceAdd.
     */
    private void refreshAddView() {
        if (list.size() == 0) {
            ViewUtils.hideView(rvUserDevice);
            ViewUtils.showView(llUserDeviceAdd);
            ViewUtils.hideView(llDeviceAdd);
        } else {
            if (list.size() == 3){
                ViewUtils.hideView(llDeviceAdd);
            } else {
                ViewUtils.showView(llDeviceAdd);
            }
            ViewUtils.showView(rvUserDevice);
            ViewUtils.hideView(llUserDeviceAdd);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_user_device;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTranslucentStatus(this);
        // Checked again on every resume because the permission may have been granted in the system
        // settings opened from the banner.
        if (checkLocationPermission()) {
            ViewUtils.hideView(llLocationPer);
        } else {
            ViewUtils.showView(llLocationPer);
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_location_close, R.id.iv_location_set, R.id.ll_access_device, R.id.ll_device_add, R.id.ll_user_device_add,})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_location_close:
                ViewUtils.hideView(llLocationPer);
                break;
            case R.id.iv_location_set:
                getAppDetailSettingIntent(this);
                break;
            case R.id.ll_access_device:
                showPopUserDevice();
                break;
            case R.id.ll_device_add:
            // Both add views start the same flow: without permission, ask for it with request code
            // 201, which onRequestPermissionsResult answers; otherwise open the contact picker
            // directly.
            case R.id.ll_user_device_add:
                if (!checkLocationPermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 201);
                } else {
                    showAddressBook();
                }
                break;
                default:
                    break;
        }
    }

    private void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens this app's details screen in system settings; the Froyo-or-older branch uses the
        // old settings class and passes the package as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    //检查读取联系人权限
    private boolean checkLocationPermission() {
        // Checks READ_CONTACTS, the same permission that is requested before the contact picker
        // opens.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201:
                // An empty result array means the request was cancelled, so the picker opens only
                // on an explicit grant.
                if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddressBook();
                }
                break;
                default:
                    break;
        }
    }

    private void showAddressBook() {
        // Lets the user pick one contact; request code 0 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with code 0 is handled; cancelling the picker changes nothing.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                ContentResolver resolver = getContentResolver();
                final Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                // The returned URI names a single contact, so the first row gives its display name
                // and id, and the id then selects all of its phone rows.
                cursor.moveToFirst();
                userName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);
                // Each phone number of the contact is sent as its own add request, one per row.
                while (phone.moveToNext()) {
                    userNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Spaces, dashes and plus signs are removed before the prefix check, e.g. "+86
                    // 123-4567-8901" becomes "8612345678901".
                    userNumber = userNumber.replace(" ", "")
                            .replace("-", "")
                            .replace("+","");
                    LogUtils.i(TAG, "获取到的联系人：" + userName + ",手机号：" + userNumber);

                    // A leading 86, 852, 853 or 886 is cut off, so the example becomes
                    // "12345678901"; other numbers pass unchanged. None of the three-digit
                    // prefixes starts with 86, so the order of the checks does not matter.
                    if (userNumber.startsWith("86")) {
                        userNumber = userNumber.substring(2);
                    } else if (userNumber.startsWith("852")) {
                        userNumber = userNumber.substring(3);
                    }else if (userNumber.startsWith("853")) {
                        userNumber = userNumber.substring(3);
                    } else if (userNumber.startsWith("886")) {
                        userNumber = userNumber.substring(3);
                    }

                        // Uses the device currently chosen through the wheel popup.
                        getPresenter().addAuthRelation(this, userName, userNumber, deviceList.get(currentState).getUserDeviceInfoDto().getImei());
                }
                phone.close();

            }
        }
    }

    /**
     * The open device popup, or null once it has been dismissed.
     */
    private CustomPopWindow popWindow;

    private void showPopUserDevice() {
        // Only a null list is caught here; an empty list still opens the popup.
        if (deviceList == null) {
            ToastUtils.showToastView(this, getResources().getString(R.string.no_data));
            return;
        }
        View contentView = View.inflate(this, R.layout.popup_pickerview_show, null);
        (popWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((contentView1, position, popWindow1) -> {
                    WheelView wheelView = contentView1.findViewById(R.id.wheel_view);
                    TextView tvConfirm = contentView1.findViewById(R.id.tv_status_confirm);
                    TextView tvTitle = contentView1.findViewById(R.id.tv_title);
                    ImageView ivClose = contentView1.findViewById(R.id.iv_close);
                    tvTitle.setText(R.string.user_device_select);
                    // A one-element array lets the wheel listener update a value that the confirm
                    // lambda reads, since captured locals must be effectively final. It starts at
                    // the current index, so confirming without scrolling keeps the same device.
                    final int[] selected = {currentState};
                    tvConfirm.setOnClickListener(v -> {
                        // Confirm applies whatever index the wheel last reported and
                        // reloads that device's authorised list.
                        currentState = selected[0];
                        tvDeviceName.setText(deviceList != null ? deviceList.get(currentState).getUserDeviceInfoDto().getName() : "--");
                        getPresenter().authRelationList(this, deviceList.get(currentState).getUserDeviceInfoDto().getImei());
                        popWindow1.dismiss();
                    });
                    // Closing discards the wheel's choice and leaves currentState unchanged.
                    ivClose.setOnClickListener(v -> popWindow1.dismiss());

                    wheelView.setItemsVisibleCount(3);
                    wheelView.setTextSize(14);
                    wheelView.setTextColorCenter(getResources().getColor(R.color.wheel_view_text_in));
                    wheelView.setDividerColor(getResources().getColor(R.color.wheel_view_divider));
                    wheelView.setTextColorOut(getResources().getColor(R.color.wheel_view_text_out));
                    wheelView.setLineSpacingMultiplier(2.8F);
                    wheelView.setCyclic(false);
                    wheelView.setDividerType(WheelView.DividerType.FILL);
                    // The adapter is built over deviceList, so a wheel index is the same index
                    // later stored in currentState.
                    wheelView.setAdapter(new DeviceArrayAdapter(deviceList));
                    wheelView.setCurrentItem(currentState);
                    wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            selected[0] = index;
                        }
                    });
                })
                .setBackGroundLevel(0.6f)
                .setAnimationStyle(R.style.AnimBottom)
                .setOutSideTouchable(true)
                .creat())
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears the field so that the next open builds a new popup.
                        popWindow = null;
                    }
                });

        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(false);
        popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private Dialog loadDialog;

    @Override
    public void showLoadDialog(String msg) {
        // Keeps a single loading dialog; a request made while one is showing is ignored.
        if (loadDialog != null && loadDialog.isShowing()) {
            return;
        }
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }

    @Override
    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void refreshList(List<AuthRelationInfo> list) {
        // The list is refilled in place rather than replaced, so the adapter keeps the same list
        // object; the add views are then recomputed for the new count.
        if (this.list.size() != 0) {
            this.list.clear();
        }
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        refreshAddView();
    }

    @Override
    public void switchSuccessful(String authOption) {
        // Stores the confirmed option in the shared account data so initView reads it next time,
        // then brings the switch and the visible sections in line.
        AccountData.info.setAuthOption(authOption);
        svDeviceChange.setOpened(authOption.equals("Y"));
        refreshSwitchStatus();
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int errorCode, String msg) {
        hideProgressDialog();
        // The toast appears only when ResultErrorCode.responseErrorCode returns true; when it
        // returns false, the method stops after closing the dialog.
        if (!ResultErrorCode.responseErrorCode(this, errorCode)) return;
        ToastUtils.showToastView(this, msg);
    }
}
