/*
 * Encodes without newlines using NO_WRAP; decode throws IllegalArgumentException on malformed
 * input, as the platform call does.
 */
package com.netease.caipiao.dcsdk.utils;

/**
 * Base64 without line breaks, on android.util.Base64.
 */
public class Base64 {
    public static byte[] decode(String input) {
        return android.util.Base64.decode(input, android.util.Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
