/*
 * Base fragment that fixes the setup order for subclasses and adds shared helpers. onCreateView
 * applies the saved night-mode choice, inflates the layout from getViewId, then calls findView,
 * initData and initView in that order. RxJava subscriptions handed to addRx are disposed together
 * in onDestroy. Settings are read through SharedPreferencesUtils under the keys "theme" and
 * "language_select". A permission result with request code 129 goes to one of two empty location
 * hooks that subclasses override.
 */
package com.elrofen.baseapp.view.activity;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public abstract class BaseFragment extends Fragment {

    /**
     * Layout resource id inflated in onCreateView.
     */
    protected abstract int getViewId();

    protected abstract void findView(View view, Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData();

    private static final String TAG = "BaseFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation so the inflated views already use the chosen night mode.
        changeThemeMode();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getViewId(), container, false);
        findView(view, savedInstanceState);
        // initData runs before initView, so initView can rely on whatever initData prepared.
        initData();
        initView();
        return view;
    }

    /**
     * Created lazily by addRx; null until the first subscription and again after onDestroy.
     */
    private CompositeDisposable disposables;

    /**
     * Always returns true.
     */
    public boolean addRx(final Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        this.disposables.add(disposable);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
            // Cleared so a later addRx builds a new container, because adding to a disposed
            // CompositeDisposable disposes the new item at once.
            disposables = null;
        }
    }

    //切换语言
    public void changeAppLanguage() {
        SharedPreferencesUtils mSharePreferencesUtils = SharedPreferencesUtils.getInstance(getContext());
        // The String default makes getValue use getString; the value "language" marks that nothing
        // was saved.
        String language = (String) mSharePreferencesUtils.getValue("language_select", "language");
        if (language.equals("language")) {
            language = Locale.getDefault().getLanguage();
            // Only en, zh, de and es are taken from the device locale; any other, e.g. "fr",
            // becomes "en".
            if (!language.equals("en") && !language.equals("zh") && !language.equals("de") && !language.equals("es"))
                language = "en";
            else
                language = Locale.getDefault().getLanguage();
        }
        LogUtils.i(TAG, "当前语言包：" + language);
        Locale locale = new Locale(language);
        Resources resources = this.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // The configuration is changed in place and pushed back with updateConfiguration on the
        // Resources obtained from this fragment.
        config.locale = locale;
        resources.updateConfiguration(config, displayMetrics);
    }

    //切换日间模式还是夜间模式
    public void changeThemeMode() {
        SharedPreferencesUtils mSharePreferencesUtils = SharedPreferencesUtils.getInstance(getContext());
        // The Integer default makes getValue use getInt: 0 follows the system, 1 forces light, and
        // any other value, e.g. 2, forces dark.
        int theme = (int) mSharePreferencesUtils.getValue("theme", 0);
        if (theme == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (theme == 1) {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_YES);
        }
    }



    /**
     * 请求地理位置权限
     */
    protected void requestLocationPermission() {
        CheckPermissionUtils.requestLocationPermission(getActivity());
    }

    protected boolean hasLocationPermission() {
        return CheckPermissionUtils.hasLocationPermission(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 129 is the location request code. An empty grantResults takes the refuse branch.
        if (requestCode == 129) { // 请求地理位置权限回调
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                refuseLocationPermission();
            } else { // 使用权限
                ensureLocationPermission();
            }
        }
    }

    /**
     * 确认拥有地理位置
     */
    protected void ensureLocationPermission() {
    }

    /**
     * 拒绝地理位置权限
     */
    protected void refuseLocationPermission() {
    }
}
