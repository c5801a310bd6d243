package com.elrofen.pickerview.picker;

import android.content.Context;

import com.elrofen.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks a date/time within a range. type is a sum of the columns to show: 1 year, 2 month, 4 day,
 * 8 hour, 16 minute (7 = year, month and day). Each column's tag is its type value. A column only
 * offers values that keep the whole selection within the range, and the day column follows the
 * month's length.
 */
public class TimePicker extends BasePicker {

    public static final int TYPE_YEAR = 1;
    public static final int TYPE_MONTH = 2;
    public static final int TYPE_DAY = 4;
    public static final int TYPE_HOUR = 8;
    public static final int TYPE_MINUTE = 16;

    private static final int[] TYPES = {TYPE_YEAR, TYPE_MONTH, TYPE_DAY, TYPE_HOUR, TYPE_MINUTE};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    /**
     * Text of one value; value is as shown (months 1 to 12). Years as they are, the rest with two
     * digits.
     */
    public static class DefaultFormatter {
        public CharSequence format(TimePicker picker, int type, int position, long value) {
            if (type == TYPE_YEAR || value >= 10) return String.valueOf(value);
            return "0" + value;
        }
    }

    private final int mType;
    private final OnTimeSelectListener mListener;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final int mMinuteOffset;
    private final DefaultFormatter mFormatter;
    private final Calendar mSelected = Calendar.getInstance();
    private final PickerView[] mPickers = new PickerView[TYPES.length];
    @SuppressWarnings("unchecked")
    private final List<Integer>[] mValues = new List[TYPES.length];

    private TimePicker(Builder builder) {
        super(builder.mContext);
        mType = builder.mType;
        mListener = builder.mListener;
        mStart.setTimeInMillis(builder.mStartMillis);
        mEnd.setTimeInMillis(builder.mEndMillis);
        mMinuteOffset = Math.max(1, builder.mMinuteOffset);
        mFormatter = builder.mFormatter != null ? builder.mFormatter : new DefaultFormatter();
        setInterceptor(builder.mInterceptor);
        for (int i = 0; i < TYPES.length; i++) {
            if ((mType & TYPES[i]) == 0) continue;
            final int unit = i;
            mPickers[i] = createPickerView(TYPES[i]);
            mPickers[i].setOnSelectedListener((view, position) -> onColumnSelected(unit, position));
        }
        setSelectedDate(System.currentTimeMillis());
        initDialog();
    }

    /**
     * Turns the columns to this time, or to the nearest end of the range.
     */
    public void setSelectedDate(long millis) {
        mSelected.setTimeInMillis(millis);
        clampToRange();
        refresh();
    }

    @Override
    public void onConfirm() {
        if (mListener != null) mListener.onTimeSelect(this, mSelected.getTime());
    }

    private void onColumnSelected(int unit, int position) {
        int value = mValues[unit].get(position);
        int field = FIELDS[unit];
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Keeps e.g. 31 January from running into March when February is picked.
            int day = mSelected.get(Calendar.DAY_OF_MONTH);
            mSelected.set(Calendar.DAY_OF_MONTH, 1);
            mSelected.set(field, value);
            mSelected.set(Calendar.DAY_OF_MONTH, Math.min(day, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            mSelected.set(field, value);
        }
        clampToRange();
        refresh();
    }

    private void clampToRange() {
        if (mSelected.before(mStart)) mSelected.setTimeInMillis(mStart.getTimeInMillis());
        if (mSelected.after(mEnd)) mSelected.setTimeInMillis(mEnd.getTimeInMillis());
    }

    /**
     * Rebuilds every column's values from the selection, from year down.
     */
    private void refresh() {
        for (int i = 0; i < TYPES.length; i++) {
            int field = FIELDS[i];
            int min = field == Calendar.YEAR ? mStart.get(field) : mSelected.getActualMinimum(field);
            int max = field == Calendar.YEAR ? mEnd.get(field) : mSelected.getActualMaximum(field);
            // At the first or last year/month/... of the range, the next column is limited too.
            if (sameAbove(mStart, i)) min = Math.max(min, mStart.get(field));
            if (sameAbove(mEnd, i)) max = Math.min(max, mEnd.get(field));
            int step = field == Calendar.MINUTE ? mMinuteOffset : 1;
            List<Integer> values = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                if (v % step == 0) values.add(v);
            }
            if (values.isEmpty()) values.add(min);
            mValues[i] = values;

            // The selected value, or the nearest offered one below it.
            int current = mSelected.get(field);
            int position = 0;
            for (int k = 0; k < values.size(); k++) {
                if (values.get(k) <= current) position = k;
            }
            mSelected.set(field, values.get(position));
            if (mPickers[i] != null) {
                List<CharSequence> texts = new ArrayList<>();
                for (int k = 0; k < values.size(); k++) {
                    int shown = field == Calendar.MONTH ? values.get(k) + 1 : values.get(k);
                    texts.add(mFormatter.format(this, TYPES[i], k, shown));
                }
                mPickers[i].setItems(texts, position);
            }
        }
    }

    private boolean sameAbove(Calendar bound, int unit) {
        for (int j = 0; j < unit; j++) {
            if (mSelected.get(FIELDS[j]) != bound.get(FIELDS[j])) return false;
        }
        return true;
    }

    public static class Builder {
        private final Context mContext;
        private final int mType;
        private final OnTimeSelectListener mListener;
        private long mStartMillis;
        private long mEndMillis;
        private int mMinuteOffset = 1;
        private Interceptor mInterceptor;
        private DefaultFormatter mFormatter;

        /**
         * Without setRangDate the range is the 100 years before and after this year.
         */
        public Builder(Context context, int type, OnTimeSelectListener listener) {
            mContext = context;
            mType = type;
            mListener = listener;
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            calendar.clear();
            calendar.set(year - 100, Calendar.JANUARY, 1);
            mStartMillis = calendar.getTimeInMillis();
            calendar.set(year + 101, Calendar.JANUARY, 1);
            mEndMillis = calendar.getTimeInMillis() - 1;
        }

        public Builder setRangDate(long startMillis, long endMillis) {
            mStartMillis = startMillis;
            mEndMillis = endMillis;
            return this;
        }

        /**
         * Step of the minute column, e.g. 20 offers 00, 20 and 40.
         */
        public Builder setTimeMinuteOffset(int offset) {
            mMinuteOffset = offset;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        public Builder setFormatter(DefaultFormatter formatter) {
            mFormatter = formatter;
            return this;
        }

        public TimePicker create() {
            return new TimePicker(this);
        }
    }
}
