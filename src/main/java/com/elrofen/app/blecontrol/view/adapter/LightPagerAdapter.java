/*
 * Drives a ViewPager over three caller-built views, one per helmet front-light setting: positions
 * 0, 1 and 2 hold the light mode, colour and brightness pages. instantiateItem tags each view with
 * its position. It seeds the page from the current helmet's reportInfo, read through the
 * OkDeviceManagerUtils singleton, and leaves the page's confirm image disabled until the user
 * changes something. Previews and confirmed values go out through the onClick callback.
 * setRefreshPage stores a position, and getItemPosition returns POSITION_NONE for the view tagged
 * with it, so the next notifyDataSetChanged rebuilds that page from fresh device state.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.device.HelmetLightHeadSet;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.view.custom.colorpickervew.ColorPickerView;

import java.util.List;

public class LightPagerAdapter extends PagerAdapter {
    /**
     * The caller owns these views and they are reused: the same instance is added back whenever
     * its position is instantiated again, and this pass's listeners replace the earlier ones.
     */
    private List<View> datas;
    private int currentPostion = 0;//当前选择位置

    /**
     * Receives previews and confirmed values; it may be null, and every call on it is guarded.
     */
    private HelmetLightHeadSet onClick;


    public LightPagerAdapter(List<View> datas, HelmetLightHeadSet onClick) {
        this.datas = datas;
        this.onClick = onClick;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * 重写 getItemPosition，来强制刷新 Adapter
     *
     * @param object
     * @return
     */
    @Override
    public int getItemPosition(Object object) {
        View childView = (View) object;
        // The tag is the Integer set in instantiateItem, so this relies on the view having passed
        // through instantiateItem first.
        Integer index = (Integer) childView.getTag();
        // Example: after setRefreshPage(1) and notifyDataSetChanged, the view tagged 1 returns
        // POSITION_NONE, so ViewPager destroys and reinstantiates it and it reads device state
        // again; pages 0 and 2 stay as they are.
        if (currentPostion == index.intValue()) {
            return PagerAdapter.POSITION_NONE;
        }
        return PagerAdapter.POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = datas.get(position);
        // getItemPosition reads this tag to match the page against currentPostion.
        view.setTag(position);
        switch (position) {
            case 0:
                RadioGroup radioGroup = datas.get(position).findViewById(R.id.radioGroup);
                ImageView ivModeStatus = datas.get(position).findViewById(R.id.iv_mode_status);
                ivModeStatus.setSelected(false);
                ivModeStatus.setEnabled(false);
                // Device mode 0 checks the first radio button and 1 the second; any other value
                // leaves the group's check as it was. This happens before this pass's listener is
                // attached, so that listener does not react to it.
                int state = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
                switch (state) {
                    case 0:
                        RadioButton rb_single = (RadioButton) radioGroup.getChildAt(0);
                        rb_single.setChecked(true);
                        break;
                    case 1:
                        RadioButton rb_double = (RadioButton) radioGroup.getChildAt(1);
                        rb_double.setChecked(true);
                        break;
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Picking the mode the device already reports keeps the confirm image
                        // disabled, and picking the other enables it. Either way LookShowLightMode
                        // previews 0 or 1. Example: the device reports 1 and the user taps
                        // breathe, so state != 0, confirm is enabled and LookShowLightMode(0)
                        // runs.
                        switch (checkedId) {
                            case R.id.rb_breathe_mode://呼吸模式
                                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState == 0) {
                                    ivModeStatus.setSelected(false);
                                    ivModeStatus.setEnabled(false);

                                } else {
                                    ivModeStatus.setSelected(true);
                                    ivModeStatus.setEnabled(true);
                                }
                                if (onClick != null)
                                    onClick.LookShowLightMode(0);
                                break;
                            case R.id.rb_double_mode://双闪模式
                                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState == 1) {
                                    ivModeStatus.setSelected(false);
                                    ivModeStatus.setEnabled(false);
                                } else {
                                    ivModeStatus.setSelected(true);
                                    ivModeStatus.setEnabled(true);
                                }
                                if (onClick != null)
                                    onClick.LookShowLightMode(1);
                                break;
                        }
                    }
                });
                // Confirm sends the mode of whichever button is checked; if neither known button
                // is checked, nothing is sent.
                ivModeStatus.setOnClickListener(v -> {
                    //确定模式。根据选择发送模式
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_breathe_mode://呼吸模式
                            if (onClick != null)
                                onClick.sendShowLightMode(0);
                            break;
                        case R.id.rb_double_mode://双闪模式
                            if (onClick != null)
                                onClick.sendShowLightMode(1);
                            break;
                    }
                });
                break;
            case 1:
                ColorPickerView colorPicker = datas.get(position).findViewById(R.id.colorPicker);
                // The device colour is converted once into hex digits without a leading '#'. The
                // colour listener keeps this value to compare each picked colour against.
                String recolor = ColorUtils.reductionColorLight(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
                ImageView colorStatus = datas.get(position).findViewById(R.id.iv_color_status);
                colorStatus.setSelected(false);
                colorStatus.setEnabled(false);
                // The same conversion is repeated here to seed the picker with the device's
                // current colour.
                colorPicker.setInitialColor(Color.parseColor("#" + ColorUtils.reductionColorLight(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor)));
                // Any picked colour that differs from the device's enables confirm, and a later
                // match does not disable it again. Every pick is previewed through
                // showCurrentColor.
                colorPicker.setColorListener(color -> {
                    String hColor = ColorUtils.int2Hex(color);
                    if (color != Color.parseColor("#" + recolor)) {
                        colorStatus.setSelected(true);
                        colorStatus.setEnabled(true);
                    }
                    if (onClick != null)
                        onClick.showCurrentColor(color);
                });
                // Confirm sends the colour the picker holds at the moment of the click, not the
                // last one previewed.
                colorStatus.setOnClickListener(v -> {
                    if (onClick != null)
                        onClick.sendChangeColor(colorPicker.getColor());
                });
                break;
            case 2:
                SeekBar bar = datas.get(position).findViewById(R.id.sb_real_light);
                // Starts the bar at the device's reported brightness; SeekBar clamps the value
                // into its own range.
                bar.setProgress(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontLight);
                ImageView iv_luminance_status = datas.get(position).findViewById(R.id.iv_luminance_status);
                iv_luminance_status.setSelected(false);
                iv_luminance_status.setEnabled(false);
                // Only the end of a drag enables confirm, even if the value ends where it started.
                // No preview is sent while dragging.
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        iv_luminance_status.setSelected(true);
                        iv_luminance_status.setEnabled(true);
                    }
                });
                // Sends the bar's progress as it is at click time.
                iv_luminance_status.setOnClickListener(v -> {
                    if (onClick != null)
                        onClick.sendChangeLuminanceMode(bar.getProgress());
                });
                break;

        }
        // The caller's view is attached directly, so it must not already have a parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the list's view at this position, which instantiateItem attached.
        container.removeView(datas.get(position));
    }

    /**
     * This takes effect only on the next notifyDataSetChanged, when ViewPager calls
     * getItemPosition for each page.
     */
    public void setRefreshPage(int currentPostion) {
        this.currentPostion = currentPostion;
    }
}
