/*
 * Mapping step that sets isFollowed to true on a label the given list contains by equals, and
 * returns the same object; it never clears the flag, so a label already marked stays marked.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.FollowLabelData;

import io.reactivex.functions.Function;

import java.util.List;

/** Marks labels contained in the followed list as followed. */
final class FollowedMarker<T, R> implements Function<FollowLabelData, FollowLabelData> {
    final List list;

    FollowedMarker(List list) {
        this.list = list;
    }

    @Override
    public final FollowLabelData apply(FollowLabelData followLabelData) {
        if (this.list.contains(followLabelData)) {
            followLabelData.isFollowed = true;
        }
        return followLabelData;
    }
}
