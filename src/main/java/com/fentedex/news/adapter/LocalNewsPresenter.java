/*
 * Presents the local-news channel on top of LocalNewsRepository. The constructor registers a
 * callback through openFeed that records whether the area changed, and addCommonItem uses that
 * flag to insert a one-time area-change hint at the top. For the "local" channel, addCommonItem
 * also places the stored location as the first row. Each refresh puts the view into
 * trigger-refresh mode first.
 */
package com.fentedex.news.adapter;

import android.text.TextUtils;

import com.fentedex.news.activity.ResultCallbacks;
import com.fentedex.news.data.AreaChangeHintData;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.LocationModel;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.google.gson.Gson;

import java.util.List;

public final class LocalNewsPresenter extends ArticleListPresenter<FollowListContract.FeedSource> {
    /**
     * Holds the last value passed to the openFeed callback, which the repository delivers while it
     * resolves a follow id.
     */
    boolean areaChanged;
    private Gson gson;

    public LocalNewsPresenter(FollowListContract.ArticleListView view, String channelId) {
        super(view, new LocalNewsRepository(channelId), channelId);
        this.gson = new Gson();
        ((FollowListContract.FeedSource) this.model).openFeed(new ResultCallbacks.BooleanCallback() {
            @Override
            public final void onResult(boolean isAreaChanged) {
                LocalNewsPresenter.this.areaChanged = isAreaChanged;
            }
        });
    }

    @Override
    public final boolean showHeadline() {
        return false;
    }

    /**
     * An empty local feed hides the loading view and shows a no-new-article bar rather than an
     * error view.
     */
    @Override
    protected final void localNewsEmpty() {
        this.view.loadingHide();
        this.view.showTopBarNoNewArticle();
    }

    @Override
    public final void addCommonItem(List<BaseData> datas) {
        super.addCommonItem(datas);
        // Runs only for the "local" channel with a non-null list. It prefers the selected location
        // stored under a key built from the cn_per and lan_per values plus "selected_location",
        // then current_location, then local_default_location.
        if (!(this.mChannelId == null || !this.mChannelId.equals("local") || datas == null)) {
            String cachedLocation = SharedPrefsProvider.getMainPrefs().getString(SharedPrefsProvider.getMainPrefs().getString("cn_per", null) + SharedPrefsProvider.getMainPrefs().getString("lan_per", null) + "selected_location", null);
            LocationModel location = (LocationModel) this.gson.fromJson(TextUtils.isEmpty(cachedLocation) ? SharedPrefsProvider.getMainPrefs().getString("current_location", SharedPrefsProvider.getMainPrefs().getString("local_default_location", null)) : cachedLocation, LocationModel.class);
            LocationUtils2.fillDisplayNames(location);
            if (location != null) {
                // A LocationModel already at index 0 is replaced, so repeated calls keep a single
                // location row at the top.
                if (datas.size() > 0 && (datas.get(0) instanceof LocationModel)) {
                    datas.remove(0);
                }
                datas.add(0, location);
            }
            // The first row is refreshed on the main thread even when no location was found.
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public final void run() {
                    LocalNewsPresenter.this.notifyItemChanged(0);
                }
            });
        }
        // Show the area-change hint once at the top; drop it when no longer flagged.
        if (LocationUtils2.isLocationEnabled && this.areaChanged && (datas.isEmpty() || !(datas.get(0) instanceof AreaChangeHintData))) {
            datas.add(0, new AreaChangeHintData());
            // Clearing the shared flag makes a later call take the removal branch, so the hint
            // appears for only one rebuild.
            LocationUtils2.isLocationEnabled = false;
        } else if (!LocationUtils2.isLocationEnabled && !datas.isEmpty() && (datas.get(0) instanceof AreaChangeHintData)) {
            datas.remove(0);
        }
    }

    @Override
    public final void refresh() {
        this.view.setTriggerRefresh(true);
        super.refresh();
    }

    /**
     * Lets the base class insert its stable items, then removes midRefreshData if it is present.
     */
    @Override
    public final void addStableItem(List<BaseData> newDatas) {
        super.addStableItem(newDatas);
        newDatas.remove(this.midRefreshData);
    }
}
