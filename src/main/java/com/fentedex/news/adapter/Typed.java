/*
 * Implemented by items that report an integer type through getType.
 */
package com.fentedex.news.adapter;

public interface Typed {
    int getType();
}
