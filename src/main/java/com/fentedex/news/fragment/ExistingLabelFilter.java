/*
 * Stream predicate that keeps a label unless the channel id equals "recommended" and the given
 * list contains it by equals; any other channel id, including null, lets every label through.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.FollowLabelData;

import io.reactivex.functions.Predicate;

import java.util.List;

/** In the recommended channel, drops labels that are already followed. */
final class ExistingLabelFilter<T> implements Predicate<FollowLabelData> {
    final String channelId;
    final List list;

    ExistingLabelFilter(String str, List list) {
        this.channelId = str;
        this.list = list;
    }

    @Override
    public final boolean test(FollowLabelData followLabelData) {
        return !"recommended".equals(this.channelId) || !this.list.contains(followLabelData);
    }
}
