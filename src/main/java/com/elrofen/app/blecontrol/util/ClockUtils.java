package com.elrofen.app.blecontrol.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Weekday mask of the knapsack LED timers (CLP). The mask is a byte sent as hex text: bit 0 is
 * Monday up to bit 6 Sunday.
 */
public class ClockUtils {

    /**
     * Days set in the hex mask, as indexes 0 = Sunday, 1 = Saturday ... 6 = Monday, in ascending
     * order. "11" (Monday and Friday) gives [2, 6]. Text that is not hex gives an empty list.
     */
    public static List<Integer> analysisWeek(String hexWeek) {
        List<Integer> list = new ArrayList<>();
        int mask;
        try {
            mask = Integer.parseInt(hexWeek.trim(), 16);
        } catch (NumberFormatException | NullPointerException e) {
            return list;
        }
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << (6 - i))) != 0) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Bitwise OR of two 8-digit binary strings: "00000001" and "00010000" give "00010001".
     */
    public static String indexToSum(String binary, String index) {
        int sum = Integer.parseInt(binary, 2) | Integer.parseInt(index, 2);
        String result = Integer.toBinaryString(sum);
        while (result.length() < 8) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Binary string to two-digit upper-case hex: "00010001" gives "11".
     */
    public static String interToHex(String binary) {
        return String.format("%02X", Integer.parseInt(binary, 2));
    }
}
