/*
 * Shows vehicle check items in a BaseQuickAdapter, each with its name and a status label styled by
 * status code 0 to 5. Code 1 draws the label with a gradient shader, and every other handled code
 * clears the shader. isReport changes the colours for code 2, and isCancelLine hides the divider
 * under the last row. The content view's original text colours are stored in a view tag on first
 * bind and restored on every bind, before the status switch.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.VechiceCheckGroupBean;

import java.util.List;

public class VechiceleCheckingAdapter extends BaseQuickAdapter<VechiceCheckGroupBean, BaseViewHolder> {
    /**
     * Both flags are public and are read on each bind, so a change shows once rows are bound
     * again.
     */
    public boolean isCancelLine;
    public boolean isReport;

    public VechiceleCheckingAdapter(int layoutResId, List<VechiceCheckGroupBean> datas, boolean isCancelLine, boolean isReport) {
        super(layoutResId, datas);
        this.isCancelLine = isCancelLine;
        this.isReport = isReport;
    }

    @Override
    protected void convert(BaseViewHolder helper, VechiceCheckGroupBean item) {
        helper.setText(R.id.tv_check_content, item.getCheckName());
        TextView checkContent = helper.getView(R.id.tv_check_content);
        // The tag is keyed by the view's own id. The first bind stores the layout's ColorStateList
        // so later binds can restore it after codes 2 or 5 have recoloured the view.
        if (checkContent.getTag(R.id.tv_check_content) == null) {
            checkContent.setTag(R.id.tv_check_content, checkContent.getTextColors());
        }
        checkContent.setTextColor((ColorStateList) checkContent.getTag(R.id.tv_check_content));
        switch (item.getCheckStatus()) {
            case 0:
                ((TextView) helper.getView(R.id.tv_checking_status)).setTextColor(mContext.getResources().getColor(R.color.check_status_wait));
                helper.setText(R.id.tv_checking_status, R.string.waiting);
                goneGradient(helper.getView(R.id.tv_checking_status));

                break;
            case 1:
                helper.setText(R.id.tv_checking_status, R.string.testing);
                setGradient(helper.getView(R.id.tv_checking_status));
                break;
            case 2:
                // In a report, code 2 uses the normal-status colour for the label and a separate
                // colour for the name. Otherwise both use the battery_information colour.
                if (isReport) {
                    ((TextView) helper.getView(R.id.tv_checking_status)).setTextColor(mContext.getResources().getColor(R.color.check_status_normal));
                    ((TextView) helper.getView(R.id.tv_check_content)).setTextColor(mContext.getResources().getColor(R.color.battery_information1));

                } else {
                    ((TextView) helper.getView(R.id.tv_checking_status)).setTextColor(mContext.getResources().getColor(R.color.battery_information));
                    ((TextView) helper.getView(R.id.tv_check_content)).setTextColor(mContext.getResources().getColor(R.color.battery_information));

                }
                helper.setText(R.id.tv_checking_status, R.string.normal);
                goneGradient(helper.getView(R.id.tv_checking_status));
                break;
            case 3:// 异常
                helper.setText(R.id.tv_checking_status, R.string.abnormal);
                ((TextView) helper.getView(R.id.tv_checking_status)).setTextColor(Color.parseColor("#FE6347"));
                goneGradient(helper.getView(R.id.tv_checking_status));
                break;
            case 4:// 无法检测
                helper.setText(R.id.tv_checking_status, R.string.no_testing);
                ((TextView) helper.getView(R.id.tv_checking_status)).setTextColor(mContext.getResources().getColor(R.color.check_status_wait));
                goneGradient(helper.getView(R.id.tv_checking_status));
                break;
            // Code 5 shows the same label as code 2 and uses the colours of its report branch,
            // whatever isReport is.
            case 5:
                helper.setText(R.id.tv_checking_status, R.string.normal);
                ((TextView) helper.getView(R.id.tv_checking_status)).setTextColor(mContext.getResources().getColor(R.color.check_status_normal));
                ((TextView) helper.getView(R.id.tv_check_content)).setTextColor(mContext.getResources().getColor(R.color.battery_information1));
                goneGradient(helper.getView(R.id.tv_checking_status));
                break;
            default:

                break;
        }
        // Hides the divider under the final row only when isCancelLine is set.
        if (helper.getAdapterPosition() == getData().size() - 1 && isCancelLine) {
            helper.getView(R.id.vv_view).setVisibility(View.GONE);
        }

    }

    /*
     * 渐变色
     */
    private void setGradient(TextView textview) {
        // The gradient runs from x 0 to the text size, not the text width, and CLAMP holds the end
        // colour beyond it. Example: a text size of 42px blends over the first 42 pixels, and the
        // rest of the label keeps the second colour.
        float width = textview.getPaint().getTextSize();
        LinearGradient mLinearGradient = new LinearGradient(0, 0, width, 0, Color.parseColor("#8534FC"), Color.parseColor("#69BBFD"), Shader.TileMode.CLAMP);//渐变色
        textview.getPaint().setShader(mLinearGradient);
        textview.invalidate();
    }

    /*
     * 取消渐变色
     */
    private void goneGradient(TextView textview) {
        // Removing the shader makes the paint draw the plain text colour again.
        textview.getPaint().setShader(null);
        textview.invalidate();
    }


}
