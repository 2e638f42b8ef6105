/*
 * Wraps one emoji as a String, created only through the two factories since the constructor is
 * private; equality and hash use that string.
 */
package com.fentedex.news.widget.emojicon.model;

import java.io.Serializable;

public final class Emoji implements Serializable {
    private static final long serialVersionUID = 1L;

    public static Emoji fromCodePoint(int codePoint) {
        Emoji emoji = new Emoji();
        // Code points up to 0xFFFF need one char; larger ones, like every code point in these
        // tables, become a surrogate pair of two chars.
        if (Character.charCount(codePoint) == 1) {
            emoji.value = String.valueOf((char) codePoint);
        } else {
            emoji.value = new String(Character.toChars(codePoint));
        }
        return emoji;
    }

    public static Emoji fromChar(char ch) {
        Emoji emoji = new Emoji();
        emoji.value = Character.toString(ch);
        return emoji;
    }

    public String value;

    private Emoji() {}

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji ? value.equals(((Emoji)o).value) : false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
