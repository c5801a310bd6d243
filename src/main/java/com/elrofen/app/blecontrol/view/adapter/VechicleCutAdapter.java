/*
 * Shows a user's bound cars, helmets and backpacks as cards, one DeviceMessageBean per row, with
 * model, name, battery, mileage and whether the card is the device connected right now. convert
 * picks a layout path from the bean's type string and reads live connection state from the
 * OkDeviceManagerUtils singleton. Binding a connected current car also writes isNotOwner back into
 * that singleton. Each card gets a fresh nested DeviceAddAdapter listing the linked accessories or
 * car, plus add placeholders. Taps on the card's views and events from the nested adapter become
 * calls on one host-supplied DeviceOperationListener, and every such call is skipped while no
 * listener is set.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrofen.app.blecontrol.DeviceViewBean;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ScreenUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

/**
 * Rows come from BaseQuickAdapter's mData, and the item layout passed to the constructor must
 * contain every view id used in convert. The views touched depend on the row type: cars, helmets
 * and backpacks each get their own set.
 */
public class VechicleCutAdapter extends BaseQuickAdapter<DeviceMessageBean, BaseViewHolder> {

    /**
     * Host callback for every user action on a card, read when a tap happens rather than at bind
     * time, so it can be set or replaced after rows are bound. Each call site checks it for null
     * first.
     */
    public DeviceOperationListener deviceListener;

    public void setDeviceListener(DeviceOperationListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    public String mCurrentImei;
    public Context mContext;

    /**
     * Reapplies AutoSize's global density conversion before the base class binds the row, which in
     * turn calls convert. The cast means mContext must be an Activity, or every bind throws
     * ClassCastException.
     */
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        AutoSize.autoConvertDensityOfGlobal((Activity) mContext);
        super.onBindViewHolder(holder, position);
    }

    /**
     * currentImei is only stored. mContext is used for resources, toasts, language and dp
     * conversion, and must be an Activity because of onBindViewHolder.
     */
    public VechicleCutAdapter(int layoutResId, List<DeviceMessageBean> data, String currentImei, Context mContext) {
        super(layoutResId, data);
        this.mCurrentImei = currentImei;
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused at another position,
        // though the row at a position changes when the list does. This matters because the
        // branches below set visibility, margins and a paint shader without restoring them. Rows
        // of other types would otherwise inherit them.
        return position;
    }

    /**
     * Ids come from the bean's hashCode, so two beans with equal hash codes share an id, and a
     * bean whose hashCode depends on mutable fields changes id when those fields change.
     */
    @Override
    public long getItemId(int position) {
        return mData.get(position).hashCode();
    }


    /**
     * Fills one card from the bean and then attaches click listeners that capture this bean.
     * Rebinding replaces them, so a tap always acts on the bean from the latest bind. Every branch
     * dereferences the type's own sub-object (getUserDeviceInfoDto, getHelmet or getBackpack) and
     * getAuthUser without null checks.
     */
    @Override
    protected void convert(BaseViewHolder holder, DeviceMessageBean item) {
        RecyclerView rv_recycler_part;
        // A car without parts hides the parts list and fixes the background height. When the list
        // changes, a holder can be rebound to another row, so both are restored first.
        holder.getView(R.id.rv_recycler_part).setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) holder.getView(R.id.cl_background).getLayoutParams();
        backgroundParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        holder.getView(R.id.cl_background).setLayoutParams(backgroundParams);
        // A Java string switch throws NullPointerException on a null type. A type other than the
        // three cases leaves the card as the layout and earlier binds left it, though the
        // listeners below are still attached.
        switch (item.getType()) {
            case "device":
                holder.setText(R.id.tv_car_model, DeviceNameConversionUtils.FromBroadcastToname(item.getUserDeviceInfoDto().getDeviceModel()));
                holder.setText(R.id.tv_car_name, item.getUserDeviceInfoDto().getName());
                if (item.getUserDeviceInfoDto().getBatteryDto() != null) {
                    // Without a battery object the text falls back to "0%". Either way the label
                    // is then hidden with INVISIBLE, which keeps its space in the layout.
                    holder.setText(R.id.tv_car_battery, item.getUserDeviceInfoDto().getBatteryDto().getPower() + "%");
                } else {
                    holder.setText(R.id.tv_car_battery, "0%");
                }
                holder.getView(R.id.tv_car_battery).setVisibility(View.INVISIBLE);

                //给一个删除按钮；
                if (SystemUtils.currentLanguage(mContext).equals("en")) {
                    holder.setImageResource(R.id.iv_remove_binding, R.mipmap.icon_remove_binding_en);
                } else {
                    holder.setImageResource(R.id.iv_remove_binding, R.mipmap.icon_remove_binding);
                }

                // The battery icon is only drawn for a non-zero power reading. A zero or missing
                // reading leaves the icon as it already was.
                if (item.getUserDeviceInfoDto().getBatteryDto() != null && item.getUserDeviceInfoDto().getBatteryDto().getPower() != 0) {
                    DeviceNameConversionUtils.showPowerByNetCarType(mContext, item.getUserDeviceInfoDto().getDeviceModel(),
                            (ImageView) holder.getView(R.id.iv_car_battery), item.getUserDeviceInfoDto().getBatteryDto().getPower(), false);
                }
                // The model string must be non-null. Only "S800T" shows the speed and continue-air
                // views in place of the total-mileage views, and the other branch restores the
                // reverse.
                if (item.getUserDeviceInfoDto().getDeviceModel().equals("S800T")) {
                    holder.getView(R.id.ll_speed).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_continue_air).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_total_mile).setVisibility(View.GONE);
                    holder.getView(R.id.textView4).setVisibility(View.GONE);

                } else {
                    holder.getView(R.id.ll_speed).setVisibility(View.GONE);
                    holder.getView(R.id.tv_continue_air).setVisibility(View.GONE);
                    holder.getView(R.id.ll_total_mile).setVisibility(View.VISIBLE);
                    holder.getView(R.id.textView4).setVisibility(View.VISIBLE);
                }

                // The comparison is case-sensitive, so any unit other than exactly "mile",
                // including "Mile" or null-safe defaults, falls to the km branch.
                if (item.getUserDeviceInfoDto().getUnit().equals("mile")) {
                    holder.setText(R.id.tv_speed_unit, "mile");
                    holder.setText(R.id.tv_total_unit, "mile");
                    if (item.getUserDeviceInfoDto().getBatteryDto() != null && item.getUserDeviceInfoDto().getBatteryDto().getEstimatedMileage() != 0) {
                        // Estimated mileage is scaled by 0.1 and then by 0.6 for miles, truncated
                        // toward zero by the int cast. For example, 1234 gives 1234 × 0.1 × 0.6 =
                        // 74.04, shown as "74". A zero value skips setText, keeping the view's
                        // previous text.
                        holder.setText(R.id.tv_surplus_mile, String.valueOf(Integer.valueOf((int) (item.getUserDeviceInfoDto().getBatteryDto().getEstimatedMileage() * 0.1 * 0.6))));
                    }//总里程
                    // Total mileage follows the same scaling and truncation, and is also skipped
                    // when it is zero.
                    if (item.getUserDeviceInfoDto().getTotalMileage() != 0) {
                        holder.setText(R.id.tv_total_mile, String.valueOf(Integer.valueOf((int) (item.getUserDeviceInfoDto().getTotalMileage() * 0.1 * 0.6))));
                    }
                } else {
                    holder.setText(R.id.tv_speed_unit, "km");
                    holder.setText(R.id.tv_total_unit, "km");
                    if (item.getUserDeviceInfoDto().getBatteryDto() != null && item.getUserDeviceInfoDto().getBatteryDto().getEstimatedMileage() != 0) {
                        // The km path scales by 0.1 only. For example, 1234 becomes 123.4, shown
                        // as "123".
                        holder.setText(R.id.tv_surplus_mile, String.valueOf(Integer.valueOf((int) (item.getUserDeviceInfoDto().getBatteryDto().getEstimatedMileage() * 0.1))));
                    }//总里程
                    if (item.getUserDeviceInfoDto().getTotalMileage() != 0) {
                        holder.setText(R.id.tv_total_mile, String.valueOf(Integer.valueOf((int) (item.getUserDeviceInfoDto().getTotalMileage() * 0.1))));
                    }
                }
                // The card counts as current only while the singleton car is connected and its sn
                // equals the bean's partsCode. A disconnected current car is drawn like any other
                // car, with the switch label and gradient.
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(item.getPartsCode())) {
                    holder.setImageResource(R.id.iv_switch_logo, R.mipmap.icon_current_logo);
                    holder.setText(R.id.tv_car_status, mContext.getResources().getString(R.string.current_car));
                    holder.setTextColor(R.id.tv_car_status, mContext.getResources().getColor(R.color.battery_information));
                    // Binding this row updates the shared car object: authUser "Y" marks the
                    // current car as not owned. Code reading isNotOwner therefore sees the value
                    // from the most recent bind of the current car's row. That owned state also
                    // decides whether the rename icon appears.
                    if (item.getAuthUser().equals("Y")) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = true;
                        holder.getView(R.id.tv_owner_device).setVisibility(View.VISIBLE);
                        holder.getView(R.id.iv_edit_dev_name).setVisibility(View.GONE);
                    } else {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = false;
                        holder.getView(R.id.tv_owner_device).setVisibility(View.GONE);
                        holder.getView(R.id.iv_edit_dev_name).setVisibility(View.VISIBLE);
                    }
                    // The current device is drawn in the color kept by ShareUtils. Other cards use
                    // the color stored on the bean, converted with String.valueOf.
                    DeviceNameConversionUtils.showNametoPowerPicture1(item.getUserDeviceInfoDto().getDeviceModel(),
                            (ImageView) holder.getView(R.id.iv_device_show), ShareUtils.getDeviceColor(mContext));
                } else {
                    holder.setText(R.id.tv_car_status, mContext.getResources().getString(R.string.switch_car));
                    // The gradient shader stays on the TextView's paint after this call. The
                    // current-device branch only sets a text color and does not remove it.
                    setGradient(holder.getView(R.id.tv_car_status));
                    holder.setImageResource(R.id.iv_switch_logo, R.mipmap.icon_switch_logo);
                    holder.getView(R.id.iv_edit_dev_name).setVisibility(View.GONE);
                    if (item.getAuthUser().equals("Y")) {
                        holder.getView(R.id.tv_owner_device).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_owner_device).setVisibility(View.GONE);
                    }

                    DeviceNameConversionUtils.showNametoPowerPicture1(item.getUserDeviceInfoDto().getDeviceModel(),
                            (ImageView) holder.getView(R.id.iv_device_show), String.valueOf(item.getUserDeviceInfoDto().getColor()));
                }
                //根据车型配件，显示下方的配件
                if (DeviceNameConversionUtils.fromTypeSwitchToPart(item.getUserDeviceInfoDto().getDeviceModel(), item.getAuthUser().equals("Y"))) {
                    rv_recycler_part = holder.getView(R.id.rv_recycler_part);
                    //新增一个数据类；
                    List<DeviceViewBean> realBean = new ArrayList<>();
                    // The nested list is rebuilt on every bind, and its adapter is created before
                    // the list is filled. A backpack entry is added first, then a helmet entry,
                    // each only when present.
                    DeviceAddAdapter realAdapter = new DeviceAddAdapter(mContext, realBean);
                    if (item.getBackpack() != null) {
                        realBean.add(new DeviceViewBean(DeviceViewBean.SHOW_VIEW, "backpack", item.getBackpack()));
                    }
                    if (item.getHelmet() != null) {
                        realBean.add(new DeviceViewBean(DeviceViewBean.SHOW_VIEW, "helmet", item.getHelmet()));
                    }

                    // A card with both parts gets no placeholder. With one part, an ADD_VIEW entry
                    // follows it; for example, a car with only a helmet lists [helmet, ADD_VIEW].
                    // With none, a single ADD_VIEW_NULL entry is the whole list. The flag passed
                    // is true for car cards.
                    if (realBean.size() == 1) {//添加一个
                        realBean.add(new DeviceViewBean(DeviceViewBean.ADD_VIEW, item.getType(), true));
                    } else if (realBean.size() == 0) {//添加两个
                        realBean.add(new DeviceViewBean(DeviceViewBean.ADD_VIEW_NULL, item.getType(), true));
                    }
                    // The forwarder captures this card's bean, so nested events carry the parent's
                    // type, partsCode and car IMEI.
                    setItemClickDeivceListener(realAdapter, item);
                    rv_recycler_part.setLayoutManager((new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)));
                    rv_recycler_part.setAdapter(realAdapter);
                } else {
                    // Without parts the list is hidden and the card gets a fixed 420 dp height.
                    // Both are undone at the top of the next bind.
                    holder.getView(R.id.rv_recycler_part).setVisibility(View.GONE);
                    FrameLayout.LayoutParams clLayoutParam = (FrameLayout.LayoutParams) holder.getView(R.id.cl_background).getLayoutParams();
                    clLayoutParam.height = ScreenUtils.dip2px(mContext, 420);
                    holder.getView(R.id.cl_background).setLayoutParams(clLayoutParam);
                }
                break;

            case "helmet":
                // Helmet rows need a non-null getHelmet. Unlike car rows, the battery text is
                // shown from batteryCapacity and is not hidden here.
                holder.setText(R.id.tv_car_battery, item.getHelmet().getBatteryCapacity() + "%");
                holder.setText(R.id.tv_car_model,DeviceNameConversionUtils.FromBroadcastToname(item.getHelmet().getModel()));
                holder.setText(R.id.tv_car_name, item.getHelmet().getName());

                //里程数变成电子里程
                holder.setText(R.id.textView4, mContext.getResources().getString(R.string.continue_air_time));
                // The total-mileage view is reused for the helmet's duration, with the label text
                // changed and the unit set to "h". These texts are not reset when the same holder
                // binds a car.
                holder.setText(R.id.tv_total_mile, item.getHelmet().getDurationHour() + "");
                holder.setText(R.id.tv_total_unit, "h");
                holder.getView(R.id.tv_owner_device).setVisibility(View.GONE);

                //给一个删除按钮；
                if (SystemUtils.currentLanguage(mContext).equals("en")) {
                    holder.setImageResource(R.id.iv_remove_binding, R.mipmap.icon_remove_binding_en);
                } else {
                    holder.setImageResource(R.id.iv_remove_binding, R.mipmap.icon_remove_binding);
                }
                // A 50 dp right margin moves the helmet image. No branch restores this margin,
                // which relies on per-position view types to avoid showing it on car cards.
                FrameLayout.LayoutParams deviceLayoutPrams = (FrameLayout.LayoutParams) holder.getView(R.id.iv_device_show).getLayoutParams();
                deviceLayoutPrams.rightMargin = ScreenUtils.dip2px(mContext, 50);
                ((ImageView) holder.getView(R.id.iv_device_show)).setLayoutParams(deviceLayoutPrams);


                DeviceNameConversionUtils.showHelemetPower(mContext, (ImageView) holder.getView(R.id.iv_car_battery), item.getHelmet().getBatteryCapacity());
                // A helmet is current only while the helmet object is connected and its sn equals
                // the helmet code.
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(item.getHelmet().getHelmetCode())) {
                    holder.setImageResource(R.id.iv_switch_logo, R.mipmap.icon_current_logo);
                    holder.setText(R.id.tv_car_status, mContext.getResources().getString(R.string.current_car));
                    holder.setTextColor(R.id.tv_car_status, mContext.getResources().getColor(R.color.battery_information));
                    holder.getView(R.id.iv_edit_dev_name).setVisibility(View.VISIBLE);
                    DeviceNameConversionUtils.showNametoPowerPicture1(item.getHelmet().getModel(),
                            (ImageView) holder.getView(R.id.iv_device_show), ShareUtils.getDeviceColor(mContext));
                } else {
                    holder.setText(R.id.tv_car_status, mContext.getResources().getString(R.string.switch_car));
                    setGradient(holder.getView(R.id.tv_car_status));
                    holder.setImageResource(R.id.iv_switch_logo, R.mipmap.icon_switch_logo);
                    holder.getView(R.id.iv_edit_dev_name).setVisibility(View.GONE);
                    DeviceNameConversionUtils.showNametoPowerPicture1(item.getHelmet().getModel(),
                            (ImageView) holder.getView(R.id.iv_device_show), String.valueOf(item.getHelmet().getColor()));
                }
                // Unlike car cards, helmet cards always show the nested list. It holds the linked
                // car, or a single ADD_VIEW_NULL entry flagged false when no car is linked.
                rv_recycler_part = holder.getView(R.id.rv_recycler_part);
                //新增一个数据类；
                List<DeviceViewBean> realBean = new ArrayList<>();
                DeviceAddAdapter realAdapter = new DeviceAddAdapter(mContext, realBean);
                if (item.getUserDeviceInfoDto() != null) {
                    realBean.add(new DeviceViewBean(DeviceViewBean.SHOW_VIEW, "device", item.getUserDeviceInfoDto()));
                }
                if (realBean.size() == 0) {//有个空页面
                    realBean.add(new DeviceViewBean(DeviceViewBean.ADD_VIEW_NULL, item.getType(), false));
                }
                setItemClickDeivceListener(realAdapter, item);
                rv_recycler_part.setLayoutManager((new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)));
                rv_recycler_part.setAdapter(realAdapter);
                break;

            case "backpack":
                // Backpack cards get the same 50 dp image margin as helmets.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.getView(R.id.iv_device_show).getLayoutParams();
                layoutParams.rightMargin = ScreenUtils.dip2px(mContext, 50);
                ((ImageView) holder.getView(R.id.iv_device_show)).setLayoutParams(layoutParams);

                holder.setText(R.id.tv_car_model, DeviceNameConversionUtils.FromBroadcastToname(item.getBackpack().getModel()));
                holder.setText(R.id.tv_car_name, item.getBackpack().getBleName());
                // This fixed icon is set first. Both branches below then pass the same ImageView
                // to showNametoPowerPicture1 with the backpack's model.
                holder.setImageResource(R.id.iv_device_show, R.mipmap.icon_device_mine_knap);
                // All mileage and battery views are hidden for backpacks, and the battery pair
                // uses INVISIBLE so the row keeps its spacing.
                holder.getView(R.id.textView4).setVisibility(View.GONE);
                holder.getView(R.id.tv_total_mile).setVisibility(View.GONE);
                holder.getView(R.id.tv_speed_unit).setVisibility(View.GONE);
                holder.getView(R.id.tv_total_unit).setVisibility(View.GONE);
                holder.getView(R.id.iv_car_battery).setVisibility(View.INVISIBLE);
                holder.getView(R.id.tv_car_battery).setVisibility(View.INVISIBLE);
                holder.getView(R.id.tv_owner_device).setVisibility(View.GONE);

                //给一个删除按钮；
                if (SystemUtils.currentLanguage(mContext).equals("en")) {
                    holder.setImageResource(R.id.iv_remove_binding, R.mipmap.icon_remove_binding_en);
                } else {
                    holder.setImageResource(R.id.iv_remove_binding, R.mipmap.icon_remove_binding);
                }
                // A backpack is current only while the backpack object is connected and its sn
                // equals the bean's backpack sn.
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected &&
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(item.getBackpack().getBackpackSn())) {
                    holder.setImageResource(R.id.iv_switch_logo, R.mipmap.icon_current_logo);
                    holder.setText(R.id.tv_car_status, mContext.getResources().getString(R.string.current_car));
                    holder.setTextColor(R.id.tv_car_status, mContext.getResources().getColor(R.color.battery_information));
                    holder.getView(R.id.iv_edit_dev_name).setVisibility(View.VISIBLE);
                    DeviceNameConversionUtils.showNametoPowerPicture1(item.getBackpack().getModel(),
                            (ImageView) holder.getView(R.id.iv_device_show), ShareUtils.getDeviceColor(mContext));
                } else {
                    holder.setText(R.id.tv_car_status, mContext.getResources().getString(R.string.switch_car));
                    setGradient(holder.getView(R.id.tv_car_status));
                    holder.setImageResource(R.id.iv_switch_logo, R.mipmap.icon_switch_logo);
                    holder.getView(R.id.iv_edit_dev_name).setVisibility(View.GONE);
                    DeviceNameConversionUtils.showNametoPowerPicture1(item.getBackpack().getModel(),
                            (ImageView) holder.getView(R.id.iv_device_show), String.valueOf(item.getBackpack().getColor()));
                }
                rv_recycler_part = holder.getView(R.id.rv_recycler_part);
                //新增一个数据类；
                List<DeviceViewBean> realBean2 = new ArrayList<>();
                // The nested list mirrors the helmet card: the linked car, or one ADD_VIEW_NULL
                // entry typed "backpack" and flagged false.
                DeviceAddAdapter realAdapter2 = new DeviceAddAdapter(mContext, realBean2);
                if (item.getUserDeviceInfoDto() != null) {
                    realBean2.add(new DeviceViewBean(DeviceViewBean.SHOW_VIEW, "device", item.getUserDeviceInfoDto()));
                }
                if (realBean2.size() == 0) {//有个空页面
                    realBean2.add(new DeviceViewBean(DeviceViewBean.ADD_VIEW_NULL, "backpack", false));
                }
                setItemClickDeivceListener(realAdapter2, item);
                rv_recycler_part.setLayoutManager((new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)));
                rv_recycler_part.setAdapter(realAdapter2);
                break;
        }


        // For a "device" row whose IMEI differs from the current car's sn, ClickCutVechice fires
        // once, in the first check. Tapping the already connected device only refreshes the list
        // and shows a toast.
        holder.getView(R.id.ll_switch_car).setOnClickListener(v -> {
            // The connectType argument tells the host which device is being switched to: 0 for a
            // car, 1 for a helmet and 2 for a backpack.
            switch (item.getType()) {
                case "device":
                    // A car card whose IMEI differs from the current car's sn goes straight to
                    // ClickCutVechice.
                    if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(item.getUserDeviceInfoDto().getImei())) {
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getUserDeviceInfoDto().getImei(), String.valueOf(item.getUserDeviceInfoDto().getColor()),
                                    item.getUserDeviceInfoDto().getMacAddress(), 0, item.getUserDeviceInfoDto().getDeviceModel(),
                                    item.getUserDeviceInfoDto().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(item.getUserDeviceInfoDto().getImei())) {
                            notifyDataSetChanged();
                            ToastUtils.showToastView(mContext, mContext.getString(R.string.device_connected));
                        } else {
                            if (deviceListener != null) {
                                deviceListener.ClickCutVechice(item.getUserDeviceInfoDto().getImei(), String.valueOf(item.getUserDeviceInfoDto().getColor()),
                                        item.getUserDeviceInfoDto().getMacAddress(), 0, item.getUserDeviceInfoDto().getDeviceModel(),
                                        item.getUserDeviceInfoDto().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                            }
                        }
                    } else {
                        // When the IMEI matches but the car is not connected, the listener is
                        // still called. Tapping the current but disconnected car therefore asks
                        // the host to connect it again.
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getUserDeviceInfoDto().getImei(), String.valueOf(item.getUserDeviceInfoDto().getColor()),
                                    item.getUserDeviceInfoDto().getMacAddress(), 0, item.getUserDeviceInfoDto().getDeviceModel(),
                                    item.getUserDeviceInfoDto().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    }
                    break;

                case "helmet":
                    // Helmets and backpacks check connection first. For example, with the helmet
                    // disconnected, tapping even the remembered helmet calls ClickCutVechice. With
                    // it connected, only the matching code refreshes the list and shows the
                    // connected toast.
                    if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(item.getHelmet().getHelmetCode())) {
                            notifyDataSetChanged();
                            ToastUtils.showToastView(mContext, mContext.getString(R.string.device_connected));
                        } else {
                            if (deviceListener != null) {
                                deviceListener.ClickCutVechice(item.getHelmet().getHelmetCode(), String.valueOf(item.getHelmet().getColor()),
                                        item.getHelmet().getMacAddress(), 1, item.getHelmet().getModel(),
                                        item.getHelmet().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                            }
                        }
                    } else {
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getHelmet().getHelmetCode(), String.valueOf(item.getHelmet().getColor()),
                                    item.getHelmet().getMacAddress(), 1, item.getHelmet().getModel(),
                                    item.getHelmet().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    }
                    break;

                case "backpack":
                    if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(item.getBackpack().getBackpackSn())) {
                            notifyDataSetChanged();
                            ToastUtils.showToastView(mContext, mContext.getString(R.string.device_connected));
                        } else {
                            if (deviceListener != null) {
                                // Backpacks pass an empty color string, since their switch call
                                // sends no bean color.
                                deviceListener.ClickCutVechice(item.getBackpack().getBackpackSn(), "",
                                        item.getBackpack().getMacAddress(), 2, item.getBackpack().getModel(),
                                        item.getBackpack().getBleName(), item.isPair(), item.getAuthUser().equals("Y"));
                            }
                        }
                    } else {
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getBackpack().getBackpackSn(), "",
                                    item.getBackpack().getMacAddress(), 2, item.getBackpack().getModel(),
                                    item.getBackpack().getBleName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    }
                    break;
            }
        });

        // The three-dot icon toggles the remove button between VISIBLE and GONE. Its state lives
        // only in this holder's view, so a rebind that sets nothing on it keeps whatever the user
        // left.
        holder.getView(R.id.iv_three_point).setOnClickListener(v -> {
            if (holder.getView(R.id.iv_remove_binding).getVisibility() == View.VISIBLE) {
                holder.getView(R.id.iv_remove_binding).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.iv_remove_binding).setVisibility(View.VISIBLE);
            }
        });

        holder.getView(R.id.iv_remove_binding).setOnClickListener(v -> {
            if (deviceListener != null) {
                // The position is read when tapped. RecyclerView returns NO_POSITION (-1) for a
                // holder whose position is unknown, so the host must handle that case. The button
                // hides itself only when a listener received the call.
                deviceListener.ClickRemvoeBinding(item.getType(), item.getPartsCode(), holder.getAdapterPosition());
                v.setVisibility(View.GONE);
            }
        });

        holder.getView(R.id.iv_device_show).setOnClickListener(v -> {
            switch (item.getType()) {
                case "device":
                    // Same flow as the switch button above.
                    if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(item.getUserDeviceInfoDto().getImei())) {
                        // A tap on the device image repeats the switch-button rules for all three
                        // types, with the same connectType values.
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getUserDeviceInfoDto().getImei(), String.valueOf(item.getUserDeviceInfoDto().getColor()),
                                    item.getUserDeviceInfoDto().getMacAddress(), 0, item.getUserDeviceInfoDto().getDeviceModel(),
                                    item.getUserDeviceInfoDto().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(item.getUserDeviceInfoDto().getImei())) {
                            notifyDataSetChanged();
                            ToastUtils.showToastView(mContext, mContext.getString(R.string.device_connected));
                        } else {
                            if (deviceListener != null) {
                                deviceListener.ClickCutVechice(item.getUserDeviceInfoDto().getImei(), String.valueOf(item.getUserDeviceInfoDto().getColor()),
                                        item.getUserDeviceInfoDto().getMacAddress(), 0, item.getUserDeviceInfoDto().getDeviceModel(),
                                        item.getUserDeviceInfoDto().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                            }
                        }
                    } else {
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getUserDeviceInfoDto().getImei(), String.valueOf(item.getUserDeviceInfoDto().getColor()),
                                    item.getUserDeviceInfoDto().getMacAddress(), 0, item.getUserDeviceInfoDto().getDeviceModel(),
                                    item.getUserDeviceInfoDto().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    }
                    break;

                case "helmet":
                    if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(item.getHelmet().getHelmetCode())) {
                            notifyDataSetChanged();
                            ToastUtils.showToastView(mContext, mContext.getString(R.string.device_connected));
                        } else {
                            if (deviceListener != null) {
                                deviceListener.ClickCutVechice(item.getHelmet().getHelmetCode(), String.valueOf(item.getHelmet().getColor()),
                                        item.getHelmet().getMacAddress(), 1, item.getHelmet().getModel(),
                                        item.getHelmet().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                            }
                        }
                    } else {
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getHelmet().getHelmetCode(), String.valueOf(item.getHelmet().getColor()),
                                    item.getHelmet().getMacAddress(), 1, item.getHelmet().getModel(),
                                    item.getHelmet().getName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    }
                    break;

                case "backpack":
                    if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                        if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(item.getBackpack().getBackpackSn())) {
                            notifyDataSetChanged();
                            ToastUtils.showToastView(mContext, mContext.getString(R.string.device_connected));
                        } else {
                            if (deviceListener != null) {
                                deviceListener.ClickCutVechice(item.getBackpack().getBackpackSn(), "",
                                        item.getBackpack().getMacAddress(), 2, item.getBackpack().getModel(),
                                        item.getBackpack().getBleName(), item.isPair(), item.getAuthUser().equals("Y"));
                            }
                        }
                    } else {
                        if (deviceListener != null) {
                            deviceListener.ClickCutVechice(item.getBackpack().getBackpackSn(), "",
                                    item.getBackpack().getMacAddress(), 2, item.getBackpack().getModel(),
                                    item.getBackpack().getBleName(), item.isPair(), item.getAuthUser().equals("Y"));
                        }
                    }
                    break;
            }
        });

        holder.getView(R.id.iv_edit_dev_name).setOnClickListener(v -> {
            // Renaming is only forwarded for the connected current device of the card's type;
            // otherwise a toast asks the user to connect first. Car cards compare the IMEI here,
            // while the binding above compares partsCode to decide the current car.
            switch (item.getType()) {
                case "device":
                    if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(item.getUserDeviceInfoDto().getImei())) {
                        if (deviceListener != null) {
                            deviceListener.ClickEditDeviceName(item.getUserDeviceInfoDto().getImei(), item.getType(),
                                    item.getUserDeviceInfoDto().getName());
                        }
                    } else {
                        ToastUtils.showToastView(mContext, mContext.getString(R.string.disconnect_first_connect));
                    }
                    break;

                case "helmet":
                    if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(item.getHelmet().getHelmetCode())) {
                        if (deviceListener != null) {
                            deviceListener.ClickEditDeviceName(item.getHelmet().getHelmetCode(), item.getType(),
                                    item.getHelmet().getName());
                        }
                    } else {
                        ToastUtils.showToastView(mContext, mContext.getString(R.string.disconnect_first_connect));
                    }
                    break;

                case "backpack":
                    if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected && OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(item.getBackpack().getBackpackSn())) {
                        if (deviceListener != null) {
                            deviceListener.ClickEditDeviceName(item.getBackpack().getBackpackSn(), item.getType(),
                                    item.getBackpack().getBleName());
                        }
                    } else {
                        ToastUtils.showToastView(mContext, mContext.getString(R.string.disconnect_first_connect));
                    }
                    break;
            }
        });
    }


    /**
     * Connects a nested DeviceAddAdapter to the host listener and adds the parent card's context
     * to each event. The parent bean is captured when convert runs.
     */
    private void setItemClickDeivceListener(DeviceAddAdapter adapter, DeviceMessageBean item) {
        adapter.setClickItemEventListener(new DeviceAddAdapter.ClickItemEvent() {

            @Override
            public void ClickDeviceItemEvent(String partsCode, String partsType, String imei) {
                if (deviceListener != null) {
                    // The parent's car IMEI goes in as mainImei, so this needs
                    // getUserDeviceInfoDto to be non-null on the parent bean. That is always true
                    // for car cards, but helmet and backpack cards may have no linked car.
                    deviceListener.ClickDeviceItemEvent(partsCode, partsType, imei, item.getUserDeviceInfoDto().getImei(), item);
                }
            }

            @Override
            public void ClickRemovePairDevice(String imei, String type, String partsCode) {
                if (deviceListener != null) {
                    // A nested "device" entry is a car shown under a helmet or backpack card. Here
                    // the parent's type and partsCode are sent as blueType and sn, and the nested
                    // partsCode goes in as mainImei. For a nested helmet or backpack under a car,
                    // the nested type and code are sent with the parent car's IMEI.
                    if (type.equals("device")) {
                        deviceListener.ClickRemovePairDevice(imei, item.getType(), item.getPartsCode(), partsCode);
                    } else {
                        deviceListener.ClickRemovePairDevice(imei, type, partsCode, item.getUserDeviceInfoDto().getImei());
                    }
                }
            }

            @Override
            public void ClickAddDeviceItem(boolean hadDevice) {
                if (deviceListener != null) {
                    // The add request carries the parent card's partsCode and type, so the host
                    // knows which device the new part should be paired with.
                    deviceListener.ClickAddDeviceItem(hadDevice, item.getPartsCode(), item.getType());
                }
            }
        });
    }


    /**
     * Paints the status text with a horizontal two-color gradient through the paint's shader, then
     * redraws it.
     */
    private void setGradient(TextView textview) {
        //#ff69BBFD #ff8534FC
        float textWidth = textview.getPaint().getTextSize();
        // The gradient ends at an x equal to the text size, not the text width, and CLAMP fills
        // every pixel past it with the end color. For example, with a 42 px text size only the
        // first 42 px blend, and the rest of the text is the second color.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, textWidth, 0,
                Color.parseColor("#ff8534FC"), Color.parseColor("#ff69BBFD"),
                Shader.TileMode.CLAMP);//平铺方式
        textview.getPaint().setShader(mLinearGradient);
        textview.invalidate();
    }

    /**
     * The host implements this to act on card taps. The adapter only reports user intent, and
     * connecting, renaming and unbinding happen in the implementation.
     */
    public interface DeviceOperationListener {
        /**
         * sn is the IMEI, helmet code or backpack sn, and connectType is 0, 1 or 2 for car, helmet
         * or backpack. isNotOwner is true when the bean's authUser is "Y".
         */
        void ClickCutVechice(String sn, String color, String macAddress, int connectType,
                             String connectName, String deivceNmae, boolean isPair, boolean isNotOwner);

        /**
         * partsCode, partsType and imei come from the nested row. mainImei is the parent card's
         * car IMEI, and deviceMessageBean is the parent card's bean.
         */
        void ClickDeviceItemEvent(String partsCode, String partsType, String imei, String mainImei, DeviceMessageBean deviceMessageBean);

        /**
         * The argument meanings depend on the nested row's type; see the forwarder in
         * setItemClickDeivceListener for both orders.
         */
        void ClickRemovePairDevice(String imei, String blueType, String sn, String mainImei);

        /**
         * Called only for the connected current device, with its sn, the card type and its current
         * name.
         */
        void ClickEditDeviceName(String sn, String bleType, String partsName);

        /**
         * bleType is the card type and sn is the bean's partsCode. adapterPosition can be
         * NO_POSITION if the holder has no position when tapped.
         */
        void ClickRemvoeBinding(String bleType, String sn, int adapterPosition);

        /**
         * hadDevice comes from the nested adapter. imei is the parent card's partsCode and type is
         * the parent card's type.
         */
        void ClickAddDeviceItem(boolean hadDevice, String imei, String type);
    }
}
