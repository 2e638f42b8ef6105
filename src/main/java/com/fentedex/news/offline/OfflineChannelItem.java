/*
 * A Parcelable holder of a channel's id, name and selected flag, so lists of channels can travel
 * in Intent extras between the offline screens.
 */
package com.fentedex.news.offline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel that can be downloaded for offline reading, passed to and from the settings screen.
 */
public class OfflineChannelItem implements Parcelable {
    public String channelId;
    public String channelName;
    public boolean selected;

    public OfflineChannelItem() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them; reordering one side without the
     * other would swap id and name.
     */
    protected OfflineChannelItem(Parcel in) {
        channelId = in.readString();
        channelName = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(channelName);
        // The flag travels as one byte, 1 or 0, and any non-zero byte reads back as selected.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfflineChannelItem> CREATOR = new Creator<OfflineChannelItem>() {
        @Override
        public OfflineChannelItem createFromParcel(Parcel in) {
            return new OfflineChannelItem(in);
        }

        @Override
        public OfflineChannelItem[] newArray(int size) {
            return new OfflineChannelItem[size];
        }
    };
}
