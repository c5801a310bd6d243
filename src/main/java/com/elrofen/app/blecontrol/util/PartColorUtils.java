package com.elrofen.app.blecontrol.util;

/**
 * Colour text for the knapsack frames.
 */
public class PartColorUtils {

    /**
     * The colour as the knapsack takes it: six upper-case hex digits RRGGBB, without '#' or alpha,
     * e.g. "#ff0000" gives "FF0000". Empty or unreadable text gives "000000".
     */
    public static String toCorrectColor(String color) {
        return ColorUtils.toHex(ColorUtils.hexToRgb(color));
    }
}
