package com.elrofen.app.blecontrol.view.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.baseapp.policy.http.MyHttp;
import com.elrofen.baseapp.policy.http.listener.MyNormalHttpHandler;
import com.elrofen.baseapp.policy.http.request.RequestParams;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BaseActivity;

//用户－反馈与建议
public class UserBackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    String path = ApiAddress.of("http://feedback.example:6066/api/app/freeback");
    private ImageView ivBack;
    private Spinner spinner;
    /**
     * Filled by onItemSelected and onClick; question_type stays null until the spinner reports a
     * selection.
     */
    private String question_type,question_message,user_phone;
    private EditText etQuestion,etUserPhone;
    private Button btnConfirm;
    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        spinner = (Spinner) findViewById(R.id.spinner);
        etQuestion = (EditText) findViewById(R.id.et_question);
        etUserPhone = (EditText) findViewById(R.id.et_user_phone);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        spinner.setOnItemSelectedListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ivBack.setSelected(true);
                finish();
                break;
            case R.id.btn_confirm:
                //点击提交信息，接口
                //获取输入信息
                question_message = etQuestion.getText().toString();
                user_phone = etUserPhone.getText().toString();
                if (StringUtils.isEmpty(user_phone)){
                    ToastUtil.showShort(this,R.string.user_phone);
                }
                // Only a phone number of exactly 11 characters lets the feedback be sent; for
                // example "1381234567", with 10 characters, shows the warning toast and nothing is
                // posted.
                if(user_phone.length() != 11) {
                    ToastUtil.showShort(this, R.string.user_warn);
                } else {
                    ToastUtil.showShort(this,"你选择的是："+question_type+"\n输入内容："+question_message+"\n联系方式"+user_phone);
                    toDoBack();
                }
                break;
            default:
                break;
        }
    }

    private void toDoBack() {
        RequestParams params = new RequestParams();
        // The request carries the question type and message as parameters.
        params.put("question_type",question_type);
        params.put("question_message",question_message);

        // On success only the question field is cleared, while the phone field and spinner keep
        // their values; on failure nothing is cleared, so the same input can be submitted again.
        MyHttp.post(path, params, new MyNormalHttpHandler() {
            @Override
            public void onSuccess(Object responseInfo) {
                ToastUtil.showShort(UserBackActivity.this,R.string.user_succese);
                etQuestion.setText("");
            }

            @Override
            public void onFiled(Object message) {
                ToastUtil.showShort(UserBackActivity.this,R.string.user_fail);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is used as an index into the questionType string array, and the
        // chosen text is echoed in a toast.
        question_type = getResources().getStringArray(R.array.questionType)[position];
        ToastUtil.showShort(this,"你点击的是："+question_type);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected int getResId() {
        return R.layout.activity_user_back;
    }
}
