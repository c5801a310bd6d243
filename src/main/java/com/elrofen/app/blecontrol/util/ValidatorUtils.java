package com.elrofen.app.blecontrol.util;

import java.util.regex.Pattern;

/**
 * The older screens' input checks: isEmail and the password rule (isPwd) as RegularFormatUtils has
 * them, and isEmoji.
 */
public class ValidatorUtils extends RegularFormatUtils {

    /**
     * A character outside the ranges the text fields keep (the callers strip the same set).
     */
    private static final Pattern EMOJI = Pattern.compile(
            "[^ -~\u00a0-\u00be\u2e80-\ua4cf\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef\u0080-\u009f\u2000-\u201f\u2026\u2022\u20ac\r\n]");

    public static boolean isPwd(String str) {
        return isPassword(str);
    }

    public static boolean isEmoji(String str) {
        return EMOJI.matcher(str).find();
    }
}
