/*
 * Lets the user pick one of three theme settings and marks the current one with a check icon. Each
 * option's click stores a code through SystemUtils.setThemeMode (0 for tvFollowSystem, 1 for
 * tvNormal, 2 for tvNight) and posts a ThemeChangeEvent. initView reads the code back with
 * getThemeMode and puts the icon on the matching option. The click handlers leave the icons
 * untouched, so the icons are set only in initView. The status bar style follows the night bits of
 * the configuration on each resume and on each configuration change delivered to the activity.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.event.ThemeChangeEvent;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * description： 主题颜色设置
 */
public class ThemeModeActivity extends BaseActivity {

    /**
     * These fields are filled by ButterKnife.bind in findView through
     * ThemeModeActivity_ViewBinding.
     */
    @BindView(R.id.tv_normal)
    TextView tvNormal;
    @BindView(R.id.tv_night)
    TextView tvNight;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_follow_system)
    TextView tvFollowSystem;
    //是否改变了
    private boolean isChange = false;


    @Override
    protected void findView() {
        // Must run before initData and initView, which both use the bound fields.
        ButterKnife.bind(this);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_theme_mode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the current configuration is read, so the status bar matches the active night
        // mode.
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    protected void initData() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvFollowSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is stored and the event posted even when this option is already the
                // selected one.
                SystemUtils.setThemeMode(ThemeModeActivity.this,0);
                EventBus.getDefault().post(new ThemeChangeEvent());
            }
        });

        tvNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.setThemeMode(ThemeModeActivity.this,2);
                EventBus.getDefault().post(new ThemeChangeEvent());
            }
        });

        tvNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.setThemeMode(ThemeModeActivity.this,1);
                EventBus.getDefault().post(new ThemeChangeEvent());
            }
        });
    }

    @Override
    protected void initView() {
        int theme = SystemUtils.getThemeMode(this);
        // Any code other than 0 or 1 falls to the last branch and marks tvNight.
        if (theme == 0) {
            //跟随系统
            Drawable dra = getResources().getDrawable(R.mipmap.icon_correct);
            // setCompoundDrawables needs bounds set first, so the icon's minimum size is used.
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            // The icon goes in the right-hand slot of the chosen option, and the other two options
            // have all their compound drawables cleared.
            tvFollowSystem.setCompoundDrawables(null, null, dra, null);
            tvNight.setCompoundDrawables(null, null, null, null);
            tvNormal.setCompoundDrawables(null, null, null, null);
        } else if (theme == 1) {
            //普通模式
            Drawable dra = getResources().getDrawable(R.mipmap.icon_correct);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            tvFollowSystem.setCompoundDrawables(null, null, null, null);
            tvNormal.setCompoundDrawables(null, null, dra, null);
            tvNight.setCompoundDrawables(null, null, null, null);
        } else {
            //夜间模式
            Drawable dra = getResources().getDrawable(R.mipmap.icon_correct);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            tvFollowSystem.setCompoundDrawables(null, null, null, null);
            tvNight.setCompoundDrawables(null, null, dra, null);
            tvNormal.setCompoundDrawables(null, null, null, null);
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar is updated from the new configuration first, then recreate rebuilds the
        // activity.
        changeStatusBar(newConfig);
        recreate();
    }

    /**
     * 更改状态栏颜色和字体颜色
     */
    private void changeStatusBar(Configuration newConfig){
        // Only the night bits of uiMode are compared; UI_MODE_NIGHT_UNDEFINED matches neither case
        // and leaves the status bar as it is.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO://浅色模式
                // Both cases pass R.color.color_pattern; only the boolean argument differs between
                // them.
                StatusBarUtil.setStatusBarMode(this, true, R.color.color_pattern);
                break;
            case Configuration.UI_MODE_NIGHT_YES://深色模式
                StatusBarUtil.setStatusBarMode(this, false, R.color.color_pattern);

                break;
        }

    }

}
