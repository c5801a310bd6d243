/*
 * Reads the typed code, sends it to the server with UserHttpManager.requestBindingCar and, on
 * success, opens MainActivity and closes itself. Back goes to SearchDeviceActivity instead of the
 * previous screen, and it also closes this one. Failure code 100006 calls
 * MyApplication.requestGetRsa and resends the same code; 200402 shows the app's already-bound
 * message, and any other code shows the server's text.
 */
package com.elrofen.app.blecontrol.view.activity.main.add;

import android.content.Intent;
import android.widget.EditText;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DeviceIsBanding;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBandingDevice;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.main.MainActivity;
import com.elrofen.baseapp.view.activity.BaseActivity;

/**
 * Adds a car by its code (the IMEI its QR code holds, typed in): binds it to the user on the
 * server, then opens the home screen, where it is connected.
 */
public class ScanCodeActivity extends BaseActivity {

    private EditText etCode;

    @Override
    protected int getResId() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected void findView() {
        etCode = findViewById(R.id.et_code);
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            startActivity(new Intent(this, SearchDeviceActivity.class));
            finish();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Empty input does nothing and shows no message; the text is sent untrimmed, so spaces
            // around the code reach the server.
            if (etCode.getText().length() > 0) {
                requestBindingCar(etCode.getText().toString());
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    private void requestBindingCar(final String imei) {
        UserHttpManager.requestBindingCar(0, imei, new OnBandingDevice() {
            @Override
            public void backSuccess(DeviceIsBanding info) {
                startActivity(new Intent(ScanCodeActivity.this, MainActivity.class));
                // The screen closes only after success, so a failed bind leaves the typed code in
                // place to correct.
                finish();
            }

            @Override
            public void backFail(int code, String msg) {
                if (code == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int data, String key) {
                            // imei is final so this nested callback can resend exactly the code
                            // the user typed.
                            requestBindingCar(imei);
                        }

                        @Override
                        public void backFail(int e, String m) {
                            ToastUtils.showToastView(ScanCodeActivity.this, m);
                        }
                    });
                } else if (code == 200402) {
                    // 200402 gets the app's own localized text instead of the server's msg.
                    ToastUtils.showToastView(ScanCodeActivity.this, getString(R.string.dev_binded));
                } else {
                    ToastUtils.showToastView(ScanCodeActivity.this, msg);
                }
            }
        });
    }
}
