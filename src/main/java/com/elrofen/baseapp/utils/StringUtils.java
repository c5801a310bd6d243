/*
 * Provides string helpers: an emptiness test, and a percent-encoder that keeps a fixed set of
 * ASCII characters and writes every other character as %XX for each of its UTF-8 bytes.
 * encodeURIComponent walks the input one code point at a time and passes the bytes of each
 * character outside the allowed set to getHex.
 */
package com.elrofen.baseapp.utils;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    public static boolean isEmpty(String str) {
        // Both null and "" count as empty; a whitespace-only string such as " " does not.
        if (null == str || str.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * 字节数组转换成%XX形式的16进制字符串
     */
    private static String getHex(byte[] buffer) {
        String h = "";

        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF maps the signed byte to 0–255, so byte -61 gives "C3" instead of a
            // sign-extended eight-digit value.
            String temp = Integer.toHexString(buffer[i] & 0xFF).toUpperCase();
            // One-digit values get a leading zero: byte 10 gives "A", which becomes "%0A".
            if (temp.length() == 1) {
                temp = "%0" + temp;
            } else {
                temp = "%" + temp;
            }
            h += temp;
        }

        return h;

    }
    public static final String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()";
    /**
     * 此paramString参数必须要使用此HTML编码的URI字符串才能还原字节 .
     * <p>
     * 做字符串加密时，就得反过来，必须UTF8编码后，才能添加到HTML
     * 使用encodeURIComponent代替URL本身的加密方法
     * 例如用api.post，用property:url来表示API请求后面带的参数 .
     * 例：https://service.example/api/v1/console/consoleuserlogin.api?username=login&password=login&actioncode=100001
     * 上面中的?后面的url(username=***&password=******&actioncode=*******)是不允许编码的
     */
 public static String encodeURIComponent(String paramString) {
        // Null or whitespace-only input is returned unchanged, so "  " is not encoded.
        if ((paramString == null)||("".equals(paramString.trim())))
            return paramString;

        int length = paramString.length();
        StringBuilder builder = new StringBuilder(length * 3);

        try
        {
            for (int i = 0; i < length; )
            {
                // Takes a whole code point, so a surrogate pair stays together and encodes as four
                // UTF-8 bytes. i then advances by its length of 1 or 2 chars.
                String str = paramString.substring(i, i + Character.charCount(paramString.codePointAt(i)));

                // Anything outside ALLOWED_CHARS is encoded, e.g. a space becomes "%20" and "é"
                // becomes "%C3%A9".
                if (ALLOWED_CHARS.indexOf(str) == -1)
                {
                    byte[] bytes = str.getBytes("utf-8");
                    builder.append(getHex(bytes));
                }
                else
                {
                         builder.append(str);
                }
                i += str.length();
            }
            return builder.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Reached only when UTF-8 encoding fails, and returns the input unencoded.
        return paramString;
    }
}
