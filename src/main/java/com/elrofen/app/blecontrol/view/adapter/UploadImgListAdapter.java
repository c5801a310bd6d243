package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;

import java.util.List;

/**
 * The feedback photos in a row: each entry is an image resource id (the add placeholder) or the
 * Uri of a picked photo; a tap reports the row.
 */
public class UploadImgListAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    private final Context mContext;
    private OnItemClickListener mListener;

    public UploadImgListAdapter(Context context, List<Object> list) {
        super(R.layout.item_upload_img, list);
        mContext = context;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        Glide.with(mContext).load(item).into((ImageView) helper.getView(R.id.iv_img));
        helper.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(v, helper.getAdapterPosition());
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
