/*
 * A consent dialog that shows agreement text with two tappable links and accept and decline
 * buttons. findView picks up the views, and initView wires the buttons and installs the styled
 * text built by getClickableSpan. All four outcomes go to one OnClickCancelListener: the buttons
 * dismiss first and then call confirm or cancel, while the two links call userAgreement or
 * privacyPolicy and leave the dialog open.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class ServiceAgreementDialog extends BaseDialog {

    private Button dialog_btn_cancel;
    private Button dialog_btn_confirm;
    private TextView dialog_agreement;
    /**
     * Kept so getClickableSpan can read string resources; it is the same context passed to the
     * base dialog.
     */
    private Context mContext;
    private OnClickCancelListener listener;

    public ServiceAgreementDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_service_agreement;
    }

    @Override
    protected void initData() {

    }

    public interface OnClickCancelListener {
        void confirm();

        void cancel();

        void userAgreement();

        void privacyPolicy();
    }

    public void setOnClickCancelListener(OnClickCancelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void findView() {
        dialog_btn_cancel = findViewById(R.id.dialog_btn_cancel);
        dialog_btn_confirm = findViewById(R.id.dialog_btn_confirm);
        dialog_agreement = findViewById(R.id.dialog_agreement);
    }

    @Override
    protected void initView() {
        dialog_btn_cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.cancel();
            }
        });

        dialog_btn_confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.confirm();
            }
        });
        dialog_agreement.setText(getClickableSpan());
        // A ClickableSpan receives taps only when its TextView has a LinkMovementMethod; without
        // this line the links would show but do nothing.
        dialog_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // An alpha of 00 makes the tap highlight fully transparent, so pressing a link shows no
        // background flash.
        dialog_agreement.setHighlightColor(Color.parseColor("#00ffffff"));
    }

    //设置点击
    private SpannableString getClickableSpan() {
        //创建一个 SpannableString对象
        SpannableString sp = new SpannableString(mContext.getString(R.string.service_agreement_click));
        // Span offsets come from the lengths of these separate strings rather than from a search
        // in the full text, so the resource texts must line up. The agreement link starts at
        // spStart's length and runs for spAgreement's length; for example, 10 and 4 characters
        // give the range 10 to 14.
        final String spStart = mContext.getString(R.string.service_agreement_start);
        final String spAgreement = mContext.getString(R.string.service_agreement_agreement);
        final String spCenter = mContext.getString(R.string.service_agreement_center);
        final String spPolicy = mContext.getString(R.string.service_agreement_policy);
        //用户协议
        sp.setSpan(new ClickableSpan() {
            //可单独更新TextPaint中的字段。
            @Override
            public void updateDrawState(TextPaint ds) {
                //不显示下划线
                ds.setUnderlineText(false);
            }

            //对这段文本点击回调此方法.
            @Override
            public void onClick(View view) {
                // updateDrawState is overridden without calling super, which drops the default
                // link color and underline, so the ForegroundColorSpan over the same range
                // supplies the color.
                if (listener != null) {
                    listener.userAgreement();
                }
            }
        }, spStart.length(), spStart.length() + spAgreement.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        //用户协议颜色
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1252BB")), spStart.length(), spStart.length() + spAgreement.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        //隐私政策
        sp.setSpan(new ClickableSpan() {
            //可单独更新TextPaint中的字段。
            @Override
            public void updateDrawState(TextPaint ds) {
                //不显示下划线
                ds.setUnderlineText(false);
            }

            //对这段文本点击回调此方法.
            @Override
            public void onClick(View view) {
                // This range starts at spCenter's length, not after spStart and spAgreement, so it
                // covers the policy words only when spCenter holds all the text that comes before
                // them.
                if (listener != null) {
                    listener.privacyPolicy();
                }
            }
        }, spCenter.length(), spCenter.length() + spPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        //隐私政策颜色
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#1252BB")), spCenter.length(), spCenter.length() + spPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Each link carries two spans on one range, one for the tap and one for the color, so
        // changing a range means changing both setSpan calls.
        return sp;
    }
}
