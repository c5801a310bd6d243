/*
 * Fills each list row from an AutoRecordBean, showing its number, mileage, consumption and carbon
 * figure with fixed unit suffixes.
 */
package com.elrofen.app.blecontrol.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.AutoRecordBean;

import java.util.List;

public class AutoAdapter extends BaseQuickAdapter<AutoRecordBean, BaseViewHolder> {

    public AutoAdapter(int layoutResId, List<AutoRecordBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AutoRecordBean item) {
        // Values are joined as they are, with no formatting; number 3 shows as "NO.3".
        helper.setText(R.id.tv_number, "NO." + item.number);
        helper.setText(R.id.tv_detail_millage, item.mileage + "km");
        helper.setText(R.id.tv_consume_power, item.consumption + "%");
        helper.setText(R.id.tv_carbon_reduction, item.carbonEmission + "g");
    }
}
