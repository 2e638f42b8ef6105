/*
 * Pairs a row's adapter view type with the item it displays.
 */
package com.fentedex.news.saved;

public final class SavedItem<T> {
    public int viewType;
    public T data;
}
