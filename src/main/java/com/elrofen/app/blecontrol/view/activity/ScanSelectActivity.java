/*
 * A two-button chooser that opens either a Bluetooth device search or the saved-car list and then
 * closes itself, so Back from the next screen skips it. Of the BaseActivity hooks it overrides,
 * only findView does any work.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.content.Intent;
import android.view.View;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.activity.BaseActivity;

/**
 * The oldest screens' way to a car: search for one by Bluetooth (BluetoothListActivity) or pick a
 * saved one (CarListActivity).
 */
public class ScanSelectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getResId() {
        return R.layout.activity_scan_select;
    }

    @Override
    protected void findView() {
        findViewById(R.id.tv_search_device).setOnClickListener(this);
        findViewById(R.id.tv_car_list).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_search_device) {
            startActivity(new Intent(this, BluetoothListActivity.class));
        } else {
            startActivity(new Intent(this, CarListActivity.class));
        }
        finish();
    }
}
