/*
 * Builds one ItemPanel for each OfflineChannelItem in a FlowLayout, with its label taken from the
 * item's channelId field and its selected state taken from the selected flag.
 */
package com.fentedex.news.offline;

import android.view.View;

import java.util.List;

public final class ChannelFlowAdapter extends FlowAdapter {
    public ChannelFlowAdapter(List items) {
        super(items);
    }

    @Override
    public final View createView(FlowLayout container, Object item) {
        OfflineChannelItem data = (OfflineChannelItem) item;
        ItemPanel textView = new ItemPanel(container.getContext());
        textView.setText(data.channelId);
        textView.setSelected(data.selected);
        return textView;
    }
}
