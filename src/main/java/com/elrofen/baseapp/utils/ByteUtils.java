package com.elrofen.baseapp.utils;

/**
 * Byte helpers of the device protocol. Command numbers travel as the hex text of their two
 * big-endian bytes, e.g. 1 is "0001".
 */
public class ByteUtils {

    /** value as len bytes, most significant first */
    public static byte[] longToBytesByBig(long value, int len) {
        byte[] result = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            result[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return result;
    }

    /** the first len bytes, most significant first, as an unsigned number */
    public static int bytesToIntByBig(byte[] bytes, int len) {
        int result = 0;
        for (int i = 0; i < len && i < bytes.length; i++) {
            result = (result << 8) | (bytes[i] & 0xFF);
        }
        return result;
    }

    /** upper-case hex text of the bytes, two digits each */
    public static String bytesToStringByBig(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** hex text back to bytes; an odd length reads as if led by a 0 */
    public static byte[] strToBytesByBig(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** bit index (0 = lowest) of b */
    public static int getBitByByte(byte b, int index) {
        return (b >> index) & 0x01;
    }

    /** low byte of an int, 0..255 */
    public static byte intToUnitByte(int value) {
        return (byte) (value & 0xFF);
    }

    /** a byte read as unsigned, 0..255 */
    public static int changeUnit16Int(byte b) {
        return b & 0xFF;
    }
}
