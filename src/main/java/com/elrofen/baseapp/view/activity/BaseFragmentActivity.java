package com.elrofen.baseapp.view.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatDelegate;

import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import java.util.Locale;

/**
 * Base of the screens that host tab fragments. Those fragments rely on state the app builds at
 * start-up, so a screen that Android restores in a new process (after the app was killed in the
 * background) is not rebuilt: jumpLogo starts the app again from its first screen.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    private static final String TAG = "BaseFragmentActivity";

    /**
     * Set by the first screen of this kind in the process; a configuration change keeps it, a new
     * process starts without it.
     */
    private static boolean isProcessStarted;

    /**
     * Closes the open screens and opens the app's first screen.
     */
    protected abstract void jumpLogo();

    @Override
    protected void beforeInit() {
        super.beforeInit();
        boolean restoredInNewProcess = s != null && !isProcessStarted;
        isProcessStarted = true;
        if (restoredInNewProcess) {
            LogUtils.i(TAG, "restored in a new process, restarting");
            jumpLogo();
            finish();
        }
    }

    // Applies the stored app language to this screen's resources.
    public void changeAppLanguage() {
        SharedPreferencesUtils mSharePreferencesUtils = SharedPreferencesUtils.getInstance(this);
        // "language" marks no stored choice; the system language is then used if it is en, zh, de
        // or es, else English, as in BaseFragment.
        String language = (String) mSharePreferencesUtils.getValue("language_select", "language");
        if (language.equals("language")) {
            language = Locale.getDefault().getLanguage();
            if (!language.equals("en") && !language.equals("zh") && !language.equals("de") && !language.equals("es"))
                language = "en";
        }
        LogUtils.i(TAG, "language: " + language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(language);
        resources.updateConfiguration(config, displayMetrics);
    }

    // Applies the stored day/night mode.
    public void changeThemeMode() {
        // 0 follows the system, 1 forces day, and any other value forces night.
        int theme = (int) SharedPreferencesUtils.getInstance(this).getValue("theme", 0);
        if (theme == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (theme == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }
}
