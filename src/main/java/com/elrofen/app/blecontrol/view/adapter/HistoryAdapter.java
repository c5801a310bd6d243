/*
 * Binds a history list that mixes date-group header rows with per-ride rows, choosing a layout per
 * item type registered in the constructor. convert() formats each row from its HistoryTrackBean,
 * and several values come from the vehicle currently returned by OkDeviceManagerUtils: its
 * ybShowMode for distance and speed units and its type for whether the battery figures show. Ride
 * rows also load a route image through Glide and forward taps to the OnClickItem set with
 * setOnClickListener.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.HistoryTrackBean;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ShowStrUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.baseapp.utils.DateUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseMultiItemQuickAdapter<HistoryTrackBean, BaseViewHolder> {

    /**
     * Read when the row is tapped, not when it is bound, so a listener set after binding is still
     * called.
     */
    private OnClickItem onClick;
    private Context mContext;

    /**
     * Each item type maps to its own layout; an item whose type is neither registered value gets
     * no layout from these calls.
     */
    public HistoryAdapter(Context context, List<HistoryTrackBean> data) {
        super(data);
        this.mContext = context;
        addItemType(HistoryTrackBean.HistoryTrackBeanGroup, R.layout.item_history_group_layout);
        addItemType(HistoryTrackBean.HistoryTrackBeanChildren, R.layout.item_history_children_layout);
    }

    public void setOnClickListener(OnClickItem onClick) {
        this.onClick = onClick;
    }

    @Override
    protected void convert(BaseViewHolder helper, HistoryTrackBean item) {
        final int itemType = item.getItemType();

        // 0: group header, 1: single track record
        switch (itemType) {
            case 0:
                helper.setText(R.id.time, DateUtils.getTimeString(item.time));
                // The flag ybShowMode == 1 is the same test the speed branch uses to show km/h
                // rather than mph, so distance and speed follow one setting.
                helper.setText(R.id.tv_unit, ShowStrUtils.getLocalMileStr((int) item.totalMillage, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1)
                        + " " + ShowStrUtils.getLocalMileUnit((int) item.totalMillage, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));
                break;
            case 1:
                TrackBean recode = item.trackRecord;

                helper.setText(R.id.tv_start_time, DateUtils.getTime(recode.startTime, " HH:mm"));
                helper.setText(R.id.tv_end_time, DateUtils.getTime(recode.endTime, "HH:mm"));
                helper.setText(R.id.tv_millage_speed, DateUtils.getTime(recode.endTime, "HH:mm"));

                helper.setText(R.id.tv_millage_mile, ShowStrUtils.getLocalMileStr((int) recode.mile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1)
                        + " " + ShowStrUtils.getLocalMileUnit((int) recode.mile, OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1));
                // Timestamps are divided by 1000, so they are in milliseconds and time is whole
                // seconds. For example, 3725 s gives 1 h, 2 min and 5 s, shown as "01:02:05";
                // hours are not wrapped at 24.
                long time = (recode.endTime - recode.startTime) / 1000;
                long second = time % 60;
                long min = time / 60 % 60;

                helper.setText(R.id.tv_millage_time, String.format("%02d:%02d:%02d", time / 60 / 60, min, second));

                // A zero duration would divide by zero, so it shows "0" instead. Otherwise mile
                // per second times 3.6 is treated as km/h: 3000 over 600 s gives 5 × 3.6 = 18
                // km/h, or (int)(18 × 0.6213712) = 11 mph.
                if (time != 0) {
                    int speed = (int) (recode.mile / time * 3.6);
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode == 1) {
                        helper.setText(R.id.tv_millage_speed, speed + " km/h");
                    } else
                        helper.setText(R.id.tv_millage_speed, (int) (speed * 0.6213712f) + " mph");
                } else
                    helper.setText(R.id.tv_millage_speed, "0");

                // Only these five vehicle types hide the battery views; every other type shows
                // both the icon and the percentage.
                String type = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
                if (type.equals("A010T") || type.equals("A011T")
                        || type.equals("A012T") || type.equals("A014T")
                        || type.equals("A015T")) {
                    helper.setVisible(R.id.tv_millage_power, false);
                    helper.setVisible(R.id.iv_millage_power, false);
                } else {
                    helper.setVisible(R.id.iv_millage_power, true);
                    helper.setVisible(R.id.tv_millage_power, true);

                    // Battery use is start minus end charge; a rise or no change is shown as 0%
                    // rather than a negative value.
                    if ((recode.startEle - recode.endEle) <= 0)
                        helper.setText(R.id.tv_millage_power, "0%");
                    else
                        helper.setText(R.id.tv_millage_power, String.format(Locale.US, "%d", recode.startEle - recode.endEle) + "%");
                }
                helper.getView(R.id.cl_history_item).setOnClickListener(v -> {
                    if (onClick != null) onClick.onClick(recode);
                });

                // For a finished ride, an empty or null imgUrl falls back to the locally saved
                // route image file; a remote URL shows head_80 while loading, on error and when
                // the model is null.
                if (recode.isOver) {
                    if (recode.imgUrl == null || recode.imgUrl.equals("")) {
                        Glide.with(mContext)
                                .load(new File(recode.routeImagePath))
                                .into((ImageView) helper.getView(R.id.iv_map_show));
                    } else {
                        Glide.with(mContext)
                                .load(recode.imgUrl)
                                .placeholder(R.mipmap.head_80)
                                .error(R.mipmap.head_80)
                                .fallback(R.mipmap.head_80)
                                .into((ImageView) helper.getView(R.id.iv_map_show));
                    }

                } else {
                    // An unfinished ride has no route picture, so a fixed image is shown, chosen
                    // by whether the app language is "zh-cn".
                    if (SystemUtils.currentLanguage(mContext).equals("zh-cn"))
                        Glide.with(mContext)
                                .load(R.mipmap.icon_riding_history)
                                .into((ImageView) helper.getView(R.id.iv_map_show));
                    else
                        Glide.with(mContext)
                                .load(R.mipmap.icon_riding_history_en)
                                .into((ImageView) helper.getView(R.id.iv_map_show));
                }

                break;
        }

    }


    /**
     * Receives the ride record of the tapped row.
     */
    public interface OnClickItem {
        void onClick(TrackBean trackBean);
    }
}
