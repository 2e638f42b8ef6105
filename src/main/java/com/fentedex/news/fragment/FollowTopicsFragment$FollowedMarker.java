/*
 * Maps each FollowLabelData to itself and sets isFollowed to true when the captured followed list
 * contains it, matched by the list's contains (equals). It only ever sets the flag and never
 * clears it, so an item that arrives already flagged stays flagged.
 */
package com.fentedex.news.fragment;

import com.fentedex.news.data.FollowLabelData;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class FollowTopicsFragment$FollowedMarker<T, R> implements Function<T, R>
{
    final List followed;
    
    FollowTopicsFragment$FollowedMarker(final List followed) {
        this.followed = followed;
    }
    
    @Override
    public final R apply(final T t) {
        final FollowLabelData followLabelData = (FollowLabelData)t;
        Intrinsics.checkParameterIsNotNull((Object)followLabelData, "followLabelData");
        if (this.followed.contains(followLabelData)) {
            followLabelData.isFollowed = true;
        }
        return (R)followLabelData;
    }
}
