/*
 * Test screen that sends lock and unlock commands over the EventBus and, after an unlock reply,
 * polls with code 40 every 2000 ms. Replies come back to onBleComDataEvent, which starts polling
 * on code 97 and stops it on codes 98 and 111; the lock button and onDestroy also stop it.
 * mHandler and runnable are shared by all these paths, and initQuery replaces both.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.police.event.BleComDataEvent;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TestActivity";
    TextView tvReceive;
    private Button btLock, btUnLock;
    /**
     * Handler and runnable together form the polling loop; removeCallbacks only takes effect when
     * given the same runnable instance that was posted.
     */
    private Handler mHandler ;
    private Runnable runnable;

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        tvReceive = (TextView) findViewById(R.id.tv_receive);
        btLock = (Button) findViewById(R.id.bt_lock);
        btUnLock = (Button) findViewById(R.id.bt_unlock);
    }

    @Override
    protected void initView() {
        btLock.setOnClickListener(this);
        btUnLock.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Removes any pending run of the old runnable before replacing it, so a second unlock reply
     * does not leave two loops posting at once. The runnable posts code 40 at once, then
     * reschedules itself 2000 ms later, so polls go out at 0 s, 2 s, 4 s and so on until removed.
     */
    private void initQuery(){
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BleComDataEvent(40));
                mHandler.postDelayed(this,2000);
            }
        };
        mHandler.post(runnable);
    }
    @Override
    protected int getResId() {
        return R.layout.activity_test;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_lock:
                // Polling stops before the lock command is sent, so no further code 40 is posted;
                // the null check covers a lock pressed before any unlock reply.
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable);
                }
                EventBus.getDefault().post(new BleComDataEvent(32));
                break;
            case R.id.bt_unlock:
                EventBus.getDefault().post(new BleComDataEvent(33));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleComDataEvent(BleComDataEvent event) {
        switch (event.code) {
            case 97:     // 解锁成功
                LogUtils.i(TAG,"解锁成功");
                // 开启读取
                initQuery();
                break;
            case 114:     // 解锁失败
                LogUtils.i(TAG,"解锁失败");
                break;
            case 98:      //上锁成功
                // Codes 98 and 110 carry a payload in event.obj that is shown as text.
                tvReceive.setText(event.obj.toString());
                LogUtils.i(TAG,"锁定成功");
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable);
                }
                break;
            case 113:       //上锁失败
                LogUtils.i(TAG,"锁定失败");
                break;
            case 110:
                tvReceive.setText(event.obj.toString());
                LogUtils.i(TAG,"解锁成功，开始读取数据");
                break;
            case 111:
                LogUtils.i(TAG,"读取失败,请检查连接");
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        EventBus.getDefault().unregister(this);
    }
}
