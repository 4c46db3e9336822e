/*
 * Turns bytes into lower-case hex text, high nibble first.
 */
package com.callalin.core.util;

/**
 * Byte array conversions.
 */
public class NXByteUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex, two characters a byte. */
    public static String bytesToHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f removes the sign bits that >> copies in, so byte -1 (0xff) gives index 15
            // twice, "ff".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
