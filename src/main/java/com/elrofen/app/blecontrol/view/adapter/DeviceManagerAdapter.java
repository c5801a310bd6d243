/*
 * Binds a user's bound devices (vehicles, helmets and backpacks) to RecyclerView rows, each
 * showing a name, the parts code, a connection icon and a picture. For each row the bean is
 * compared with the live device objects held by the OkDeviceManagerUtils singleton (current car,
 * helmet and backpack). That comparison picks either live data with the connecting icon or stored
 * bean data with the disconnect icon. Rows whose auth flag is "Y" are hidden, and binding one can
 * mark the shared current car as not owned. Tapping a row or its icon opens the detail screen for
 * its type, passing the bean.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.view.activity.main.device.config.DeviceInformationActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelemetInfoActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.KnapsackInfoActivity;
import com.elrofen.baseapp.utils.DisplayUtils;
import com.elrofen.baseapp.utils.StringUtils;

import java.util.List;

/**
 * 设备绑定列表
 */

public class DeviceManagerAdapter extends RecyclerView.Adapter<DeviceManagerAdapter.DeviceViewHolder> {
    /**
     * Row data. The wildcard type lets callers pass a list of any DeviceMessageBean subtype. The
     * reference is stored, not copied, so outside changes appear only after a notify call such as
     * the one in refreshList.
     */
    private List<? extends DeviceMessageBean> list;
    /**
     * Used to inflate rows, read colours and dimensions, and start the detail activities.
     */
    private Context mContext;
    /**
     * Shared by both click handlers of every row; each click builds a new Intent into it before
     * starting the activity.
     */
    private Intent intent;
    private onItemClick mOnItemListener;

    public DeviceManagerAdapter(List<? extends DeviceMessageBean> list, Context context) {
        this.list = list;
        mContext = context;
    }

    /**
     * Inflates item_person_device against the parent without attaching it, because RecyclerView
     * attaches the row itself.
     */
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_person_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        // The shadow background is rebuilt on every bind, before the hidden check, so hidden rows
        // get it too.
        showShadeColor(holder.clItem);
        DeviceMessageBean deviceMessageBean = list.get(position);
        // The auth flag is compared with the literal "Y"; any other value, including lowercase,
        // takes the visible branch.
        if (deviceMessageBean.getAuthUser().equals("Y")) {//授权给当前账号的设备不显示
            //判断当前车辆是否为授权车辆
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(deviceMessageBean.getPartsCode())) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = true;
            }
            // GONE rather than INVISIBLE, so the hidden row takes no space; the early return also
            // skips setting the click listeners below.
            holder.clItem.setVisibility(View.GONE);
            return;
        } else {
            // Set back to VISIBLE because a recycled holder may have been hidden by an earlier
            // bind.
            holder.clItem.setVisibility(View.VISIBLE);
            // The parts code is the value shown in the IMEI field and the key compared with each
            // live device sn below.
            holder.tvImei.setText(deviceMessageBean.getPartsCode());
            // Type strings are matched exactly; a type outside these three cases changes neither
            // the name nor the images.
            switch (deviceMessageBean.getType()) {
                case "device":
                    // Live vehicle state: the row counts as connected only when this object is
                    // connected and its sn equals the row's parts code.
                    OKAIDevice kadCar = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
                    String okCar = deviceMessageBean.getUserDeviceInfoDto().getDeviceModel();
                    if (kadCar.isConnected && deviceMessageBean.getPartsCode().equals(kadCar.sn)) {
                        // When isAlertName returns true, the stored name is shown; otherwise the
                        // name comes from the device type through FromBroadcastToname. Every
                        // branch below makes the same two-way choice.
                        if (DeviceNameConversionUtils.isAlertName(kadCar.type, kadCar.sn, kadCar.name)) {
                            holder.tvName.setText(kadCar.name);
                        } else {
                            holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(kadCar.type));
                        }
                        holder.ivConnect.setImageResource(R.mipmap.icon_connecting);
                        // The connected picture comes from showNametoPowerPicture with the device
                        // colour saved through ShareUtils, not from the bean's colour.
                        DeviceNameConversionUtils.showNametoPowerPicture(kadCar.type, holder.ivCar, ShareUtils.getDeviceColor(mContext));
                    } else if (DeviceNameConversionUtils.isAlertName(okCar, deviceMessageBean.getPartsCode(), deviceMessageBean.getUserDeviceInfoDto().getName())) {
                        holder.tvName.setText(deviceMessageBean.getUserDeviceInfoDto().getName());
                    } else {
                        holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(deviceMessageBean.getUserDeviceInfoDto().getDeviceModel()));
                    }

                    // This is the exact negation of the live-car test above, so the icon and
                    // picture are set here only for rows that did not get them there. Example: car
                    // A is connected and the row is B, so the row gets the bean name, the
                    // disconnect icon and the model picture.
                    if (!kadCar.isConnected || !deviceMessageBean.getPartsCode().equals(kadCar.sn)) {
                        holder.ivConnect.setImageResource(R.mipmap.icon_disconnect);
                        // An empty model falls back to a fixed default picture. Otherwise the
                        // picture is chosen from the model, with the bean's colour converted to a
                        // string.
                        if (StringUtils.isEmpty(okCar)) {
                            holder.ivCar.setImageResource(R.mipmap.car_brand_es20_white_124);
                        } else {
                            DeviceNameConversionUtils.showNameToPicture(okCar, holder.ivCar, String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
                        }
                    }
                    break;
                case "helmet":
                    //头盔
                    OKAIDevice kadHelemet = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
                    String okHelemet = deviceMessageBean.getHelmet().getModel();
                    // First test: is this the helmet recorded on the current car (helemetSn)? If
                    // so, its connection state comes from the car's helemetStatusConnect flag and
                    // its name always comes from the bean.
                    if (deviceMessageBean.getPartsCode().equals(OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn)) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
                            if (DeviceNameConversionUtils.isAlertName(okHelemet, deviceMessageBean.getPartsCode(), deviceMessageBean.getHelmet().getName())) {
                                holder.tvName.setText(deviceMessageBean.getHelmet().getName());
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(okHelemet));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_connecting);
                            // Connected helmet on the current car: the picture is chosen from the
                            // bean's model with an empty colour string.
                            DeviceNameConversionUtils.showNameToPicture(okHelemet, holder.ivCar, "");
                        } else {
                            if (DeviceNameConversionUtils.isAlertName(okHelemet, deviceMessageBean.getPartsCode(), deviceMessageBean.getHelmet().getName())) {
                                holder.tvName.setText(deviceMessageBean.getHelmet().getName());
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(okHelemet));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_disconnect);
                            // An empty helmet model uses the same default picture as the vehicle
                            // case.
                            if (StringUtils.isEmpty(okHelemet)) {
                                holder.ivCar.setImageResource(R.mipmap.car_brand_es20_white_124);
                            } else {
                                DeviceNameConversionUtils.showNameToPicture(okHelemet, holder.ivCar, "");
                            }
                        }
                    } else {
                        // A helmet not recorded on the current car is shown as connected only if
                        // it is the current helmet object, matched by sn and isConnected.
                        if (kadHelemet.isConnected && deviceMessageBean.getPartsCode().equals(kadHelemet.sn)) {
                            if (DeviceNameConversionUtils.isAlertName(kadHelemet.type, kadHelemet.sn, kadHelemet.name)) {
                                holder.tvName.setText(kadHelemet.name);
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(kadHelemet.type));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_connecting);
                            // With no live type, a helmet search icon is shown instead of the
                            // type-based picture.
                            if (StringUtils.isEmpty(kadHelemet.type)) {
                                holder.ivCar.setImageResource(R.mipmap.icon_part_helmet_search);
                            } else {
                                DeviceNameConversionUtils.showNametoPowerPicture(kadHelemet.type, holder.ivCar, ShareUtils.getDeviceColor(mContext));
                            }
                        } else {
                            // Neither recorded on the current car nor the connected helmet: stored
                            // name, disconnect icon and model picture, as in the disconnected
                            // branch above.
                            if (DeviceNameConversionUtils.isAlertName(okHelemet, deviceMessageBean.getPartsCode(), deviceMessageBean.getHelmet().getName())) {
                                holder.tvName.setText(deviceMessageBean.getHelmet().getName());
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(okHelemet));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_disconnect);
                            if (StringUtils.isEmpty(okHelemet)) {
                                holder.ivCar.setImageResource(R.mipmap.car_brand_es20_white_124);
                            } else {
                                DeviceNameConversionUtils.showNameToPicture(okHelemet, holder.ivCar, "");
                            }
                        }
                    }
                    break;
                // Backpack rows follow the helmet logic step for step, using knapsackSn,
                // knapsackStatusConnect, the current knapsack object and the backpack's BLE name.
                case "backpack":
                    OKAIDevice kadknapsack = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
                    String okKnapsack = deviceMessageBean.getBackpack().getModel();
                    if (deviceMessageBean.getPartsCode().equals(OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn)) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect) {
                            if (DeviceNameConversionUtils.isAlertName(okKnapsack, deviceMessageBean.getPartsCode(), deviceMessageBean.getBackpack().getBleName())) {
                                holder.tvName.setText(deviceMessageBean.getBackpack().getBleName());
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(okKnapsack));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_connecting);
                            DeviceNameConversionUtils.showNameToPicture(okKnapsack, holder.ivCar, "");
                        } else {
                            if (DeviceNameConversionUtils.isAlertName(okKnapsack, deviceMessageBean.getPartsCode(), deviceMessageBean.getBackpack().getBleName())) {
                                holder.tvName.setText(deviceMessageBean.getBackpack().getBleName());
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(okKnapsack));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_disconnect);
                            if (StringUtils.isEmpty(okKnapsack)) {
                                holder.ivCar.setImageResource(R.mipmap.car_brand_es20_white_124);
                            } else {
                                DeviceNameConversionUtils.showNameToPicture(okKnapsack, holder.ivCar, "");
                            }
                        }
                    } else {
                        if (kadknapsack.isConnected && deviceMessageBean.getPartsCode().equals(kadknapsack.sn)) {
                            if (DeviceNameConversionUtils.isAlertName(kadknapsack.type, kadknapsack.sn, kadknapsack.name)) {
                                holder.tvName.setText(kadknapsack.name);
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(kadknapsack.type));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_connecting);
                            if (StringUtils.isEmpty(kadknapsack.type)) {
                                // A live backpack with no type shows the generic backpack icon.
                                holder.ivCar.setImageResource(R.mipmap.icon_part_knapsack);
                            } else {
                                DeviceNameConversionUtils.showNametoPowerPicture(kadknapsack.type, holder.ivCar, ShareUtils.getDeviceColor(mContext));
                            }
                        } else {
                            if (DeviceNameConversionUtils.isAlertName(okKnapsack, deviceMessageBean.getPartsCode(), deviceMessageBean.getBackpack().getBleName())) {
                                holder.tvName.setText(deviceMessageBean.getBackpack().getBleName());
                            } else {
                                holder.tvName.setText(DeviceNameConversionUtils.FromBroadcastToname(okKnapsack));
                            }
                            holder.ivConnect.setImageResource(R.mipmap.icon_disconnect);
                            if (StringUtils.isEmpty(okKnapsack)) {
                                holder.ivCar.setImageResource(R.mipmap.car_brand_es20_white_124);
                            } else {
                                DeviceNameConversionUtils.showNameToPicture(okKnapsack, holder.ivCar, "");
                            }
                        }
                    }
                    break;
            }
        }
        // Both the connect icon and the whole row open the detail screen for the row's type.
        // Navigation runs only when SystemUtils.hasRepeatedClicks() returns true.
        holder.ivConnect.setOnClickListener(v -> {
            if (SystemUtils.hasRepeatedClicks()) {
                switch (deviceMessageBean.getType()) {
                    case "device":
                        intent = new Intent(mContext, DeviceInformationActivity.class);
                        // The bean travels as the "bean" extra; putExtra accepts only a
                        // Serializable or Parcelable object, so DeviceMessageBean must remain one
                        // of them.
                        intent.putExtra("bean", deviceMessageBean);
                        mContext.startActivity(intent);
                        break;
                    case "helmet":
                        intent = new Intent(mContext, HelemetInfoActivity.class);
                        intent.putExtra("bean", deviceMessageBean);
                        mContext.startActivity(intent);
                        break;
                    case "backpack":
                        intent = new Intent(mContext, KnapsackInfoActivity.class);
                        intent.putExtra("bean", deviceMessageBean);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });

        // The row tap repeats the icon handler above, so a change of target screens must be made
        // in both places.
        holder.clItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.hasRepeatedClicks()) {
                    switch (deviceMessageBean.getType()) {
                        case "device":
                            intent = new Intent(mContext, DeviceInformationActivity.class);
                            intent.putExtra("bean", deviceMessageBean);
                            mContext.startActivity(intent);
                            break;
                        case "helmet":
                            intent = new Intent(mContext, HelemetInfoActivity.class);
                            intent.putExtra("bean", deviceMessageBean);
                            mContext.startActivity(intent);
                            break;
                        case "backpack":
                            intent = new Intent(mContext, KnapsackInfoActivity.class);
                            intent.putExtra("bean", deviceMessageBean);
                            mContext.startActivity(intent);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the row views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvImei;
        ImageView ivCar, ivConnect;
        ConstraintLayout clItem;

        public DeviceViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvImei = (TextView) view.findViewById(R.id.tv_imei);
            clItem = (ConstraintLayout) view.findViewById(R.id.cl_item);
            ivConnect = (ImageView) view.findViewById(R.id.iv_connect);
            ivCar = (ImageView) view.findViewById(R.id.iv_car);

        }
    }

    /**
     * Shadow and corner radius are both 16dp converted to pixels for the current screen; the
     * offsets 1 and 3 are passed unconverted.
     */
    private void showShadeColor(View view) {//view添加阴影
        ShadowHelper.setShadowBgForView(view, new ShadowConfig.Builder()
                .setColor(mContext.getResources().getColor(R.color.car_check_show_bg))
                .setShadowColor(mContext.getResources().getColor(R.color.shadow))
                .setShadowRadius(DisplayUtils.dip2px(mContext, 16))
                .setRadius(DisplayUtils.dip2px(mContext, 16))
                .setOffsetX(1)
                .setOffsetY(3));
    }

    /**
     * Stores the given list itself and rebinds every row. The hidden-row side effect on the
     * current car therefore runs again for each such row that gets bound.
     */
    public void refreshList(List<DeviceMessageBean> userLabel) {
        list = userLabel;
        //告知RecyclerView数据变化，否则界面不会刷新
        notifyDataSetChanged();
    }

    public interface onItemClick {
        void onItemClick(String imei, int position);
    }

    /**
     * 需要对外暴露的方法
     */
    public void setOnItemListener(onItemClick onItemListener) {
        this.mOnItemListener = onItemListener;
    }

}
