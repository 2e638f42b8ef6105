/*
 * Builds a key string on each call by joining a fixed prefix with pieces that are reversed or
 * shifted character by character.
 */
package com.fentedex.news.youtubelive;

/**
 * Builds the YouTube developer key.
 */
public final class ApiKeys {
    public static String getApiKey() {
        // The outer reverse puts the first piece back in its given order and moves the reversed
        // second piece in front of it.
        return "YOUR_API_KEY_PREFIX" + decrementChars("qyx2VTed3xL7d")
                + reverseString(reverseString("013SLQVMys") + decrementChars("u4uUeI1l"));
    }

    private static String reverseString(String value) {
        return new StringBuilder().append(value).reverse().toString();
    }

    /**
     * Lowers every char code by one. A char of code 0 wraps around to 0xFFFF.
     */
    private static String decrementChars(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i]--;
        }
        return new String(chars);
    }
}
