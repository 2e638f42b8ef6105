/*
 * Tells DiffUtil how two lists of wrapped items differ. Comments match as the same item by id and
 * anything else by full equality, while contents match only when the wrappers are equal.
 */
package com.fentedex.news.newsdetail;

import android.support.v7.util.DiffUtil;

import com.fentedex.news.data.Comment;

import java.util.List;

public final class CommentDiffCallback extends DiffUtil.Callback {
    private List<ItemWrapper> newList;
    private List<ItemWrapper> oldList;

    CommentDiffCallback(List<ItemWrapper> oldList, List<ItemWrapper> newList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public final int getOldListSize() {
        // A null list counts as empty, so diffing from null yields only inserts.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public final int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ItemWrapper oldItem = oldList.get(oldItemPosition);
        ItemWrapper newItem = newList.get(newItemPosition);
        // The old comment's commentId must be non-null. Two comments with the same id but
        // different text are the same item with changed contents, which gives a change rather than
        // a remove and insert.
        return oldItem.data instanceof Comment && newItem.data instanceof Comment ?
                ((Comment) oldItem.data).commentId.equals(((Comment) newItem.data).commentId) : oldItem.equals(newItem);
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ItemWrapper oldItem = oldList.get(oldItemPosition);
        ItemWrapper newItem = newList.get(newItemPosition);
        return oldItem.equals(newItem);
    }
}
