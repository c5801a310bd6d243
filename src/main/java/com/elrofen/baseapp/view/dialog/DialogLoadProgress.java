/*
 * Mirrors the progress of an APK download and lets the user pause, resume, install or cancel it.
 * The download side pushes updates through setLoadState, which moves the progress bar and percent
 * text and, when the state changes, also updates the state label and the function button text.
 * onClick maps the current state to one OnLoadProgressListener call. It never changes mState
 * itself, so the dialog keeps its state until the caller reports a new one.
 */
package com.elrofen.baseapp.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.baseapp.R;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;

import java.util.Locale;

/**
 * APK下载进度弹窗
 */

public class DialogLoadProgress extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "DialogLoadProgress";
    /**
     * These values are passed to setLoadState and decide which listener call the function button
     * makes.
     */
    public static final int STATE_INIT = 0;     // 初始化
    public static final int STATE_LOAD = 1;     // 下载
    public static final int STATE_FAIL = 2;     // 失败
    public static final int STATE_STOP = 3;     // 停止
    public static final int STATE_FINISH = 4;   // 完成

    /**
     * Starts at STATE_INIT, which matches the labels that initView sets.
     */
    private int mState = STATE_INIT;

    private TextView tvState;
    private TextView tvProgress;
    private ProgressBar pbLoadProgress;
    private TextView tvCancel;
    private TextView tvFunc;

    public DialogLoadProgress(Context context) {
        super(context);
    }

    @Override
    protected int getResId() {
        return R.layout.alert_dialog_load_progress;
    }

    @Override
    protected void findView() {
        tvState = findViewById(R.id.tv_load_state);
        tvProgress = findViewById(R.id.tv_load_progress);
        pbLoadProgress = findViewById(R.id.pb_load_progress);
        tvCancel = findViewById(R.id.tv_cancel);
        tvFunc = findViewById(R.id.tv_function);
    }

    @Override
    protected void initView() {
        tvState.setText(R.string.load_init);
        pbLoadProgress.setProgress(0);
        tvProgress.setText(String.format(Locale.US, "%.1f%%", 0.00f));
        tvFunc.setText(R.string.pause_load);
        tvFunc.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * percent is given in tenths of a percent: 457 shows as "45.7%" and sets the bar to 457. The
     * progress is redrawn on every call, but the labels change only when state differs from
     * mState. A value outside the five constants is stored but leaves both labels unchanged.
     */
    public void setLoadState(int state, int percent) {
        LogUtils.i(TAG, "更新弹窗:" + percent);
        tvProgress.setText(String.format(Locale.US, "%.1f%%", percent / 10.f));
        pbLoadProgress.setProgress(percent);
        if (state == mState) return;
        mState = state;
        switch (mState) {
            case STATE_INIT:
                tvState.setText(R.string.load_init);
                tvFunc.setText(R.string.pause_load);
                break;
            case STATE_LOAD:
                tvState.setText(R.string.update_loading);
                tvFunc.setText(R.string.pause_load);
                break;
            case STATE_FAIL:
                tvState.setText(R.string.load_failed);
                tvFunc.setText(R.string.continue_load);
                break;
            case STATE_STOP:
                tvState.setText(R.string.load_stop);
                tvFunc.setText(R.string.continue_load);
                break;
            case STATE_FINISH:
                tvState.setText(R.string.load_finish);
                tvFunc.setText(R.string.install_load);
                break;
        }
    }

    private OnLoadProgressListener loadListener;

    public void setOnLoadProgressListener(OnLoadProgressListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            if (loadListener != null)
                loadListener.onCancel();
            dismiss();
        } else if (view.getId() == R.id.tv_function) {
            String text = tvFunc.getText().toString();
            // Nothing happens if the button has no text or no listener is registered.
            if (StringUtils.isEmpty(text) || loadListener == null) return;
            // FINISH calls install. INIT has no break and falls into LOAD, so the label ends as
            // update_loading and stopLoad is called. FAIL likewise falls into STOP, ends on the
            // load_stop label and calls resumeLoad.
            switch (mState) {
                case STATE_FINISH:
                    tvState.setText(R.string.load_finish);
                    loadListener.install();
                    break;
                case STATE_INIT:
                    tvState.setText(R.string.load_init);
                case STATE_LOAD:
                    tvState.setText(R.string.update_loading);
                    loadListener.stopLoad();
                    break;
                case STATE_FAIL:
                    tvState.setText(R.string.load_failed);
                case STATE_STOP:
                    tvState.setText(R.string.load_stop);
                    loadListener.resumeLoad();
                    break;
            }
        }
    }

    @Override
    protected void initData() {
    }
}
