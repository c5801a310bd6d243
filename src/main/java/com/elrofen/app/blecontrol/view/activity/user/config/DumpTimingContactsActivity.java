/*
 * Shows a countdown of seconds pushed in by `DumpTimingEvent` posts over EventBus, and closes when
 * the value reaches zero or the user presses stop. Both ways out post the same
 * `ShowDumpDialogEvent(2)` before finishing. The activity listens only between `onResume` and
 * `onPause`, so counts posted while it is in the background never reach this screen. It also
 * offers loading-dialog helpers that share one `loadDialog` field.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DumpTimingEvent;
import com.elrofen.app.blecontrol.bean.event.ShowDumpDialogEvent;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the dump countdown and closes when it reaches zero or is stopped.
 */
public class DumpTimingContactsActivity extends BasePerActivity {

    private static final String TAG = "DumpTimingContactsActivity";


    private TextView tvTiming;
    private Button btnStop;

    private Dialog loadDialog;

    @Override
    protected int getResId() {
        return R.layout.activity_dump_timing_contacts;
    }

    @Override
    protected void findView() {
        tvTiming= (TextView) findViewById(R.id.tv_timing);
        btnStop= (Button) findViewById(R.id.btn_stop);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Stopping by hand has the same effect as the countdown reaching zero.
        btnStop.setOnClickListener((view)-> {
            EventBus.getDefault().post(new ShowDumpDialogEvent(2));
            finish();
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //状态栏沉浸
        StatusBarUtil.setTranslucentStatus(this);
        // EventBus throws if the same subscriber registers twice, and `onResume` can run many
        // times.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode is needed because the handler writes to `tvTiming`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDumpTiming(DumpTimingEvent showDumpTimeEvent){
        if(showDumpTimeEvent==null){
            return;
        }
        int showPercent = showDumpTimeEvent.showPercent;
        // A value of 15 shows as "15s"; `Locale.US` keeps the digits ASCII.
        tvTiming.setText(String.format(Locale.US,"%ds",showPercent));
        // Only an exact 0 closes the screen; a negative value is just displayed.
        if(showPercent==0){
            EventBus.getDefault().post(new ShowDumpDialogEvent(2));

            finish();
        }
    }



    /**
     * Each call replaces `loadDialog`, so `hideProgressDialog` closes only the most recent one.
     */
    public void showProgressDialog(String message) {
        loadDialog = LoadDialog.createLoadingDialog(this, message);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }


}
