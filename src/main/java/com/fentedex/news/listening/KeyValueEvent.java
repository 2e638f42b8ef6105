/*
 * Holder object carrying one string key and its string value, both set at construction.
 */
package com.fentedex.news.listening;

import com.fentedex.news.base2.BaseHolder;

public class KeyValueEvent extends BaseHolder {

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key;
    public String value;

}
