/*
 * Generic list entry that pairs data with a view type and a flag. Equality and hashing cover all
 * three, which CommentDiffCallback relies on.
 */
package com.fentedex.news.newsdetail;

public final class ItemWrapper<T>
{

    public T data;
    public boolean flag;
    public int type;

    public final boolean equals(Object obj)
    {
        if (this != obj)
        {
            if (obj == null || getClass() != obj.getClass())
            {
                return false;
            }
            ItemWrapper other = (ItemWrapper)obj;
            if (type != other.type)
            {
                return false;
            }
            if (flag != other.flag)
            {
                return false;
            }
            if (data != null)
            {
                return data.equals(other.data);
            }
            return other.data == null;
        }
        return true;
    }

    public final int hashCode()
    {
        // Example: type 4, null data and flag true give 31 * (31 * 4 + 0) + 1 = 3845.
        return (31 * (31 * type + (data == null ? 0 : data.hashCode()))) + (flag ? 1 : 0);
    }
}
