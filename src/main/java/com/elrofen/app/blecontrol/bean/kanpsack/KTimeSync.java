/*
 * Captures the current local weekday and time of day when constructed.
 */
package com.elrofen.app.blecontrol.bean.kanpsack;

import java.util.Calendar;
import java.util.Date;

public class KTimeSync {

    public int week;
    public int hour;
    public int min;
    public int sec;
    public int milliSec;

    public KTimeSync() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dataTemp = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through Sunday 7,
        // so Sunday 1 becomes 7 and Tuesday 3 becomes 2.
        week = dataTemp > 1 ? dataTemp - 1 : 7;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        sec = calendar.get(Calendar.SECOND);
        milliSec = calendar.get(Calendar.MILLISECOND);
    }
}
