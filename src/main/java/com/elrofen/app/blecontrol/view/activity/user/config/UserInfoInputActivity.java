/*
 * One screen edits one profile field (nickname, gender or birthday), picked by the "modify" intent
 * extra, which selects the layout and which branch the setup methods take. Nickname input is
 * filtered while typing, gender is chosen by two tick-marked labels, and birthday comes from a
 * TimePicker dialog styled through library-wide static defaults. Each save snapshots
 * AccountData.info, writes the new value into it and sends the whole object through
 * HttpManager.requestChangePersonInfo. Success posts a UserInfoChangeEvent and closes the screen;
 * failures restore the snapshot, refetch RSA data and resend, or log the user out, depending on
 * the error code.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnChangePersonInfoBack;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.ValidatorUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.app.blecontrol.view.dialog.PickerDialog;
import com.elrofen.baseapp.utils.DateUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;
import com.elrofen.pickerview.dialog.IGlobalDialogCreator;
import com.elrofen.pickerview.dialog.IPickerDialog;
import com.elrofen.pickerview.picker.BasePicker;
import com.elrofen.pickerview.picker.TimePicker;
import com.elrofen.pickerview.util.Util;
import com.elrofen.pickerview.widget.DefaultCenterDecoration;
import com.elrofen.pickerview.widget.PickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息输入
 */
public class UserInfoInputActivity extends BaseActivity {

    private static final String TAG = "UserInfoInputActivity";
    private EditText etUserInfo;
    private TextView tvTitle;
    /**
     * Holds the "modify" extra; "gender" and "nickName" get their own branches, and any other
     * value is handled as the birthday screen.
     */
    private String type;
    private TextView tvMale;
    private TextView tvFemale;
    private TextView tvDate;
    private TextView tvMsg;
    /**
     * Snapshot written by saveOldInfo and read back by restoreOldInfo when a save request fails.
     */
    private String mOldNickName;
    private String mOldSex;
    private String mOldTime;
    /**
     * Stays null until selectMale or selectFemale runs; changeGenderClick then keeps the sex
     * already stored in AccountData.info.
     */
    private String mSex;
    @Override
    protected int getResId() {
        // Any value other than "gender" or "nickName" falls through to the date picker layout.
        type = getIntent().getStringExtra("modify");
        if (type.equals("gender")) {
            return R.layout.activity_gender;
        } else if (type.equals("nickName")) {
            return R.layout.activity_input_info;
        } else {
            return R.layout.activity_date_picker;
        }
    }

    @Override
    protected void findView() {
        // All ids are looked up whatever layout was chosen; views missing from that layout come
        // back null, so each later branch touches only its own views.
        tvTitle = findViewById(R.id.tv_title);
        etUserInfo = findViewById(R.id.et_user_info);
        tvMale = findViewById(R.id.tv_male);
        tvFemale = findViewById(R.id.tv_female);
        tvDate = findViewById(R.id.tv_date);
        tvMsg = findViewById(R.id.tv_msg);
    }

    @Override
    protected void initData() {
        if (type.equals("nickName")) {
            // Fires on both gaining and losing focus, so the typed text and the hint showing the
            // current nickname are cleared each time.
            etUserInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    etUserInfo.setText("");
                    etUserInfo.setHint("");
                }
            });
            etUserInfo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Foreign builds measure the nickname in width units from computedStrLen with
                    // a limit of 16; other builds count chars with a limit of 8.
                    if (DebugInfo.isForeign) {
                        if (computedStrLen(editable.toString()) > 16) {
                            ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.nick_name));
                            // Keeps the leading chars that fit in 16 units. For
                            // "abcdefghijklmno中", computedStrLen gives 15+2=17, limitLen stops
                            // before the wide char at 15, and the text becomes "abcdefghijklmno".
                            // Only one rule applies per pass, but setText fires this watcher
                            // again, so the next rule is checked on the shortened text.
                            String string = editable.replace(limitLen(16, editable.toString()), editable.length(), "").toString();
                            etUserInfo.setText(string);
                            etUserInfo.setSelection(string.length());
                        } else if (editable.toString().contains(" ")) {//不能输入空格
                            ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.nickname_not_space));
                            // Removes every space, not only the one just typed, and the caret
                            // moves to the end.
                            String string = editable.toString().replace(" ", "");
                            etUserInfo.setText(string);
                            etUserInfo.setSelection(string.length());
                        } else if (ValidatorUtils.isEmoji(editable.toString())) {
                            //昵称不能用emoji
                            ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.nickname_not_emoji));
                            // Strips every char outside the bracketed ranges (printable ASCII, CR
                            // and LF among them), whichever char isEmoji matched.
                            String string = editable.toString().replaceAll("[^ -~\u00a0-\u00be\u2e80-\ua4cf\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef\u0080-\u009f\u2000-\u201f\u2026\u2022\u20ac\r\n]", "");
                            etUserInfo.setText(string);
                            etUserInfo.setSelection(string.length());
                        }
                    } else {
                        if (editable.length() > 8) {
                            ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.nickname_length_max));
                            // Plain length check: the first 8 chars are kept, whatever their
                            // width.
                            String string = editable.replace(8, editable.length(), "").toString();
                            etUserInfo.setText(string);
                            etUserInfo.setSelection(string.length());
                        } else if (editable.toString().contains(" ")) {//不能输入空格
                            ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.nickname_not_space));
                            String string = editable.toString().replace(" ", "");
                            etUserInfo.setText(string);
                            etUserInfo.setSelection(string.length());
                        } else if (ValidatorUtils.isEmoji(editable.toString())) {
                            //昵称不能用emoji
                            ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.nickname_not_emoji));
                            String string = editable.toString().replaceAll("[^ -~\u00a0-\u00be\u2e80-\ua4cf\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef\u0080-\u009f\u2000-\u201f\u2026\u2022\u20ac\r\n]", "");
                            etUserInfo.setText(string);
                            etUserInfo.setSelection(string.length());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        if (type.equals("gender")) {
            tvTitle.setText(R.string.gender_set);
        } else if (type.equals("nickName")){
            tvTitle.setText(R.string.nickname_set);
            // Shows the current nickname as a hint; the focus listener clears it on the first
            // focus change.
            etUserInfo.setHint(AccountData.info.nickName);
            if (DebugInfo.isForeign) {
                tvMsg.setText(R.string.nick_name_msg);
            } else {
                tvMsg.setText(R.string.nick_name_info);
            }
        } else {
            tvTitle.setText(R.string.birthday);
            // The stored birthday is shown as is; showPickerView later parses this text with the
            // yyyy-MM-dd pattern to preselect the picker.
            tvDate.setText(AccountData.info.time);
        }
    }

    public void back(View view){
        finish();
    }

    public void changeNickNameClick(View view){
        // Emptiness is checked first. Only foreign builds also need 4 to 16 width units here;
        // other builds rely on the watcher's 8-char cap.
        String nickName = etUserInfo.getText().toString();
        if (StringUtils.isEmpty(nickName)) {
            ToastUtils.showToastView(this, getString(R.string.nickname_not_empty));
            return;
        }

        if (DebugInfo.isForeign) {
            if (computedStrLen(etUserInfo.getText().toString()) < 4 || computedStrLen(etUserInfo.getText().toString()) > 16) {
                ToastUtils.showToastView(this, getString(R.string.nick_name));
                return;
            }
        }
        // Writes into the shared AccountData.info before the request. A failed request puts the
        // earlier values back.
        saveOldInfo();
        AccountData. info.nickName = nickName;
        requestUserInfo();
    }

    /*计算字符串长度，半角字符算1，其他字符算2*/
    private int computedStrLen(String string) {
        // Printable ASCII (0x01–0x7E) and half-width forms (0xFF60–0xFF9F) count 1 and everything
        // else counts 2, so "ab中" gives 1+1+2=4.
        int n = 0;
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
            if (c >= 0x0001 && c <= 0x007E || 0xff60 <= c && c <= 0xff9f)
                n ++;
            else
                n += 2;
        }
        return n;
    }

    /**
     * Returns how many leading chars fit within len width units, using the same weights as
     * computedStrLen. With len 16, eight wide chars reach n==16 and the loop ends with f=8; a wide
     * char that would reach 17 is left out.
     */
    private int limitLen(int len, String string) {
        int length = string.length();
        int n = 0;
        int f = 0;
        for (int i = 0; i < length && n != len; ++i) {
            char c = string.charAt(i);
            int w;
            if (c >= 0x0001 && c <= 0x007E || 0xff60 <= c && c <= 0xff9f)
                w = 1;
            else
                w = 2;
            // 超出长度限制的字符不计入
            if (n + w > len)
                break;
            n += w;
            f++;
        }
        return f;
    }

    private void saveOldInfo() {
        // All three fields are copied even though a save changes only one, so restoreOldInfo can
        // undo whichever was changed.
        mOldNickName = AccountData.info.nickName;
        mOldSex = AccountData.info.sex;
        mOldTime = AccountData.info.time;
    }

    private void restoreOldInfo() {
        AccountData.info.nickName = mOldNickName;
        AccountData.info.sex = mOldSex;
        AccountData.info.time = mOldTime;
    }

    public void changeGenderClick(View view){
        // The snapshot is taken before mSex is applied. With no selection made, the stored sex is
        // resent, and an empty value only shows a toast.
        saveOldInfo();
        if (mSex != null) {
            AccountData.info.sex = mSex;
        }
        if (StringUtils.isEmpty(AccountData.info.sex)) {
            ToastUtils.showToastView(this, getString(R.string.gender_not_empty));
            return;
        }
        requestUserInfo();
    }

    public void selectMale(View view) {
        Drawable drawable = getResources().getDrawable(R.mipmap.check);
        // setCompoundDrawables draws with the drawable's existing bounds, so bounds are set to its
        // intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvMale.setCompoundDrawables(null, null, drawable, null);
        tvFemale.setCompoundDrawables(null, null, null, null);
        // Holds the choice until it is saved. "1" is male here and "0" is
        // female in selectFemale.
        mSex = "1";
    }

    public void selectFemale(View view) {
        // Mirrors selectMale: stores "0", ticks the female label and clears the male one.
        mSex = "0";
        Drawable drawable = getResources().getDrawable(R.mipmap.check);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvFemale.setCompoundDrawables(null, null, drawable, null);
        tvMale.setCompoundDrawables(null, null, null, null);

    }

    public void selectBirthday(View view){
        showPickerView();
    }

    public void changeBirthdayClick(View view){
        // Takes whatever tvDate shows; the picker only writes dates not later than the moment it
        // was opened.
        String birthday = tvDate.getText().toString();
        if (StringUtils.isEmpty(birthday)) {
            ToastUtils.showToastView(this, getString(R.string.birthday__not_empty));
            return;
        }
        saveOldInfo();
        AccountData.info.time = birthday;
        requestUserInfo();
    }

    private void requestUserInfo() {
        // The whole AccountData.info is sent, not just the edited field, and the same object is
        // posted to subscribers on success.
        HttpManager.requestChangePersonInfo(AccountData.info, new OnChangePersonInfoBack() {
            @Override
            public void backSuccess() {
                EventBus.getDefault().post(new UserInfoChangeEvent(AccountData.info));
                finish();
            }

            @Override
            public void backFail(int errorCode, String errorMsg) {
                LogUtils.i(TAG, "修改个人资料失败："+errorCode+" ,"+errorMsg);
                // 100006 and 100009 both fetch RSA data again and repeat the whole request. This
                // happens on every such reply, and a failed fetch shows its message with the screen
                // left open.
                if (errorCode == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int statusCode, String result) {
                            // Resends with AccountData.info still holding the new value; the
                            // snapshot is not retaken, so a later failure still restores the
                            // values from before the edit.
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int code, String result) {
                            restoreOldInfo();
                            ToastUtils.showToastView(UserInfoInputActivity.this, result);
                        }
                    });
                }  else if (errorCode == 100010) {
                    ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.login_error));
                    restoreOldInfo();
                    // Marks the stored login state as logged out, then opens the login screen
                    // matching DebugInfo.isForeign and closes this one.
                    SharedPreferencesUtils.getInstance(UserInfoInputActivity.this).save("login_state", "logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(UserInfoInputActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(UserInfoInputActivity.this, LoginActivity.class));
                    }
                    finish();
                } else if (errorCode == 100009) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int statusCode, String result) {
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int code, String result) {
                            restoreOldInfo();
                            ToastUtils.showToastView(UserInfoInputActivity.this, result);
                        }
                    });
                } else {
                    // Any other code restores the snapshot and shows the server's message.
                    restoreOldInfo();
                    ToastUtils.showToastView(UserInfoInputActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * Shared static formatter used both to display the picked date and to parse tvDate back;
     * parsing uses the default time zone.
     */
    public static final DateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int mCurrYear;

    /**
     * Rebuilt on every showPickerView; the selection callback reads this field to move the wheel.
     */
    private TimePicker mTimePicker;

    /**
     * 显示日期选择器
     */
    private void showPickerView() {
        // Static picker defaults are set before the builder runs, on each opening of the dialog.
        initDefaultPicker();
        // Captured when the dialog opens and used as "now" for rejecting future dates.
        final Calendar calendar = Calendar.getInstance();
        mCurrYear = calendar.get(Calendar.YEAR);
        // 7：年、月、日
        mTimePicker = new TimePicker.Builder(this, 7, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePicker picker, Date date) {
                // Format then parse drops the time of day. A pick at 10:30 becomes midnight of
                // that day, so today stays at or before now and is accepted.
                String format = sSimpleDateFormat.format(date);
                try {
                    Date parse = sSimpleDateFormat.parse(format);
                    // The wheel is moved to the normalized date even when the date is then
                    // rejected as future.
                    mTimePicker.setSelectedDate(parse.getTime());
                    // A future date only shows a toast; tvDate keeps its previous text.
                    if (parse.getTime() > calendar.getTime().getTime()) {
                        ToastUtils.showToastView(UserInfoInputActivity.this, getString(R.string.date_error_info));
                        return;
                    }
                    tvDate.setText(format);
                    tvDate.setTextColor(Color.parseColor("#707070"));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        })
        .setRangDate(631213200000L,4133912399000L)
        .setTimeMinuteOffset(20)
                .setInterceptor(new BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView pickerView, LinearLayout.LayoutParams params) {
                        //控制PickerView的显示数量
                        pickerView.setVisibleItemCount(7);
                        ((Integer) pickerView.getTag()).intValue();
                    }
                })
                .setFormatter(new TimePicker.DefaultFormatter() {
                    @Override
                    public CharSequence format(TimePicker picker, int type, int position, long value) {
                        // 1：年，2：月，4：日
                        if (type == 1) {
                            // Type 1 is year, 2 month and 4 day, as in the builder's 7 mask; other
                            // types fall back to the default formatter.
                            return value + getString(R.string.year);
                        } else if (type == 2) {
                            return String.format(getString(R.string.mouth), value);
                        } else if (type == 4) {
                            return String.format(getString(R.string.day), value);
                        }
                        return super.format(picker, type, position, value);
                    }
                })
                .create();
        // An empty or non-matching tvDate text throws ParseException, which is caught and leaves
        // date null.
        Date date = null;
        try {
            date = sSimpleDateFormat.parse(tvDate.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            // With no parsable date, the wheel starts at DateUtils.getDayTimestamp().
            mTimePicker.setSelectedDate(DateUtils.getDayTimestamp());
        } else {
            mTimePicker.setSelectedDate(date.getTime());
        }
        mTimePicker.show();
    }

    private void initDefaultPicker() {
        // These are static fields, so they also apply to pickers and decorations created later
        // anywhere in the process.
        PickerView.sDefaultVisibleItemCount = 8;
        PickerView.sDefaultItemSize = 35;
        PickerView.sDefaultIsCirculation = false;
        PickerView.sOutTextSize = 16;
        PickerView.sCenterTextSize = 16;
        PickerView.sCenterColor = Color.parseColor("#FF000000");
        PickerView.sOutColor = Color.parseColor("#FF707070");

        // A 20dp horizontal padding is converted to pixels for the picker content.
        int margin = Util.dip2px(this, 20);
        BasePicker.sDefaultPaddingRect = new Rect(margin, 0, margin, 0);
        BasePicker.sDefaultCanceledOnTouchOutside = false;
        // Each picker dialog built from these defaults gets a new PickerDialog instance.
        BasePicker.sDefaultDialogCreator = new IGlobalDialogCreator() {
            @Override
            public IPickerDialog create(Context context) {
                return new PickerDialog();
            }
        };

        DefaultCenterDecoration.sDefaultLineWidth = 1;
        DefaultCenterDecoration.sDefaultLineColor = Color.parseColor("#FFD1D1D1");
        Util.dip2px(this, 10);
        int margin1 = Util.dip2px(this, 1);
        // Center lines get negative 1dp top and bottom margins.
        DefaultCenterDecoration.sDefaultMarginRect = new Rect(0, -margin1, 0, -margin1);
    }

}
