/*
 * The subscribed-authors row, with getType 2.
 */
package com.fentedex.news.listening.data;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.util.prefs.SharedPrefsProvider;

import java.util.List;

public class SubscribedAuthors extends BaseData {

    public List<FollowLabelData> followLabelDataList;
    public boolean showTip;

    public SubscribedAuthors() {
        super();
        // The preference is read once, in the constructor. If the tip is marked as shown later,
        // this instance keeps showTip true until a new SubscribedAuthors is built.
        boolean showed = SharedPrefsProvider.getMainPrefs().getBoolean("sp_key_listen_home_subscribed_tip_showed", false);
        this.showTip = !showed;
    }

    @Override
    public int getType() {
        return 2;
    }

}
