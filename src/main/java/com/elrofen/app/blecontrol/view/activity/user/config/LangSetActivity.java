/*
 * Lets the user pick the app language from six radio buttons and toggle language sync with the
 * vehicle unit. A checked change saves a language code in shared preferences under `TAG_LANGUAGE`.
 * A click on a language button posts a `LangChangeEvent`. The value "language" marks that nothing
 * was chosen yet. In that case the screen shows the system locale's language, or Chinese if that
 * locale is not one of the six. The sync switch is saved as a boolean under "languageSync" and
 * read back when the view is built.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.SwitchView;
import com.elrofen.baseapp.event.LangChangeEvent;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 语言设置页
 */
public class LangSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LangSetActivity.class.getSimpleName() ;
    //当前选中语言的key值
    private final String TAG_LANGUAGE = "language_select";

    //标题、返回
    private ImageView ivBack;
    private TextView tvTitle;
    //语言选择（标签）
    private RadioGroup rgLanguage;
    private RadioButton rbChinese,rbEnglish, rbFrench,rbGerman, rbItalian,rbSpanish;
    //车机语言同步
    private SwitchView svLanguageSync ;




    @Override
    protected int getResId() {
        return R.layout.activity_lang_set;
    }

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);

        rgLanguage = findViewById(R.id.rg_language);
        rbChinese = findViewById(R.id.rb_chinese);
        rbEnglish = findViewById(R.id.rb_english);
        rbFrench = findViewById(R.id.rb_french);
        rbGerman = findViewById(R.id.rb_german);
        rbItalian = findViewById(R.id.rb_italian);
        rbSpanish = findViewById(R.id.rb_spanish);
        svLanguageSync = findViewById(R.id.sv_language_sync);

    }

    @Override
    protected void initData() {
        // Every checked change, including ones made through `setChecked`, goes through
        // `selectLanguage` and is saved.
        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                selectLanguage(radioGroup,i);
            }
        });
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);

        // A radio button's `performClick` toggles the check before calling this listener, so the
        // new code is already saved when `onClick` posts the event.
        rbChinese.setOnClickListener(this);
        rbEnglish.setOnClickListener(this);
        rbFrench.setOnClickListener(this);
        rbGerman.setOnClickListener(this);
        rbItalian.setOnClickListener(this);
        rbSpanish.setOnClickListener(this);



        tvTitle.setText(R.string.change_language);

        showCurLanguage();
        showCarSyncLanguageSwitch();
        // The switch state is set explicitly in each callback, then persisted through
        // `cutLanguageSwitch`.
        svLanguageSync.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.setOpened(true);
                cutLanguageSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.setOpened(false);
                cutLanguageSwitch(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //状态栏  暗黑、明亮模式切换
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating rebuilds the screen with resources for the new configuration, and the new
        // instance sets the status bar again in `onResume`.
        recreate() ;
    }


    private void changeStatusBar(Configuration config) {
        // Only the night bits of `uiMode` are tested; `UI_MODE_NIGHT_UNDEFINED` matches no case
        // and leaves the status bar unchanged.
        switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:  //普通模式
                // 修改背景色
                StatusBarUtil.setStatusBarMode(this, true , R.color.icon_person_fragment);
                break;
            case Configuration.UI_MODE_NIGHT_YES:  //夜间模式
                // 修改背景色
                StatusBarUtil.setStatusBarMode(this, false , R.color.icon_person_fragment);
                break;
        }
    }

    /**
     * A click on a button that is already checked still posts a `LangChangeEvent`, even though no
     * checked change occurred and nothing new was saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.rb_chinese:   //中文
            case R.id.rb_english:  //英文
            case R.id.rb_french:   //法语
            case R.id.rb_german:   //德语
            case R.id.rb_italian:  //意大利语
            case R.id.rb_spanish:  //西班牙语
                LangChangeEvent langChangeEvent =  new LangChangeEvent() ;
                EventBus.getDefault().post(langChangeEvent);
                break;

        }
    }


    //选择语言
    private void selectLanguage(RadioGroup radioGroup,int i){
        radioGroup.getCheckedRadioButtonId();
        if(i==R.id.rb_chinese){        //中文
            SharedPreferencesUtils.getInstance(LangSetActivity.this).save(TAG_LANGUAGE,"zh");

        }else if(i==R.id.rb_english){  //英文
            SharedPreferencesUtils.getInstance(LangSetActivity.this).save(TAG_LANGUAGE,"en");
        }else if(i==R.id.rb_french){   //法语
            SharedPreferencesUtils.getInstance(LangSetActivity.this).save(TAG_LANGUAGE,"fr");
        }else if(i==R.id.rb_german){   //德语
            SharedPreferencesUtils.getInstance(LangSetActivity.this).save(TAG_LANGUAGE,"de");
        }else if(i==R.id.rb_italian){  //意大利语
            SharedPreferencesUtils.getInstance(LangSetActivity.this).save(TAG_LANGUAGE,"it");
        }else if(i==R.id.rb_spanish){  //西班牙语
            SharedPreferencesUtils.getInstance(LangSetActivity.this).save(TAG_LANGUAGE,"es");
        }else{
            SharedPreferencesUtils.getInstance(LangSetActivity.this).save(TAG_LANGUAGE,"language");
        }


    }

    //语言是否与车机同步
    private void cutLanguageSwitch(boolean state){
        SharedPreferencesUtils.getInstance(LangSetActivity.this).save("languageSync",state);
    }

    //显示当前选择的语言
    private void showCurLanguage(){
        //获取系统语言设置
        Locale curLocal = Locale.getDefault();
        String curLanguage = curLocal.getLanguage()  ;    //系统语言 key值

        //获取当前所选择的语言
        String select = (String) SharedPreferencesUtils.getInstance(LangSetActivity.this).getValue(TAG_LANGUAGE, "language");
        switch (select){
            case "zh":
                rbChinese.setChecked(true);
                break;
            case "en":
                rbEnglish.setChecked(true);
                break;
            case "fr":
                rbFrench.setChecked(true);
                break;
            case "de":
                rbGerman.setChecked(true);
                break;
            case "it":
                rbItalian.setChecked(true);
                break;
            case "es":
                rbSpanish.setChecked(true);
                break;
            case "language":
                // For example, a system locale of fr_FR gives "fr" and checks French, while ja
                // gives no match and falls back to Chinese.
                switch (curLanguage){          //首次默认系统语言
                    case "zh":
                        rbChinese.setChecked(true) ;
                        break;
                    case "en":
                        rbEnglish.setChecked(true);
                        break;
                    case "fr":
                        rbFrench.setChecked(true);
                        break;
                    case "de":
                        rbGerman.setChecked(true);
                        break;
                    case "it":
                        rbItalian.setChecked(true);
                        break;
                    case "es":
                        rbSpanish.setChecked(true);
                        break;
                    default:  //默认中文
                        rbChinese.setChecked(true) ;
                        break;
                }
                break;
            // Any stored string outside the known codes and the sentinel also shows Chinese.
            default:                         //默认中文
                rbChinese.setChecked(true) ;
                break;
        }
    }



    //语言是否与车机同步
    private void showCarSyncLanguageSwitch(){
        // When nothing has been saved, the switch shows as off.
        boolean isSync = (boolean) SharedPreferencesUtils.getInstance(LangSetActivity.this).getValue("languageSync", false);
        svLanguageSync.setOpened(isSync);
    }

}
