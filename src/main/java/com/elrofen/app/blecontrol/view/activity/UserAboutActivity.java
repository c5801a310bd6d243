/*
 * About screen that shows the app version name and, on request, a dialog with the user agreement
 * read from the agreement.txt asset. initAssets opens the asset and closes the stream in a finally
 * block. getString decodes the stream into text line by line.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

//用户－关于本机
public class UserAboutActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private TextView tvVersion;
    private LinearLayout llUserAgreement;
    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        tvVersion = (TextView) findViewById(R.id.tv_version);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        llUserAgreement = (LinearLayout) findViewById(R.id.ll_user_agreement);

    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        llUserAgreement.setOnClickListener(this);
        tvVersion.setText(""+MySystemUtils.getAppVersionName(this));
    }

    @Override
    protected int getResId() {
        return R.layout.activity_user_about;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ivBack.setSelected(true);
                finish();
                break;
            case R.id.ll_user_agreement:
                showAgreement();
                break;
            default:
                break;
        }
    }

    //显示用户协议
    private void showAgreement() {
        // xie is null when the asset cannot be opened or read.
        String xie = initAssets("agreement.txt");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.agreement).setMessage(xie).create();
        builder.show();
    }

    /**
     * Returns the asset's text, or null when opening throws IOException. The inner finally closes
     * the stream even if getString fails, and an IOException from close is caught by the same
     * outer handler.
     */
    private String initAssets(String path){
        String result = null;
        //获取当前应用的Assets资产管理器
        AssetManager assets = getAssets();
        try {
            InputStream open = assets.open(path);
            try {
                result = getString(open);
            } finally {
                open.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the stream as UTF-8 and rebuilds the text with a "\n" after every line, so every
     * line ending becomes "\n" and any non-empty result ends with one. For input "a\r\nb" the
     * result is "a\nb\n", and an empty stream gives "". A read error stops the loop and returns
     * the lines read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
