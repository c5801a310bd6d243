package com.elrofen.baseapp.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrofen.baseapp.utils.ActivityManagerUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * onCreate sets the layout from getResId and then calls the subclass hooks in a fixed order:
 * findView, initData, then initView. Every screen is kept in ActivityManagerUtils while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getResId();

    protected abstract void findView();

    protected abstract void initData();

    protected abstract void initView();

    /**
     * The state Android restored this screen with, null on a fresh start. Map views take it in
     * findView.
     */
    protected Bundle s;

    private CompositeDisposable disposables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s = savedInstanceState;
        ActivityManagerUtils.getInstance().addActivity(this);
        beforeInit();
        // beforeInit may close the screen at once; a closing screen is not built.
        if (isFinishing()) return;
        setContentView(getResId());
        findView();
        initData();
        initView();
    }

    /**
     * Runs before the layout is set.
     */
    protected void beforeInit() {
    }

    /**
     * The container is created on first use and disposed in onDestroy. Always returns true.
     */
    public boolean addRx(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerUtils.getInstance().removeActivity(this);
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }
}
