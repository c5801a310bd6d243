/*
 * Lists AuthRelationInfo entries with the authorised user's name and phone. A divider is shown
 * under every row except the last. The row's cancel view reports its item to the listener set
 * through setOnItemClickListener.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.AuthRelationInfo;

import java.util.List;

public class UserDeviceAdapter extends BaseQuickAdapter<AuthRelationInfo, BaseViewHolder> {

    private Context mContext;
    private OnItemClickClick mOnItemListener;
    /**
     * Holds the list given to the constructor and is used only to find the last row.
     */
    private List<AuthRelationInfo> infoList;

    public UserDeviceAdapter(int layoutResId, List<AuthRelationInfo> data, Context context) {
        super(layoutResId, data);
        mContext = context;
        infoList = data;
    }

    public void setOnItemClickListener(OnItemClickClick onItemListener) {
        mOnItemListener = onItemListener;
    }

    public interface OnItemClickClick {
        void onCancelClick(AuthRelationInfo item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AuthRelationInfo item) {

        helper.setText(R.id.tv_user_name, item.getAuthName());
        helper.setText(R.id.tv_user_phone, item.getAuthPhone());
        // Example: with three entries, position 2 hides its divider and positions 0 and 1 show it.
        // Both branches set visibility because rows are recycled.
        if (helper.getAdapterPosition() == infoList.size() - 1) {
            helper.getView(R.id.view).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.view).setVisibility(View.VISIBLE);
        }
        // The listener is read when the click happens, so one set after binding still gets the
        // item.
        helper.getView(R.id.tv_cancel).setOnClickListener(v -> {
            if (null != mOnItemListener) {
                mOnItemListener.onCancelClick(item);
            }
        });
    }
}
