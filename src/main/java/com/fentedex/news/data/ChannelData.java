/*
 * A channel tab as a mutable record that can be cloned for editing, compared by id, name and
 * flags, and written to a Parcel as JSON.
 */
package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A news channel tab.
 */
public class ChannelData implements Parcelable, Cloneable {

    public String channelId;
    public String channelName;
    public String imgUrl;
    public boolean isNew;
    public boolean lock;
    public boolean show;
    public int version;

    public ChannelData() {
    }

    public ChannelData(String channelId, String channelName, boolean lock, String imgUrl, int version) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.lock = lock;
        this.imgUrl = imgUrl;
        this.version = version;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field, so flags changed on the copy leave the original
            // alone.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Equal when the same channel stands in the same state, so an edited tab list differs from
     * the list it was copied from.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelData)) {
            return false;
        }
        ChannelData that = (ChannelData) o;
        // imgUrl, isNew and version are left out of the comparison.
        return lock == that.lock && show == that.show && TextUtils.equals(channelId, that.channelId)
                && TextUtils.equals(channelName, that.channelName);
    }

    @Override
    public int hashCode() {
        // Hashing on channelId alone agrees with equals, since equal channels share their id.
        return channelId == null ? 0 : channelId.hashCode();
    }

    public static final Creator<ChannelData> CREATOR = new JsonParcelCreator<>(ChannelData.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcelCreator.write(this, dest);
    }
}
