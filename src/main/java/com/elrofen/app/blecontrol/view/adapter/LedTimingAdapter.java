/*
 * Shows a list of LED on/off timers, each row giving the time range, start time, repeat days and,
 * for active timers, a countdown to the next start. isModify switches every row between an edit
 * mode with modify and delete icons and a normal mode with an on/off switch; refreshView flips it
 * and refreshList swaps the data, both redrawing every row. Clicks and switch changes are passed
 * to the onItemClickListener. The countdown joins two parts: getDay counts whole days to the next
 * scheduled weekday, and getHourAndMin adds the hours and minutes left until the start time,
 * rolled to tomorrow if today's has passed.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadOutLedInfo;
import com.elrofen.app.blecontrol.util.ClockUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LedTimingAdapter extends RecyclerView.Adapter<LedTimingAdapter.ViewHolder> {

    private final static String TAG = "LedTimingAdapter";

    private onItemClickListener listener;

    private Context context;
    private List<KReadOutLedInfo> ledInfos;
    /**
     * Shared by every row; only refreshView changes it after construction.
     */
    private boolean isModify;

    public LedTimingAdapter(Context context, List<KReadOutLedInfo> ledInfos, boolean isModify) {
        this.context = context;
        this.ledInfos = ledInfos;
        this.isModify = isModify;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_led_timing, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KReadOutLedInfo info = ledInfos.get(position);

        // The two modes never show the switch together with the edit icons.
        if (isModify) {
            ViewUtils.showView(holder.ivDelete);
            ViewUtils.showView(holder.ivModify);
            ViewUtils.hideView(holder.sbTimeOpen);
        } else {
            ViewUtils.hideView(holder.ivDelete);
            ViewUtils.hideView(holder.ivModify);
            ViewUtils.showView(holder.sbTimeOpen);
        }

        // A recycled holder still has the previous row's listener; clearing it first stops the
        // setChecked calls below from reporting a state change the user never made.
        holder.sbTimeOpen.setOnCheckedChangeListener(null);

        holder.tvTimeInterval.setText(String.format(Locale.US, "%d:%02d - %d:%02d", info.openHour, info.openMin, info.closeHour, info.closeMin));
        holder.tvStartTime.setText(String.format(Locale.US, "%d:%02d", info.openHour, info.openMin));

        // A seven-entry list is shown as "every day" without building a day list.
        List<Integer> week = ClockUtils.analysisWeek(info.openWeek);
        if (week.size() == 7) {
            holder.tvWeek.setText(R.string.everyday);
        } else {
            StringBuffer buffer = new StringBuffer();
            String days = "";
            // Codes run backwards from the week list: 6 is Monday through 0 is Sunday. Each match
            // adds a label and a digit 1 to 7, so for week [2,3,4,5,6] the reversed walk gives
            // 6,5,4,3,2, which becomes "12345".
            for (int i = week.size() - 1; i >= 0; i--) {
                if (week.get(i) == 6) {
                    buffer.append(context.getString(R.string.monday) + "  ");
                    days += "1";
                } else if (week.get(i) == 5) {
                    buffer.append(context.getString(R.string.tuesday) + "  ");
                    days += "2";
                } else if (week.get(i) == 4) {
                    buffer.append(context.getString(R.string.wednesday) + "  ");
                    days += "3";
                } else if (week.get(i) == 3) {
                    buffer.append(context.getString(R.string.thursday) + "  ");
                    days += "4";
                } else if (week.get(i) == 2) {
                    buffer.append(context.getString(R.string.friday) + "  ");
                    days += "5";
                } else if (week.get(i) == 1) {
                    buffer.append(context.getString(R.string.saturday) + "  ");
                    days += "6";
                } else if (week.get(i) == 0) {
                    buffer.append(context.getString(R.string.sunday) + "  ");
                    days += "7";
                }
            }
            // Only the exact sequence Monday to Friday in that order, with no other day, gets the
            // "weekday" label.
            if (days.equals("12345")) {
                holder.tvWeek.setText(R.string.weekday);
            } else
                holder.tvWeek.setText(buffer);
        }

        // Only state 1 counts as on; any other value shows the switch off and keeps the
        // countdown's space with INVISIBLE.
        if (info.state == 1) {
            holder.sbTimeOpen.setChecked(true);
            holder.tvTimeCountdown.setVisibility(View.VISIBLE);
            holder.tvTimeCountdown.setText(String.format(Locale.US, context.getString(R.string.time_start), getHourAndMin(info, week)));
        } else {
            holder.tvTimeCountdown.setVisibility(View.INVISIBLE);
            holder.sbTimeOpen.setChecked(false);
        }

        // The time area reacts only in edit mode, and reads isModify at click time, so a later
        // refreshView takes effect at once.
        holder.rlTime.setOnClickListener(v -> {
            if (isModify) {
                if (listener != null)
                    listener.onModifyTime(info);
            }
        });
        holder.ivDelete.setOnClickListener(v -> {
            if (listener != null)
                listener.onDeleteTime(info);
        });
        // Set after setChecked, so only user changes from here on reach onOpenTime.
        holder.sbTimeOpen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null)
                listener.onOpenTime(isChecked, info);
        });
    }

    /**
     * Returns whole days to add before the next start; getHourAndMin supplies the hours and
     * minutes. Example: today Wednesday, timer on Friday at 08:00, now 10:00. The start has
     * passed, so days = 5 − 3 − 1 = 1, and the 22 h to 08:00 tomorrow complete the wait to Friday
     * 08:00. At 06:00 it is 5 − 3 = 2 days plus 2 h.
     */
    private int getDay(KReadOutLedInfo info, List<Integer> week) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        int days = 0;
        long curTime = getCurTimeMillis(new SimpleDateFormat("HH:mm"));
        long startTime = getStartMillis(info.openHour, info.openMin, new SimpleDateFormat("HH:mm"));

        // Renumbers the Calendar weekday so that Monday is 1 and Sunday 7, matching the numbers in
        // days1.
        int today = 0;
        switch (day) {
            case Calendar.MONDAY:
                today = 1;
                break;
            case Calendar.TUESDAY:
                today = 2;
                break;
            case Calendar.WEDNESDAY:
                today = 3;
                break;
            case Calendar.THURSDAY:
                today = 4;
                break;
            case Calendar.FRIDAY:
                today = 5;
                break;
            case Calendar.SATURDAY:
                today = 6;
                break;
            case Calendar.SUNDAY:
                today = 7;
                break;
        }

        // Turns the week codes into the same 1–7 numbering in the same reversed order used for the
        // labels; the searches below take the first later entry in list order.
        List<Integer> days1 = new ArrayList<>();
        for (int i = week.size() - 1; i >= 0; i--) {
            if (week.get(i) == 6) {
                days1.add(1);
            } else if (week.get(i) == 5) {
                days1.add(2);
            } else if (week.get(i) == 4) {
                days1.add(3);
            } else if (week.get(i) == 3) {
                days1.add(4);
            } else if (week.get(i) == 2) {
                days1.add(5);
            } else if (week.get(i) == 1) {
                days1.add(6);
            } else if (week.get(i) == 0) {
                days1.add(7);
            }
        }

        int index = -1;
        for (int i = 0; i < days1.size(); i++) {
            if (today == days1.get(i)) {
                index = i;
                break;
            }
        }
        // When today is scheduled and the start is still ahead, days stays 0 and the timer fires
        // today.
        if (index != -1) {
            if (curTime >= startTime) {
                int index1 = -1;
                for (int i = 0; i < days1.size(); i++) {
                    if (today < days1.get(i)) {
                        index1 = i;
                        break;
                    }
                }
                if (index1 != -1) {
                    // This inner check always holds here, since it sits inside the curTime >=
                    // startTime branch.
                    if (curTime >= startTime) {
                        days = days1.get(index1) - today - 1;
                    } else {
                        days = days1.get(index1) - today;
                    }
                } else {
                    // No scheduled day remains this week, so the wait wraps to the first entry
                    // next week. With only Wednesday scheduled and now Wednesday 10:00 past 08:00,
                    // days = 3 + 7 − 3 − 1 = 6, plus 22 h.
                    if (curTime >= startTime) {
                        days = days1.get(0) + 7 - today - 1;
                    } else {
                        days = days1.get(0) + 7 - today;
                    }
                }
            }
        } else {
            // Today is not scheduled; the − 1 is applied whenever getHourAndMin's hour part
            // already spans into tomorrow.
            int index1 = -1;
            for (int i = 0; i < days1.size(); i++) {
                if (today < days1.get(i)) {
                    index1 = i;
                    break;
                }
            }
            if (index1 != -1) {
                if (curTime >= startTime) {
                    days = days1.get(index1) - today - 1;
                } else {
                    days = days1.get(index1) - today;
                }
            } else {
                // The wrap-around reads days1.get(0), so the week list must hold at least one day
                // on this path.
                if (curTime < startTime) {
                    days = days1.get(0) + 7 - today;
                } else {
                    days = days1.get(0) + 7 - today - 1;
                }
            }
        }

        LogUtils.i(TAG, "getDay:" + days);
        return days;
    }

    /**
     * 获取当前时间和选定时间相差的时间
     */
    private String getHourAndMin(KReadOutLedInfo info, List<Integer> week) {
        // Both times are built from separate Calendar instances; the start keeps the current
        // seconds and milliseconds and changes only hour and minute.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        //当前时间
        long curTime = getCurTimeMillis(simpleDateFormat);
        //设定时间
        long startTime = getStartMillis(info.openHour, info.openMin, simpleDateFormat);

        LogUtils.i(TAG, "当前时间：" + curTime + ",开始时间：" + startTime);
        // Hour + 24 relies on the lenient Calendar rolling into the next day, so diff stays under
        // about a day. Example: now 10:00 and start 08:00 give tomorrow 08:00, a diff of 22 h.
        if (curTime >= startTime) {
            startTime = getStartMillis(info.openHour + 24, info.openMin, simpleDateFormat);
        }
        LogUtils.i(TAG, "当前时间1：" + curTime + ",开始时间1：" + startTime);
        // The hour and minute parts come from diff modulo a day and modulo an hour; the day count
        // used below comes from getDay instead.
        long diff = startTime - curTime;
        //获取天数
        long delDay = diff / (1000 * 60 * 60 * 24);
        //获取小时数
        long delHour = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        //获取分钟数
        long delMin = (diff % (1000 * 60 * 60) / (1000 * 60));
        //获取秒数
        long delSec = (diff % (1000 * 60) / 1000);
        String countdown = "";

        // Zero parts are skipped, so 1 day 0 h 5 min shows only the day and minute phrases.
        int days = getDay(info, week);
        if (days > 0) {
            countdown += String.format(Locale.US, context.getString(R.string.light_time), days);
        }
        if (delHour > 0) {
            countdown += String.format(Locale.US, context.getString(R.string.light_time1), delHour);
        }
        if (delMin > 0) {
            countdown += String.format(Locale.US, context.getString(R.string.light_time2), delMin);
        }

        // When now and the start share the same minute, the start instance is built a moment
        // later, so diff is under a minute and every part is zero; this shows "0" minutes instead
        // of an empty string.
        if (StringUtils.isEmpty(countdown))
            countdown = String.format(Locale.US, context.getString(R.string.light_time2), 0);

        return countdown;
    }

    /**
     * Sets only hour and minute on a fresh Calendar for now, so the result is today's date at that
     * time, plus whatever seconds are current.
     */
    private long getStartMillis(int hour, int min, SimpleDateFormat simpleDateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        LogUtils.i(TAG, "设置时间：" + simpleDateFormat.format(calendar.getTime()));
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the current time in milliseconds and logs it formatted with the given pattern.
     */
    private long getCurTimeMillis(SimpleDateFormat simpleDateFormat) {
        Calendar curTime = Calendar.getInstance();

        LogUtils.i(TAG, "当前时间：" + simpleDateFormat.format(curTime.getTime()));
        return curTime.getTimeInMillis();
    }

    @Override
    public int getItemCount() {
        return ledInfos != null ? ledInfos.size() : 0;
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows as empty through
     * getItemCount.
     */
    public void refreshList(List<KReadOutLedInfo> ledInfos) {
        this.ledInfos = ledInfos;
        notifyDataSetChanged();
    }

    /**
     * Switches all rows between edit mode and switch mode in a single full redraw.
     */
    public void refreshView(boolean isModify) {
        this.isModify = isModify;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Positions are used as ids, so an id follows the row's place in the list, not the timer it
     * shows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each row's views once at creation so binding only fills them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivDelete;
        private TextView tvTimeInterval;
        private TextView tvStartTime;
        private TextView tvTimeCountdown;
        private TextView tvWeek;
        private SwitchButton sbTimeOpen;
        private ImageView ivModify;
        private RelativeLayout rlTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvTimeInterval = itemView.findViewById(R.id.tv_time_interval);
            tvStartTime = itemView.findViewById(R.id.tv_start_time);
            tvTimeCountdown = itemView.findViewById(R.id.tv_time_countdown);
            tvWeek = itemView.findViewById(R.id.tv_week);
            sbTimeOpen = itemView.findViewById(R.id.sb_time_open);
            ivModify = itemView.findViewById(R.id.iv_modify);
            rlTime = itemView.findViewById(R.id.rl_time);
        }
    }

    /**
     * onOpenTime gets the new switch state; the other two get the row's timer.
     */
    public interface onItemClickListener {
        void onModifyTime(KReadOutLedInfo info);

        void onDeleteTime(KReadOutLedInfo info);

        void onOpenTime(boolean state, KReadOutLedInfo info);
    }

}
