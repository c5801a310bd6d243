/*
 * Shows a walkthrough of five full-screen images that the user steps through by tapping. initData
 * picks the image set from the saved language choice, falling back to the device language when
 * none is saved. Each tap on the image advances the click counter to the next image, and the fifth
 * tap closes the screen.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.view.View;
import android.widget.ImageView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Locale;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivGuide;
    /**
     * Holds either the saved choice or the device's language code. Only "zh" selects the second
     * image set.
     */
    private String language;
    // 记录点击的次数
    private int clicks = 0;

    @Override
    protected int getResId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void findView() {
        ivGuide = findViewById(R.id.iv_guide);
    }

    @Override
    protected void initData() {
        // The default "language" marks that no choice has been saved.
        language = (String) SharedPreferencesUtils.getInstance(MyApplication.getContext())
                .getValue("language_select", "language");

        if (language.equals("language")) {
            language = Locale.getDefault().getLanguage();
        }

        // Any code other than "zh", such as "en" or "de", uses the guide_for images.
        if (!language.equals("zh")) {
            ivGuide.setBackgroundResource(R.mipmap.guide_for0);
        } else {
            ivGuide.setBackgroundResource(R.mipmap.guide0);
        }
    }

    @Override
    protected void initView() {
        ivGuide.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_guide:
                // The counter picks the image: the third tap gives clicks 3 and shows guide_for3
                // or guide3. The fifth tap calls finish, and taps after it match no branch.
                clicks++;
                if (!language.equals("zh")) {
                    if (clicks == 1) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for1);
                    } else if (clicks == 2) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for2);
                    } else if (clicks == 3) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for3);
                    } else if (clicks == 4) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for4);
                    } else if (clicks == 5) {
                        finish();
                    }
                } else {
                    if (clicks == 1) {
                        ivGuide.setBackgroundResource(R.mipmap.guide1);
                    } else if (clicks == 2) {
                        ivGuide.setBackgroundResource(R.mipmap.guide2);
                    } else if (clicks == 3) {
                        ivGuide.setBackgroundResource(R.mipmap.guide3);
                    } else if (clicks == 4) {
                        ivGuide.setBackgroundResource(R.mipmap.guide4);
                    } else if (clicks == 5) {
                        finish();
                    }
                }
                break;
        }
    }
}
