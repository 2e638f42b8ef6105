/*
 * Pairs a row type code with its payload for the comment list. Equality and hash use both fields,
 * and null data matches only null data, so list lookups such as indexOf find the first equal item.
 */
package com.fentedex.news.newsdetail.original;

public final class ContentItem<T> {
    public int type;

    public T data;

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ContentItem))
            return false;
        ContentItem item = (ContentItem) o;
        if (type != item.type)
            return false;

        return data != null ? data.equals(item.data) : item.data == null;

    }

    @Override
    public final int hashCode() {
        int hash = type;
        hash = 31 * hash + (data != null ? data.hashCode() : 0);
        return hash;
    }
}
