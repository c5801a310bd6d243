/*
 * Binds each BannerData to the item_banner layout for the zhpan banner view. The data's image
 * resource goes to the banner image, and its text and hint go to the two text views.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.widget.ImageView;

import com.elrofen.app.blecontrol.R;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class MyBannerViewPager extends BaseBannerAdapter<BannerData> {

    @Override
    protected void bindData(BaseViewHolder<BannerData> holder, BannerData data, int position, int pageSize) {
        holder.<ImageView>findViewById(R.id.banner_image).setImageResource(data.getImageRecous());
        holder.setText(R.id.tv_describe, data.getText());
        holder.setText(R.id.tv_content_hint, data.getTextHint());
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_banner;
    }

}
