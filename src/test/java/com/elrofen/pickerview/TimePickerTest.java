/*
 * Checks TimePicker, shown through the app's PickerDialog, on two edge cases: a selected date past
 * the range end, and a month change that would leave the day past the new month's end. showPicker
 * opens a bare activity, sets the static dialog creator, builds the picker with type 7 and a
 * listener that stores the date in picked, then shows it and idles the main looper. confirm clicks
 * tv_confirm and checks the dialog closed, and the test then compares picked[0] with the expected
 * millisecond value.
 */
package com.elrofen.pickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.dialog.PickerDialog;
import com.elrofen.pickerview.picker.BasePicker;
import com.elrofen.pickerview.picker.TimePicker;
import com.elrofen.pickerview.util.Util;
import com.elrofen.pickerview.widget.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {

    /**
     * Holds the date the listener last received; it stays null until a confirm, which would make
     * the assertions throw.
     */
    private final Date[] picked = new Date[1];

    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, so the result is local midnight; months use the
        // zero-based Calendar constants.
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    private TimePicker showPicker(long start, long end, long selected) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A static setting, so it also applies to any picker created later in the same process.
        BasePicker.sDefaultDialogCreator = context -> new PickerDialog();
        TimePicker picker = new TimePicker.Builder(activity, 7, (p, date) -> picked[0] = date)
                .setRangDate(start, end).create();
        picker.setSelectedDate(selected);
        picker.show();
        // Idling runs the work posted by show, so the dialog and its columns exist before the test
        // touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDateAfterTheRangeIsPickedAsItsEnd() {
        long end = day(2020, Calendar.DECEMBER, 31);
        // The selected date of 1 June 2030 lies after the end of 31 December 2020, so confirming
        // yields that end exactly.
        showPicker(day(2000, Calendar.JANUARY, 1), end, day(2030, Calendar.JUNE, 1));
        confirm();
        assertEquals(end, picked[0].getTime());
    }

    @Test
    public void draggingTheMonthOneRowKeepsTheDayWithinTheNewMonth() {
        TimePicker picker = showPicker(day(2000, Calendar.JANUARY, 1), day(2020, Calendar.DECEMBER, 31),
                day(2020, Calendar.JANUARY, 31));
        ViewGroup columns = (ViewGroup) picker.getView();
        PickerView month = (PickerView) columns.findViewWithTag(TimePicker.TYPE_MONTH);
        // The height of one row in pixels, converted from sDefaultItemSize in dip.
        int row = Util.dip2px(month.getContext(), PickerView.sDefaultItemSize);
        long t = SystemClock.uptimeMillis();
        // a slow drag up by one row turns February into the middle
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // The events lie 1000 ms apart, so the drag is slow and moves exactly one row, with no
        // fling.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 200 - row, 0));
        confirm();
        // 2020 is a leap year, so the selected day of 31 January becomes 29 February, the last day
        // of the new month.
        assertEquals(day(2020, Calendar.FEBRUARY, 29), picked[0].getTime());
    }
}
