/*
 * Holder for a single public text string set by the constructor.
 */
package com.fentedex.news.base2;

public class NameHolder extends BaseHolder {
    public String text;

    public NameHolder(String text) {
        this.text = text;
    }
}
