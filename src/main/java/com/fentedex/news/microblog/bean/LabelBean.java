/*
 * Holds a single label string as a BaseHolder so it can be placed in holder-based lists.
 */
package com.fentedex.news.microblog.bean;

import com.fentedex.news.base2.BaseHolder;

public class LabelBean extends BaseHolder {

    public String text;

    public LabelBean(String text) {
        this.text = text;
    }
}
