/*
 * Builds four setting pages for a ViewPager from prebuilt views: rear light mode (0), rear light
 * color (1), rear light brightness (2) and brake picture mode (3). Each page is filled from the
 * current helmet's reportInfo in OkDeviceManagerUtils. User changes are previewed at once through
 * the Look…/lookAfterLightColor callbacks. A status image starts disabled, becomes enabled once
 * the choice differs from what was reported, and sends the value with a send… callback when
 * tapped. setRefreshPage together with getItemPosition lets one page be rebuilt so it shows a
 * fresh report.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.viewpager.widget.PagerAdapter;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.device.HelmetAfteLightSet;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.view.custom.colorpickervew.ColorPickerView;

import java.util.List;

public class AfterPagerAdapter extends PagerAdapter {
    /**
     * Page views by position; the same View instances are attached and detached and are never
     * recreated.
     */
    private List<View> datas;
    /**
     * Receives every preview and commit call; may be null, and each call checks for that.
     */
    private HelmetAfteLightSet onClick;
    /**
     * Position of the page that getItemPosition reports as POSITION_NONE; set through
     * setRefreshPage.
     */
    private int currentPostion = 0;

    public AfterPagerAdapter(List<View> data, HelmetAfteLightSet onClick) {
        this.onClick = onClick;
        this.datas = data;
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // The tag is the position stored by instantiateItem. Example: after setRefreshPage(2) and
        // a data-set change, page 2 gets POSITION_NONE and is destroyed and instantiated again
        // with values re-read from the report, while pages 0, 1 and 3 keep what the user set.
        if (currentPostion == (int) view.getTag()) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = datas.get(position);
        // Stores the position so getItemPosition can map this view back to its page.
        view.setTag(position);
        // 后轮灯模式
        if (position == 0) {
            RadioGroup rdGroup = datas.get(position).findViewById(R.id.radioGroup);
            ImageView ivAfterRideStatus = datas.get(position).findViewById(R.id.iv_after_ride_status);
            // The status image starts off because nothing differs from the reported state yet.
            ivAfterRideStatus.setSelected(false);
            ivAfterRideStatus.setEnabled(false);
            //Initialize selection
            if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState != 5)
                ((RadioButton) rdGroup.getChildAt(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState)).setChecked(true);
            // The listener is attached after the reported state is checked, so restoring it sends
            // no preview. The reported rearDriveState is used directly as the child index, so the
            // button order must follow the state codes; 5 leaves nothing checked.
            rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps buttons to mode codes: light 0, spiral 1, firework 2, breathe 3, flow
                    // 4. Firework is 2 and spiral is 1 regardless of where the buttons sit.
                    // Example: the report says 2 and the user picks firework, so isImageEnable
                    // keeps the image disabled.
                    switch (rdGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_after_light:
                            isImageEnable(0, 0, ivAfterRideStatus);
                            if (onClick != null) {
                                onClick.LookfterLightMode(0);
                            }
                            break;
                        case R.id.rb_after_firework:
                            isImageEnable(0, 2, ivAfterRideStatus);
                            if (onClick != null) {
                                onClick.LookfterLightMode(2);
                            }
                            break;
                        case R.id.rb_after_spiral:
                            isImageEnable(0, 1, ivAfterRideStatus);
                            if (onClick != null) {
                                onClick.LookfterLightMode(1);
                            }
                            break;
                        case R.id.rb_after_breathe:
                            isImageEnable(0, 3, ivAfterRideStatus);
                            if (onClick != null) {
                                onClick.LookfterLightMode(3);
                            }
                            break;
                        case R.id.rb_after_flow:
                            isImageEnable(0, 4, ivAfterRideStatus);
                            if (onClick != null) {
                                onClick.LookfterLightMode(4);
                            }
                            break;
                    }
                }
            });
            ivAfterRideStatus.setOnClickListener(view1 -> {
                // Commits the code of the button that is checked now, using the same mapping as
                // the preview; with no button checked, nothing is sent.
                switch (rdGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_after_light:
                        if (onClick != null) {
                            onClick.sendShowAfterLightMode(0);
                        }
                        break;
                    case R.id.rb_after_firework:
                        if (onClick != null) {
                            onClick.sendShowAfterLightMode(2);
                        }
                        break;
                    case R.id.rb_after_spiral:
                        if (onClick != null) {
                            onClick.sendShowAfterLightMode(1);
                        }
                        break;
                    case R.id.rb_after_breathe:
                        if (onClick != null) {
                            onClick.sendShowAfterLightMode(3);
                        }
                        break;
                    case R.id.rb_after_flow:
                        if (onClick != null) {
                            onClick.sendShowAfterLightMode(4);
                        }
                        break;
                }
            });
        } else if (position == 1) {//灯光颜色
            ColorPickerView dsv_color_picker = datas.get(position).findViewById(R.id.colorPicker);
            // This baseline is taken once, when the page is bound, and the color listener compares
            // against it. The result is given a '#' prefix for Color.parseColor, so it has to be
            // RRGGBB or AARRGGBB hex digits.
            String oldHexValue = ColorUtils.reductionColorLight(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor);//后轮颜色
            ImageView iv_color_status = datas.get(position).findViewById(R.id.iv_color_status);
            iv_color_status.setSelected(false);
            iv_color_status.setEnabled(false);
            String hexValue = ColorUtils.reductionColorLight(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor);//后轮颜色
            dsv_color_picker.setInitialColor(Color.parseColor("#" + hexValue));
            dsv_color_picker.setColorListener(color -> {
                // Once enabled, the image stays enabled even if the user returns to the original
                // color. Every change is still previewed.
                if (color != Color.parseColor("#" + oldHexValue)) {
                    iv_color_status.setSelected(true);
                    iv_color_status.setEnabled(true);
                }
                if (onClick != null) {
                    onClick.lookAfterLightColor(color);
                }
            });
            // Sends the color the picker holds now, not the last value the listener saw.
            iv_color_status.setOnClickListener(view12 -> {
                if (onClick != null) {
                    onClick.sendAfterChangeColor(dsv_color_picker.getColor());
                }
            });
        } else if (position == 2) {
            SeekBar sb_real_light = datas.get(position).findViewById(R.id.sb_real_light);
            ImageView iv_luminance_status = datas.get(position).findViewById(R.id.iv_luminance_status);
            // The reported brightness is applied before the listener is attached, so the status
            // image stays off until the user drags.
            sb_real_light.setProgress(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearLight);
            iv_luminance_status.setSelected(false);
            iv_luminance_status.setEnabled(false);
            sb_real_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Any finished drag enables the commit, even if the value is unchanged. No
                    // preview is sent while dragging.
                    iv_luminance_status.setSelected(true);
                    iv_luminance_status.setEnabled(true);
                }
            });
            iv_luminance_status.setOnClickListener(view13 -> {
                if (onClick != null) {
                    onClick.sendAfterChangeLuminanceMode(sb_real_light.getProgress());
                }
            });
        } else if (position == 3) {//刹车模式
            RadioGroup rdBrakeGroup = datas.get(position).findViewById(R.id.radioGroup);

            ImageView ivBrakeStatus = datas.get(position).findViewById(R.id.iv_brake_status);
            ivBrakeStatus.setSelected(false);
            // Unlike page 0, warningState is used as the child index without a guard, so it must
            // name an existing button. The codes are filled 1 and hollow 0.
            ivBrakeStatus.setEnabled(false);
            //Initialize selection
            ((RadioButton) rdBrakeGroup.getChildAt(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState)).setChecked(true);
            rdBrakeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (rdBrakeGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_filled_mode:
                            // Enables the image only when the picked code differs from the
                            // reported warningState.
                            isImageEnable(1, 1, ivBrakeStatus);
                            if (onClick != null) {
                                onClick.LookBrakePictureMode(1);
                            }
                            break;
                        case R.id.rb_hollow_mode:
                            isImageEnable(1, 0, ivBrakeStatus);
                            if (onClick != null) {
                                onClick.LookBrakePictureMode(0);
                            }
                            break;
                    }
                }
            });
            ivBrakeStatus.setOnClickListener(view14 -> {
                switch (rdBrakeGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_filled_mode:
                        if (onClick != null) {
                            onClick.sendBrakePictureMode(1);
                        }
                        break;
                    case R.id.rb_hollow_mode:
                        if (onClick != null) {
                            onClick.sendBrakePictureMode(0);
                        }
                        break;
                }
            });
        }
        // Runs on every instantiation, and destroyItem detaches the view again, so a page view is
        // attached at most once at a time. Listeners set above replace those from the previous
        // binding.
        container.addView(view);
        return view;
    }

    /**
     * @param type  类型 0 后轮模式 1 刹车
     * @param state 判断当前的状态
     */
    private void isImageEnable(int type, int state, ImageView image) {
        switch (type) {
            case 0:
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState == state) {
                    image.setSelected(false);
                    image.setEnabled(false);
                } else {
                    image.setSelected(true);
                    image.setEnabled(true);
                }
                break;
            case 1:
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState == state) {
                    image.setSelected(false);
                    image.setEnabled(false);
                } else {
                    image.setSelected(true);
                    image.setEnabled(true);
                }
                break;
        }

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position from datas, not the passed object; this matches because
        // instantiateItem returns datas.get(position).
        container.removeView(datas.get(position));
    }

    /**
     * Only records the page. It takes effect when the pager asks getItemPosition again, which a
     * PagerAdapter does during notifyDataSetChanged.
     */
    public void setRefreshPage(int pager) {
        this.currentPostion = pager;
    }
}
