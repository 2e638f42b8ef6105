/*
 * Loads a list of FollowLabelData for the view, either a channel's podcast list fetched in pages
 * of 20 or the user's followed Audio labels. Responses are handled through IoMainTransformer, and
 * the view is updated from the observer callbacks. refresh resets the paging cursor and loadData
 * replaces the list, while loadMore appends to it and advances the cursor. Followed labels are
 * first compared with the locally stored subscriptions to mark the ones that have new content.
 * getFollowLabelData returns the accumulated list itself.
 */
package com.fentedex.news.listening.presenter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.listening.SubscriptionStore;
import com.fentedex.news.listening.contract.FollowContract;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.vskit.state.NoDataCallback;
import com.fentedex.news.vskit.state.NoInternetCallback;
import com.transsnet.news.more.common.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PodCastCategoryPresenter implements FollowContract.FollowListView {

    private final FollowContract.FollowStateView view;
    private final String channelId;
    /**
     * Paging cursor sent to the podcast endpoint: "first" for the first page, then the id of the
     * last item held. The followed-labels request does not use it.
     */
    private String lastId = "first";
    private boolean isFirst;
    /**
     * Items held for the view. getFollowLabelData returns this same instance, so changes made here
     * are visible to the view.
     */
    private List<FollowLabelData> followLabelDataList = new ArrayList<>();

    /**
     * Chooses the podcast endpoint when true and the followed Audio labels when false, in both
     * loadData and loadMore.
     */
    private final boolean isPodCast;

    public PodCastCategoryPresenter(FollowContract.FollowStateView view, String channelId, boolean isPodCast) {
        this.view = view;
        this.channelId = channelId;
        this.isPodCast = isPodCast;
    }

    /**
     * Resetting the cursor makes loadData fetch the first page again.
     */
    @Override
    public void refresh() {
        lastId = "first";
        loadData();
    }

    @Override
    public void loadMore() {
        (isPodCast ? ApiFactory.createService(ApiService.class).getPodCastList(channelId, lastId, 20) : ApiFactory.createService(ApiService.class).userFollows("Audio"))
                .compose(IoMainTransformer.INSTANCE).subscribe(new Observer<BaseResponse<List<FollowLabelData>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<List<FollowLabelData>> followLabelDataBaseResponse) {
                // Any bizCode other than 10000 shows a network-failed status and calls
                // onRefreshEnd.
                if (10000 != followLabelDataBaseResponse.bizCode) {
                    view.showStatus(R.string.network_failed);
                    view.onRefreshEnd();
                    return;
                }
                // An empty page leaves the list and cursor unchanged and calls onLoadStart.
                if (followLabelDataBaseResponse.data.isEmpty()) {
                    view.onLoadStart();
                    return;
                }
                followLabelDataList.addAll(followLabelDataBaseResponse.data);
                // The cursor moves to the last item held, so the next podcast request continues
                // after it.
                lastId = followLabelDataList.get(followLabelDataList.size() - 1).id;
                view.showEmpty();
            }

            @Override
            public void onError(Throwable e) {
                view.showStatus(R.string.network_failed);
                view.onRefreshEnd();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Only the first 50 items are checked. An item is marked new when a local subscription with
     * the same id has an older lastUpdateTime. Example: server 200 against local 150 sets isNew.
     * The flag is never cleared here.
     */
    private void filterUpdateTimeStatus(@NonNull List<FollowLabelData> followLabelDataBaseResponse) {
        List<FollowLabelData> subscriptions = SubscriptionStore.getSubscriptions();
        for (int i = 0; i < followLabelDataBaseResponse.size() && i < 50; i++) {
            FollowLabelData labelData = followLabelDataBaseResponse.get(i);
            for (FollowLabelData localData : subscriptions) {
                if (TextUtils.equals(labelData.id, localData.id)
                        && labelData.lastUpdateTime > localData.lastUpdateTime) {
                    labelData.isNew = true;
                }
            }
        }
    }

    @Override
    public List<FollowLabelData> getFollowLabelData() {
        return followLabelDataList;
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        (isPodCast ? ApiFactory.createService(ApiService.class).getPodCastList(channelId, lastId, 20) : ApiFactory.createService(ApiService.class).userFollows("Audio"))
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(new Observer<BaseResponse<List<FollowLabelData>>>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(BaseResponse<List<FollowLabelData>> followLabelDataBaseResponse) {
                                   // When nothing is shown yet, a full-screen callback replaces
                                   // the list: ErrorCallback when connected, NoInternetCallback
                                   // when offline. When items are already shown, they stay and a
                                   // status is shown instead. Offline, no_internet and then
                                   // network_failed are both shown.
                                   if (10000 != followLabelDataBaseResponse.bizCode) {
                                       if (followLabelDataList.isEmpty()) {
                                           view.showCallback(NetworkUtils.isNetworkConnected(App.instance) ? ErrorCallback.class : NoInternetCallback.class);
                                       } else {
                                           view.onLoadEnd();
                                           if (!NetworkUtils.isNetworkConnected(App.instance)) {
                                               view.showStatus(R.string.no_internet);
                                           }
                                           view.showStatus(R.string.network_failed);
                                       }
                                       return;
                                   }
                                   // An empty response shows NoDataCallback only when nothing is
                                   // held yet. Otherwise the existing items stay and onLoadEnd is
                                   // called.
                                   if (followLabelDataBaseResponse.data.isEmpty()) {
                                       if (followLabelDataList.isEmpty()) {
                                           view.showCallback(NoDataCallback.class);
                                       } else {
                                           view.onLoadEnd();
                                       }
                                       return;
                                   }
                                   // A successful response replaces everything held, so earlier
                                   // pages are discarded on refresh.
                                   followLabelDataList.clear();

                                   if (!isPodCast) {
                                       // New-content marking applies only to followed labels and
                                       // is done before the items are stored.
                                       filterUpdateTimeStatus(followLabelDataBaseResponse.data);
                                   }

                                   followLabelDataList.addAll(followLabelDataBaseResponse.data);
                                   if (!isFirst) {
                                       if (followLabelDataList.size() > 0) {
                                           view.onLoadEnd();
                                       }
                                   }

                                   view.onRetry();
                                   view.showEmpty();
                                   isFirst = false;
                                   // Updates the cursor from the new last item so a later loadMore
                                   // continues from there.
                                   lastId = followLabelDataList.get(followLabelDataList.size() - 1).id;
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // A failed request follows the same rule: a full-screen state
                                   // when the list is empty, otherwise a status over the existing
                                   // items.
                                   if (followLabelDataList.isEmpty()) {
                                       view.showCallback(NetworkUtils.isNetworkConnected(App.instance) ? ErrorCallback.class : NoInternetCallback.class);
                                   } else {
                                       view.onLoadEnd();
                                       view.showStatus(R.string.network_failed);
                                   }
                               }

                               @Override
                               public void onComplete() {

                               }
                           }
                );
    }
}
