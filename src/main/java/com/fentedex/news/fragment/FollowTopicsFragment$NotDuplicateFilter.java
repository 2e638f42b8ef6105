/*
 * Stream predicate that removes labels the user already follows, but only on the "recommended"
 * channel.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.FollowLabelData;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class FollowTopicsFragment$NotDuplicateFilter<T> implements Predicate
{
    final String channelId;
    final List followed;
    
    FollowTopicsFragment$NotDuplicateFilter(final String channelId, final List followed) {
        this.channelId = channelId;
        this.followed = followed;
    }
    
    @Override
    public final boolean test(final Object o) {
        final FollowLabelData followLabelData = (FollowLabelData)o;
        Intrinsics.checkParameterIsNotNull(followLabelData, "followLabelData");
        // The test is true when the channel is not "recommended", so for any other id, or a null
        // id, every label passes. On "recommended" a label passes only if it is absent from
        // followed, so an already followed topic is not offered again.
        return !Intrinsics.areEqual("recommended", (Object)this.channelId) || !this.followed.contains(followLabelData);
    }
}
