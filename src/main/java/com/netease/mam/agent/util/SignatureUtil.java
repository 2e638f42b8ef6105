/*
 * Builds a request signature: header entries are sorted by key, only non-empty ones whose key
 * carries one of two prefixes are kept, and the result is framed by a token on both ends. The
 * resulting string is hashed with MD5 and rendered as upper-case hex.
 */
package com.netease.mam.agent.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class SignatureUtil {

    // MD5 over token + sorted X-NAPM-/X-MAM- headers + extra data + token, as upper-case hex.
    public static String sign(Map<String, String> params, String token, String extraData) {
        String[] keys = params.keySet().toArray(new String[0]);
        // Sorting makes the signed string independent of the map's iteration order.
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();
        builder.append(token);
        for (String key : keys) {
            String value = params.get(key);
            if (isValidEntry(key, value)) {
                boolean isSignedHeader = isSignedHeader(key);
                if (isSignedHeader) {
                    builder.append(key);
                    builder.append(value);
                }
            }
        }
        // A null extraData adds nothing, so it signs the same as an empty string.
        if (extraData != null) {
            builder.append(extraData);
        }
        builder.append(token);
        String key = builder.toString();
        byte[] bytes = md5Bytes(key);
        return toHexString(bytes);
    }

    private static byte[] md5Bytes(String input) {
        byte[] bytes = null;
        try {
            MessageDigest messageDigestAlgorithm = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which decides the bytes hashed for
            // non-ASCII input.
            bytes = messageDigestAlgorithm.digest((input).getBytes());
        } catch (NoSuchAlgorithmException e) {
            // A null digest makes toHexString return null, so sign returns null.
            bytes = null;
        }
        return bytes;
    }

    private static String toHexString(byte[] data) {
        if ((data == null) || (data.length == 0)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte c : data) {
            // Masking turns a signed byte into 0..255: byte -1 gives "ff", shown as "FF", and byte
            // 10 gives "a", padded to "0A".
            String hex = Integer.toHexString(0xFF & c);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex.toUpperCase());
        }
        return builder.toString();
    }

    private static boolean isSignedHeader(String key) {
        return key.startsWith("X-NAPM-") || key.startsWith("X-MAM-");
    }

    private static boolean isValidEntry(String key, String value) {
        return (key != null && key.length() > 0) && (value != null && value.length() > 0);
    }

}
