/*
 * Shows a list of vehicles and paired parts (helmet, backpack) along with add cells, using three
 * row layouts chosen by item type. convert binds each row. A vehicle row shows its connection by
 * opacity, and a part row by an icon, both by comparing serials with the current objects in
 * OkDeviceManagerUtils. Child clicks go through onItemChildClick to a ClickItemEvent listener: the
 * add cell, the remove-pair button, or a row tap. A row tap first hides an open remove button
 * instead of opening the device. The three-dot icon shows or hides the remove button directly,
 * without the listener.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.DeviceViewBean;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;

import java.util.List;

/**
 * Registers itself as its own child-click listener in the constructor, so the ids passed to
 * addOnClickListener end up in onItemChildClick.
 */
public class DeviceAddAdapter extends BaseMultiItemQuickAdapter<DeviceViewBean, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener {

    private Context mContext;

    public DeviceAddAdapter(Context context, List<DeviceViewBean> data) {
        super(data);
        mContext = context;
        // convert matches the literals 0, 1 and 2, so these constants have to carry those values;
        // any other type gets a layout but no binding.
        addItemType(DeviceViewBean.ADD_VIEW, R.layout.item_add_type);
        addItemType(DeviceViewBean.ADD_VIEW_NULL, R.layout.item_add_type_null);
        addItemType(DeviceViewBean.SHOW_VIEW, R.layout.item_layout_device_type);
        setOnItemChildClickListener(this);
    }

    /**
     * May stay null; every callback checks for that, so clicks then do nothing.
     */
    private ClickItemEvent listener;

    public void setClickItemEventListener(ClickItemEvent listener) {
        this.listener = listener;
    }


    @Override
    protected void convert(BaseViewHolder helper, DeviceViewBean item) {
        switch (item.getItemType()) {
            // Both add types bind the same way and differ only in layout; isAddparts picks the
            // text and is passed back on click.
            case 1:
                if (item.isAddparts) {
                    helper.setText(R.id.tv_text_tip, R.string.add_part);
                } else {
                    helper.setText(R.id.tv_text_tip, R.string.add_car);
                }
                helper.addOnClickListener(R.id.cl_add_view);
                break;
            case 2:
                if (item.isAddparts) {
                    helper.setText(R.id.tv_text_tip, R.string.add_part);
                } else {
                    helper.setText(R.id.tv_text_tip, R.string.add_car);
                }
                helper.addOnClickListener(R.id.cl_add_view);
                break;
            case 0:
                setShadowBgForView(helper.getView(R.id.cl_item));
                // Set again on each bind because holders are recycled; it works on the row's own
                // remove button only.
                helper.getView(R.id.icon_three_point).setOnClickListener(view -> {
                    if (helper.getView(R.id.iv_remove_pair).getVisibility() == View.VISIBLE) {
                        helper.getView(R.id.iv_remove_pair).setVisibility(View.GONE);
                    } else {
                        helper.getView(R.id.iv_remove_pair).setVisibility(View.VISIBLE);
                    }
                });
                // Picks the English remove-pair image when the current language is "en".
                if (SystemUtils.currentLanguage(mContext).equals("en")) {
                    helper.setImageResource(R.id.iv_remove_pair, R.mipmap.icon_device_remove_pair_en);
                } else {
                    helper.setImageResource(R.id.iv_remove_pair, R.mipmap.icon_device_remove_pair);
                }
                // Reset on every bind so a recycled row never shows a remove button left open by
                // another item.
                helper.getView(R.id.iv_remove_pair).setVisibility(View.GONE);
                switch (item.deviceType) {
                    case "device":
                        DeviceNameConversionUtils.showNametoPowerPicture1(item.bean.getDeviceModel(), (ImageView) (helper.getView(R.id.iv_device)), ShareUtils.getDeviceColor(mContext));
                        helper.setText(R.id.tv_name, item.bean.getName());
                        helper.setText(R.id.tv_mac, item.bean.getImei());
                        if (SystemUtils.currentLanguage(mContext).equals("en")) {
                            helper.setImageResource(R.id.iv_connect, R.mipmap.icon_car_device_en);
                        } else {
                            helper.setImageResource(R.id.iv_connect, R.mipmap.icon_car_device);
                        }
                        helper.getView(R.id.iv_remove_pair).setVisibility(View.GONE);
                        // Vehicle rows hide both the three-dot icon and the remove button, so a
                        // "device" row can never send a remove-pair click.
                        helper.getView(R.id.icon_three_point).setVisibility(View.GONE);
                        // Full opacity only when the current car is connected and its sn equals
                        // this row's IMEI; otherwise the row is drawn at half opacity.
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(item.bean.getImei())) {
                            helper.getView(R.id.tv_name).setAlpha(1f);
                            helper.getView(R.id.tv_mac).setAlpha(1f);
                            helper.getView(R.id.iv_connect).setAlpha(1f);
                            helper.getView(R.id.iv_device).setAlpha(1f);
                        } else {
                            helper.getView(R.id.tv_name).setAlpha(0.5f);
                            helper.getView(R.id.tv_mac).setAlpha(0.5f);
                            helper.getView(R.id.iv_connect).setAlpha(0.5f);
                            helper.getView(R.id.iv_device).setAlpha(0.5f);
                        }
                        break;
                    case "helmet":
                        helper.setImageResource(R.id.iv_device, R.mipmap.icon_device_helemet);
                        helper.setText(R.id.tv_name, item.helmetBean.getName());
                        helper.setText(R.id.tv_mac, item.helmetBean.getHelmetCode());
                        // The online icon needs the car connected as well as the helmet connected
                        // with a matching code; a helmet connected without the car shows as
                        // offline.
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(item.helmetBean.getHelmetCode())) {
                            helper.setImageResource(R.id.iv_connect, R.mipmap.icon_device_add_part);
                        } else {
                            helper.setImageResource(R.id.iv_connect, R.mipmap.icon_device_not_online);
                        }
                        break;
                    case "backpack":
                        helper.setImageResource(R.id.iv_device, R.mipmap.icon_device_knap);
                        helper.setText(R.id.tv_name, item.backpackBean.getBleName());
                        helper.setText(R.id.tv_mac, item.backpackBean.getBackpackSn());
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(item.backpackBean.getBackpackSn())) {
                            helper.setImageResource(R.id.iv_connect, R.mipmap.icon_device_add_part);
                        } else {
                            helper.setImageResource(R.id.iv_connect, R.mipmap.icon_device_not_online);
                        }
                        break;
                    default:
                        break;
                }
                // Both ids are dispatched to onItemChildClick.
                helper.addOnClickListener(R.id.cl_item);
                helper.addOnClickListener(R.id.iv_remove_pair);
                break;
        }
    }


    /**
     * 设置阴影
     */
    public void setShadowBgForView(View view) {
        // Builds a shadow background with colors from resources, a radius of 30 and an offset of 4
        // by 10.
        ShadowHelper.setShadowBgForView(view, new ShadowConfig.Builder()
                .setColor(mContext.getResources().getColor(R.color.car_check_show_bg))
                .setShadowColor(mContext.getResources().getColor(R.color.shadow))
                .setRadius(30)
                .setOffsetX(4)
                .setOffsetY(10));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.cl_add_view:
                if (listener != null) {
                    // Tells the listener whether this cell adds a part or a vehicle.
                    listener.ClickAddDeviceItem(mData.get(position).isAddparts);
                }
                break;
            case R.id.iv_remove_pair:
                if (listener != null) {
                    // Only helmet and backpack rows can be removed. The arguments go in the order
                    // name, type, sn, which differs from ClickDeviceItemEvent's type, sn, name.
                    switch (mData.get(position).deviceType) {
                        case "helmet":
                            listener.ClickRemovePairDevice(mData.get(position).helmetBean.getName(), mData.get(position).deviceType, mData.get(position).helmetBean.getHelmetCode());
                            break;
                        case "backpack":
                            listener.ClickRemovePairDevice(mData.get(position).backpackBean.getBleName(), mData.get(position).deviceType, mData.get(position).backpackBean.getBackpackSn());
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.cl_item:
                // view here is cl_item, so the remove button is found among its children. A tap
                // while the button is open only closes it; the next tap opens the device.
                ImageView iv_remove_pair = ((ImageView) view.findViewById(R.id.iv_remove_pair));
                if (iv_remove_pair.getVisibility() == View.VISIBLE) {
                    iv_remove_pair.setVisibility(View.GONE);
                } else {
                    if (listener != null) {
                        switch (mData.get(position).deviceType) {
                            case "device":
                                listener.ClickDeviceItemEvent(mData.get(position).deviceType, mData.get(position).bean.getImei(), mData.get(position).bean.getName());
                                break;
                            case "helmet":
                                listener.ClickDeviceItemEvent(mData.get(position).deviceType, mData.get(position).helmetBean.getHelmetCode(), mData.get(position).helmetBean.getName());
                                break;

                            case "backpack":
                                listener.ClickDeviceItemEvent(mData.get(position).deviceType, mData.get(position).backpackBean.getBackpackSn(), mData.get(position).backpackBean.getBleName());
                                break;
                        }
                    }
                }
                break;
        }
    }


    /**
     * Callbacks for list actions, each called only when a listener is set.
     */
    public interface ClickItemEvent {

        /**
         * type is "device", "helmet" or "backpack"; sn is the IMEI, helmet code or backpack
         * serial.
         */
        void ClickDeviceItemEvent(String type, String sn, String name);

        /**
         * isAdd is the cell's isAddparts flag, true for a part and false for a vehicle.
         */
        void ClickAddDeviceItem(boolean isAdd);

        /**
         * Called only for helmet and backpack rows.
         */
        void ClickRemovePairDevice(String name, String type, String sn);

    }
}
