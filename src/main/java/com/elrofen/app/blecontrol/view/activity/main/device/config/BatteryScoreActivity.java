/*
 * Shows a health dial and the cycle count for the number passed as text in the "cycles" extra from
 * BatteryMessageActivity. Health is 100 minus 0.1 per cycle, the same formula used for the score
 * on that screen.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.DialProgressView;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Locale;

public class BatteryScoreActivity extends BaseActivity {


    private ImageView ivBack;

    private TextView tvTitle;

    private TextView tvBatteryCycle;

    private TextView tvScore;

    private DialProgressView dpProgress;


    @Override
    protected void findView() {

        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        tvBatteryCycle = findViewById(R.id.tv_battery_cycle);
        tvScore = findViewById(R.id.tv_score);
        dpProgress = findViewById(R.id.dp_progress);


    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // parseInt throws on null or non-numeric text; the sender only starts this screen with
            // a non-empty value other than "--".
            int cycles = Integer.parseInt(intent.getStringExtra("cycles"));
            //剩余健康，总分为100
            dpProgress.setValue((float) (100 - cycles*0.1));
            //电池循环
            tvBatteryCycle.setText(getString(R.string.battery_cycles)+cycles);

            // Shows the deduction as a negative number rather than the health: 120 cycles gives a
            // dial of 88.0 and text "-12.0".
            tvScore.setText(String.format(Locale.US,"%.1f",-(cycles*0.1)));
        }
    }

    @Override
    protected void initView() {

        ivBack.setOnClickListener(v -> finish());
        tvTitle.setText(R.string.battery_health);

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarMode(this, false, R.color.tools_bar_bg);
    }


    @Override
    protected int getResId() {
        return R.layout.activity_battery_score;
    }
}
