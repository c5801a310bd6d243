package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.helemet.HReportInfo;
import com.elrofen.app.blecontrol.device.HelmetSendRidingMode;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

import java.util.List;

/**
 * The helmet's riding settings, one page per view of a fixed list: 0 riding mode (show mode
 * day 0, night 1, fog 4), 1 return mode (auto 0, manual 1), 2 turn signals (flow 0, flicker 1).
 * Each page checks the reported mode's button; its confirm icon is enabled only when another
 * button is checked, and sends that mode when tapped. Built without a HelmetSendRidingMode (the
 * oldest screens' car list) it shows its views as they are.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Mode value of each page's buttons, in button order.
     */
    private static final int[][] MODES = {{0, 1, 4}, {0, 1}, {0, 1}};

    private List<View> datas;
    private HelmetSendRidingMode onClick;
    /**
     * The page that getItemPosition reports as changed, so notifyDataSetChanged rebuilds only it.
     */
    private int currentPostion = 0;

    public ViewPagerAdapter(List<View> datas, HelmetSendRidingMode onClick) {
        this.datas = datas;
        this.onClick = onClick;
    }

    public ViewPagerAdapter(Context context, List<View> datas) {
        this(datas, null);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Integer index = (Integer) ((View) object).getTag();
        return index != null && index == currentPostion ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    private static int reportedMode(int page) {
        HReportInfo info = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo;
        switch (page) {
            case 0:
                return info.showMode;
            case 1:
                return info.trunOnMode;
            default:
                return info.rearTurnState;
        }
    }

    private static int checkedIndex(RadioGroup group) {
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = datas.get(position);
        if (onClick == null) {
            container.addView(view);
            return view;
        }
        view.setTag(position);
        RadioGroup group = view.findViewById(R.id.radioGroup);
        ImageView ivStatus = view.findViewById(R.id.iv_mode_status);
        ivStatus.setSelected(false);
        ivStatus.setEnabled(false);
        // The reported mode is checked before the listener is set, so it sends nothing. A mode
        // with no button leaves none checked.
        group.setOnCheckedChangeListener(null);
        group.clearCheck();
        int reported = reportedMode(position);
        for (int i = 0; i < MODES[position].length; i++) {
            if (MODES[position][i] == reported) {
                ((RadioButton) group.getChildAt(i)).setChecked(true);
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            int index = checkedIndex(radioGroup);
            if (index < 0) {
                return;
            }
            boolean changed = MODES[position][index] != reportedMode(position);
            ivStatus.setSelected(changed);
            ivStatus.setEnabled(changed);
            // The riding page previews the chosen mode's picture.
            if (position == 0 && onClick != null) {
                onClick.setRbGroupPostion(index);
            }
        });
        ivStatus.setOnClickListener(v -> {
            int index = checkedIndex(group);
            if (index < 0 || onClick == null) {
                return;
            }
            int mode = MODES[position][index];
            switch (position) {
                case 0:
                    onClick.sendRidingMode(mode);
                    break;
                case 1:
                    onClick.sendTurnOnBackMode(mode);
                    // Automatic return works through the wireless remote, which the notice explains.
                    if (mode == 0) {
                        onClick.showRFDialog();
                    }
                    break;
                default:
                    onClick.sendTrunOnShowMode(mode);
                    break;
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(datas.get(position));
    }

    /**
     * Call notifyDataSetChanged afterwards, so this page is rebuilt from the latest report.
     */
    public void setRefreshPage(int currentPostion) {
        this.currentPostion = currentPostion;
    }
}
