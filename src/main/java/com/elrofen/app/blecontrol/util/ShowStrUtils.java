package com.elrofen.app.blecontrol.util;

import java.util.Locale;

public class ShowStrUtils {

  public static String getSpeedStr(int speedKmH) {
    return "";
  }


  public static String getLocalMileStr(int mile, boolean isMatric) {
    String milesStr;
    // Up to 1000 the value is shown whole, imperial as yards (1760 per mile). Above that it is
    // divided by 1000 to two decimals, e.g. 2500 gives "2.50" metric or "1.55" imperial
    // (2500 × 0.6213712). getLocalMileUnit must use the same threshold and factor.
    float mles = mile;
    if (!isMatric) {
      mles *= 0.6213712f;
    }
    if (mles <= 1000) {
      milesStr = String.format(Locale.US, "%.0f", isMatric ? mles : mles * 1.76f);
    } else {
      milesStr = String.format(Locale.US, "%.2f", mles * 0.001f);
    }
    return milesStr;
  }

  public static String getLocalMileUnit(int trip, boolean isMatric) {
    float mles = trip;
    if (!isMatric) {
      mles *= 0.6213712f;
    }
    if (mles <= 1000) {
      if (isMatric) {
        return "m";
      }
      return "yar";
    }
    if (isMatric) {
      return "km";
    }
    return "mile";
  }


  public static String getTotalTimeStr(long trioTime) {
    long second;
    long min;
    long hour;
    String timeStr;
    if (trioTime < 60) {
      second = trioTime;
      timeStr = String.format(Locale.US, "%02d s", second);
    } else if (trioTime < 3600) {
      min = trioTime / 60;
      second = trioTime % 60;
      timeStr = String.format(Locale.US, "%02dm:%02ds", min, second);
    } else {
      // 3725 s gives "01hr:02m", so seconds are dropped past one hour.
      min = trioTime / 60;
      hour = min / 60;
      min = min % 60;
      timeStr = String.format(Locale.US, "%02dhr:%02dm", hour, min);
    }
    return timeStr;
  }

}
