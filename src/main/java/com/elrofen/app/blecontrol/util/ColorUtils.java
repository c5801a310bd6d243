package com.elrofen.app.blecontrol.util;

import java.util.Locale;

/**
 * Colour helpers for the helmet lights. Colours travel as RRGGBB hex text without '#'. The helmet
 * has no brightness of its own for a colour: a light level 0..9 (9 full) is applied by scaling the
 * colour, so a colour the helmet reports is already scaled.
 */
public class ColorUtils {

    private static final int MAX_LEVEL = 9;

    /**
     * "#RRGGBB" of a colour int; alpha is dropped.
     */
    public static String int2Hex(int color) {
        return "#" + toHex(color);
    }

    /**
     * color (with or without '#', possibly already scaled) brought back to full brightness, then
     * scaled to level.
     */
    public static String changeColorLight(int level, String color) {
        return toHex(scale(reduce(hexToRgb(color)), level));
    }

    /**
     * One DIY LED colour (GRB hex text) scaled to level as given.
     */
    public static String changeDIYColorLight(int level, String color) {
        return toHex(scale(hexToRgb(color), level));
    }

    /**
     * Colour int to GGRRBB hex text, the byte order of the helmet's LED strip.
     */
    public static String rgbToGrb(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return toHex(g << 16 | r << 8 | b);
    }

    /**
     * Undoes a light level: the colour scaled up until its brightest channel is FF. Black, empty
     * or unreadable text gives "000000".
     */
    public static String reductionColorLight(String color) {
        return toHex(reduce(hexToRgb(color)));
    }

    private static int reduce(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        if (max == 0) {
            return 0;
        }
        return Math.round(r * 255f / max) << 16 | Math.round(g * 255f / max) << 8 | Math.round(b * 255f / max);
    }

    /**
     * Each channel times (level + 1) / 10, level kept within 0..9.
     */
    private static int scale(int rgb, int level) {
        float factor = (Math.max(0, Math.min(MAX_LEVEL, level)) + 1) / (MAX_LEVEL + 1f);
        int r = Math.round(((rgb >> 16) & 0xFF) * factor);
        int g = Math.round(((rgb >> 8) & 0xFF) * factor);
        int b = Math.round((rgb & 0xFF) * factor);
        return r << 16 | g << 8 | b;
    }

    /**
     * Reads "RRGGBB", "#RRGGBB" or "AARRGGBB" text; null, empty or unreadable text gives 0.
     */
    static int hexToRgb(String color) {
        if (color == null) {
            return 0;
        }
        String hex = color.replace("#", "").trim();
        if (hex.length() > 6) {
            hex = hex.substring(hex.length() - 6);
        }
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String toHex(int rgb) {
        return String.format(Locale.US, "%06X", rgb & 0xFFFFFF);
    }
}
