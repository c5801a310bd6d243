package com.elrofen.app.blecontrol.util;

import java.util.regex.Pattern;

/**
 * Input checks of the account and naming screens.
 */
public class RegularFormatUtils {

    /**
     * 6 to 16 characters, letters and digits only, at least one of each.
     */
    public static boolean isPassword(String str) {
        return matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$", str);
    }

    /**
     * Mainland China mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isChinaPhoneLegal(String str) {
        return matches("^1[3-9]\\d{9}$", str);
    }

    /**
     * Hong Kong mobile number: 8 digits starting 4 to 9.
     */
    public static boolean isHongKongPhone(String str) {
        return matches("^[4-9]\\d{7}$", str);
    }

    /**
     * Macao mobile number: 8 digits starting 6.
     */
    public static boolean isMacaoPhone(String str) {
        return matches("^6\\d{7}$", str);
    }

    /**
     * Taiwan mobile number: 09 and 8 digits, or 9 and 8 digits without the trunk 0.
     */
    public static boolean isTaiwanPhone(String str) {
        return matches("^0?9\\d{8}$", str);
    }

    public static boolean isEmail(String str) {
        return matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", str);
    }

    /**
     * Nickname text: letters of any script, digits, '_' and spaces (the callers strip spaces and
     * limit the length themselves); no emoji or other symbols.
     */
    public static boolean isNickname(String str) {
        return matches("^[\\p{L}\\p{N}_ ]+$", str);
    }

    /**
     * Device or fingerprint name: letters of any script, digits, spaces, '_' and '-'.
     */
    public static boolean isName(String str) {
        return matches("^[\\p{L}\\p{N} _-]+$", str);
    }

    /**
     * Hides the middle of a phone number, keeping the first 3 and last 4 digits:
     * "13812345678" gives "138****5678". Numbers of 7 digits or fewer are returned as they are.
     */
    public static String desensitizedPhoneNumber(String phone) {
        if (phone == null || phone.length() <= 7) {
            return phone;
        }
        StringBuilder builder = new StringBuilder(phone.substring(0, 3));
        for (int i = 0; i < phone.length() - 7; i++) {
            builder.append('*');
        }
        return builder.append(phone.substring(phone.length() - 4)).toString();
    }

    private static boolean matches(String regex, String str) {
        return str != null && Pattern.matches(regex, str);
    }
}
