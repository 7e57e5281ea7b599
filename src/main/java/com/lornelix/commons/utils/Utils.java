/*
 * Static helpers for byte arrays and fixed-width text: joining arrays, upper-case hex and 8-bit
 * binary conversions, padding measured in default-charset bytes, big-endian int bytes and a
 * two-byte decimal length prefix. toLLLVAR chains intToStr, leftPad, hexStrToByteArray and add, so
 * the limits of all four apply to it.
 */
package com.lornelix.commons.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 工具类: 十六进制/二进制串与字节数组转换, 填充, 长度前缀
 */
public class Utils {

    /**
     * Indexed by a 4-bit value, 0 to 15, to get its upper-case digit.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** 合并两个字节数组 */
    public static byte[] add(byte[] a, byte[] b) {
        // A null for either array throws NullPointerException; an empty array simply contributes
        // nothing.
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 字节数组转大写十六进制串 */
    public static String byteArrayToHexStr(byte[] data) {
        if (data == null) {
            return null;
        }
        return byteArrayToHexStr(data, 0, data.length);
    }

    public static String byteArrayToHexStr(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            // Masking after the shift removes sign extension: byte 0xF3 is -13, -13 >> 4 is -1,
            // and & 0x0F gives 15, so 'F' is written and then '3'.
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** 十六进制串转字节数组, 两个字符一个字节 */
    public static byte[] hexStrToByteArray(String hex) {
        // An odd length is rejected before parsing, so a half byte is never produced.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex=" + hex);
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Character.digit accepts both cases and returns -1 for any other character; for
            // example "1A" gives hi 1 and lo 10, which make byte 0x1A (26).
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("hex=" + hex);
            }
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    /** 字节转二进制串, 每字节8位, 高位在前 */
    public static String byteArrayToBinaryStr(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 8);
        for (int i = offset; i < offset + len; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                // Bit 7 comes first, so 0x05 becomes 00000101.
                sb.append(((data[i] >> bit) & 1) == 1 ? '1' : '0');
            }
        }
        return sb.toString();
    }

    public static byte[] binaryStrToByteArray(String binary) {
        // Integer division drops any bits after the last full group of 8, so 10 characters give
        // one byte.
        byte[] result = new byte[binary.length() / 8];
        for (int i = 0; i < result.length; i++) {
            // parseInt yields 0 to 255 and the cast folds 128 to 255 into negative bytes, so
            // 11111111 gives -1; characters other than 0 and 1 throw NumberFormatException.
            result[i] = (byte) Integer.parseInt(binary.substring(i * 8, i * 8 + 8), 2);
        }
        return result;
    }

    public static boolean isHexStr(String str) {
        // The + quantifier makes the empty string fail.
        return str != null && str.matches("[0-9A-Fa-f]+");
    }

    public static boolean isHexStr(String str, int len) {
        return isHexStr(str) && str.length() == len;
    }

    public static int strToInt(String str) {
        // Surrounding whitespace is trimmed; null or non-digit text throws.
        return Integer.parseInt(str.trim());
    }

    /** 整数转十进制串, 左补0至len位 */
    public static String intToStr(int value, int len) {
        // For example, 42 with width 4 gives "0042"; a value already wider than len comes back
        // unchanged.
        return leftPad(String.valueOf(value), len, (byte) '0');
    }

    /** 左补padByte至size字节(默认字符集) */
    public static String leftPad(String str, int size, byte padByte) {
        return pad(str, size, padByte) + str;
    }

    /** 右补padByte至size字节(默认字符集) */
    public static String rightPad(String str, int size, byte padByte) {
        return str + pad(str, size, padByte);
    }

    private static String pad(String str, int size, byte padByte) {
        StringBuilder sb = new StringBuilder();
        // Counts bytes in the platform default charset, not chars, so a multi-byte character fills
        // more than one position; when the string already reaches size, nothing is added and
        // nothing is cut.
        for (int i = str.getBytes().length; i < size; i++) {
            sb.append((char) padByte);
        }
        return sb.toString();
    }

    /** 整数转4字节(高位在前), 包长度取后两字节 */
    public static byte[] intToByteArray(int value) {
        // Each shift brings the next byte down and the cast keeps its low 8 bits, so 260 gives 00
        // 00 01 04.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** 加两字节BCD长度前缀, 如260字节数据前加 02 60 */
    public static byte[] toLLLVAR(byte[] data) {
        // Length 5 gives 00 05. A length of 10000 or more makes five digits, an odd hex string, so
        // hexStrToByteArray throws.
        return add(hexStrToByteArray(intToStr(data.length, 4)), data);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            // IOException on close is dropped; other exceptions still propagate.
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
