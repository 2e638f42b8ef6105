/*
 * Holder for one public text string, with no constructor logic.
 */
package com.fentedex.news.base2;

public class TextHolder extends BaseHolder {
    public String text;
}
