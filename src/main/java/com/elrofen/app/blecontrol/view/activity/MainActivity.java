/*
 * Splash screen that opens the car list after 1.5 seconds, or at once when the title or the image
 * is tapped.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.activity.BasePerActivity;

public class MainActivity extends BasePerActivity implements View.OnClickListener {
    private ImageView ivOkai;
    private TextView tvAppTitle;
    /**
     * Created on the main thread, so the delayed start runs there.
     */
    private final Handler handler = new Handler();
    @Override
    protected void findView() {
        tvAppTitle = findViewById(R.id.tv_app_title);
        ivOkai = findViewById(R.id.iv_okai);
    }

    @Override
    protected void initView() {
        tvAppTitle.setOnClickListener(this);
        ivOkai.setOnClickListener(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, CarListActivity.class));
                finish();
            }
        }, 1500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_app_title:
            case R.id.iv_okai:
                // Clearing the pending delayed start stops CarListActivity from being launched a
                // second time after the tap has already opened it.
                handler.removeCallbacksAndMessages(null);
                startActivity(new Intent(this, CarListActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getResId() {
        return R.layout.activity_main;
    }
}
