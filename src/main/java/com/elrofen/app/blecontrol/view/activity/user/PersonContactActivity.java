/*
 * Shows and edits the user's emergency contact from the cached account in AccountData.info.
 * initView sets the switch from urgentOption and draws the contact area, while onResume and the
 * permission callback show or hide the READ_CONTACTS banner. Picking a number goes through the
 * permission request, a system phone picker and onActivityResult, which normalizes the number and
 * hands it to requestModifyContact; the switch and the delete link use requestModifyContact and
 * requestDeleteContact. Both requests write to the cached account only after the server succeeds,
 * then redraw through refreshContact and set RESULT_OK. Request code 201 belongs to the permission
 * request and 0 to the picker.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.SwitchView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;

/**
 * Emergency contact: the number that gets the fall-alert SMS (userExtra.phone). It is picked from
 * the address book, can be deleted, and the alert is switched on or off (userExtra.urgentOption).
 */
public class PersonContactActivity extends BasePerActivity {

    private static final String TAG = "PersonContactActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Banner asking for contacts access; shown whenever the last check or request found
     * READ_CONTACTS not granted.
     */
    @BindView(R.id.ll_location_per)
    LinearLayout llLocationPer;
    @BindView(R.id.iv_person_contact_set)
    ImageView ivPersonContactSet;
    @BindView(R.id.ll_person_contact_add)
    LinearLayout llPersonContactAdd;
    @BindView(R.id.ll_person_contact)
    LinearLayout llPersonContact;
    @BindView(R.id.tv_person_contact_phone)
    TextView tvPersonContactPhone;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    /**
     * Its state, not the cache, decides whether rlContact is shown.
     */
    @BindView(R.id.sv_contact_switch)
    SwitchView svContactSwitch;
    @BindView(R.id.rl_contact)
    RelativeLayout rlContact;

    private Dialog loadDialog;

    @Override
    protected int getResId() {
        return R.layout.activity_person_contact;
    }

    @Override
    protected void findView() {
        // Fills the @BindView fields and wires the @OnClick method.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.lb_contact);

        // Only the exact code "en" gets the English image; every other language gets the default
        // one.
        if (SystemUtils.currentLanguage(this).equals("en")) {
            ivPersonContactSet.setImageResource(R.mipmap.icon_person_contact_set_en);
        } else {
            ivPersonContactSet.setImageResource(R.mipmap.icon_person_contact_set);
        }

        // Only "Y" turns the alert on; no account or no option leaves it off.
        UserInfoBack.UserExtraBean extra = getUserExtra();
        svContactSwitch.setOpened(extra != null && "Y".equals(extra.getUrgentOption()));
        // Runs after setOpened because refreshContact reads the switch to decide whether the
        // contact area shows.
        refreshContact();

        svContactSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The switch moves once the server has stored the option.
                requestModifyContact("urgentOption", "Y");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Turning off sends the same request with "N".
                requestModifyContact("urgentOption", "N");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTranslucentStatus(this);
        // The permission may have been granted in system settings meanwhile.
        if (checkContactsPermission()) {
            ViewUtils.hideView(llLocationPer);
        } else {
            ViewUtils.showView(llLocationPer);
        }
    }

    @OnClick({R.id.iv_back, R.id.ll_location_per, R.id.iv_person_contact_set, R.id.ll_person_contact_add, R.id.tv_delete})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_location_per:
                // Code 201 is what onRequestPermissionsResult checks; a grant there opens the
                // picker at once.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 201);
                break;
            case R.id.iv_person_contact_set:
                // App details page, where a permission refused for good can still be granted.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                break;
            case R.id.ll_person_contact_add:
                if (SystemUtils.hasRepeatedClicks()) {
                    if (!checkContactsPermission()) {
                        // Without the permission the tap only asks for it; the picker then opens
                        // from onRequestPermissionsResult on a grant.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 201);
                    } else {
                        showAddressBook();
                    }
                }
                break;
            case R.id.tv_delete:
                if (SystemUtils.hasRepeatedClicks()) {
                    // The delete request starts on the tap, with no confirmation step.
                    requestDeleteContact();
                }
                break;
        }
    }

    private boolean checkContactsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201) {
            // An empty result array, as when the request is interrupted, counts as a refusal and
            // keeps the banner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ViewUtils.hideView(llLocationPer);
                showAddressBook();
            } else {
                ViewUtils.showView(llLocationPer);
            }
        }
    }

    private void showAddressBook() {
        // Picks one phone number row, so a contact with several numbers gives the chosen one.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // Request code 0 is the one onActivityResult accepts.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI sends nothing.
        if (requestCode != 0 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Stays null when the query gives no cursor or no row.
        String number = null;
        // try-with-resources closes the cursor on every path, and a null cursor is skipped at
        // close.
        try (Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is NUMBER, the only column in the projection.
                number = cursor.getString(0);
            }
        }
        // An empty or missing number leaves the stored contact unchanged.
        if (StringUtils.isEmpty(number)) {
            return;
        }
        // "+86 138-0000-0000" becomes "13800000000".
        number = number.replaceAll("[^0-9]", "");
        // Only a 13-digit result loses the leading "86", e.g. "8613800000000" becomes
        // "13800000000"; an 11-digit number that starts with 86 is kept.
        if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        LogUtils.i(TAG, "紧急联系人：" + number);
        requestModifyContact("phone", number);
    }

    /**
     * The contact part shows only while the alert is on; it holds either the number or "add".
     */
    private void refreshContact() {
        UserInfoBack.UserExtraBean extra = getUserExtra();
        String phone = extra == null ? null : extra.getPhone();
        // Null account, null extra or empty phone all show the add row instead of the number.
        if (StringUtils.isEmpty(phone)) {
            ViewUtils.hideView(llPersonContact);
            ViewUtils.showView(llPersonContactAdd);
        } else {
            tvPersonContactPhone.setText(phone);
            ViewUtils.showView(llPersonContact);
            ViewUtils.hideView(llPersonContactAdd);
        }
        if (svContactSwitch.isOpened()) {
            ViewUtils.showView(rlContact);
        } else {
            ViewUtils.hideView(rlContact);
        }
    }

    private UserInfoBack.UserExtraBean getUserExtra() {
        // Null while no account info is cached, which every caller checks for.
        return AccountData.info == null ? null : AccountData.info.getUserExtra();
    }

    /**
     * Stores key ("phone" or "urgentOption") on the server, then in the cached account.
     */
    private void requestModifyContact(String key, String value) {
        // The JSON body holds just this one property, e.g. {"urgentOption":"Y"}.
        showProgressDialog(getString(R.string.modifying));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(key, value);

        addRx(RetrofitManager.getRequest().modifyUserInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        baseResult -> {
                            LogUtils.i(TAG, "修改紧急联系人-请求网络成功：" + baseResult.toString());
                            hideProgressDialog();
                            // If the cache has no extra, the server change is not mirrored locally
                            // and refreshContact draws from the unchanged cache.
                            UserInfoBack.UserExtraBean extra = getUserExtra();
                            if (key.equals("phone")) {
                                if (extra != null) extra.setPhone(value);
                            } else {
                                if (extra != null) extra.setUrgentOption(value);
                                // Sets the switch to the stored value, e.g. "N" closes it, and
                                // refreshContact then hides rlContact.
                                svContactSwitch.setOpened(value.equals("Y"));
                            }
                            refreshContact();
                            // FragmentPerson reloads the account on this result.
                            setResult(RESULT_OK);
                        },
                        throwable -> {
                            // The dialog closes first on failure too, whether or not a toast
                            // follows.
                            hideProgressDialog();
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i(TAG, "修改紧急联系人-请求网络失败：" + exception.getCode());
                            // responseErrorCode returning false skips the toast; the cache and the
                            // switch stay as they were.
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this, exception.getDisplayMessage());
                        }));
    }

    private void requestDeleteContact() {
        // The request takes no argument; the server decides whose contact goes.
        showProgressDialog(getString(R.string.later));
        addRx(RetrofitManager.getRequest().deleteUserContact()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        baseResult -> {
                            LogUtils.i(TAG, "删除紧急联系人-请求网络成功：" + baseResult.toString());
                            hideProgressDialog();
                            UserInfoBack.UserExtraBean extra = getUserExtra();
                            // An empty phone makes refreshContact show the add row.
                            if (extra != null) extra.setPhone("");
                            refreshContact();
                            // Same RESULT_OK as a modify, so the caller reloads after a delete
                            // too.
                            setResult(RESULT_OK);
                        },
                        throwable -> {
                            hideProgressDialog();
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i(TAG, "删除紧急联系人-请求网络失败：" + exception.getCode());
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this, exception.getDisplayMessage());
                        }));
    }

    public void showProgressDialog(String msg) {
        // Every call replaces the field with a new dialog, so hideProgressDialog closes only the
        // latest.
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }
}
