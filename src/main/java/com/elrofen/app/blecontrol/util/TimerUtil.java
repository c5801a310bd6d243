/*
 * Runs a listener on an Activity's UI thread after a delay, once or repeatedly, through one
 * java.util.Timer held by a lazily created singleton. Callers chain setmDelay (initial delay) and
 * setDelayTime (period), then call a start method. Both settings stay on the singleton for later
 * calls. Each start replaces the previous timer and cancel stops it. Static helpers turn date
 * strings into timestamps and seconds into an hours-and-minutes label.
 */
package com.elrofen.app.blecontrol.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {
    private static final long DELAY_TIME = 1000L;
    /**
     * Repeat period in ms, one second by default; 0 means a single run after mDelay.
     */
    private long mDelayTime = DELAY_TIME;

    private Timer timer;
    /**
     * Delay in ms before the first callback.
     */
    private long mDelay = 0;

    private static TimerUtil instance;

    private TimerUtil() {

    }

    public long getmDelay() {
        return mDelay;
    }

    public TimerUtil setmDelay(long mDelay) {
        this.mDelay = mDelay;
        return this;
    }

    /**
     * Double-checked lazy creation, locked on the OkDeviceManagerUtils class object.
     */
    public static TimerUtil getInstance() {
        if (instance == null) {
            synchronized (OkDeviceManagerUtils.class) {
                if (instance == null) {
                    instance = new TimerUtil();
                }
            }
        }
        return instance;
    }


    public void startRecyle(Context context, onTimerListener listener) {
        Log.i("计时器周期时间", "" + mDelayTime);
        // A period of 0 schedules one run after mDelay. Any other period runs first at mDelay and
        // then every mDelayTime ms.
        if (mDelayTime == 0) {
            timer = getTimer();
            // context must be an Activity. The cast happens on the timer thread each time the task
            // fires, and the listener is then posted to that Activity's UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.schedule();
                        }
                    });

                }
            }, mDelay);
        } else {
            timer = getTimer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.schedule();
                        }
                    });

                }
            }, mDelay, mDelayTime);
        }
    }

    /**
     * 周期为0时，延迟mDelay后单次执行回调
     */
    public void startRidingAutoRecyler(Context context, onTimerListener listener) {
        // Does nothing unless the period is 0, so a repeating configuration is ignored here.
        if (mDelayTime == 0) {
            timer = getTimer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.schedule();
                        }
                    });

                }
            }, mDelay);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so any existing one is cancelled, which drops its
     * pending tasks, and a fresh one is created.
     */
    private Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = null;
            timer = new Timer();
        }
        return timer;
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface onTimerListener {
        void schedule();
    }

    public TimerUtil setDelayTime(long delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /**
     * 将指定日期转换时间戳
     */
    public static String dataOne(String time) {
        // Parses the fixed yyyy-MM-dd HH:mm:ss pattern in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdf.parse(time);
            long l = date.getTime();
            // For a 13-digit millisecond value, multiplying by 1000 and keeping the first 10
            // digits gives epoch seconds; e.g. 1700000000123 becomes "1700000000". On any
            // exception the result stays null.
            String stf = String.valueOf(l * 1000);
            times = stf.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * 字符串转时间毫秒数
     */
    public static long getStringToDate(String time, String style) {
        SimpleDateFormat sdf = new SimpleDateFormat(style);
        // Starts as the current time, so an unparsable string returns now instead of failing.
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 秒转时分
     */
    public static String timeConversion(int time) {
        int h = 0;
        int d = 0;
        // Seconds under a full minute are dropped. 3725 gives "1h 2min", 3600 gives "1h ", and 59
        // gives "0min".
        int temp = time % 3600;//剩余秒数
        if (time >= 3600) {
            h = time / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                }
            }
        } else {
            d = time / 60;
        }
        StringBuffer sb = new StringBuffer();
        if (h > 0) {
            sb.append(h + "h ");
            if (d > 0) {
                sb.append(d + "min");
            }
        } else {
            sb.append(d + "min");
        }
        return sb.toString();
    }
}
