/*
 * Tells DiffUtil how an old and a new list of BaseData feed items relate, so a RecyclerView can
 * update only the rows that changed. Identity is decided first: items must share a type, and are
 * then matched by id, except type -9 articles carrying a football match, which match by match id.
 * Content is compared field by field for ListArticle items, while other items are either treated
 * as unchanged by type or compared with equals. A null list is reported as empty.
 */
package com.fentedex.news.adapter;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ChannelDiffCallback extends DiffUtil.Callback {

    private List<BaseData> newData = new ArrayList<>();

    private List<BaseData> oldData = new ArrayList<>();

    public ChannelDiffCallback(List<BaseData> oldData, List<BaseData> newData) {
        this.newData = newData;
        this.oldData = oldData;
    }

    @Override
    public final int getOldListSize() {
        // A null list reports zero items, so DiffUtil never asks this callback for an index in it.
        return oldData == null ? 0 : oldData.size();
    }

    @Override
    public final int getNewListSize() {
        return newData == null ? 0 : newData.size();
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        BaseData oldItem = oldData.get(oldItemPosition);
        BaseData newItem = newData.get(newItemPosition);
        int type = oldItem.getType();
        // Items of different types are never the same item, and this is checked before any id is
        // read.
        if (!(type == newItem.getType())) {
            return false;
        }

        // Type -2 items never match, so DiffUtil treats each of them as removed and reinserted on
        // every diff.
        if (oldItem.getType() == -2) {
            return false;
        }

        // For type -9 articles with a football match, identity is the match id.
        // A new item without a football match is a different item.
        if (oldItem.getType() == -9) {
            if (oldItem instanceof ListArticle && newItem instanceof ListArticle) {
                ListArticle oldArtice = (ListArticle) oldItem;
                ListArticle newArtice = (ListArticle) newItem;
                // When the old article has no football match, or either item is not a ListArticle,
                // the check falls through to the plain id comparison.
                if (oldArtice.footballMatch != null) {
                    return newArtice.footballMatch != null
                            && TextUtils.equals(oldArtice.footballMatch.getMatchId(), newArtice.footballMatch.getMatchId());
                }
            }
        }

        // The old item's getId() must be non-null, or this call throws NullPointerException.
        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        BaseData oldItem = oldData.get(oldItemPosition);
        BaseData newItem = newData.get(newItemPosition);

        if (oldItem instanceof ListArticle && newItem instanceof ListArticle) {
            ListArticle oldArticle = (ListArticle) oldItem;
            ListArticle newArticle = (ListArticle) newItem;

            // The same reference on both sides needs no field comparison.
            if (oldArticle == newArticle) {
                return true;
            }

            // Articles of different runtime classes count as changed even when their fields agree.
            if (newArticle == null || oldArticle.getClass() != newArticle.getClass()) {
                return false;
            }


            // A difference in any listed field makes DiffUtil rebind the row; fields not listed
            // here are ignored, so a change only in them leaves the row as it was.
            if (!Objects.equals(oldArticle.id, newArticle.id)) return false;
            if (!Objects.equals(oldArticle.title, newArticle.title)) return false;
            if (oldArticle.showStyle != newArticle.showStyle) return false;
            if (oldArticle.subStyle != newArticle.subStyle) return false;
            if (oldArticle.sourceType != newArticle.sourceType) return false;
            if (oldArticle.postTime != newArticle.postTime) return false;
            if (oldArticle.updateTime != newArticle.updateTime) return false;
            if (oldArticle.commentNum != newArticle.commentNum) return false;
            if (oldArticle.isClicked != newArticle.isClicked) return false;
            if (oldArticle.shareNum != newArticle.shareNum) return false;
            if (!Objects.equals(oldArticle.like, newArticle.like)) return false;

            if (!Objects.equals(oldArticle.publisher, newArticle.publisher)) return false;
            if (!Objects.equals(oldArticle.releaseTime, newArticle.releaseTime)) return false;
            // The football match is compared through its own equals, and two null matches count as
            // equal.
            return Objects.equals(oldArticle.footballMatch, newArticle.footballMatch);

        } else {
            int type = oldItem.getType();
            // For these types a row that passed the identity check is always treated as unchanged,
            // so it is never rebound.
            switch (type) {
                case 5:
                case -1:
                case -3:
                case -2:
                    return true;
            }
            // Other non-article items depend on their class's equals to detect a change.
            return oldItem.equals(newItem);
        }
    }
}
