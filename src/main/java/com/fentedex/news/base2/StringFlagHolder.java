/*
 * Holder pairing a text string with an enabled flag, both set by the constructor.
 */
package com.fentedex.news.base2;

public class StringFlagHolder extends BaseHolder {
    public String text;
    public boolean enabled;

    public StringFlagHolder(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
}
