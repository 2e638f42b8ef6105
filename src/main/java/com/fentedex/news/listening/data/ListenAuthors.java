/*
 * The response body with user-followed, recommended and per-channel author lists. isEmpty is true
 * only when all three are null or empty, so one non-empty list counts as data.
 */
package com.fentedex.news.listening.data;

import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public class ListenAuthors {
    public List<FollowLabelData> userFollows;
    public List<FollowLabelData> recommendFollows;
    public List<ChannelAuthors> channelFollows;

    public boolean isEmpty() {
        return (userFollows == null || userFollows.isEmpty())
                && (recommendFollows == null || recommendFollows.isEmpty())
                && (channelFollows == null || channelFollows.isEmpty());
    }
}
