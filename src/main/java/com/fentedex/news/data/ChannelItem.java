package com.fentedex.news.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The news channels shown as tabs, the chosen tab and when each channel was last refreshed, for
 * the life of the process.
 */
public class ChannelItem {

    /**
     * Static, so it lasts until the process ends and is gone after a restart.
     */
    private static final List<ChannelData> channelItems = new ArrayList<>();
    private static final Map<String, Long> times = new HashMap<>();
    private static int chosenChannel;

    public static List<ChannelData> getChannelItems() {
        return channelItems;
    }

    public static void setChannelItems(List<ChannelData> channels) {
        // The given list is copied in, so later changes to it don't reach the tabs; null leaves no
        // tabs.
        channelItems.clear();
        if (channels != null) {
            channelItems.addAll(channels);
        }
    }

    public static int getChosenChannel() {
        return chosenChannel;
    }

    public static void setChosenChannel(int position) {
        // An index into channelItems, not checked against its size.
        chosenChannel = position;
    }

    public static void setTime(String channelId, long time) {
        times.put(channelId, time);
    }

    /**
     * 0 for a channel not refreshed yet.
     */
    public static long getTime(String channelId) {
        Long time = times.get(channelId);
        return time == null ? 0 : time;
    }
}
